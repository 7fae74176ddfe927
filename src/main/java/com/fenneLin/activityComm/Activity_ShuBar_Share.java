/*
 * Runs the screen for browsing shared books: a collapsible header with a title and search bar, a
 * horizontal row of tag buttons, a ViewPager whose pages come from ShuBarPagerAdapter, and an
 * image banner. onCreate finds the views and measures the header to get headerHeight, topHeight
 * and pinThreshold, which onScroll and updateHeaderPadding then use to slide backviewLayout and
 * hotParentLayout as the current page's list scrolls. After that it builds the tags from
 * shareItems and sends two data requests with this activity as listener, and OnNewDataArrived
 * fills the count text and the banner when the replies arrive. Tag index i, shareItems index i and
 * pager page i refer to the same entry, and currentIndex tracks which one is selected.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseFragmentActivity;
import com.fenneLin.adapter.ShuBarPagerAdapter;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BannerImageLoader;
import com.fenneLin.views.BookStoreStyleBaseFragment;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.RoundRectLayout;
import com.person.reader.R;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import common.base.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Activity_ShuBar_Share extends BaseFragmentActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, DataArrivalListener {
    private ImageView backButton;// 左上角退回按钮

    private RoundRectLayout titleLayout;

    private AlignedTextView titleText;

    private ImageView searchButton;

    private AutoNightTextView searchToggle;

    private EditText searchEdit;

    private AutoNightImageView clearButton;

    private LinearLayout hotLayout;

    private LinearLayout hotParentLayout;

    private HorizontalScrollView hotScroll;

    private AutoNightTextView baiduQuotaText;

    private AutoNightTextView yunQuotaText;

    private AutoNightTextView yunTipText;

    private AutoNightImageView openLabelView;

    /**
     * One entry per tag button and per pager page, kept in the same order; the selected entry has
     * iSearchMode set to true and all others false.
     */
    public List<BookShareMeta.MbookBarBaseStyleItem> shareItems = new ArrayList<BookShareMeta.MbookBarBaseStyleItem>();

    private ShuBarPagerAdapter pagerAdapter;

    private ViewPager viewPager;

    /**
     * Last scroll state reported by the current page's list; onScroll ignores events while this is
     * idle.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Index of the selected tag and page; onPageSelected reads it to clear the old highlight
     * before it overwrites it.
     */
    private int currentIndex;

    private LinearLayout backviewLayout;

    private ImageView backviewImage;

    /**
     * Pixel height of the progress_indicator dimension, plus 20dp when the status bar is
     * translucent; set in onCreate.
     */
    private int topInset;

    private Banner banner;

    private Banner nightBanner;

    /**
     * Same order as the image list given to the banner, so a click position indexes straight into
     * it; stays null until a successful banner reply arrives.
     */
    private ArrayList<BookMeta.MBookStoreStyle> bannerStyles;

    /**
     * Sets the header offset from where the current page's list is, not from the position
     * argument. Example with pinThreshold 200 and headerHeight 120: a first-row bottom of 250
     * gives padding 0 (expanded), 80 or less gives -120 (collapsed), and 150 gives -50. The same
     * amount is applied as bottom padding on backviewLayout and top padding on hotParentLayout, so
     * both move together. A list with no children leaves the padding unchanged.
     */
    private void updateHeaderPadding(int position) {
        PullToRefreshListView preListView = pagerAdapter.getCurrentPage().getListView();
        if (preListView.getChildCount() > 0) {
            // Once the first row has scrolled out of view, the header is fully collapsed.
            if (preListView.getFirstVisiblePosition() > 0) {
                backviewLayout.setPadding(0, 0, 0, -headerHeight);
                backviewLayout.requestLayout();
                hotParentLayout.setPadding(0, -headerHeight, 0, 0);
                hotParentLayout.requestLayout();
            } else {
                // Bottom edge of the list's first row, measured in the list's own coordinates.
                int wrapBottom = preListView
                        .getChildAt(0)
                        .getBottom();
                if (wrapBottom >= pinThreshold) {
                    backviewLayout.setPadding(0, 0, 0, 0);
                    backviewLayout.requestLayout();
                    hotParentLayout.setPadding(0, 0, 0, 0);
                    hotParentLayout.requestLayout();
                } else if (wrapBottom <= (pinThreshold - headerHeight)) {
                    backviewLayout.setPadding(0, 0, 0, -headerHeight);
                    backviewLayout.requestLayout();
                    hotParentLayout.setPadding(0, -headerHeight, 0, 0);
                    hotParentLayout.requestLayout();
                } else {
                    // Between the two limits the offset is wrapBottom - pinThreshold, which always
                    // lies strictly between -headerHeight and 0.
                    backviewLayout.setPadding(0, 0, 0, wrapBottom - pinThreshold);
                    backviewLayout.requestLayout();
                    hotParentLayout.setPadding(0, wrapBottom - pinThreshold, 0, 0);
                    hotParentLayout.requestLayout();
                }
            }

        }
    }

    /**
     * Configures the given Banner to play through imageList every 4000 ms, with a circle indicator
     * on the right. Clicking image i opens bannerStyles entry i through
     * BookStoreStyleBaseFragment.openStyle. The same code serves the day banner and the night
     * banner.
     */
    private void setupBanner(Banner banner, List<String> imageList) {
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setImageLoader(new BannerImageLoader());
        banner.setImages(imageList);
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(true);
        banner.setDelayTime(4000);
        banner.setIndicatorGravity(BannerConfig.RIGHT);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // A click before any banner data has been stored does nothing.
                if (bannerStyles != null) {
                    BookMeta.MBookStoreStyle bookMeta = bannerStyles.get(position);
                    if (bookMeta != null) {
                        BookStoreStyleBaseFragment.openStyle(Activity_ShuBar_Share.this, bookMeta, Integer.MAX_VALUE);
                    }
                }
            }
        });
        banner.start();
    }

    /**
     * Handles two message ids. For 78 it writes "server count / share count" into yunQuotaText.
     * For 437 it builds the banner. It returns true only for 78, whatever the error code; for 437
     * and any other id it returns false.
     */
    @Override
    public boolean OnNewDataArrived(final int iMsgId, final int iErrorCode,
                                    Object iExtraObj, final Object... iList) {
        if (iMsgId == 78) {
            if(iErrorCode==0){
                // On success iExtraObj holds the share count and iList[0] the server count, both
                // as Long.
                long shareNum = (Long)iExtraObj;
                long serverNum=(Long)iList[0];
                StringBuilder stBuilder = new StringBuilder();
                // Counts above 10000 are shown in units of ten thousand with one decimal. For
                // example, server 25000 and share 800 give "2.5 / 800本"; exactly 10000 still takes
                // the integer branch. Only the share count gets a unit suffix.
                if(serverNum>10000L){
                    stBuilder.append(String.format("%.1f",serverNum/10000f));
                }else{
                    stBuilder.append(String.format("%d",serverNum));
                }
                stBuilder.append(" / ");
                if(shareNum>10000L){
                    stBuilder.append(String.format("%.1f万本",shareNum/10000f));
                }else{
                    stBuilder.append(String.format("%d本",shareNum));
                }
                yunQuotaText.setText(stBuilder.toString());
            }
        }else if(iMsgId==437){
            // A failed reply or a null payload leaves the banner as it was.
            if(iErrorCode==0&&iExtraObj!=null) {
                // Starts a new list, so a later reply replaces the click targets instead of adding
                // to them.
                bannerStyles=new ArrayList<BookMeta.MBookStoreStyle>();
                ArrayList<BookMeta.MBookStoreStyle> bookStyles = (ArrayList<BookMeta.MBookStoreStyle>) iExtraObj;
                List<String> imageList=new ArrayList<String>();
                // Uses only the first bookTitleText element of each style, both for its image and
                // for its click target, so the two lists stay aligned by index.
                for(int i=0;i<bookStyles.size();i++){
                    imageList.add(bookStyles.get(i).bookTitleText.get(0).imageUrl);
                    bannerStyles.add(bookStyles.get(i).bookTitleText.get(0));
                }

                // Only the banner that matches the night-mode flag is shown and set up; onStart
                // and onStop pick between the two banners by the same flag.
                if(Config.ReaderSec.iNightmode){
                    banner.setVisibility(View.GONE);
                    nightBanner.setVisibility(View.VISIBLE);
                    setupBanner(nightBanner,imageList);
                }else{
                    banner.setVisibility(View.VISIBLE);
                    nightBanner.setVisibility(View.GONE);
                    setupBanner(banner,imageList);
                }
            }
            return false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Measured in onCreate only to get headerHeight.
     */
    private RelativeLayout headerLl;

    /**
     * Distance the header collapses by; it is also the largest negative padding used.
     */
    private int headerHeight;

    private int titleHeight;

    /**
     * headerHeight plus topInset; backviewImage is given this height.
     */
    private int topHeight;

    /**
     * titleHeight plus topInset. When the bottom of the list's first row is at or below this line,
     * the header is fully expanded; once that bottom has risen by headerHeight or more, it is
     * fully collapsed.
     */
    private int pinThreshold;// 固定线

    /**
     * Sets the background, colors and drawables from ThemeManager. It also registers the click
     * listeners for yunTipText and baiduQuotaText, so those two only respond after this has run,
     * which onCreate ensures.
     */
    @Override
    public void applyTheme() {
        getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, 0));
        titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance()
                .ThemeTint[0]);

        searchToggle.setThemeColors(ThemeManager.getInstance().ThemeColor[0],
                ThemeManager.getInstance().ThemeTint[0]);

        ((AutoNightImageView) findViewById(R.id.search_imv))
                .setImageDrawable(ThemeManager.getDrawable(
                        R.drawable.bookstore_titlebar_search));
        searchButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector,0));
        searchButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_searchbook));

        backButton.setImageDrawable(ThemeManager
                .getDrawable(R.drawable.toolbar_back));
        backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector,0));

        // The title background uses fixed color values rather than theme colors.
        titleLayout.setColors(134217728, -2144128205);

        searchEdit.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
        // The hint uses the same color as the text, but with its alpha reduced through
        // DisplayUtils.withAlpha.
        searchEdit.setHintTextColor(DisplayUtils.withAlpha(
                ThemeManager.getInstance().ThemeColor[0].iValue, 80));

        yunQuotaText.setThemeColors(ThemeManager.getInstance().ThemeColor[0],
                ThemeManager.getInstance().ThemeTint[7]);
        yunTipText.setThemeColors(ThemeManager.getInstance().ThemeColor[8],
                ThemeManager.getInstance().ThemeTint[8]);
        yunTipText.setOnClickListener(this);
        baiduQuotaText.setThemeColors(ThemeManager.getInstance().ThemeColor[8],
                ThemeManager.getInstance().ThemeTint[8]);
        baiduQuotaText.setOnClickListener(this);
        backviewImage.setImageDrawable(ThemeManager.getDrawable(
                R.drawable.bg_yunshuku_title, 0));
    }

    /**
     * Returns the tag row's parent, the view whose top padding shifts, rather than hotLayout
     * itself.
     */
    public LinearLayout getHotLayout() {
        return hotParentLayout;
    }

    public LinearLayout getBackviewLayout() {
        return backviewLayout;
    }

    /**
     * Adds one tag button to hotLayout for each entry in shareItems, highlights the first button
     * and marks the first entry as selected, then shows the tag row and the open-label icon. With
     * no entries it adds one placeholder entry with iForumId 0, so the adapter still has one page,
     * and it leaves the tag row's visibility as it is. hotLayout is not cleared first, so each
     * call appends more buttons.
     */
    public void populateHotTags() {
        if (shareItems.size() > 0) {
            int count = shareItems.size();
            for (int i = 0; i < count; ++i) {
                AutoNightTextView tagBtn = new AutoNightTextView(this);
                tagBtn.setPadding(0, DisplayUtils.dip2px(12.f),
                        DisplayUtils.dip2px(10.f), DisplayUtils.dip2px(12.f));
                tagBtn.setClickable(true);
                tagBtn.setGravity(Gravity.CENTER);
                tagBtn.setMaxLines(1);
                tagBtn.setText(shareItems.get(i).iTitle);
                // The tag holds the entry's index; onClick's last branch reads it to switch pages.
                tagBtn.setTag(Integer.valueOf(i));
                tagBtn.setTextSize(16.f);
                tagBtn.setThemeColors(ThemeManager.getInstance().ThemeColor[3],
                        ThemeManager.getInstance().ThemeTint[3]);
                tagBtn.setOnClickListener(this);
                hotLayout.addView(tagBtn);
            }

            // The first button gets theme color 4, the selected style; the others keep color 3.
            AutoNightTextView tagBtn = (AutoNightTextView) hotLayout.getChildAt(0);
            tagBtn.setThemeColors(ThemeManager.getInstance().ThemeColor[4],
                    ThemeManager.getInstance().ThemeTint[4]);
            shareItems.get(0).iSearchMode = true;

            hotParentLayout.setVisibility(View.VISIBLE);
            openLabelView.setVisibility(View.VISIBLE);
            
        } else {
            BookShareMeta.MbookBarBaseStyleItem meta = new BookShareMeta.MbookBarBaseStyleItem();
            meta.iForumId = 0;
            shareItems.add(meta);
        }
        // The adapter receives the same list object, so it sees the placeholder or the updated
        // iSearchMode flags.
        pagerAdapter.setItems(shareItems);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the current page to toggle its sort order and reload; it does nothing while the
     * activity is finishing.
     */
    public void reloadData() {
        if (!isFinishing()) {
            pagerAdapter.getCurrentPage().toggleSortAndReload();
        }
    }

    /**
     * Dispatches clicks by view id; any view without a matching id that is an AutoNightTextView
     * with a tag is treated as a tag button.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toolbar_left_btn) {
            finish();
        } else if (id == R.id.toolbar_right_btn) {
            // Closes the search bar: it animates the title back in, clears the text and swaps
            // visibility, and the keyboard is hidden 500 ms later from a runnable posted on
            // titleLayout. onKeyDown repeats the same steps for the back key.
            Animation outanim = AnimationUtils.loadAnimation(this,
                    R.anim.scale_alpha_out_from_left);
            Animation inanim = AnimationUtils.loadAnimation(this,
                    R.anim.translate_alpha_in_frombottom_anim);
            titleLayout.startAnimation(outanim);
            titleText.startAnimation(inanim);
            searchEdit.setText("");
            titleLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            searchToggle.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            titleLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (null != imm) {
                        imm.hideSoftInputFromWindow(
                                searchEdit.getWindowToken(), 0);
                    }
                }
            }, 500);
        } else if (id == R.id.toolbar_right_imv) {
            // Opens the search bar: it focuses the edit field, swaps the title for the search bar
            // and toggles the soft keyboard after 500 ms. The search button becomes INVISIBLE
            // rather than GONE, so its space is kept.
            searchEdit.requestFocus();
            Animation outanim = AnimationUtils.loadAnimation(this,
                    R.anim.scale_alpha_in_from_right);
            Animation inanim = AnimationUtils.loadAnimation(this,
                    R.anim.translate_alpha_out_tobottom_anim);
            titleLayout.startAnimation(outanim);
            titleText.startAnimation(inanim);
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            searchToggle.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.INVISIBLE);
            titleLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (null != imm) {
                        imm.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }, 500);

        } else if (id == R.id.yun_tip_tv) {
            // If BaiduPCSFileManager_v2 is already the top activity, only the transition animation
            // is applied; otherwise that activity is brought to the front.
            Activity activity = ActivityNavigator.getInstance().getTopActivity();
            if (activity != null
                    && activity.getClass() == BaiduPCSFileManager_v2.class) {
                this.applyTransitionAnim(Config.SystemSec.iActivityOpenEnterAnim,
                        Config.SystemSec.iActivityOpenExitAnim);
            } else {
                ActivityNavigator.getInstance().bringToFront(BaiduPCSFileManager_v2.class);
            }
        } else if (id == R.id.baidu_quota_tv) {

        } else if (id == R.id.title_text_container) {

        } else if (id == R.id.openlabel_iv) {
            Bundle args = new Bundle();
            // Opens Activity_StarShareTopic_SmallBar with the int extra default_intent_key.
            args.putInt("default_intent_key", 122);
            ActivityNavigator.getInstance().startActivity(Activity_StarShareTopic_SmallBar.class, args);
        } else {
            if (v instanceof AutoNightTextView && v.getTag() != null) {
                // Changing the page triggers onPageSelected, which moves the highlight; a tap on
                // the tag that is already selected does not change the page.
                viewPager.setCurrentItem((Integer) v.getTag());
            }
        }
    }

    /**
     * Order matters here: the views must be found before they are measured; heights are measured
     * before pinThreshold is passed to the adapter; and both banners are found before the two data
     * requests are sent, because their callbacks use the banners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shuba_share);
        // Pans the window for the keyboard instead of resizing it, and starts with the keyboard
        // hidden.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        backButton = (ImageView) this.findViewById(R.id.toolbar_left_btn);
        backButton.setOnClickListener(this);

        titleLayout = (RoundRectLayout) this.findViewById(R.id.title_rl);
        titleLayout.setVisibility(View.GONE);

        titleText = (AlignedTextView) this.findViewById(R.id.title_tv);
        titleText.setStyleColorEnable(false);
        titleText.setTextAlign(2);
        titleText.setText("百度网盘小说分享");
        titleText.setVisibility(View.VISIBLE);

        searchButton = (ImageView) this.findViewById(R.id.toolbar_right_imv);
        searchButton.setOnClickListener(this);

        searchToggle = (AutoNightTextView) this
                .findViewById(R.id.toolbar_right_btn);
        searchToggle.setOnClickListener(this);

        searchEdit = (EditText) this.findViewById(R.id.search_et);
        // Searches on the IME search action, or on the Enter key once it is released. Enter
        // key-down is consumed without searching, so one press starts only one search. Blank input
        // shows a toast and is consumed; otherwise Activity_SearchAll starts with the trimmed text
        // under "keyword".
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean bHandle = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // When actionId is not the search action, the outer condition already
                    // guarantees that event is not null.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || (event.getAction() == KeyEvent.ACTION_UP)) {
                        String text = searchEdit.getText().toString()
                                .trim();
                        if (StringUtils.isBlank(text)) {
                            Toast.makeText(
                                    Activity_ShuBar_Share.this
                                            .getApplicationContext(),
                                    "请输入搜索关键词!", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        Bundle args = new Bundle();
                        args.putString("keyword", text);
                        ActivityNavigator.getInstance().startActivity(Activity_SearchAll.class, args);
                    }
                    bHandle = true;
                }
                return bHandle;
            }
        });

        clearButton = (AutoNightImageView) findViewById(R.id.search_clear_iv);
        // Clearing the text here also hides the button directly, without waiting for the text
        // watcher.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchEdit != null) {
                    searchEdit.setText("");
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        // Shows the clear button only while the field has text.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    if (clearButton != null && searchEdit != null) {
                        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                            clearButton.setVisibility(View.GONE);
                        } else {
                            clearButton.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        yunQuotaText = (AutoNightTextView) findViewById(R.id.yun_quota_tv);
        yunTipText = (AutoNightTextView) findViewById(R.id.yun_tip_tv);
        baiduQuotaText = (AutoNightTextView) findViewById(R.id.baidu_quota_tv);

        titleContainer = findViewById(R.id.title_text_container);
        titleContainer.setOnClickListener(this);
        hotLayout = (LinearLayout) findViewById(R.id.layout_hot);
        hotParentLayout = (LinearLayout) findViewById(R.id.layout_hot_parent);
        // Requires hotLayout's direct parent to be a HorizontalScrollView; onPageSelected scrolls
        // this view to keep the selected tag visible.
        hotScroll = (HorizontalScrollView) hotLayout.getParent();
        openLabelView = (AutoNightImageView) findViewById(R.id.openlabel_iv);
        openLabelView.setOnClickListener(this);
        openLabelView.setImageDrawable(ThemeManager.getTintedDrawable(
                R.drawable.hzqs,
                ThemeManager.getInstance().ThemeColor[10].iValue));

        pagerAdapter = new ShuBarPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.ex_pager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is the idle state. After a page switch settles, the header padding is
                // recomputed from the new page's list in a runnable posted to the pager.
                if (state == 0) { // viewpager切换完成时，更新头部padding
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            updateHeaderPadding(currentIndex);
                        }
                    });
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Clears the old selection first, using currentIndex, which still holds the
                // previous page at this point.
                AutoNightTextView tagBtn = (AutoNightTextView) hotLayout
                        .getChildAt(currentIndex);
                tagBtn.setThemeColors(ThemeManager.getInstance().ThemeColor[3],
                        ThemeManager.getInstance().ThemeTint[3]);
                shareItems.get(currentIndex).iSearchMode = false;

                shareItems.get(position).iSearchMode = true;
                View view = hotLayout.getChildAt(position);
                tagBtn = (AutoNightTextView) view;
                tagBtn.setThemeColors(ThemeManager.getInstance().ThemeColor[4],
                        ThemeManager.getInstance().ThemeTint[4]);
                // Compares the tag's window x with the scroll view's left edge and width; a tag
                // that is partly off-screen is scrolled so its left edge is at the start.
                int[] location = new int[2];
                view.getLocationInWindow(location);
                if (location[0] < hotScroll.getLeft()
                        || (location[0] + view.getWidth()) > (hotScroll
                        .getLeft() + hotScroll.getWidth())) {
                    hotScroll.scrollTo(view.getLeft(), 0);
                }

                // Resets the header to fully expanded for the new page; the idle callback then
                // corrects the offset from that page's list position.
                backviewLayout.setPadding(0, 0, 0, 0);
                hotParentLayout.setPadding(0, 0, 0, 0);
                currentIndex = position;
            }
        });

        viewPager.setAdapter(pagerAdapter);

        headerLl = (RelativeLayout) findViewById(R.id.header_Ll);
        backviewLayout = (LinearLayout) findViewById(R.id.backview_ll);
        backviewImage = (ImageView) findViewById(R.id.backview_iv);
        // Measures before layout has run, so getMeasuredHeight gives usable heights already in
        // onCreate.
        PullToRefreshListView.measureView(headerLl);
        headerHeight = headerLl.getMeasuredHeight();

        topInset = getResources().getDimensionPixelSize(R.dimen.progress_indicator);
        if (DisplayUtils.translucentStatusBar) {
            topInset += DisplayUtils.dip2px(20.0F);
            DisplayUtils.fitStatusBar(findViewById(R.id.title_text_container));
        }
        // Example: with headerHeight 120 and topInset 80, topHeight is 200, and backviewImage is
        // set to that height below.
        topHeight = headerHeight + topInset;

        // Requires backviewImage to sit inside a LinearLayout, because its layout params are cast
        // to LinearLayout.LayoutParams.
        android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) backviewImage
                .getLayoutParams();
        params.height = topHeight;
        backviewImage.setLayoutParams(params);

        PullToRefreshListView.measureView(hotParentLayout);
        titleHeight = hotParentLayout.getMeasuredHeight();
        pinThreshold = titleHeight + topInset;
        // The adapter gets the same pin line that this activity uses to decide the header offset.
        pagerAdapter.setPinThreshold(pinThreshold);
        LinearLayout headWrap = (LinearLayout) findViewById(R.id.hot_wrap);
        PullToRefreshListView.measureView(headWrap);
        // Height of the tag strip's background bitmap; onScroll also compares hotParentLayout's
        // height against it.
        hotWrapHeight = headWrap.getMeasuredHeight();

        // 模拟上层view对viewpager的遮挡,避免滑动的时候出现全透明的情况

        Drawable testDrawable = ThemeManager.getDrawable(
                R.drawable.clientbg);
        ((BitmapDrawable) testDrawable).setBounds(0, 0, getResources()
                .getDisplayMetrics().widthPixels, ScreenUtils.getScreenHeight());
        // Draws the screen-sized window background into an opaque RGB_565 bitmap as wide as the
        // screen and hotWrapHeight tall, shifted up by topHeight, so the strip shows the part of
        // the background that lies at its position. Requires the theme drawable to be a
        // BitmapDrawable.
        Bitmap bitmap = Bitmap.createBitmap(getResources().getDisplayMetrics().widthPixels, hotWrapHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, -topHeight);
        testDrawable.draw(canvas);
        Drawable filter = new BitmapDrawable(bitmap);
        headWrap.setBackgroundDrawable(filter);

        // applyTheme runs before populateHotTags and before the banners are found; neither of them
        // uses the banners.
        applyTheme();
        populateHotTags();

        banner=(Banner) findViewById(R.id.banner);
        nightBanner=(Banner) findViewById(R.id.banner_night);

        // This activity is the listener; OnNewDataArrived handles the count reply under message id
        // 78.
        BookShareAPI.getInstance().GetShuBarShareNum(Activity_ShuBar_Share.this);

        BookStoreDataHandler handler= BookStoreDataHandler.getInstance();
        // Passes this activity as the listener for the result.
        handler.getFreeSubject(16L,this);
    }

    private View titleContainer;

    private int hotWrapHeight;

    /**
     * Back, on its first press (repeat count 0), closes an open search bar in the same way the
     * close button does, and consumes the key. Any other key, or back with the search bar closed,
     * goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bHandle = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (titleLayout.getVisibility() == View.VISIBLE) {
                Animation outanim = AnimationUtils.loadAnimation(this,
                        R.anim.scale_alpha_out_from_left);
                Animation inanim = AnimationUtils.loadAnimation(this,
                        R.anim.translate_alpha_in_frombottom_anim);
                titleLayout.startAnimation(outanim);
                titleText.startAnimation(inanim);
                searchEdit.setText("");
                titleLayout.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                searchToggle.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                titleLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (null != imm) {
                            imm.hideSoftInputFromWindow(
                                    searchEdit.getWindowToken(), 0);
                        }
                    }
                }, 500);
                bHandle = true;
            }
        }
        if (!bHandle) {
            bHandle = super.onKeyDown(keyCode, event);
        }
        return bHandle;
    }

    /**
     * Moves the header with the current page's list while that list is scrolling. Events from
     * other pages, and events while idle, are ignored; updateHeaderPadding handles the settled
     * state after a page switch. It uses the same three ranges as updateHeaderPadding, but at the
     * two limits it only changes padding when the view height differs from the expected one, and
     * it calls invalidate instead of requestLayout.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (view != pagerAdapter.getCurrentPage().getListView())
            return;
        if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            return;
        if (firstVisibleItem > 0) {
            if (backviewLayout.getHeight() != topHeight - headerHeight) {
                backviewLayout.setPadding(0, 0, 0, -headerHeight);
                backviewLayout.invalidate();
            }
            if (hotParentLayout.getHeight() != hotWrapHeight) {
                hotParentLayout.setPadding(0, -headerHeight, 0, 0);
                hotParentLayout.invalidate();
            }

        } else if (firstVisibleItem == 0) {
            // Despite its name, top holds the bottom edge of the first row.
            int top = view.getChildAt(0).getBottom();
            if (top >= pinThreshold) {
                if (backviewLayout.getHeight() != topHeight) {
                    backviewLayout.setPadding(0, 0, 0, 0);
                    backviewLayout.invalidate();
                }
                if (hotParentLayout.getHeight() != hotWrapHeight) {
                    hotParentLayout.setPadding(0, 0, 0, 0);
                    hotParentLayout.invalidate();
                }

            } else if (top <= (pinThreshold - headerHeight)) {
                if (backviewLayout.getHeight() != topHeight - headerHeight) {
                    backviewLayout.setPadding(0, 0, 0, -headerHeight);
                    backviewLayout.invalidate();
                }
                if (hotParentLayout.getHeight() != hotWrapHeight) {
                    hotParentLayout.setPadding(0, -headerHeight, 0, 0);
                    hotParentLayout.invalidate();
                }

            } else {
                // In the middle range the padding is set on every event, because the offset
                // changes as the list moves.
                backviewLayout.setPadding(0, 0, 0, top - pinThreshold);
                backviewLayout.invalidate();
                hotParentLayout.setPadding(0, top - pinThreshold, 0, 0);
                hotParentLayout.invalidate();
            }
        }

    }

    /**
     * Only the current page's list state is kept, so a list on another page cannot turn onScroll
     * on or off.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view == pagerAdapter.getCurrentPage().getListView()) {
            this.scrollState = scrollState;
        }
    }

    /**
     * Resumes auto-play only on the banner that matches the night-mode flag; onStop stops the same
     * one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(Config.ReaderSec.iNightmode){
            nightBanner.startAutoPlay();
        }else{
            banner.startAutoPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(Config.ReaderSec.iNightmode){
            nightBanner.stopAutoPlay();
        }else{
            banner.stopAutoPlay();
        }
    }
}

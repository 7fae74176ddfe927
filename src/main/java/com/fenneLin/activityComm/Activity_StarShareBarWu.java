/*
 * Shows a book bar's management team. onCreate finds the views and reads the bar id from the
 * intent, then applyTheme styles them and puts in placeholders: a default portrait, a fixed name
 * and hidden badge, gender and type icons. loadBookBar then requests the team data. A reply with
 * DataType 50 and ErrorCode 0 is split into a header object and an intro list. fillHeader then
 * overwrites the placeholders and appends title/content text pairs to contentContainer. If
 * applyTheme ran again after that reply, it would reset the name and hide the icons.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.CircleImageView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import java.util.List;
import java.util.Map;

public class Activity_StarShareBarWu extends BaseActivity
        implements View.OnClickListener, DataArrivalListener, PullToRefreshListView.OnRefreshListener {
    ImageView backButton, rightButton;
    RelativeLayout titleContainer;
    AlignedTextView titleView;

    /**
     * Read from the "default_intent_key" extra, falling back to 0 when absent, and sent as the id
     * in the team request.
     */
    long bookBarId;
    AutoNightTextView nameView, timeView, introView;
    AutoNightImageView tagImage, sexImage, typeImage;
    AutoNightTextView applyView;
    LinearLayout contentContainer; // 简介信息内容
    CircleImageView portraitView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booksharebawu);
        initViews();
        applyTheme();
        loadBookBar();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    View.OnClickListener emptyClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    // 点击列表项时转发为该项视图的点击
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            itemView.performClick();
        }
    };

    /**
     * 添加一个介绍信息 : 标题和内容
     */
    private void addIntroItem(String title, String content) {
        // Titles use theme slot 4 and contents slot 3, both at the same pixel text size from
        // listitem_text_height.
        AutoNightTextView titleTv = new AutoNightTextView(this);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTv.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.listitem_text_height));
        titleTv.setLayoutParams(titleLp);
        titleTv.setText(title);
        AlignedTextView contentTv = new AlignedTextView(this);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.listitem_text_height));
        // The 12dp top and 20dp bottom margins keep each content block close to its own title and
        // apart from the next pair.
        contentLp.topMargin = DisplayUtils.dip2px(12.0F);
        contentLp.bottomMargin = DisplayUtils.dip2px(20.0F);
        contentTv.setLayoutParams(contentLp);
        contentTv.setText(content);
        // Each call appends two views. Nothing in this class removes them, so items build up in
        // the order they are added.
        contentContainer.addView(titleTv);
        contentContainer.addView(contentTv);
    }

    private void initViews() {
        titleContainer = (RelativeLayout) findViewById(R.id.title_text_container);
        titleView = (AlignedTextView) titleContainer.findViewById(R.id.title_tv);
        titleView.setStyleColorEnable(false);
        titleView.setTextAlign(2);
        titleView.setVisibility(View.VISIBLE);
        // Clicks on the title reach onClick, which acts only on toolbar_left_btn, so they have no
        // effect.
        titleView.setOnClickListener(this);
        titleView.setText("吧务团队");
        backButton = (ImageView) titleContainer.findViewById(R.id.toolbar_left_btn);
        rightButton = (ImageView) titleContainer.findViewById(R.id.toolbar_right_btn);

        tagImage = (AutoNightImageView) findViewById(R.id.tag_cicimv);
        sexImage = (AutoNightImageView) findViewById(R.id.sex_cicimv);
        typeImage = (AutoNightImageView) findViewById(R.id.type_cicimv);
        nameView = (AutoNightTextView) findViewById(R.id.name_atntv);
        timeView = (AutoNightTextView) findViewById(R.id.time_atntv);
        applyView = (AutoNightTextView) findViewById(R.id.apply_atntv);
        contentContainer = (LinearLayout) findViewById(R.id.content_container_ll);
        introView = (AutoNightTextView) findViewById(R.id.bar_zhu_atntv);
        portraitView = (CircleImageView) findViewById(R.id.portrait_imv);

        backButton.setOnClickListener(this);
        applyView.setOnClickListener(this);

        // 0 when the extra is missing; that id is then sent unchanged in the request.
        bookBarId = getIntent().getLongExtra("default_intent_key", 0L);
    }

    private void loadBookBar() {
        // The reply comes back asynchronously through OnNewDataArrived.
        BookShareAPI.getInstance().GetBookShareSmallBarWu(bookBarId, this);
    }

    private void fillHeader(BookShareMeta.MbookBarWuMain barMain, List<BookShareMeta.MbookBarWuIntro> introList) {
        // A null header leaves every placeholder from applyTheme in place.
        if (barMain != null) {
            // The portrait is loaded only for a non-empty string; otherwise the default
            // portrait_small_bg image remains.
            if (barMain.iPortrait != null && barMain.iPortrait.length() > 0) {
                portraitView.setTag(R.id.tag_first, barMain.iPortrait);
                portraitView.setTag(R.id.tag_second, MyApplication.isFirstRun);
                ImageLoader2.getInstance().loadImage(portraitView, false);
            }

            // Replaces the placeholder name set in applyTheme.
            nameView.setText(barMain.iNickName);
            // Gender 0 picks the female icon; any other value picks the male one. sexImage is
            // made visible here once its icon is set.
            if (barMain.iGender == 0)
                sexImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_female, new int[]{0}));
            else
                sexImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_male, new int[]{0}));
            sexImage.setVisibility(View.VISIBLE);

            // tagImage, like sexImage, gets its drawable here and is then made visible.
            tagImage.setImageDrawable(BookBarAdapter.levelDrawable(barMain.iBadgeIndex));
            tagImage.setVisibility(View.VISIBLE);
        }

        // Intro pairs are added in list order; a null list adds nothing.
        if (introList != null) {
            for (int i = 0; i < introList.size(); i++) {
                BookShareMeta.MbookBarWuIntro barIntro = introList.get(i);
                addIntroItem(barIntro.iTitle, barIntro.iContent);
            }
        }
    }

    @Override
    public boolean OnNewDataArrived(int DataType, int ErrorCode, Object result, Object... UiContext) {
        // Every other data type or non-zero error code is ignored, leaving the placeholders as
        // they are.
        if (ErrorCode == 0 && DataType == 50) {
            Map<String, Object> resultInfo = (Map<String, Object>) result;
            List<BookShareMeta.MbookBarWuIntro> introList = null;
            // Each key is checked separately, so a reply missing one part still fills the other
            // and passes null for the missing one.
            if (resultInfo.get("intro") != null)
                introList = (List<BookShareMeta.MbookBarWuIntro>) resultInfo.get("intro");
            BookShareMeta.MbookBarWuMain bookBarMain = null;
            if (resultInfo.get("header") != null)
                bookBarMain = (BookShareMeta.MbookBarWuMain) resultInfo.get("header");
            this.fillHeader(bookBarMain, introList);
        }
        // Returns false for every reply, handled or not.
        return false;
    }

    @Override
    public void applyTheme() {
        getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
        titleContainer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
        backButton.setBackgroundDrawable(
                ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
        backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));

        rightButton.setBackgroundDrawable(
                ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
        rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_deleteall, new int[0]));

        findViewById(R.id.divider).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, new int[]{0}));
        titleView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);

        applyView.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
        nameView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        timeView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        introView.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);

        applyView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookbar_btn_orange, new int[]{0}));

        // The right toolbar button gets a drawable but is kept invisible.
        rightButton.setVisibility(View.INVISIBLE);

        // These lines set the empty-state look shown until data arrives. fillHeader later turns
        // tagImage and sexImage back on, while typeImage is never shown in this class.
        portraitView.setImageResource(R.drawable.portrait_small_bg);
        nameView.setText("空缺");

        applyView.setVisibility(View.VISIBLE);

        tagImage.setVisibility(View.INVISIBLE);
        sexImage.setVisibility(View.INVISIBLE);
        typeImage.setVisibility(View.INVISIBLE);
        DisplayUtils.onThemeApplied();
    }

    @Override
    public void onRefresh(int translation) {

    }

    @Override
    public void onClick(View v) {
        // Only the back button reacts; clicks on applyView and titleView also arrive here but
        // match no branch.
        if (v.getId() == R.id.toolbar_left_btn) { // 返回
            finish();
        }
    }
}

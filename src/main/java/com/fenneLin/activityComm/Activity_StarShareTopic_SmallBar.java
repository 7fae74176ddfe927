/*
 * Shows one book bar (forum) page built from server data. initViews reads the bar id from the
 * intent and requests the main page, and OnNewDataArrived dispatches each response by request id:
 * 16 fills the header and then asks for the first page of topics, 17 fills or extends the topic
 * list, 21 applies a follow change, and 22 applies a sign-in. Header rows (personal header, banner
 * gallery, announcement views, spacer) are added to the SmallBarListView and rebuilt on each
 * reload. tempHeader keeps the last header shown and is edited in place by sign-in results. The
 * floating publish panel is built once, after the first header, unless the role is 1.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta.MBookBarPublishArgs;
import com.fenneLin.bookshare.BookShareMeta.MbookBarAnnouncement;
import com.fenneLin.bookshare.BookShareMeta.MbookBarBaseStyleItem;
import com.fenneLin.bookshare.BookShareMeta.MbookSmallBarHeader;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BannerViewGallery_New;
import com.fenneLin.views.BookBarAnnouncement;
import com.fenneLin.views.BookBarPanel;
import com.fenneLin.views.CircleImageView;
import com.fenneLin.views.HoriPercentImage;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.SmallBarListView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the title, follow button, sign-in pill and empty view, as the
 * image-load listener for the portrait, and as the pull-to-refresh listener for the list.
 */
public class Activity_StarShareTopic_SmallBar extends BookBarBaseActivity implements View.OnClickListener, ImageLoader2.ImageLoadListener, PullToRefreshListView.OnRefreshListener
{
	SmallBarListView listView;
	private NetRequestEmptyView emptyView;
	AlignedTextView titleView;
	RelativeLayout titleContainer;
	
	ImageView leftButton,rightButton;
    /**
     * Opens the bottom menu with the current follow state, so its first button reads as unfollow
     * or follow.
     */
    View.OnClickListener rightClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            showMenuDialog(focused);

        }
    };
    View.OnClickListener backClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            onBackPressed();

        }
    };
    CircleImageView portraitView;
    View headerSpacer;
    AutoNightTextView signedDayText;
    AutoNightImageView levelCoverView;
	AutoNightTextView levelText,noteCountText,collectCountText;
	RelativeLayout levelLayout;
	HoriPercentImage levelProgress;
	BannerViewGallery_New bannerGallery;
	AutoNightTextView attentionText;
	/**
	 * Whether the user follows this bar; set from header.iFocused and from follow responses, and
	 * read by the publish panel and the menu.
	 */
	boolean focused;
	/**
	 * Set by showHeader from header.iSignedToday on each header display.
	 */
	boolean signedToday;
	ImageView signCoverView;
	View headerRightBottomPanel,signedDayLayout;
	/**
	 * Forwards a row tap to the row view's own click handler, so each row decides what a tap does.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
        	view.performClick();
        }   	
    };
    BookBarPanel sharePanel;
    /**
     * Routes panel action codes to onPanelAction: 0 asks to follow, anything else starts login.
     */
    BookBarPanel.BookBarPanelListener panelListener = new BookBarPanel.BookBarPanelListener() {

		@Override
		public void onAction(int type) {
			onPanelAction(type);
		}
    	
    };
    
    /**
     * Copied from header.iName and passed as iCreaterStr to every publish or search screen the
     * panel opens.
     */
    String creatorName;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booksharetopic_smallbar);
        initViews();
        applyTheme();
    }
    /**
     * Sent unchanged as the list type with every topic request made by this class.
     */
    int listType;
    @Override 
	protected void onNewIntent(Intent intent) 
	{
		// Reusing this instance for another bar: the cached header, announcements and header rows
		// belong to the old layout, so they are cleared. Nulling tempHeader makes the next
		// showHeader treat its header as the first and rebuild the header and panel. Nulling
		// bannerGallery makes showBanners add a new gallery to the new list.
		super.onNewIntent(intent);
		setIntent(intent);
		this.tempHeader = null;
		this.tempAnnounces = null;
		this.tempAnnouceViews.clear();
		this.bannerGallery = null;
		this.headerSpacer = null;
		this.setContentView(R.layout.activity_booksharetopic_smallbar);
        initViews();
        applyTheme();
	}
    private void initViews()
    {
    	// Binds the layout views, wires their listeners and starts the first load. applyTheme
    	// depends on the buttons and list bound here, so this must run before it. Data comes back
    	// later through OnNewDataArrived.
    	listView = (SmallBarListView)this.findViewById(R.id.listView);
    	listView.setDividerHeight(DisplayUtils.dip2px(0));
    	listView.setonRefreshListener(this);
    	listView.setOnItemClickListener(itemClickListener);
    	listView.setPullDownEnable(true);
    	listView.setPullUpEnable(true);
    	emptyView = (NetRequestEmptyView)this.findViewById(R.id.netrequest_emptyview);
    	// A retry tap on the empty view reaches onClick, which reloads the page.
    	emptyView.setRetryListener(this);
    	listView.setEmptyView(emptyView);
		titleContainer = (RelativeLayout)this.findViewById(R.id.title_text_container);
    	titleView = (AlignedTextView)titleContainer.findViewById(R.id.title_tv);
    	titleView.setStyleColorEnable(false);
    	titleView.setTextAlign(2);
    	titleView.setVisibility(View.VISIBLE);
    	titleView.setOnClickListener(this);
    	leftButton = (ImageView)titleContainer.findViewById(R.id.toolbar_left_btn);
    	rightButton = (ImageView)titleContainer.findViewById(R.id.toolbar_right_btn);
    	leftButton.setOnClickListener(backClickListener);
    	rightButton.setOnClickListener(rightClickListener);
        // The bar id falls back to 1 when the intent carries no extra; it is used by every request
        // this screen makes.
        this.forumId = getIntent().getIntExtra("default_intent_key", 1);
    	reload();
    }
    
    /**
     * Adds a 20dp themed gap below the banners and announcements, but only when at least one of
     * them exists. For example, 0 banners and 2 announcements give size 2, so the spacer is added;
     * 0 and 0 add nothing. The field keeps the spacer so removeAnnouncementHeaders can take it out
     * before the next rebuild.
     */
    private void addHeaderSpacer(MbookSmallBarHeader header,List<MbookBarAnnouncement> announces)
    {
        int size = header.iBanners.size()+announces.size();
        if (size>0)
        {
            headerSpacer = new View(this);
            AbsListView.LayoutParams mScreenAverageLp ;
            mScreenAverageLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mScreenAverageLp.height = DisplayUtils.dip2px(20);
            headerSpacer.setLayoutParams(mScreenAverageLp);
            headerSpacer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_title_empty, 0));
            headerSpacer.setVisibility(View.VISIBLE);
            listView.addHeaderView(headerSpacer);
        }
    }
    private void showHeader(MbookSmallBarHeader header,List<MbookBarAnnouncement> announces)
    {
        // renew is true when a header has already been shown. It stops the personal header from
        // being inflated again and the share panel from being created again.
        boolean renew = this.tempHeader!=null;
        this.tempHeader = header;
        this.tempAnnounces = announces;
        titleView.setText(header.iName);
        this.creatorName = header.iName;
        // Role 2 gets no personal header and no menu button, and its topics are requested with
        // filter 3; every other role gets the personal header and filter -1.
        if (header.iRole==2)
        {
            topicFilter = 3;
            
            focused = header.iFocused==1;
            if (sharePanel!=null) sharePanel.setFocused(focused);
            rightButton.setVisibility(View.INVISIBLE);
        }
        else
        {
        // tempHeader is assigned above before this call. initHeaderView runs applyTheme, whose
        // personal-header branch needs a non-null tempHeader whose role is not 2.
        if (!renew) this.initHeaderView();
        topicFilter = -1;
        if (header.iSignedToday==1)
        {
            signedToday = true;
            signCoverView.setVisibility(View.GONE);
            // When already signed in, the pill shows the kept-days count and stops taking taps, so
            // a second sign-in request cannot be sent.
            signedDayText.setText(String.format("已签到 %d天",header.iSignKeepDays));
            signedDayLayout.setClickable(false);
            signedDayText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        }
        else 
        {
            signedToday = false;
            signCoverView.setVisibility(View.VISIBLE);
            signedDayText.setText("签到");
            signedDayLayout.setClickable(true);
            signedDayText.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
        }
        noteCountText.setText(String.format("总贴数: %d", header.iTopicCount));
        collectCountText.setText(String.format("总关注: %d", header.iFocusCount));
        levelText.setText(header.iBadgeName);
        // Percent through the current badge, computed in integers before the cast, so it is
        // truncated. For example, exp 150 with current 100 and next 200 gives (50*100)/100 = 50.
        levelProgress.setPercent((double)((header.iExp-header.iBadgeCurrentExp)*100/(header.iBadgeNextExp-header.iBadgeCurrentExp)));
        levelCoverView.setBackgroundDrawable(BookBarAdapter.levelDrawable(header.iBadgeIndex));
        
        // The default portrait goes in first, so an empty thumb or a failed load leaves it
        // showing. The thumb URL, this activity (an ImageLoader2.ImageLoadListener) and a 92dp
        // size map are stored as view tags before loadImage.
        portraitView.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def, 0));
        if (header.iThumb!=null && header.iThumb.length()>0)
        {
            portraitView.setTag(R.id.tag_first, header.iThumb);
            portraitView.setTag(R.id.tag_third, this);
            Map<String,Object> sizeMap = new HashMap<String,Object>();
            sizeMap.put("width", DisplayUtils.dip2px(92));
            sizeMap.put("height", DisplayUtils.dip2px(92));
            portraitView.setTag(R.id.tag_ten, sizeMap);
            ImageLoader2.getInstance().loadImage(portraitView, false);
        }
        // Runs after initHeaderView. Its applyTheme call reset the follow state to false, so the
        // real state is applied here.
        if (header.iFocused==1) setFocused(true); else setFocused(false);
        
        listView.ensureVelocityTracker();
        }
        // Old announcement views and the spacer are removed first. The banner, the announcements
        // and then the spacer are added in that order, which keeps the spacer after them in the
        // header list.
        removeAnnouncementHeaders();
        showBanners(header);
        addAnnouncements(announces);
            addHeaderSpacer(header,announces);
            // The share panel is created only for the first header. Later redisplays keep the
            // existing panel and its state.
            if (!renew) this.initSharePanel(); 
        
    }
   
    @SuppressWarnings("deprecation")
    private void initHeaderView()
    {
        View backView = findViewById(R.id.backview_ll);;
        ImageView backImage;
        backImage = (ImageView)findViewById(R.id.backview_iv);
        // The back view and its image are handed to the list. Later, onImageLoaded passes the
        // loaded portrait bitmap to the list through setBackViewBitmap.
        listView.setBackView(backView, backImage);
        
        // Inflated with no parent and installed as the list's header view. Each field bound below
        // is a personal-header widget that showHeader and applyTheme fill.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_booksharetopic_smallbar_header, null);
        listView.setHeaderView(view);
        
        portraitView = (CircleImageView)view.findViewById(R.id.portrait_imv);
        portraitView.setBorderWidth(DisplayUtils.dip2px(1));
        signedDayText = (AutoNightTextView)view.findViewById(R.id.signed_day_tv);
        levelCoverView = (AutoNightImageView)view.findViewById(R.id.level_cover_atntv);
        signCoverView = (ImageView)view.findViewById(R.id.sign_cover_atntv);
        levelText = (AutoNightTextView)view.findViewById(R.id.level_tv);
        noteCountText = (AutoNightTextView)view.findViewById(R.id.note_count_tv);
        collectCountText = (AutoNightTextView)view.findViewById(R.id.collect_count_tv);
        levelProgress = (HoriPercentImage)view.findViewById(R.id.percent_iv);
        levelLayout = (RelativeLayout)view.findViewById(R.id.level_rl);
        attentionText = (AutoNightTextView)view.findViewById(R.id.attention_atntv);
        headerRightBottomPanel = view.findViewById(R.id.header_right_bottom_ll);
        signedDayLayout = view.findViewById(R.id.signed_day_ll);
       
        attentionText.setOnClickListener(this);
        signedDayLayout.setOnClickListener(this);
        
        // Reapplies the theme now that the personal widgets exist. At onCreate, tempHeader was
        // still null, so only the title-bar branch ran.
        this.applyTheme();
    }
    
    @Override
    public void applyTheme()
    {
        // Opaque white, used as the day-mode fill of the sign-in and level pills; night mode uses
        // semi-transparent white instead.
        int height = 0xffffffff;
        this.getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
        leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector));
        leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
        rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector,0));
        rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_edit));
        titleView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
        listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector,0));
        if (tempHeader!=null && tempHeader.iRole!=2)
        {
        titleContainer.setBackgroundDrawable(null);
        Drawable bvDrawable = ThemeManager.getBackViewDrawable();
        listView.setBackViewDrawable(bvDrawable);
        portraitView.setBorderColor(Color.WHITE);
        noteCountText.setThemeColors(ThemeManager.getInstance().ThemeColor[7], ThemeManager.getInstance().ThemeTint[8]);
        collectCountText.setThemeColors(ThemeManager.getInstance().ThemeColor[7], ThemeManager.getInstance().ThemeTint[8]);
        levelProgress.setColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 40), ThemeManager.getInstance().ThemeColor[4].iValue);
        attentionText.setThemeColors(ThemeManager.accentColor, ThemeManager.getInstance().ThemeColor[8].iValue);
        attentionText.setBackgroundDrawable(ThemeManager.createShapeDrawable(0, ThemeManager.getInstance().ThemeColor[4].iValue));
        signedDayLayout.setBackgroundDrawable(ThemeManager.createShapeDrawable(0, Config.ReaderSec.iNightmode ? 0xa0ffffff : height));
        levelLayout.setBackgroundDrawable(ThemeManager.createShapeDrawable(0, Config.ReaderSec.iNightmode ? 0xa0ffffff : height));
        levelText.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeColor[3]);
        levelLayout.setClickable(true);
        signedDayLayout.setClickable(true);
        // Builds a thin separator drawn to the right of the follow count. It is 1dp wide and 2dp
        // shorter than the text size, with 10dp of padding, and is tinted by night mode.
        GradientDrawable drawable = new GradientDrawable();
        if (Config.ReaderSec.iNightmode)
            drawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[5].iValue,100));
        else
            drawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[5].iValue,80));
        drawable.setSize(DisplayUtils.dip2px(1), (int)(collectCountText.getTextSize()-DisplayUtils.dip2px(2)));
        collectCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        collectCountText.setCompoundDrawablePadding(DisplayUtils.dip2px(10));
        noteCountText.setPadding(DisplayUtils.dip2px(12), signedDayText.getPaddingTop(), signedDayText.getPaddingRight(), signedDayText.getPaddingBottom());
        // Resets the follow widgets to the unfollowed look. showHeader applies the real state
        // after calling this.
        setFocused(false);
        DisplayUtils.initDisplay();
        }
        else
        {
            titleContainer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg,0));
        }
        
    }
    /**
     * Last header shown; null means no header has arrived since creation or the last new intent. A
     * sign-in response edits it in place before it is redisplayed.
     */
    MbookSmallBarHeader tempHeader=null;
    List<MbookBarAnnouncement> tempAnnounces=null;
    /**
     * Announcement views currently in the list header, kept so they can be removed before the next
     * rebuild.
     */
    List<BookBarAnnouncement> tempAnnouceViews=new ArrayList<BookBarAnnouncement>();
    /**
     * Inflates one view per announcement and appends them in list order. Each view gets its index
     * among the announcements.
     */
    private void addAnnouncements(List<MbookBarAnnouncement> announces)
    {
        for (int i = 0; i < announces.size(); i++)
        {
            MbookBarAnnouncement announce = announces.get(i);
            BookBarAnnouncement view = (BookBarAnnouncement)LayoutInflater.from(Activity_StarShareTopic_SmallBar.this).inflate(R.layout.activity_shuba_announcement, null);
            view.bindData(announce,i);
            // Each announcement view handles its own click. The index passed to bindData is its
            // position among the announcements.
            view.setOnClickListener(view);
            listView.addHeaderView(view);
            tempAnnouceViews.add(view);
        }
    }
    /**
     * The gallery is created and added only once. When a later header has no banners, it is hidden
     * rather than removed, so the header order stays put.
     */
    private void showBanners(MbookSmallBarHeader header)
    {
        if (header.iBanners.size()>0)
        {
            if (bannerGallery==null)
            {
                bannerGallery = new BannerViewGallery_New(this);
                bannerGallery.setPadding(DisplayUtils.dip2px(15), DisplayUtils.dip2px(15), DisplayUtils.dip2px(15), DisplayUtils.dip2px(15));
                listView.addHeaderView(bannerGallery);
            }
            bannerGallery.setVisibility(View.VISIBLE);
            bannerGallery.setBanners(header.iBanners);
            bannerGallery.setItemInfo(forumId,3);
            // Passes the current screen orientation to the gallery.
            bannerGallery.applyOrientation(getResources().getConfiguration().orientation,false);
        }
        else
        {
            if (bannerGallery!=null) bannerGallery.setVisibility(View.GONE);
        }
        
    }
    int forumId;
    @Override
    public boolean OnNewDataArrived(int vRequestID, int requestCode, Object commObject,Object... orgParam)
    {
    	// The pull indicator is stopped before anything else, so it ends for every response,
    	// failures included.
    	this.listView.finishRefresh();
    	// The base activity handles the response first; when it returns true, this method does
    	// nothing more and returns false.
    	if (!super.OnNewDataArrived(vRequestID, requestCode, commObject,orgParam))
    	{
    		// requestCode 0 is a successful response, and any other value is a failure handled in
    		// the else branch.
    		if (requestCode == 0)
    		{
    			// main page: header and announcements, then the first page of topics
    			if (vRequestID==16)
    			{
    			    Map<String,Object> map = (Map<String,Object>)commObject;
    			    MbookSmallBarHeader header = (MbookSmallBarHeader)map.get("header");
    			    List<MbookBarAnnouncement> announces = (List<MbookBarAnnouncement>)map.get("announces");
    			    showHeader(header,announces);
    			    // Topics are requested only after showHeader has set topicFilter. The true
    			    // flag asks for a refresh, and 0L is the starting id for the first page.
    			    BookShareAPI.getInstance().GetBookShareSmallBarTopics(true, forumId, 0L, listType, topicFilter, this);
    			}
    			// topic list
    			if (vRequestID == 17)
    			{
    			    // orgParam[0] carries the refresh flag given to the topic request, so the list
    			    // knows whether to replace or append.
    			    boolean refresh = (Boolean)orgParam[0];
    				List<MbookBarBaseStyleItem> notesList = (List<MbookBarBaseStyleItem>)commObject;
    				showTopics(notesList,refresh);
    			}
    			// focus state changed
    			if (vRequestID==21)
    			{
    			    // The first original parameter array holds the follow state that was
    			    // requested, which was the opposite of focused at request time.
    			    Object[] params = (Object[])orgParam[0];
    			    focused = (Boolean)params[0];
    			    setFocused(focused);
    			    // When the follow came from the publish prompt, the panel is expanded so the
    			    // user can go on posting.
    			    if (pendingFocus) finishPendingFocus();
    			    // Reloads so the header counts reflect the change, and flags
    			    // BookShareTopicFragment to reload too.
    			    reload();
    			    BookShareTopicFragment.sNeedReload = true;
    			}
    			// signed in
    			if (vRequestID==22)
    			{
    			    // A value of -1 means the field is left unchanged. Example of a level-up:
    			    // current 100, next 200, receiptExp 20 on exp 190, badgeNextExp 400 gives exp
    			    // 210, current 200, next 400, and a 5 percent progress bar.
    			    Map<String,Object> rsp = (Map<String,Object>)orgParam[0];
    			    int receiptExp = (Integer)rsp.get("receiptExp");
    			    int badgeIndex = (Integer)rsp.get("badgeIndex");
    			    String badgeName = (String)rsp.get("badgeName");
    			    int keepDays = (Integer)rsp.get("signKeepDays");
    			    String message = (String)rsp.get("signMsg");
    			    int badgeNextExp = (Integer)rsp.get("badgeNextExp");
    			    // The header is marked signed before redisplay, so showHeader shows the
    			    // kept-days count and disables the pill.
    			    tempHeader.iSignKeepDays = keepDays;
                    tempHeader.iSignedToday = 1;
    			    if (receiptExp!=-1)
    			    {
    			        tempHeader.iExp+=receiptExp;
    			        if (badgeIndex !=-1)
    			        {
    			            tempHeader.iBadgeIndex = badgeIndex;
    			            tempHeader.iBadgeName = badgeName;
    			            if (badgeNextExp!=-1)
    			            {
    			                // The old upper bound becomes the new lower bound, so the progress
    			                // bar restarts within the new badge.
    			                tempHeader.iBadgeCurrentExp =tempHeader.iBadgeNextExp;
    			                tempHeader.iBadgeNextExp = badgeNextExp;
    			            }
    			            Toast.makeText(this, "您已达成称号"+tempHeader.iBadgeName, Toast.LENGTH_SHORT).show();
    			        }
    			    }
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    			    // tempHeader is non-null here, so this redisplay counts as a renew and reuses
    			    // the header views and panel.
    			    showHeader(tempHeader, tempAnnounces);
    			}
    			return true;
    		}
    		else 
    		{
    		    if (vRequestID==22)
                {
                    // A failed sign-in makes the pill tappable again; onClick disabled it when the
                    // request was sent.
                    signedDayLayout.setClickable(true);
                }
    			// Integer.MIN_VALUE is treated as no more data. When the empty view is showing,
    			// its state changes instead of a toast appearing: 0 here, or 2 for any other
    			// failure.
    			if (requestCode == Integer.MIN_VALUE)
    			{
    				if (emptyView.getVisibility()!=View.VISIBLE) Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
    				else {
    					emptyView.setLoadingState(0);
    				}
    			}
    			else 
    			{
    				if (emptyView.getVisibility()!=View.VISIBLE) Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
    				else {
    					emptyView.setLoadingState(2);
    				}
    			}
    			return true;
    		}
    	}
    	return false;
    }
    /**
     * Asks for the main page; reload passes forumId, widened to long.
     */
    protected void loadMainPage(long don)
    {
    	BookShareAPI.getInstance().GetBookShareSmallBarMainPage(don, this);
    }
    /**
     * An empty page that is not a refresh only shows a no-more-data toast. An empty refresh still
     * goes on and replaces the list, clearing it. The first response creates the adapter,
     * whichever flag it has.
     */
    private void showTopics(List<MbookBarBaseStyleItem> notesList,boolean refresh)
    {
    	if ((notesList.size()<=0 && !refresh))
    	{
    		Toast.makeText(this, "~没有更多数据~",Toast.LENGTH_SHORT).show();
    	}
    	else 
    	{
            // getInnerAdapter returns the topic adapter inside the list's header wrapping.
            BookBarAdapter adapter = ((BookBarAdapter)listView.getInnerAdapter());
            if (adapter!=null)
    		{
                if (refresh)
                {
                    adapter.replaceItems(notesList);
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    adapter.appendItems(notesList, true);
                    adapter.notifyDataSetChanged();
                }
    		}
    		else 
    		{
    			adapter = new BookBarAdapter(new AdapterHost(this, notesList));
                listView.setAdapter(adapter);
    		}
    	}
    }
    /**
     * Removes only the announcement views and the spacer. The personal header and the banner
     * gallery stay in the list.
     */
    private void removeAnnouncementHeaders()
    {
        for (int i = 0; i < tempAnnouceViews.size(); i++) 
        {
            listView.removeHeaderView(tempAnnouceViews.get(i));
        }
        tempAnnouceViews.clear();
        if (headerSpacer!=null) 
        {
            listView.removeHeaderView(headerSpacer);
            headerSpacer = null;
        }
    }
   
    @Override
    public void onRefresh(int from)
    {
        // 1: pulled up at the bottom, load the next page; 0: pulled down, reload
        if (from==1)
        {
            // Expects the adapter to exist with at least one topic. The last loaded item's
            // iSubjectId becomes the starting id of the next request, where the first page used
            // 0L.
            BookBarAdapter adapter = ((BookBarAdapter)listView.getInnerAdapter());
            
            MbookBarBaseStyleItem leastItem = (MbookBarBaseStyleItem)adapter.getItem(adapter.getCount()-1);
            BookShareAPI.getInstance().GetBookShareSmallBarTopics(false, forumId, leastItem.iSubjectId,listType,topicFilter, this);
        }
        else if (from==0)
        {
            reload();
        }
       
    }
    
    /**
     * Topic filter sent with each topic request: -1 by default, or 3 once a role-2 header is
     * shown.
     */
    int topicFilter=-1;
    
    @Override
    public void onClick(View v)
    {
        if (v==attentionText)
        {
            if (!InforSyn.getInstance().isLogin(this))
            {
                FileSynHelper.getInstance().login(this,"all", 100);
            }
            else toggleFocus();
        }
        else if (v==signedDayLayout)
        {
            if (!InforSyn.getInstance().isLogin(this))
            {
                FileSynHelper.getInstance().login(this,"all", 100);
            }
            else 
            {
                signIn();
                // The pill is disabled until the response arrives. On success the redisplayed
                // header keeps it disabled; on failure OnNewDataArrived enables it again.
                signedDayLayout.setClickable(false);
            }       
        }
        else if (v==emptyView) {
    		reload();
    		// Loading state 1 is shown while the retry is in flight.
    		emptyView.setLoadingState(1);
    	}
        else if (v==titleView)
        {
            // A title tap collapses the pull-down header and scrolls back to the top.
            listView.collapseHeader();
            listView.smoothScrollToPosition(0);
        }
    }
    private void initSharePanel()
    {
        // No panel exists for role 1. Roles 2 and 3 get panel type 1, role 0 gets type 0, and any
        // other role keeps the panel's own default.
        if (this.tempHeader.iRole!=1)
        {
        sharePanel = new BookBarPanel(this,focused);
        if (tempHeader.iRole==2 || tempHeader.iRole==3) sharePanel.type=1;
        else if (tempHeader.iRole == 0) sharePanel.type=0;
        // The scroll listener is attached only when a panel exists, because its callbacks call
        // sharePanel directly.
        listView.setOnScrollListener(scrollListener);
        sharePanel.btn1Image = (AutoNightImageView)findViewById(R.id.btn1_atnimv);
        sharePanel.btn2Image = (AutoNightImageView)findViewById(R.id.btn2_atnimv);
        sharePanel.btn3Image = (AutoNightImageView)findViewById(R.id.btn3_atnimv);
        sharePanel.btn4Image = (AutoNightImageView)findViewById(R.id.btn4_atnimv);
        sharePanel.btn1Text = (AutoNightTextView)findViewById(R.id.btn1_atntv);
        sharePanel.btn2Text = (AutoNightTextView)findViewById(R.id.btn2_atntv);
        sharePanel.btn3Text = (AutoNightTextView)findViewById(R.id.btn3_atntv);
        sharePanel.btn4Text = (AutoNightTextView)findViewById(R.id.btn4_atntv);
        sharePanel.btn1Panel = findViewById(R.id.btn1_panel);
        sharePanel.btn2Panel = findViewById(R.id.btn2_panel);
        sharePanel.btn3Panel = findViewById(R.id.btn3_panel);
        sharePanel.btn4Panel = findViewById(R.id.btn4_panel);
        sharePanel.btnShowImage = (ImageView)findViewById(R.id.btn_show_atnimv);
        // The panel's container in the activity layout is hidden until this point.
        findViewById(R.id.panel).setVisibility(View.VISIBLE);
        sharePanel.bgImage = (ImageView)findViewById(R.id.bg_imv);
        sharePanel.btnPanel = (LinearLayout)findViewById(R.id.btn_panel);
        sharePanel.setOnButtonClickListener(panelClickListener);
        sharePanel.setup();
        sharePanel.setPanelListener(panelListener);
        }
    }
    /**
     * Each button fills MBookBarPublishArgs with the bar id, creator name, label, colour, type
     * code and original type, then opens a screen. btn2 and btn3 go to the bookshelf search first;
     * the others open the publish screen directly.
     */
    View.OnClickListener panelClickListener = new View.OnClickListener()
    {
    	// These defaults are overwritten by each branch before they are used.
    	String iTypeStr="书籍";
    	int iStrColor = ThemeManager.getInstance().ThemeColor[20].iValue;
    	int iType = 3;
		int originalType = 1;
		@Override
    	public void onClick(View v) 
    	{
			int id = v.getId();
    		MBookBarPublishArgs args = new MBookBarPublishArgs();
    		if(id==R.id.btn_show_atnimv)
    		{
    			// Guards before publishing: a user who is not logged in is sent to login, and a
    			// user who does not follow the bar gets the follow prompt. Both return before the
    			// panel collapses.
    			if (!InforSyn.getInstance().isLogin(Activity_StarShareTopic_SmallBar.this))
                {
                    onPanelAction(1);
                    return;
                }
                else if (!focused) 
                {
                    onPanelAction(0);
                    return;
                }
                else
                {
                    // Only roles 3 and 2 publish from the show button. For other roles the click
                    // does nothing more than collapse the panel.
                    if (tempHeader.iRole==3)
                    {
                        iTypeStr="原创";
                        iStrColor = ThemeManager.getInstance().ThemeColor[28].iValue;
                        iType = 9;
                        Bundle arg = new Bundle();
                        args.iFromSrc = 0;
                        args.iForumId = forumId;
                        args.iCreaterStr = creatorName;
                        args.iTypeStr = iTypeStr;
                        args.iStrColor = iStrColor;
                        args.iType = iType;
						args.iOrginalType = originalType;
                        arg.putSerializable("default_intent_key", args);
                        ActivityNavigator.getInstance().startActivity(BookBarBookSharePublish.class, arg);
                    }
                    else if (tempHeader.iRole==2)
                    {
                        iTypeStr="话题";
                        iStrColor = ThemeManager.getInstance().ThemeColor[16].iValue;
                        iType = 3;
                        Bundle arg = new Bundle();
                        args.iFromSrc = 0;
                        args.iForumId = forumId;
                        args.iCreaterStr = creatorName;
                        args.iTypeStr = iTypeStr;
                        args.iStrColor = iStrColor;
                        args.iType = iType;
						args.iOrginalType = originalType;
                        arg.putSerializable("default_intent_key", args);
                        ActivityNavigator.getInstance().startActivity(BookBarBookSharePublish.class, arg);
                    }
                }
    		}
    		else if(R.id.btn1_panel == id)
    		{
    			iTypeStr="话题";
    			iStrColor = ThemeManager.getInstance().ThemeColor[16].iValue;
    			iType = 3;
    			Bundle arg = new Bundle();
    			args.iFromSrc = 0;
        		args.iForumId = forumId;
        		args.iCreaterStr = creatorName;
        		args.iTypeStr = iTypeStr;
        		args.iStrColor = iStrColor;
        		args.iType = iType;
				args.iOrginalType = originalType;
        		arg.putSerializable("default_intent_key", args);
    			ActivityNavigator.getInstance().startActivity(BookBarBookSharePublish.class, arg); 
    		}
    		else if(R.id.btn2_panel == id)
    		{
    			iTypeStr="书评";
    			iStrColor = ThemeManager.getInstance().ThemeColor[19].iValue;
    			iType = 7;
    			Bundle arg = new Bundle();
    			args.iFromSrc = 0;
        		args.iForumId = forumId;
        		args.iCreaterStr = creatorName;
        		args.iTypeStr = iTypeStr;
        		args.iStrColor = iStrColor;
        		args.iType = iType;
				args.iOrginalType = originalType;
        		arg.putSerializable("default_intent_key", args);
    			ActivityNavigator.getInstance().startActivity(Activity_ShuBar_BookShelfSearch.class, arg);
    		}
    		else if(R.id.btn3_panel == id)
    		{
    			iTypeStr="分享";
    			iStrColor = ThemeManager.getInstance().ThemeColor[20].iValue;
    			iType = 2;
    			Bundle arg = new Bundle();
    			args.iFromSrc = 0;
        		args.iForumId = forumId;
        		args.iCreaterStr = creatorName;
        		args.iTypeStr = iTypeStr;
        		args.iStrColor = iStrColor;
        		args.iType = iType;
				args.iOrginalType = originalType;
        		arg.putSerializable("default_intent_key", args);
    			ActivityNavigator.getInstance().startActivity(Activity_ShuBar_BookShelfSearch.class, arg);
    		}
    		else if(R.id.btn4_panel == id)
    		{
    			iTypeStr="求书";
    			iStrColor = ThemeManager.getInstance().ThemeColor[18].iValue;
    			iType = 4;
    			Bundle arg = new Bundle();
    			args.iFromSrc = 0;
        		args.iForumId = forumId;
        		args.iCreaterStr = creatorName;
        		args.iTypeStr = iTypeStr;
        		args.iStrColor = iStrColor;
        		args.iType = iType;
				args.iOrginalType = originalType;
        		arg.putSerializable("default_intent_key", args);
    			ActivityNavigator.getInstance().startActivity(BookBarBookSharePublish.class, arg);
    		}
    		// The panel collapses after every branch that did not return early.
    		sharePanel.collapse();
    	}
    	
    };
    // 0: not focused yet, ask to focus; otherwise: log in first
    private void onPanelAction(int res)
    {
        if (res==0)
        {
            showFocusDialog();
        }
        else
        {
            FileSynHelper.getInstance().login(this, "all",100);   
        }
    }
    private void showFocusDialog()
    {
    	// The confirm button sets pendingFocus before sending the follow request. The id-21
    	// response then expands the panel.
    	DialogBuilder.create(this, true).setMessage("需要先关注书吧才能发帖哦").setButtons("马上关注",null).setButtonColors(Color.WHITE, 0xffdcdcdc).setDimColor(0x66000000).setClickListener(
                new DialogBuilder.DialogClickListener()
                {
                    @Override
                    public void onClick(int which)                    
                    {
                        pendingFocus = true;
                        toggleFocus();
                    }
                });
    }
    private void toggleFocus()
    {
        // Asks for the opposite of the current state. The UI changes only when the response
        // arrives through OnNewDataArrived.
        BookShareAPI.getInstance().BookShareSmallBarFocus(forumId, !focused, this);
    }
    private void signIn()
    {
        BookShareAPI.getInstance().BookShareSmallBarSign(forumId, this);
    }
    boolean pendingFocus = false;
    private void finishPendingFocus()
    {
        // Expands the panel and then clears the flag, so later follow changes do not expand it.
        sharePanel.expand(); 
        pendingFocus = false;
    }
    
    /**
     * The personal header views exist only after initHeaderView; role 2 has none, so only the
     * panel is told.
     */
    private void setFocused(boolean isFocused)
    {
        focused = isFocused;
        if (sharePanel!=null) sharePanel.setFocused(focused);
        // Role 2 has no personal header, so its widgets were never bound; only the panel is
        // updated for it.
        if (tempHeader.iRole==2) return;
        if (isFocused)
        {
            // When following, the follow button gives way to the bottom-right header panel.
            headerRightBottomPanel.setVisibility(View.VISIBLE);
            attentionText.setVisibility(View.GONE);
        }
        else 
        {
            attentionText.setVisibility(View.VISIBLE);
            headerRightBottomPanel.setVisibility(View.GONE);
        }
    }
    /**
     * Lets the panel react when scrolling stops.
     */
    private void onListIdle()
    {
    	sharePanel.onScrollStopped();
    }
    private void onListScrolling()
    {
    	sharePanel.onScrollStarted();
    }
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {
    	@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) 
		{
					
		}
    	@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
    	{
			// Touch scrolling and flinging both count as scrolling for the panel.
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL) 
			{
				onListScrolling();
			}
			else if(scrollState == SCROLL_STATE_FLING)
			{
				onListScrolling();
			}
			else if (scrollState == SCROLL_STATE_IDLE)
			{
				onListIdle();
			}
		}
	};
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data); 
        // Code 100 is the one used by every login call here. After a login, the page reloads so
        // the header reflects the logged-in user.
        if(requestCode==100 && resultCode==Activity.RESULT_OK)
        {
            reload();
        }
        
    }
    
    @Override
    public void onBackPressed()
    {
        // The first back press collapses an expanded panel. Otherwise the screen finishes with
        // RESULT_OK.
        if(sharePanel!=null && sharePanel.expanded)sharePanel.collapse();
        else
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
    private void reload()
    {
        this.loadMainPage(forumId);
    }

    @Override
    public void onImageLoaded(ImageView imageView, boolean succeed, String path)
    {
        // Acts only on a successful portrait load while the activity is not finishing.
        if (!this.isFinishing())
        {
            if (succeed)
            {
                if (portraitView==imageView)
                {
                    // Posted so that it runs after the loaded drawable has been set on the view.
                    // The portrait drawable is cast to BitmapDrawable to hand its bitmap to the
                    // list's back view.
                    portraitView.post( new Runnable() {
                        
                        @Override
                        public void run()
                        {
                            listView.setBackViewBitmap(((BitmapDrawable)portraitView.getDrawable()).getBitmap());
                            
                        }
                    });
                   
                }
            }
        }
        
    }
    /**
     * Menu action 0 toggles following. Action 1 opens the bar team screen with the bar id as a
     * long extra.
     */
    protected void onMenuItemClick(int type)
    {
        if (type==0) toggleFocus();
        else if (type==1)
        {
            Bundle arg = new Bundle();
            arg.putLong("default_intent_key", forumId);
            ActivityNavigator.getInstance().startActivity(Activity_StarShareBarWu.class, arg);
        }
    }
    protected void showMenuDialog(boolean focused)
    {
        // Nothing is shown before the first header arrives, because the buttons depend on its
        // role.
        if (tempHeader!=null)
        {
        final BottomDialog dialog = new BottomDialog(this,R.layout.bookbar_btn_panel);
        dialog.setAnimations(R.anim.translate_in_from_bottom,R.anim.translate_out_to_bottom);
        dialog.setPosition(Gravity.BOTTOM, 0, this.getWindow().getDecorView().findViewById(android.R.id.content).getHeight(), true);
        dialog.show();
        dialog.setDimColor(0x66000000);
        dialog.setContentBackground(ThemeManager.getDrawable(R.drawable.bottomdlg_bg));
        dialog.findViewById(R.id.btngroup_ll).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_normal));
        dialog.findViewById(R.id.btnclosegroup_ll).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_normal));
        dialog.findViewById(R.id.lineView).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_spaceline));
        // The third button and its divider are hidden, so the menu shows the follow button, the
        // team button and cancel.
        dialog.findViewById(R.id.lineView2).setVisibility(View.GONE);
        dialog.findViewById(R.id.btn_three).setVisibility(View.GONE);
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Every button dismisses the dialog first; cancel then matches no case and does
                // nothing more.
                dialog.dismiss();
                switch (v.getId())
                {
                case R.id.btn_one:
                    onMenuItemClick(0);
                    break;
                case R.id.btn_two:
                    onMenuItemClick(1);
                    break;
                case R.id.btn_three:
                    break;    
                }
            }
        };
        AutoNightTextView one = (AutoNightTextView)dialog.findViewById(R.id.btn_one);
        // Role 1 has no follow option, so its button and divider are hidden. For other roles the
        // label follows the state passed in.
        if (tempHeader.iRole==1) 
        {
            one.setVisibility(View.GONE);
            dialog.findViewById(R.id.lineView).setVisibility(View.GONE);
        }
        else
        {
        if (focused)  one.setText("取消关注");
        else one.setText("关注书吧");
        }
        one.setThemeColors(-11776948, -7829368);
        one.setOnClickListener(onClickListener);
        AutoNightTextView two = (AutoNightTextView)dialog.findViewById(R.id.btn_two);
        two.setText("吧务团队");
        two.setThemeColors(-11776948, -7829368);
        two.setOnClickListener(onClickListener);
        AutoNightTextView cancel = (AutoNightTextView)dialog.findViewById(R.id.btn_cancel);
        cancel.setText("取消");
        cancel.setThemeColors(-11776948, -7829368);
        cancel.setOnClickListener(onClickListener);
        }
        
        
    }
}

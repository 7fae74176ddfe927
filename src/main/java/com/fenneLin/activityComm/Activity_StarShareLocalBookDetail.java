/*
 * Shows a book file shared in a topic and lets the user copy it to their own cloud drive, download
 * it from there, or share a link to it. onCreate reads the book id from the intent and requests
 * the detail; every answer arrives in OnNewDataArrived. The detail branch binds the header and
 * requests recommendations, the style-list branch builds the rows and requests ads, and the ad
 * branch rebuilds the rows. The copy and download buttons go through app login, cloud login, a
 * one-time tip and then a rapid upload, carried between calls by synState, uploadParams and
 * pendingDownload. Sharing first fetches a link, and the link branch or a thumbnail download
 * finishes the share.
 */
package com.fenneLin.activityComm;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookStoreAdapter;
import com.fenneLin.anim.CoverFlyAnimation;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.baidupcs.PCSFile;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookshare.BookSharePublishManager;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.dialog.DialogFactory;
import com.fenneLin.effects.ShareManager;
import com.fenneLin.effects.VipManager;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.stat.BookReadStatManager;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.ActivityResultHelper;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BannerAddView;
import com.fenneLin.views.CircleImageView;
import com.fenneLin.views.GridViewContainer;
import com.fenneLin.views.HideWebView;
import com.fenneLin.views.InnerNotScrollListView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.OverScrollView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers with BookSharePublishManager in initViews and with FileSynHelper in onResume. It
 * removes both registrations in onDestroy, and earlier in onPause when the activity is finishing.
 * Several listener methods it implements have empty bodies.
 */
public class Activity_StarShareLocalBookDetail  extends BookBarBaseActivity implements FileSynHelper.FileSynDelegate, OverScrollView.OverScrollListener,PullToRefreshListView.OnRefreshListener,Animation.AnimationListener,View.OnClickListener, HttpCallback, BookSharePublishManager.TopicPublisRfesh, FileSynHelper.MLoginObserver
{
	ImageView leftButton;
	ImageView rightButton;
	AlignedTextView titleText;
	RelativeLayout headerContainer;
	InnerNotScrollListView styleListView;
	NetRequestEmptyView emptyView;
	/**
	 * The book and topic record from the detail response. It is null until that arrives, and the
	 * actions that need it check for null first.
	 */
	BookShareMeta.MBookBarShareItem shareItem;
	OverScrollView scrollView;
    
	/**
	 * Set from the bound item. The share listener uses it for statistics and the detail branch
	 * uses it for the task-info request.
	 */
	long topicId;
	private long bookId;
	/**
	 * Poster id from the intent. Zero means none was given, and only a nonzero value replaces the
	 * item's own poster id in bindShareItem.
	 */
	private long posterId = 0L;

	private AutoNightTextView readCountText,userText;
	/**
	 * Static, so every instance shares one progress-dialog slot. showLoadingDialog fills it only
	 * while it is null, and dismissLoadingDialog empties it again.
	 */
	protected static Dialog loadingDialog;
	private LinearLayout redPushLayout;
	private CircleImageView redPushIcon,userIcon;
	private AutoNightTextView transferText,downloadText,shareText;
	private AutoNightImageView transferIcon,downloadIcon,shareIcon;
	private LinearLayout transferLayout,downloadLayout,shareLayout;
	private ImageView addIcon,addIcon2;
	/**
	 * Ads from the ad-list response. populateStyleList removes each ad it places into a slot, so
	 * this list shrinks as it is used.
	 */
	private ArrayList<BannerAddView.BannerAdInfo> adItems = null;
	private AutoNightImageView coverImage;
	private AutoNightTextView bookTitleText;
	private AutoNightTextView circleTitleText;
	private AutoNightTextView authorText;
	private AutoNightTextView sizeText;
	private AutoNightTextView sizeDesText;
	private AlignedTextView stateText;
	private AlignedTextView introText;
	private AlignedTextView floatNameText;
	private AutoNightTextView sourceText;
	private AutoNightTextView fromText;
	private AutoNightTextView fromDesText;
	private AutoNightImageView coverAnimImage;
	private CoverFlyAnimation coverAnimation;
	private AutoNightTextView formatText;
	private AutoNightTextView formatText2;
	private AutoNightTextView formatDesText;
	private ImageView shareImage;
	private View topBackground;
	/**
	 * Circle title from the intent. When it is empty, bindItemViews shows a fixed label instead.
	 */
	private String bookCircleTitle;
	String forumName;
	String topicName;
	Animation slideInAnimation;
	Animation slideOutAnimation;
	Animation fadeInAnimation;
	Animation fadeOutAnimation;
	
	private String bookName;
	/**
	 * Chooses the branch in sharePost and how the post-link branch gets its image. Types 1 and 2
	 * need a bitmap, and the others use a thumbnail URL.
	 */
	private int shareType;
	
	/**
	 * The value -1 is also used: onSynFail sets it, and prepareUpload treats it like 0, so the
	 * transfer can start again.
	 */
	private int synState = 0;//本地书籍状态，未上传:0,正在上传:1,上传成功:2
	/**
	 * Holds content MD5, slice MD5, CRC32, the file size as text and the file name with its
	 * extension, in that order. rapidUpload and the download after a transfer read indexes 0 to 4.
	 */
	private String[] uploadParams = null;
	/**
	 * True when the transfer was started from the download button, so a finished transfer goes on
	 * to download the file. downloadBook, used by the transfer button, clears it.
	 */
	private boolean pendingDownload = false;

	/**
	 * Static, so it is reset in onCreate. prepareUpload sets it when it finds the book already
	 * transferred and no download pending.
	 */
	private static boolean cloudUploaded = false;

	/**
	 * The last style list received. It is kept so the ad response can rebuild the rows without
	 * asking for it again.
	 */
	private ArrayList<BookMeta.MBookStoreStyle> styleItems = new ArrayList<BookMeta.MBookStoreStyle>();
	
	/**
	 * Does nothing while a dialog is already held or the activity is finishing. With no argument
	 * it uses the factory's default dialog; otherwise it shows only the first message.
	 */
	protected void showLoadingDialog (String... message)
	 {
	  if (loadingDialog == null&&!isFinishing()) {
	   if (message.length<=0)
	   {
	    loadingDialog = DialogFactory.createProgressDialog(this);
	   }
	   else
	   {
	    loadingDialog = DialogFactory.createProgressDialog(this, message[0], new Object[0]);
	   }
	  }
	 }
	 
	 @Override
	 public void onCancel()
	 {
	 }
	
	/**
	 * tagSet is reset in bindShareItem, postType comes from the detail map (1 when absent), and
	 * topicItem is the last item passed to bindShareItem.
	 */
	boolean tagSet = false;
	int postType = -1;
	BookShareMeta.MBookBarShareItem topicItem = null;
	
	@Override
	public void onRefresh(int curpos) {
		
	}

	/**
	 * Used by sharePost. On success it records the share for topicId and, when taskInfo is set,
	 * calls the task's return URL with this activity as the callback.
	 */
	ShareManager.ActionListener shareListener = new ShareManager.ActionListener()
	{

		@Override
		public void onShareSuccess(int platform) {
			BookReadStatManager.onTopicShared(topicId);
			 if (taskInfo != null)
             {
                BookShareAPI.getInstance().DoUrlConnection(taskInfo.iReturnUrl, taskInfo.iType, Activity_StarShareLocalBookDetail.this);
             }
		}

		@Override
		public void onShareError(int platform) {

		}

		@Override
		public void onShareCancel(int platform) {

		}
		
	};

	/**
	 * Used by shareToPlatform. A successful share clears the VIP flag if it is set; errors and
	 * cancels are ignored.
	 */
	ShareManager.ActionListener localShareListener = new ShareManager.ActionListener()
	{

		@Override
		public void onShareSuccess(int platform) {
			if (VipManager.isVipFlag()) {
				VipManager.setVipFlag(false);
			}
		}

		@Override
		public void onShareError(int platform) {

		}

		@Override
		public void onShareCancel(int platform) {

		}

	};
	
	/**
	 * Only the vertical offsets matter. Scrolling up to a point within 40 pixels of the top shows
	 * the header background; for example, oldt 60 and t 30 shows it. Any downward scroll hides it,
	 * and upward scrolls that stop at 40 or more leave it as it was.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		if(oldt>t&&oldt-t>0)
		{
			if(t<40)
			{
				topBackground.setVisibility(View.VISIBLE);
			}
			
		}else if(oldt<t&&t-oldt>0)
		{
			topBackground.setVisibility(View.GONE);
		}
	}
	
	private void requestCategoryRecommends(int categorId,String bookName,long forumId)
	{
		// Passes 0L and 0 as fixed arguments with this activity as the callback. The detail branch
		// passes category -1 when it has no book.
		BookStoreApi.getInstance().requestCategoryRecommendsById(categorId, 0L, 0, bookName, forumId, this);
	}

	/**
	 * resetLoadState is the only caller, so each retry or reload starts with this detail request.
	 */
	private void requestLocalBookInfo(long iContentId) {
		BookShareAPI.getInstance().GetLocalBookInfo(iContentId, this);
	}

	/**
	 * Fills the header from item and may also change item.iUpLoadState. item.iFormat is
	 * dereferenced in both cover branches below, so it must be non-null.
	 */
	private void bindItemViews(BookShareMeta.MBookBarShareItem item) {

		this.bookTitleText.setText(item.iBookName);
		if(TextUtils.isEmpty(bookCircleTitle)) {
			this.circleTitleText.setText("我的书友圈");
		}else{
			this.circleTitleText.setText("书友圈【"+bookCircleTitle+"】");
		}
		this.introText.setText(item.iTopicContent+"");

		//来源
		this.sourceText.setText("来源: 百度云");
		this.fromText.setText(item.iPosterNickName);
		this.fromDesText.setText("分享");

		if(!StringUtils.isBlank(item.iPosterNickName)) {
			this.authorText.setText("分享: " + item.iPosterNickName);
		}else{
			this.authorText.setText("分享者走丢啦");
		}

		// Sizes above 1 MiB show in megabytes and smaller ones in kilobytes, with one decimal
		// place. For example, 3,500,000 bytes gives "3.3 M" and 500,000 bytes gives "488.3 k".
		if(item.iFileSize>1048576){
			this.sizeText.setText(String.format("%.1f M", item.iFileSize / 1024 / 1024f));
		}else{
			this.sizeText.setText(String.format("%.1f k", item.iFileSize / 1024f));

		}

		this.sizeDesText.setText("大小");

		this.stateText.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
		// A positive end time means the share expires: the label shows the remaining time and the
		// share image is hidden. For type-1 items the upload state becomes 1 when the signed-in
		// user is the poster and 2 otherwise.
		if (item.iShareEndTime > 0L) {
			String state = DisplayUtils.formatRemainingTime(item.iShareEndTime);
			this.stateText.setText(state);
			if (InforSyn.getInstance().getUser().getUserId() == item.iPosterId) {
				if(item.iType==1)
					item.iUpLoadState = 1;
			} else {
				if(item.iType==1)
					item.iUpLoadState = 2;
			}
			shareImage.setVisibility(View.INVISIBLE);
		} else {
			this.stateText.setText("长期有效");
		}
		// A cover URL is handed to ImageLoader2 through the view tags (the URL first, then the
		// first-run flag), and the format overlay is hidden. Without a URL a default cover is
		// picked from the size modulo 5, so equal sizes get the same cover, and the format is
		// written over it.
		if ((item.iCover != null) && (item.iCover.length() > 0)) {
			this.coverImage.setAutoNightEnabled(true);
			this.coverImage.setTag(R.id.tag_first, item.iCover);
			this.coverImage.setTag(R.id.tag_second, Boolean.valueOf(MyApplication.isFirstRun));
			ImageLoader2.getInstance().loadImage(this.coverImage, false);
			this.formatText.setVisibility(View.INVISIBLE);
		} else {
			this.coverImage.setImageDrawable(ThemeManager.getDefaultCover((int) (item.iFileSize % 5), 10010));
			this.formatText.setText(item.iFormat.toUpperCase());
			this.formatText.setVisibility(View.VISIBLE);
		}

		this.formatText2.setText(item.iFormat.toUpperCase());
		this.formatDesText.setText("格式");

		this.floatNameText.setText(item.iBookName);
		topBackground.setVisibility(View.VISIBLE);
	}

	/**
	 * Type 100 is the thumbnail download started in the post-link branch. arg3 carries the {link,
	 * title, content} array given to that request, and rspData is decoded as a bitmap. Type 101
	 * clears the expired flag on a 200 response, and both types close the progress dialog first.
	 */
	@Override
	public void onComplete(int type, int rspCode, Object rspData, Object arg3) {
		if (type == 100) {
			dismissLoadingDialog();
			if (rspCode == 200) {
				Object[] params = (Object[]) arg3;
				String iReturnUrl = (String) params[0];
				String iTopicTitle = (String) params[1];
				String iTopicContent = (String) params[2];
				sharePost(iReturnUrl, null, DisplayUtils.decodeBitmap((String) rspData, -1, -1), iTopicTitle, iTopicContent);
			} else {
				Toast.makeText(Activity_StarShareLocalBookDetail.this, "分享失败", 0).show();
			}
		}else if(type == 101){
			dismissLoadingDialog();
			if (rspCode == 200) {
				shareItem.iIsExpired = false;
				Toast.makeText(Activity_StarShareLocalBookDetail.this, "积分兑换成功", 1).show();
			} else {
				Toast.makeText(Activity_StarShareLocalBookDetail.this, "积分购买失败", 0).show();
			}
		}
	}

	/**
	 * The intent must carry bookId as a decimal string, because Long.parseLong throws otherwise;
	 * posterId is parsed only when present. initViews has to run before applyTheme, which styles
	 * the views it looks up, and resetLoadState then starts the first request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field is static, so without this reset it would carry over from an earlier instance.
		cloudUploaded = false;
		setContentView(R.layout.activity_shuba_active_localbook_detail);
		initViews();
		
		bookId = Long.parseLong(getIntent().getStringExtra("bookId"));
		bookName = getIntent().getStringExtra("bookName");
		if(getIntent().getStringExtra("posterId")!=null)
		posterId = Long.parseLong(getIntent().getStringExtra("posterId"));
		bookCircleTitle = getIntent().getStringExtra("bookcircletitle");
		
		applyTheme();

		emptyView.setLoadingState(1, new String[0]);
		resetLoadState();
	}
	
	/**
	 * Styles each themed view from ThemeManager. Night mode picks the tint array and translucent
	 * dividers, and day mode picks the color array and solid light dividers.
	 */
	@Override
	public void applyTheme() {
		super.applyTheme();
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg,  new int[]{0}));
		
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg,  new int[]{0}));
		titleText.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		
		topBackground.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.header_detail,  new int[]{0}));
		headerContainer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.header_detail,  new int[]{0}));
		leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
		rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_bookshelf, new int[0]));
		styleListView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		
		readCountText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		userText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		
		transferIcon.refresh();
		
		downloadIcon.refresh();
		
		shareIcon.refresh();
		
		redPushIcon.invalidate();
		if(Config.ReaderSec.iNightmode)
		{
			findViewById(R.id.line2).setBackgroundColor(Color.parseColor("#33f0f0f0"));
			findViewById(R.id.line3).setBackgroundColor(Color.parseColor("#33f0f0f0"));
			
			ThemeManager.getTintedDrawable(transferIcon.getDrawable(), ThemeManager.getInstance().ThemeTint[0].iValue);
			ThemeManager.getTintedDrawable(downloadIcon.getDrawable(), ThemeManager.getInstance().ThemeTint[0].iValue);
			ThemeManager.getTintedDrawable(shareIcon.getDrawable(), ThemeManager.getInstance().ThemeTint[0].iValue);
			addIcon.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.add, ThemeManager.getInstance().ThemeTint[3].iValue));
			addIcon2.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.add, ThemeManager.getInstance().ThemeTint[3].iValue));
		}
		else
		{
			ThemeManager.getTintedDrawable(transferIcon.getDrawable(), ThemeManager.getInstance().ThemeColor[0].iValue);
			ThemeManager.getTintedDrawable(downloadIcon.getDrawable(), ThemeManager.getInstance().ThemeColor[0].iValue);
			ThemeManager.getTintedDrawable(shareIcon.getDrawable(), ThemeManager.getInstance().ThemeColor[0].iValue);
			findViewById(R.id.line2).setBackgroundColor(Color.parseColor("#f0f0f0"));
			findViewById(R.id.line3).setBackgroundColor(Color.parseColor("#f0f0f0"));
			addIcon.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.add, ThemeManager.getInstance().ThemeColor[3].iValue));
			addIcon2.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.add, ThemeManager.getInstance().ThemeColor[3].iValue));
			
			
		}
		
		transferText.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		downloadText.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		shareText.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		
		// Recolors the round icon only once it already has a back color, which bindShareItem gives
		// it.
		if(redPushIcon.getmBackColor()!=0)
			redPushIcon.setBackColor(ThemeManager.getInstance().ThemeColor[4].iValue);

		DisplayUtils.onThemeApplied();
		this.introText.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		this.fromText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		this.fromDesText.setThemeColors(ThemeManager.getInstance().ThemeColor[3].iValue, ThemeManager.getInstance().ThemeTint[3].iValue);
		this.authorText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		this.sizeText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		this.sizeDesText.setThemeColors(ThemeManager.getInstance().ThemeColor[3].iValue, ThemeManager.getInstance().ThemeTint[3].iValue);
		this.stateText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		this.floatNameText.setThemeColors(ThemeManager.getInstance().ThemeColor[6], ThemeManager.getInstance().ThemeTint[6]);

		this.bookTitleText.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		this.circleTitleText.setThemeColors(ThemeManager.getInstance().ThemeColor[0].iValue, ThemeManager.getInstance().ThemeTint[0].iValue);
		this.sourceText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);

		this.coverImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{0}));
		this.formatText2.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		this.formatDesText.setThemeColors(ThemeManager.getInstance().ThemeColor[3].iValue, ThemeManager.getInstance().ThemeTint[3].iValue);

		this.formatText.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[6].iValue, 70), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[6].iValue, 70));
		this.shareImage.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.localbook_share, ThemeManager.getInstance().ThemeColor[10].iValue));
	}
	
	// passing View.VISIBLE hides the empty view, any other value shows it
	private void setEmptyVisible(int visible)
	{
		emptyView.setVisibility(visible==View.VISIBLE?View.GONE:View.VISIBLE);
	}

	/**
	 * Passes the tag that bindShareItem set on downloadText (the share item, or null) to
	 * prepareUpload.
	 */
	private void startDownload()
	{
		prepareUpload(downloadText.getTag());
	}

	/**
	 * A null argument does nothing. A share item is turned into uploadParams, a String[] of the
	 * same layout is used as it is, and any other type returns at once. synState then picks the
	 * action: not started or failed checks login and uploads, in progress shows a toast, and done
	 * either downloads (when pendingDownload is set) or marks the book as already transferred.
	 */
	private void prepareUpload(Object shareInfo)
	{
		if(shareInfo!=null)
		{
			if(synState==0||synState==-1)
			{
				if(shareInfo instanceof BookShareMeta.MBookBarShareItem)
				{
					BookShareMeta.MBookBarShareItem book = (BookShareMeta.MBookBarShareItem)shareInfo;
					// For example, a 2048-byte book named Foo in txt format gives {md5, sliceMd5,
					// crc, "2048", "Foo.txt"}.
					uploadParams = new String[]{book.iContentMD5, book.iSliceMD5, book.iCRC32, book.iFileSize+"", book.iBookName+"."+book.iFormat};
				}
				else if(shareInfo instanceof String[])
				{
					uploadParams = (String[])shareInfo;
				}
				else
				{
					return;	
				}
				checkLoginAndUpload();
			}
			else if(synState==1)
			{
				Toast.makeText(this, "转存中", Toast.LENGTH_LONG).show();
			}
			else if(synState==2)
			{
				if(pendingDownload)
					downloadFromCloud("/apps/ibook/books/书吧转存/" + uploadParams[4]);
				else
				{
					cloudUploaded = true;
					Toast.makeText(this, "已经上传云盘", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Works on a clone so the displayed shareItem keeps its own cloud fields. If the clone fails,
	 * the error is only logged and nothing is downloaded. The flying-cover animation starts before
	 * the download is queued.
	 */
	private void downloadFromCloud(String cloudPath)
	{
		if(shareItem!=null)
		{
			try {
				BookShareMeta.MBookBarShareItem item = (BookShareMeta.MBookBarShareItem) shareItem.clone();
				item.iCloudPath = cloudPath;
				item.iCloudLink = FileSynHelper.getInstance().getCloudLink(cloudPath);
				playCoverAnimation();
				BookSharePublishManager.getInstance().singleDownLoad(item);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Without a cloud session it registers as a login observer and starts the login, and OnLogin
	 * later resumes the upload. With a session it sets synState to 1 before uploading, so further
	 * taps reach the in-progress branch.
	 */
	private void checkLoginAndUpload() {
		if(uploadParams!=null)
		{
			if(!FileSynHelper.getInstance().isLogin(this))
			{
				FileSynHelper.getInstance().addBaiduYunLoginOvserver(this);
				FileSynHelper.getInstance().loginBaiduYun(this,false);
			}
			else
			{
				synState = 1;
				rapidUpload();
			}
		}
	}
	
	/**
	 * Sends the stored hashes and size so the file can be placed in the fixed transfer folder
	 * under uploadParams[4]. uploadParams must be set, and index 3 must parse as a long. The
	 * delegate callbacks onSynFilish and onSynFail later set synState to 2 or -1.
	 */
	private void rapidUpload() {
		FileSynHelper.getInstance().RapidUpload(uploadParams[0], uploadParams[1], uploadParams[2], "/apps/ibook/books/书吧转存/" + uploadParams[4],
				Long.parseLong(uploadParams[3]));
	}

	/**
	 * Used by the transfer button. Clearing pendingDownload first makes a finished transfer stop
	 * at the cloud copy instead of going on to download.
	 */
	private void downloadBook() {
		pendingDownload = false;
		if(downloadText.getTag()!=null)
		{
			startDownload();
		}
		else
		{
			Toast.makeText(Activity_StarShareLocalBookDetail.this, "书籍存在异常无法转存！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Opens a bottom sheet with two share targets and passes the chosen type to getShareLink.
	 */
	private void showShareDialog() {		
		final BottomDialog dialog = new BottomDialog(Activity_StarShareLocalBookDetail.this,R.layout.custom_share_activity);
		dialog.setAnimations(R.anim.translate_in_from_bottom, R.anim.translate_out_to_bottom); 
		dialog.setPosition(80, 0, getWindow().getDecorView().findViewById(android.R.id.content).getHeight() - 0, true);
		dialog.show();
		dialog.setDimColor(0x66000000);
		dialog.setContentBackground(ThemeManager.getDrawable(R.drawable.bottomdlg_bg, new int[0]));
		
		ArrayList<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
		HashMap<String, Object> item=new HashMap<String, Object>();
		item=new HashMap<String, Object>();
	    item.put("name","微信");
	    item.put("image",R.drawable.share_icon_2);
		list.add(item);
		
		item=new HashMap<String, Object>();
	    item.put("name","朋友圈");
	    item.put("image",R.drawable.share_icon_3);
	    list.add(item);
		GridViewContainer dialogV2 = (GridViewContainer) dialog.getContentView();
		dialogV2.setItems(list);
		dialogV2.setColumns(2);
		dialogV2.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				int type;
				// Position 0 gives type 1 and position 1 gives type 2. A position with no case
				// goes on with type 0 and leaves the dialog open.
				switch (position) {
					case 0:
						dialog.dismiss();
						type = 1;
						break;
					case 1:
						dialog.dismiss();
						type = 2;
						break;
					case 3:
						dialog.dismiss();
						type = 3;
						break;
					default:
						type = 0;
						break;
				}
				getShareLink(type);
			}
		});
	}

	/**
	 * The progress dialog stays up until one of the response branches dismisses it.
	 */
	private void getShareLink(int type) {
		BookShareAPI.getInstance().GetShareSocialUrlForLocalBook(bookId, bookName,type, Activity_StarShareLocalBookDetail.this);
		showLoadingDialog("获取分享链接...");
	}

	/**
	 * Uses a default cover image as the share bitmap. It strips the title brackets from bookName
	 * and wraps the result in one pair, so "《Foo》" and "Foo" both become "《Foo》". Type 0 puts the
	 * title in front of the content, types 1 to 4 send the content alone, and any other type
	 * shares nothing.
	 */
	private void shareToPlatform(String url, int type) {
		Drawable draw = ThemeManager.getDefaultCover((int) shareItem.iFileSize % 5, 10010);
		Bitmap bitmap = null;
		if(draw!=null)bitmap = ((BitmapDrawable)draw).getBitmap();
		String bname = bookName.replaceAll("《|》","");
		String share_msg_title = "《"+bname+"》";
		String content = "分享自帖子《" + topicName + "》";
		switch (type) {
			case 0:
				ShareManager.getInstance().share(Activity_StarShareLocalBookDetail.this,
						type, share_msg_title, share_msg_title + content, url,
						null, bitmap, localShareListener);
				break;
			case 1:
				ShareManager.getInstance().share(Activity_StarShareLocalBookDetail.this,
						type, share_msg_title, content, url,
						null, bitmap, localShareListener);
				break;
			case 2:
				ShareManager.getInstance().share(Activity_StarShareLocalBookDetail.this,
						type, share_msg_title, content, url,
						null, bitmap, localShareListener);
				break;
			case 3:
				ShareManager.getInstance().share(Activity_StarShareLocalBookDetail.this,
						type, share_msg_title, content, url,
						null, bitmap, localShareListener);
				break;
			case 4:
				ShareManager.getInstance().share(Activity_StarShareLocalBookDetail.this,
						type, share_msg_title, content, url,
						null, bitmap, localShareListener);
				break;
		}
	}
	/**
	 * A blank title or content falls back to taskInfo when it is set. Types 1 and 2
	 * send a fixed title with a bitmap; the others send the thumbnail URL.
	 */
	private void sharePost(String iReturnUrl, String iPostImage, Bitmap bmp, String title, String content) {
		if(StringUtils.isBlank(title) && taskInfo != null) {
			title = taskInfo.iTopicTitle;
		}
		if(StringUtils.isBlank(content) && taskInfo != null) {
			content = taskInfo.iTopicContent;
		}
		// Only types 0 to 4 share anything. Type 0 joins the title and content with a double dash.
		switch (shareType) {
			case 0:
				ShareManager.getInstance().share(Activity_StarShareLocalBookDetail.this,
						shareType, title,
						title +"--"+content, iReturnUrl,
						iPostImage, null, shareListener);
				break;
			case 1:
				ShareManager.getInstance().share(Activity_StarShareLocalBookDetail.this,
						shareType, "这里看小说不花钱，还能领红包哦！", content, iReturnUrl,
						null, bmp, shareListener);
				break;
			case 2:
				ShareManager.getInstance().share(Activity_StarShareLocalBookDetail.this,
						shareType, "这里看小说不花钱，还能领红包哦！", content, iReturnUrl,
						null, bmp, shareListener);
				break;
			case 3:
				ShareManager.getInstance().share(Activity_StarShareLocalBookDetail.this,
						shareType, title, content, iReturnUrl,
						iPostImage, null, shareListener);
				break;

			case 4:
				ShareManager.getInstance().share(Activity_StarShareLocalBookDetail.this,
						shareType, title, content, iReturnUrl,
						iPostImage, null, shareListener);

				break;
		}
	}

	/**
	 * Builds the list rows from the recommendation styles, ads and book circles. Style 12 is
	 * treated as an ad slot (49). Each slot takes the first remaining ad, placed just before the
	 * slot's own row, and ads left over are appended at the end. Ad rows use style 47 for a native
	 * ad, 48 for sourceType 1 and 51 otherwise. Book-circle rows are added only when shareItem is set.
	 */
	private void populateStyleList(List<BookMeta.MBookStoreStyle> styles) {
		ArrayList<BookMeta.MBookStoreStyle> newly = new ArrayList<BookMeta.MBookStoreStyle>();
		if(styles!=null&&styles.size()>0)
		{
			// Changes the given list in place (12 becomes 49), so a second pass over styleItems
			// finds 49 directly. For example, styles [A(12), B, C(49)] with ads [x, y, z] give the
			// rows [x, A, B, y, C, z].
			for(int i=0,size=styles.size();i<size;i++)
			{
				if(styles.get(i).styleType == 12)
					styles.get(i).styleType = 49;
				if(styles.get(i).styleType == 49)//广告位
				{
					if(adItems!=null&&adItems.size()>0)
					{
						BookMeta.MBookStoreStyle bookStoreStyle = new BookMeta.MBookStoreStyle();
						if(adItems.get(0).getAdView()!=null)
							bookStoreStyle.styleType = 47;
						else if (adItems.get(0).adType == 1)
							bookStoreStyle.styleType = 48;
						else
							bookStoreStyle.styleType = 51;
						bookStoreStyle.data = adItems.remove(0);
						newly.add(bookStoreStyle);
					}
				}
				newly.add(styles.get(i));
			}
			// This block sits inside the check above, so a null or empty styles list gets no ad
			// rows at all.
			if(adItems!=null&&adItems.size()>0)
			{
				for(int j=0,size2=adItems.size();j<size2;j++)
				{
					BookMeta.MBookStoreStyle bookStoreStyle2 = new BookMeta.MBookStoreStyle();
					if(adItems.get(j).getAdView()!=null)
						bookStoreStyle2.styleType = 47;
					else if (adItems.get(j).adType == 1)
						bookStoreStyle2.styleType = 48;
					else
						bookStoreStyle2.styleType = 51;
					// These are read, not removed as in the slot loop, so adItems still holds them
					// after this call.
					bookStoreStyle2.data = adItems.get(j);
					newly.add(bookStoreStyle2);
				}

			}
		}

		// Circle rows are inserted at the front, ahead of every style and ad row. Three or more
		// circles share one row holding the whole list, while one or two circles get a header row
		// plus one row each.
		if(shareItem!=null&&shareItem.iBookCircleItems!=null&&shareItem.iBookCircleItems.size()>0) {//书友圈平铺
			if(shareItem.iBookCircleItems.size()>=3) {
				BookMeta.MBookStoreStyle bookStoreStyle2 = new BookMeta.MBookStoreStyle();
				bookStoreStyle2.styleType = 58;
				bookStoreStyle2.data = shareItem.iBookCircleItems;
				bookStoreStyle2.displayMode = 1;
				bookStoreStyle2.title = "包含本书的书友圈";
				newly.add(0, bookStoreStyle2);
			}else if(shareItem.iBookCircleItems.size()==2){
				BookMeta.MBookStoreStyle bookStoreStyle = new BookMeta.MBookStoreStyle();
				bookStoreStyle.styleType = 24;
				bookStoreStyle.title = "包含本书的书友圈";

				BookMeta.MBookStoreStyle bookStoreStyle2 = new BookMeta.MBookStoreStyle();
				bookStoreStyle2.styleType = 59;
				bookStoreStyle2.data = shareItem.iBookCircleItems.get(0);

				BookMeta.MBookStoreStyle bookStoreStyle2$2 = new BookMeta.MBookStoreStyle();
				bookStoreStyle2$2.styleType = 59;
				bookStoreStyle2$2.data = shareItem.iBookCircleItems.get(1);
				newly.add(0,bookStoreStyle);
				newly.add(1,bookStoreStyle2);
				newly.add(2,bookStoreStyle2$2);
			}else if(shareItem.iBookCircleItems.size()==1){
				BookMeta.MBookStoreStyle bookStoreStyle = new BookMeta.MBookStoreStyle();
				bookStoreStyle.styleType = 24;
				bookStoreStyle.title = "包含本书的书友圈";
				BookMeta.MBookStoreStyle bookStoreStyle2 = new BookMeta.MBookStoreStyle();
				bookStoreStyle2.styleType = 59;
				bookStoreStyle2.data = shareItem.iBookCircleItems.get(0);
				newly.add(0,bookStoreStyle);
				newly.add(1,bookStoreStyle2);
			}
		}

		// Each call installs a new adapter and scrolls the page back to the top.
		final AdapterHost host = new AdapterHost(Activity_StarShareLocalBookDetail.this, newly);

		BookStoreAdapter adapter = new BookStoreAdapter(host);
		styleListView.setAdapter(adapter);
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Handles every API callback in one method, choosing the branch by param. Each branch falls
	 * through to the superclass, whose result is returned.
	 */
	@Override
	public boolean OnNewDataArrived(int param, int err, Object data, Object... params) {
		// Style list: marks the styles as loaded and builds the rows. This happens before ads are
		// requested, so ad rows appear only if adItems already holds some. It then updates the
		// empty view and asks for ads. On error the empty view switches to state 2.
		if (param == 100113) {
			if (err == 0) {
				stylesLoaded = 1;
				styleItems = (ArrayList<BookMeta.MBookStoreStyle>) data;
				if (styleItems == null) {
					styleItems = new ArrayList<BookMeta.MBookStoreStyle>();
				}
				populateStyleList(styleItems);
				updateLoadState();

				loadAds();
			} else {
				emptyView.setLoadingState(2, new String[0]);
			}
		}
		else if (param == 92) {
			// Ad list: on failure adItems keeps its earlier value, but the rows are still rebuilt
			// from styleItems.
			if (err == 0) {
				adItems = (ArrayList<BannerAddView.BannerAdInfo>) data;
			}
			populateStyleList(styleItems);
		}else if (param == 59) {
			// Book detail: data is a map holding the book under "book", plus optional postType,
			// forumName, topicName and forumId, which fall back to 1, empty, empty and 0. The
			// recommendation and task-info requests are sent even when no book came back.
			if (err == 0) {
				detailLoaded = 1;
				Map<String, Object> map = (Map<String, Object>) data;
				long forumId;
				if(data!=null) {
					shareItem = (BookShareMeta.MBookBarShareItem) map.get("book");
					postType = (map.get("postType")!=null)?(Integer)map.get("postType"):1;
					forumName = (map.get("forumName")!=null)?(String)map.get("forumName"):"";
					topicName = (map.get("topicName")!=null)?(String)map.get("topicName"):"";
					forumId = (map.get("forumId")!=null)?(Long)map.get("forumId"):0L;
					if(shareItem!=null)
						bookName = shareItem.iBookName;
				}else{
					forumId = 0L;
				}
				if (shareItem != null) {
					shareItem.iTopicTitle = topicName;
					bindShareItem(shareItem);
				}
				updateLoadState();
				requestCategoryRecommends(shareItem!=null?shareItem.iCategoryid:-1,bookName,forumId);
				requestRemoteTaskInfo(topicId);

				// When a download was pending and the reloaded book is no longer expired, it shows
				// a toast and clears the pending flag.
				if(pendingDownload && shareItem!=null && !shareItem.iIsExpired)
				{
					Toast.makeText(this, "购买成功", Toast.LENGTH_LONG).show();
					pendingDownload = false;
				}
			} else {
				emptyView.setLoadingState(2, new String[0]);
			}
		}
		else if (param == 54) {
			// Post share link: params hold the thumbnail URL, title and content. Types other than
			// 1 and 2 share at once with the URL. Types 1 and 2 need a bitmap: the app icon when
			// there is no thumbnail, otherwise the thumbnail is downloaded to a cache folder and
			// the share finishes in onComplete type 100.
			String link = (String) data;
			String thumbUrl = (String) params[0];
			String title = (String) params[1];
			String content = (String) params[2];
			if (StringUtils.isNotBlank(link)) {
				if(shareType!=1 && shareType!=2){
					dismissLoadingDialog();
					sharePost(link,thumbUrl, null,title,content);
				}else if(StringUtils.isBlank(thumbUrl)) {
					dismissLoadingDialog();
					Drawable drawable = getResources().getDrawable(R.drawable.icon);
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					sharePost(link,null,bitmap,title,content);
				}else{
					String cache_path = ScreenUtils.storageRoot + "/.iBook_tmp123/wxshare";
					HttpRequest request = new HttpRequest(100, thumbUrl, HttpRequest.HttpMethod.METHOD_GET, this, new String[]{link, title, content});
					request.setSavePath(cache_path);
					HttpManager.getInstance().addRequest(request);
				}
			} else {
				dismissLoadingDialog();
				Toast.makeText(Activity_StarShareLocalBookDetail.this, "分享失败", 0).show();
			}
		} else if(param==80) {
			// Local book link: the dialog closes before the result is checked, and params[0]
			// carries the platform type that shareToPlatform switches on.
			dismissLoadingDialog();
			if (err == 0) {
				String link = (String) data;
				int type = (Integer)params[0];
				if (StringUtils.isNotBlank(link)) {
					shareToPlatform(link,type);
				} else {
					Toast.makeText(Activity_StarShareLocalBookDetail.this, "分享失败", 0).show();
				}
			}else {
				Toast.makeText(Activity_StarShareLocalBookDetail.this, "分享失败", 0).show();
			}

		}else if(param == 85) {
			// Stores the content task only when the request succeeds.
			if (err == 0) {
				contentTask = (BookShareMeta.MBookContentTask)data;
			}
		}
		return super.OnNewDataArrived(param, err, data, params);
	}
	
	@Override
	public void onClick(View v) {
		// Handles the toolbar, the empty view's retry and the three action buttons. Download and
		// transfer first require the app login (request 200, handled in onActivityResult) and then
		// a cloud session.
		if(v==titleText)
		{
			if (scrollView != null) {
				scrollView.smoothScrollTo(0,0);
			}
		}
		else if (v == leftButton)
		{
			finish();
		}
		else if (v == rightButton)
		{
			MyApplication.isUmengReady = true;
			ActivityNavigator.getInstance().backToActivity(MainSlidingActivity.class);
		}
		else if(v==this.emptyView)
		{
			// Retry clears both load flags and fetches the detail again.
			resetLoadState();
			this.emptyView.setLoadingState(1, new String[0]);
		}else if(v==shareLayout){
			showShareDialog();
		}else if(v==downloadLayout){
			if(!InforSyn.getInstance().isLogin(this))
			{
				FileSynHelper.getInstance().login(this,"all",200);
			}
			else if(!FileSynHelper.getInstance().isLogin(this))
			{
				FileSynHelper.getInstance().addBaiduYunLoginOvserver(this);
				FileSynHelper.getInstance().loginBaiduYun(this,false);
			}
			else
			{
				// The tip is shown once: its confirm button stores down_book_tips, which both the
				// download and the transfer button check.
				if(!Config.GetBoolean("down_book_tips",false))
				{
					final Dialog mDialog = new Dialog(this, R.style.dialog_bottom_full);

					mDialog.setCanceledOnTouchOutside(true);
					mDialog.setCancelable(true);

					Window window = mDialog.getWindow();
					window.setGravity(Gravity.BOTTOM);
					window.setWindowAnimations(R.style.share_animation);

					View customV = View.inflate(Activity_StarShareLocalBookDetail.this,R.layout.dialog_titlebase_v1,null);
					customV.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_bg, new int[0]));
					window.setContentView(customV);

					window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

					mDialog.show();

					AlignedTextView title = (AlignedTextView) customV.findViewById(R.id.title_tv);
					title.setTextColor(0xff666666);
					title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
					title.setText("下载百度网盘小说需先将小说转存到您的百度个人网盘下(我的应用数据/ibook/books)，1秒高速转存。您可在本应用内访问您的个人网盘并下载小说到书架。");
					customV.findViewById(R.id.btngroup_ll).setBackgroundDrawable(ThemeManager.createShapeDrawable(0,
							new Object[]{Integer.valueOf(Config.ReaderSec.iNightmode ? 0xff414141 : 0xffffffff)}));

					AutoNightTextView confirmTv = (AutoNightTextView) customV.findViewById(R.id.confirm_tv);
					confirmTv.setThemeColors(0xffffffff, 0xffdcdcdc);
					((GradientDrawable)customV.findViewById(R.id.btngroup_ll).getBackground()).setColor(0xffee423a);
					confirmTv.setText("知道了");
					confirmTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Config.PutBoolean("down_book_tips",true);
							// pendingDownload is set before startDownload so that a transfer
							// finishing later goes on to the download.
							if(downloadText.getTag()!=null) {
								pendingDownload = true;
								startDownload();
							}
							else
							{
								Toast.makeText(Activity_StarShareLocalBookDetail.this, "书籍存在异常无法下载！", Toast.LENGTH_SHORT).show();
							}
							mDialog.dismiss();
						}
					});
					LinearLayout l = (LinearLayout) customV.findViewById(R.id.btnclosegroup_ll);
					l.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bottomdlg_btn_normal, new int[0]));
					// The close group is hidden, so the dialog closes by confirming, pressing back
					// or touching outside.
					l.setVisibility(View.GONE);
				}
				else
				{
					if (downloadText.getTag() != null) {
						pendingDownload = true;
						startDownload();
					} else {
						Toast.makeText(Activity_StarShareLocalBookDetail.this, "书籍存在异常无法下载！", Toast.LENGTH_SHORT).show();
					}
				}
			}

		}else if(v==transferLayout){
			if(!InforSyn.getInstance().isLogin(this))
			{
				FileSynHelper.getInstance().login(this,"all",200);
			}
			else if(!FileSynHelper.getInstance().isLogin(this))
			{
				FileSynHelper.getInstance().addBaiduYunLoginOvserver(this);
				FileSynHelper.getInstance().loginBaiduYun(this,false);
			}
			else
			{
				if(!Config.GetBoolean("down_book_tips",false))
				{
					// The transfer path uses the shared message dialog; confirming also stores
					// down_book_tips.
					final BottomDialog dialog = DisplayUtils.showMessageDialog(this, null, "下载百度网盘小说需先将小说转存到您的百度个人网盘下(我的应用数据/ibook/books)，1秒高速转存。您可在本应用内访问您的个人网盘并下载小说到书架。", "知道了", null, false, false);
					dialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Config.PutBoolean("down_book_tips",true);
							downloadBook();
							dialog.dismiss();
						}
					});
				}
				else
				{
					downloadBook();
				}
			}
		}

	}

	/**
	 * Clears both load flags and keeps the empty view showing until both halves arrive again, then
	 * requests the detail to restart the chain.
	 */
	private void resetLoadState() {
		stylesLoaded = 0;
		detailLoaded = 0;
		setEmptyVisible(View.GONE);
		requestLocalBookInfo(bookId);
	}

	private void requestRemoteTaskInfo(long topiId) {
		BookShareAPI.getInstance().GetRemoteTaskInfo(topiId, this);
	}


	/**
	 * Each flag is 0 or 1, so a sum of 2 means the detail and the styles have both arrived. Only
	 * then is the empty view hidden.
	 */
	private void updateLoadState() {
		if (stylesLoaded + detailLoaded == 2) {
			setEmptyVisible(View.VISIBLE);
		} else {
			setEmptyVisible(View.GONE);
		}
	}

	private int stylesLoaded = 0;
	private int detailLoaded = 0;

	/**
	 * When non-null, it supplies the fallback title and content for sharePost and the return URL
	 * called after a successful share.
	 */
	BookShareMeta.MBookTaskInfo taskInfo = null;
	BookShareMeta.MBookContentTask contentTask;

	/**
	 * Makes item the current topic, stores topicId and fills the header and action area.
	 * downloadText's tag becomes the item only when all three hashes are present; otherwise it
	 * keeps its earlier value, and the action buttons refuse to go on when it is null.
	 */
	private void bindShareItem(BookShareMeta.MBookBarShareItem item) {
		topicItem = item;
		topicId = item.iTopicId;
		if(posterId!=0L)
			item.iPosterId = posterId;
		bindItemViews(item);
		// The reply count is appended only when it is positive.
		if(item.iTopicReplyCount>0)
		{
			this.readCountText.setText("小说分享->"+ item.iTopicTitle+"("+item.iTopicReplyCount+"评论) ");
		}else
		{
			this.readCountText.setText("小说分享->"+ item.iTopicTitle);
		}
		
		// Switches the lower area from the user row to the action buttons.
		findViewById(R.id.user_linear).setVisibility(View.GONE);
		findViewById(R.id.button_linear).setVisibility(View.VISIBLE);
		findViewById(R.id.line3).setVisibility(View.GONE);
		this.userText.setText("查看分享主的全部精彩分享");
		if ((item.iPosterPortrait != null) && (item.iPosterPortrait.length() > 0)) {
			this.userIcon.setTag(R.id.tag_first, item.iPosterPortrait);
			this.userIcon.setTag(R.id.tag_second, Boolean.valueOf(MyApplication.isFirstRun));
			ImageLoader2.getInstance().loadImage(this.userIcon, false);
		}
		this.redPushIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.icon_bookdetail_book, new int[0]));
		this.redPushIcon.setBackColor(ThemeManager.getInstance().ThemeColor[4].iValue);

		tagSet = false;
		if(!StringUtils.isBlank(item.iContentMD5)&&!StringUtils.isBlank(item.iSliceMD5)&&!StringUtils.isBlank(item.iCRC32)) {
			downloadText.setTag(item);
		}

	}

	private void loadAds() {
		// When resolveUserLevel returns 12, no ad request is sent and the rows stay without ads.
		if (VipManager.getInstance().resolveUserLevel() != 12)
		{
			BookShareAPI.getInstance().GetAdLists("/api/ad/ad/getNativeAd?ad_channal_code=ld20190705xqy&num=9",this);
		}

	}


	/**
	 * Returns whether a dialog was open. Nulling the static field lets the next showLoadingDialog
	 * create a new one.
	 */
	protected boolean dismissLoadingDialog() {
		if(loadingDialog!=null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
			return true;
		}
		return false;
	}

	/**
	 * Request 200 is the app login started from the action buttons: on success it continues to
	 * cloud login, or reloads when a session already exists. 201 reloads on success, 202 only sets
	 * the recreating flag, and 4000 opens the task detail for the returned taskId (0 when absent).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result to the shared helper before the request-specific handling below.
		ActivityResultHelper.handleActivityResult(requestCode, resultCode, data);
		if(requestCode==200)
		{
			scrollView.smoothScrollTo(0, 0);
			if(resultCode==RESULT_OK)
			{
				if(!FileSynHelper.getInstance().isLogin(this))
				{
					FileSynHelper.getInstance().addBaiduYunLoginOvserver(this);
					FileSynHelper.getInstance().loginBaiduYun(this,false);
				}
				else
				{
					MyApplication.getInstance();
					MyApplication.isRecreating = true;
					resetLoadState();
					emptyView.setLoadingState(1, new String[0]);
				}
			}
		}
		else if(requestCode==201)
		{
			if(resultCode==RESULT_OK)
			{
				resetLoadState();
				emptyView.setLoadingState(1, new String[0]);
			}
		}
		else if(requestCode==202)
		{
			MyApplication.getInstance();
			MyApplication.isRecreating = true;
		}
		else if(requestCode==4000)
		{
			if(data!=null)
				HideWebView.ShowBriefTaskDetail(this,data.getLongExtra("taskId",0));
		}
		else if(requestCode == 207)
		{
			if(resultCode!=RESULT_OK)
			{
				if(data!=null)
				{
					if(data.getBooleanExtra("force",false))
					{

					}
				}
			}
		}
	}
	
	/**
	 * Cloud login callback. When isPrevLogin is true it resumes any upload waiting in uploadParams
	 * and reloads the screen; false is ignored.
	 */
	@Override
	public void OnLogin(boolean isPrevLogin) {
		if(isPrevLogin)
		{
			if(uploadParams!=null)
			{
				synState = 1;
				rapidUpload();
			}
			MyApplication.getInstance();
			MyApplication.isRecreating = true;
			resetLoadState();
			emptyView.setLoadingState(1, new String[0]);
		}
	}
	@Override
	public void onGetFileInfoFinish(String filePath, List<PCSFile> dlInfoList) {
		// A non-null list counts as an existing cloud file, even when it is empty.
		if(dlInfoList!=null)
			cloudFileExists = true;
		else
			cloudFileExists = false;
		confirmUploadDialog();
	}
	boolean cloudFileExists = false;
	/**
	 * When a file with the same name exists, the user chooses: index 0 uploads anyway and index -1
	 * resets synState to 0, while other indexes only close the dialog. When no such file exists,
	 * the upload starts at once.
	 */
	private void confirmUploadDialog() {
		if(cloudFileExists)
		{
			final DialogBuilder builder = DialogBuilder.create (Activity_StarShareLocalBookDetail.this, true);
			builder.setMessage ("您要上传的书籍中含有与云书库同名的书籍，坚持上传则会覆盖原书籍").setButtons ("覆盖上传", "跳过同名书籍", new String[0])
					.setDimColor (0x66000000).setCancelable (true).setCanceledOnTouchOutside (true)
					.setClickListener (new DialogBuilder.DialogClickListener ()
					{
						@Override
						public void onClick(int index)
						{
							builder.getDialog().dismiss();
							if(index == 0)
							{
								rapidUpload();
							}
							else if(index == -1)
							{
								synState = 0;
							}
						}
						
					});
		}
		else
		{
			rapidUpload();
		}
	}
	
	@Override
	public void OnLogout() {
		
	}

	@Override
	public void onGetUserStorageInfo(long totalSpace, long usedSpace) {
		
	}
	@Override
	public void onGetYunBooksFinish(boolean success, List<FileSynHelper.BookSynTask> yunBooks) {
		
	}
	@Override
	public void onUpdateProgress(FileSynHelper.BookSynTask task) {
		
	}
	@Override
	public void onSynFail(FileSynHelper.BookSynTask task) {
		// Setting -1 lets prepareUpload start the transfer again on the next tap.
		synState = -1;
		dismissLoadingDialog();
		Toast.makeText(this, "转存失败！", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onSynFilish(FileSynHelper.BookSynTask task) {
		// synState is set to 2 first, so later taps take the done branch. When a download is
		// pending it follows from the transfer folder; the success toast appears only when none is
		// pending.
		synState = 2;
		if(pendingDownload)
		{

		}
		else
		{
			Toast.makeText(this, "转存成功！", Toast.LENGTH_SHORT).show();
		}
		dismissLoadingDialog();
		if(pendingDownload)
		{
			downloadFromCloud("/apps/ibook/books/书吧转存/" + uploadParams[4]);
			
		}
		// The transfer is recorded for statistics whether or not a download follows.
		BookReadStatManager.onBookTransferred(bookId);
	}
	@Override
	public void onSearchFilesFinish(boolean success, List<FileSynHelper.BookSynTask> yunBooks) {
		
	}
	@Override
	public void onMakeDirFinish(boolean success, Object arg) {
		
	}
	@Override
	public void onDeleteFinish(boolean success, List<FileSynHelper.BookSynTask> yunBooks) {
		
	}
	@Override
	public void onComplete(long arg0) {
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters as soon as the activity is finishing; onDestroy repeats the removal for
		// other exits.
		if(isFinishing()) {
			BookSharePublishManager.getInstance().setTopicPublicRefreshListener(null);
			FileSynHelper.getInstance().removeDelegate(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BookSharePublishManager.getInstance().setTopicPublicRefreshListener(null);
		FileSynHelper.getInstance().removeDelegate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers for FileSynHelper callbacks on every resume, to match the removals in onPause
		// and onDestroy.
		FileSynHelper.getInstance().addDelegate(this);

		if(scrollView!=null)
			scrollView.smoothScrollTo(0,0);
	}
	
	@Override
	public void onUpdate(int p1, int p2, int p3, Object p4)
	{
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Hides the header background; the new intent itself is not read.
		if(topBackground!=null)
			topBackground.setVisibility(View.GONE);
	}
	
	/**
	 * initBookInfoViews runs first because it creates the header views and the cover animation.
	 * The empty view starts visible in the loading state with its retry sent to onClick, and the
	 * right toolbar button is hidden.
	 */
	private void initViews(){
		initBookInfoViews();
		this.addIcon = ((ImageView)findViewById(R.id.right_add));
		this.addIcon2 = ((ImageView)findViewById(R.id.right_add2));
		this.leftButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		this.rightButton = (ImageView) findViewById(R.id.toolbar_right_btn);
		this.topBackground = findViewById(R.id.top_bg);
		
		this.titleText = ((AlignedTextView)findViewById(R.id.title_tv));
		titleText.setStyleColorEnable(false);
		titleText.setTextAlign(2);
		titleText.setOnClickListener(this);
		titleText.setText("百度网盘小说");
		
		this.userText = ((AutoNightTextView)findViewById(R.id.tv_user));
	
		this.userIcon = ((CircleImageView)findViewById(R.id.iv_user));
		
		this.redPushIcon = ((CircleImageView)findViewById(R.id.iv_RedPush));
	
		this.redPushLayout = ((LinearLayout)findViewById(R.id.redpush_linear));
		
		this.redPushLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens the topic's own detail screen with the topic id and book id; does nothing
				// before the detail has arrived.
				if(shareItem!=null) {
					Bundle bundle = new Bundle();
					bundle.putLong("default_intent_key", shareItem.iTopicId);
					bundle.putInt("default_intent_key2",0);
					bundle.putLong("sharebookdetail_bookid", bookId);
					ActivityNavigator.getInstance().startActivity(Activity_ShuBar_Active_Detail.class, bundle);
				}
			}
			
		});
		
		this.readCountText = ((AutoNightTextView)findViewById(R.id.tv_ReadCount));
		this.scrollView = ((OverScrollView)findViewById(R.id.content_wrap));
		this.scrollView.setOverScrollListener(this);
		this.styleListView = ((InnerNotScrollListView)findViewById(R.id.listview));
		this.styleListView.setDividerHeight(DisplayUtils.dip2px(0.0F));
		this.styleListView.setOnItemClickListener(itemClickListener);
		
		this.emptyView = ((NetRequestEmptyView)findViewById(R.id.netrequest_emptyview));
        this.emptyView.setRetryListener(this);
        this.emptyView.setVisibility(View.VISIBLE);
        this.emptyView.setLoadingState(1, new String[0]);

		this.headerContainer = ((RelativeLayout)findViewById(R.id.header_container));
		this.leftButton.setOnClickListener(this);
		this.rightButton.setOnClickListener(this);
		this.rightButton.setVisibility(View.INVISIBLE);

		transferText = (AutoNightTextView)findViewById(R.id.zc_tv);
		downloadText = (AutoNightTextView)findViewById(R.id.xz_tv);
		shareText = (AutoNightTextView)findViewById(R.id.fx_tv);
		transferIcon = (AutoNightImageView)findViewById(R.id.zc_iv);
		downloadIcon = (AutoNightImageView)findViewById(R.id.xz_iv);
		shareIcon = (AutoNightImageView)findViewById(R.id.fx_iv);
		transferLayout = (LinearLayout)findViewById(R.id.zc_ll);
		downloadLayout = (LinearLayout)findViewById(R.id.xz_ll);
		shareLayout = (LinearLayout)findViewById(R.id.fx_ll);
		
		transferLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);

		loadAnimations();
		BookSharePublishManager.getInstance().setTopicPublicRefreshListener(this);
	}
	
	private void loadAnimations(){
		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_in_from_bottom);
		slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_out_to_bottom);
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.dlg_fade_in_anim);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.dlg_fade_out_anim);
	}
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Passes a list-row tap on to the row view's own click handling.
			view.performClick();
		}
	};
	
	@Override
	public void onAnimationEnd(Animation animation) {
		 // Hides the overlay that playCoverAnimation made visible.
		 coverAnimImage.setVisibility(View.GONE);  
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	/**
	 * Copies the current cover into the overlay view and restarts the fly animation;
	 * onAnimationEnd hides the overlay again.
	 */
	public void playCoverAnimation() { 
    	coverAnimImage.setVisibility(View.VISIBLE);   
    	coverAnimImage.setImageDrawable(coverImage.getDrawable());
        coverAnimImage.clearAnimation();  
        coverAnimImage.startAnimation(coverAnimation);  
    } 
	/**
	 * The fly animation targets coverAnimImage, lasts 1000 ms and reports to this activity. The
	 * floating name starts hidden.
	 */
	public void initBookInfoViews(){
		this.introText = ((AlignedTextView)findViewById(R.id.intro_tv));
		this.introText.setMaxLines (3);
		this.introText.setPrgExtSpacing(0);
		this.introText.setLineSpacing(DisplayUtils.dip2px(4.0F));
		this.fromText = ((AutoNightTextView)findViewById(R.id.from_atntv));
		this.fromDesText = ((AutoNightTextView)findViewById(R.id.from_atntv_des));
		this.bookTitleText = ((AutoNightTextView)findViewById(R.id.book_title_atntv));
		this.circleTitleText = ((AutoNightTextView)findViewById(R.id.book_title_atntv_des));
		this.authorText = ((AutoNightTextView)findViewById(R.id.author_atntv));
		this.sizeText = ((AutoNightTextView)findViewById(R.id.size_atntv));
		this.sizeDesText = ((AutoNightTextView)findViewById(R.id.size_atntv_des));
		this.coverImage = ((AutoNightImageView)findViewById(R.id.cover_atnImv));
		this.floatNameText = ((AlignedTextView)findViewById(R.id.floatname_alntv));
		this.floatNameText.setMaxLines (3);
		this.floatNameText.setAutoAligned(true);
		this.floatNameText.setLineSpacing(4);
		this.stateText = ((AlignedTextView)findViewById(R.id.state_alntv));
		this.sourceText = ((AutoNightTextView)findViewById(R.id.source_atntv));
		this.formatText = ((AutoNightTextView)findViewById(R.id.state_formatTv));
		this.formatText2 = ((AutoNightTextView)findViewById(R.id.state_formatTv_v2));
		this.formatDesText = ((AutoNightTextView)findViewById(R.id.state_formatTv_v2_des));
		this.coverAnimImage = ((AutoNightImageView)findViewById(R.id.cover_anim_iv));
		this.shareImage = ((ImageView)findViewById(R.id.share_imv));
		this.coverAnimation = new CoverFlyAnimation(coverAnimImage);  
		this.coverAnimation.setDuration(1000L);  
		this.coverAnimation.setAnimationListener(this);
		this.floatNameText.setVisibility(View.INVISIBLE);
	}

}

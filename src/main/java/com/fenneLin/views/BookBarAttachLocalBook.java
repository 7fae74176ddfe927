/*
 * Renders one shared-book entry. initViews looks up the child views and prepares a one-second
 * cover fly animation. bindData fills the views from an MBookBarShareItem and works out the share
 * state. applyTheme recolours everything from ThemeManager's palette. bindData also writes
 * iUpLoadState back into the item and adds or removes the listener that sends taps through
 * onShareClick to the base onClick, so a tap does what the last bound item set up. initViews must
 * run before bindData or applyTheme, because both use the views it looks up.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.fenneLin.anim.CoverFlyAnimation;
import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

/**
 * Listens to its own cover animation only so it can hide the animated view when the animation
 * ends.
 */
public class BookBarAttachLocalBook extends BaseCustomDefinedView implements Animation.AnimationListener {
	
	AutoNightTextView fromName;
	AutoNightTextView fromDes;
	
	AutoNightTextView bookTitle;
	AutoNightTextView bookTitleDes;
	AutoNightTextView author;
	AutoNightTextView size;
	AutoNightTextView sizeDes;
	AlignedTextView stateText;
	AutoNightImageView coverImage;
	
	
	
	AlignedTextView floatName;
	AutoNightTextView source;
	AutoNightTextView formatText;
	AutoNightTextView formatDes;
	AutoNightTextView formatTag;
	
	/**
	 * Holds the raw bound object. bindData assigns it before calling the base bindData, and inside
	 * that method a local cast with the same name shadows it.
	 */
	Object shareItem;
	ImageView shareIcon;
	
	AutoNightImageView coverAnimView;
	CoverFlyAnimation coverAnimation;
	public BookBarAttachLocalBook(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public BookBarAttachLocalBook(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public BookBarAttachLocalBook(Context context) {
		super(context);
	}
	
	/**
	 * The bar and the share icon both reach this through clickListener. The tapped view is
	 * ignored, and the base onClick always receives this bar.
	 */
	private void onShareClick(View v){
		onClick(this);
	}
	@Override
	public void initViews() {
		fromName = (AutoNightTextView)findViewById(R.id.from_atntv);
		fromDes = (AutoNightTextView)findViewById(R.id.from_atntv_des);
		
		bookTitle = (AutoNightTextView)findViewById(R.id.book_title_atntv);
		bookTitleDes = (AutoNightTextView)findViewById(R.id.book_title_atntv_des);
		author = (AutoNightTextView)findViewById(R.id.author_atntv);
		size = (AutoNightTextView)findViewById(R.id.size_atntv);
		sizeDes = (AutoNightTextView)findViewById(R.id.size_atntv_des);
		coverImage = (AutoNightImageView)findViewById(R.id.cover_atnImv);
		floatName = (AlignedTextView)findViewById(R.id.floatname_alntv);
		// Shows the book name over the cover in up to three auto-aligned lines. It starts
		// INVISIBLE below, and bindData only changes its text.
		floatName.setMaxLines(3);
		floatName.setAutoAligned(true);
		floatName.setLineSpacing(4);
		stateText = (AlignedTextView)findViewById(R.id.state_alntv);
		
		source = (AutoNightTextView)findViewById(R.id.source_atntv);
		formatTag = (AutoNightTextView)findViewById(R.id.state_formatTv);
		formatText = (AutoNightTextView)findViewById(R.id.state_formatTv_v2);
		formatDes = (AutoNightTextView)findViewById(R.id.state_formatTv_v2_des);
		
		coverAnimView = (AutoNightImageView)findViewById(R.id.cover_anim_iv);
		shareIcon = (ImageView)findViewById(R.id.share_imv);
		// Runs a one-second fly animation of coverAnimView. onAnimationEnd sets that view to GONE,
		// so it takes no layout space afterwards.
		coverAnimation = new CoverFlyAnimation(coverAnimView);
		coverAnimation.setDuration(1000);
		coverAnimation.setAnimationListener(this);
		floatName.setVisibility(View.INVISIBLE);
	}
	@Override
	public void bindData(Object items, int adapterIndex) {
		shareItem = items;
		super.bindData(items, adapterIndex);
		// The bound item must be an MBookBarShareItem; any other type fails this cast.
		BookShareMeta.MBookBarShareItem shareItem = (BookShareMeta.MBookBarShareItem)items;
		
		bookTitle.setText(shareItem.iBookName);
		bookTitleDes.setText("本书由【"+shareItem.iPosterNickName+"】分享，阅读本书需登录百度网盘账号");
		source.setText("来源: 百度云");
		fromName.setText(shareItem.iForumName);
		fromDes.setText("圈子");
		
		if(!StringUtils.isEmpty(shareItem.iPosterNickName)){
			author.setText("分享: "+shareItem.iPosterNickName);
		}else{
			author.setText("分享者走丢啦");
		}
		
		// Sizes above exactly 1,048,576 bytes show in megabytes: 2,621,440 / 1024 = 2560, and 2560
		// / 1024.0f = 2.5, giving "2.5 M". Smaller sizes show in kilobytes: 512,000 gives "500.0
		// k", and exactly 1,048,576 gives "1024.0 k".
		if(shareItem.iFileSize > 1024*1024){
			size.setText(String.format("%.1f M",shareItem.iFileSize/1024/1024.0f));
		}else{
			size.setText(String.format("%.1f k",shareItem.iFileSize/1024.0f));
		}
		sizeDes.setText("大小");
		
		
		stateText.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
		// A positive end time means a time-limited share. Zero or a negative value shows the
		// long-term label and leaves the listeners, the tag and iUpLoadState untouched.
		if (shareItem.iShareEndTime>0) {
			String shareTime = DisplayUtils.formatRemainingTime(shareItem.iShareEndTime);
			stateText.setText(shareTime);
			
			// iUpLoadState depends on who is viewing a type-1 share. It becomes 1 when the viewer
			// is the poster, and the whole bar becomes tappable. It becomes 2 for anyone else.
			// Other types keep their current value.
			long selfId = InforSyn.getInstance().getUser().getUserId();
			if(selfId == shareItem.iPosterId){
				if(shareItem.iType == 1){
					this.setOnClickListener(clickListener);
					shareItem.iUpLoadState = 1;
				}
			}else{
				if(shareItem.iType == 1){
					shareItem.iUpLoadState = 2;
				}
			}
			// The share icon stays INVISIBLE in every branch. While the share is live it still
			// receives the listener, and the bar is tagged "share".
			shareIcon.setVisibility(View.INVISIBLE);
			shareIcon.setOnClickListener(clickListener);
			this.setTag("share");
			
			// When formatRemainingTime returns the expired marker, the live state set above is
			// overridden. The poster keeps state 1 and a tappable bar with a renew prompt. Anyone
			// else gets state 3 and no bar listener. In both cases the icon listener and the
			// "share" tag are cleared.
			if(shareTime.equals("已过期")){
				if(selfId == shareItem.iPosterId){
					stateText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
					stateText.setText("分享已过期　一键续期");
					stateText.setEmphasisTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
					stateText.setEmphasisRange(6, 10);
					this.setOnClickListener(clickListener);
					shareItem.iUpLoadState = 1;
				}
				else{
					stateText.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
					stateText.setText("分享已过期");
					stateText.setEmphasisTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
					stateText.setEmphasisRange(6, 14);
					setOnClickListener(null);
					shareItem.iUpLoadState = 3;
				}
				shareIcon.setVisibility(View.INVISIBLE);
				shareIcon.setOnClickListener(null);
				this.setTag(null);
			}
		}else{
			stateText.setText("长期有效");
		}

		// With a cover URL, the URL and first-run flag go into tags before the loader call, and
		// the format badge is hidden. Without one, a default cover is picked by iFileSize % 5
		// (2,621,440 gives 0), and the format badge is shown on top of it.
		if (shareItem.iCover!=null && shareItem.iCover.length()>0) {
			coverImage.setAutoNightEnabled(true);
			coverImage.setTag(R.id.tag_first, shareItem.iCover);
			coverImage.setTag(R.id.tag_second, MyApplication.isFirstRun);
			ImageLoader2.getInstance().loadImage(coverImage,false);
			formatTag.setVisibility(View.INVISIBLE);
		}else{
			coverImage.setImageDrawable(ThemeManager.getDefaultCover((int)((shareItem.iFileSize)%5), 10010));
			formatTag.setText(shareItem.iFormat.toUpperCase());
			formatTag.setVisibility(View.VISIBLE);
		}
		// iFormat is upper-cased in every case, so it must be non-null for every item.
		formatText.setText(shareItem.iFormat.toUpperCase());
		formatDes.setText("格式");
		floatName.setText(shareItem.iBookName);
	}
	@Override
	protected void applyPadding() {
		DisplayUtils.dip2px(13);
		DisplayUtils.dip2px(12);
		setPadding(0, 0, 0, 0);
	}
	
	
	@Override
	public void applyTheme() {
		// Secondary labels reuse the primary colour pair at alpha 80, and the badge over the cover
		// uses slot 6 at alpha 70. The base applyTheme runs last, after every child has its
		// colours.
		fromName.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		fromDes.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[0].iValue, 80), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[0].iValue, 80));
		
		author.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		size.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		sizeDes.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[0].iValue, 80), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[0].iValue, 80));
		stateText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		floatName.setThemeColors(ThemeManager.getInstance().ThemeColor[6], ThemeManager.getInstance().ThemeTint[6]);
		
		bookTitle.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		bookTitleDes.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[0].iValue, 80), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[0].iValue, 80));
		source.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		coverImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.def_thumb ,new int[]{0}));
		formatText.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		formatDes.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[0].iValue, 80), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[0].iValue, 80));
		formatTag.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[6].iValue, 70), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[6].iValue, 70));
		shareIcon.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.localbook_share, ThemeManager.getInstance().ThemeColor[10].iValue));
		super.applyTheme();
	}
	
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onShareClick(v);
		}
	};
	@Override
	public void onAnimationEnd(Animation arg0) {
		coverAnimView.setVisibility(View.GONE);
		
	}
	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}
	@Override
	public void onAnimationStart(Animation arg0) {
		
	}
}

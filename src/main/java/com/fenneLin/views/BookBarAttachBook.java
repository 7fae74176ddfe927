/*
 * Renders a shared-book card from a BookShareMeta.MBookBarShareItem. bindData stores the item and
 * decides whether the card is clickable and shows the read icon. It also sets the state label,
 * lays out author and size in one of four ways, marks expired uploads, and shows a loaded cover or
 * a default one with a format label. refreshState repeats only the clickability, label and expiry
 * steps on the stored item. Clicks are forwarded to this view's own onClick.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.config.Config;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookBarAttachBook extends BaseCustomDefinedView{

	AutoNightTextView bookTitleText;
	AutoNightTextView authorText;
	AutoNightTextView sizeText;
	AutoNightImageView reuploadImage;
	AutoNightImageView coverImage;
	AlignedTextView stateText;
	AutoNightTextView formatText;
	View reuploadLayout;
	/**
	 * Last object given to bindData. refreshState casts it back, so it needs a prior bindData or
	 * it fails on a null item.
	 */
	Object item;
	
	public BookBarAttachBook(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BookBarAttachBook(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookBarAttachBook(Context context) {
		super(context);
	}

	@Override
	protected void applyPadding() {
		int horSpace=DisplayUtils.dip2px(13);
		int verSpace=DisplayUtils.dip2px(12);
		setPadding(0, 0, 0, 0);
	}
	
	View.OnClickListener itemClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			handleClick();
		}
	};
	
	/**
	 * Forwards the click to this view's onClick with itself as the argument, so the handling lives
	 * there rather than in the listener.
	 */
	private void handleClick() {
		this.onClick(this);
	}
	
	@Override
	public void initViews() {
		bookTitleText=(AutoNightTextView)findViewById(R.id.book_title_atntv);
		authorText=(AutoNightTextView)findViewById(R.id.author_atntv);
		sizeText=(AutoNightTextView)findViewById(R.id.size_atntv);
		reuploadImage=(AutoNightImageView)findViewById(R.id.re_upload_atnimv);
		reuploadImage.setAutoNightEnabled(false);
		coverImage=(AutoNightImageView)findViewById(R.id.cover_atnImv);
		stateText=(AlignedTextView)findViewById(R.id.state_alntv);
		reuploadLayout=findViewById(R.id.re_upload_ll);
		formatText=(AutoNightTextView)findViewById(R.id.state_formatTv);
		
	}

	@Override
	public void bindData(Object item, int pos) {
		this.item=item;
		super.bindData(item, pos);
		BookShareMeta.MBookBarShareItem itm=(BookShareMeta.MBookBarShareItem)item;
		// Clickable only for iType 1 with a non-zero iBookStore or a non-empty iCloudLink;
		// setOnClickListener also makes the view clickable. Otherwise the icon is INVISIBLE,
		// keeping its space, and clicks are off.
		if(itm.iBookStore!=0&&itm.iType==1) {
			reuploadImage.setVisibility(View.VISIBLE);
			setOnClickListener(itemClickListener);
		}
		else if(!StringUtils.isEmpty(itm.iCloudLink)&&itm.iType==1)
		{
			reuploadImage.setVisibility(View.VISIBLE);
			setOnClickListener(itemClickListener);
		}
		else
		{
			reuploadImage.setVisibility(View.INVISIBLE);
			setClickable(false);
		}
		// Store values 0 and 2 show "免费下载". refreshState treats them the same way.
		if(itm.iBookStore==0||itm.iBookStore==2)
			stateText.setText("免费下载");
		else
			stateText.setText("在线阅读");
		reuploadImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_sharebook_read, new int[] {}));
		bookTitleText.setText(itm.iBookName);
		
		// Both texts are reset to visible first because the branches below may have hidden them on
		// an earlier bind.
		authorText.setVisibility(VISIBLE);
		sizeText.setVisibility(VISIBLE);
		
		if(!StringUtils.isEmpty(itm.iAuthor)&&itm.iFileSize>0) {
			// Builds a bar 1dp wide and 2dp shorter than the size text, drawn left of sizeText
			// with a 12dp gap to separate it from the author. Its colour comes from the tint in
			// night mode and from the plain colour otherwise.
			GradientDrawable gd=new GradientDrawable();
			if(Config.ReaderSec.iNightmode)
				gd.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[3].iValue, 100));
			else
				gd.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80));
			gd.setSize(DisplayUtils.dip2px(1), (int)(sizeText.getTextSize()-DisplayUtils.dip2px(2)));
			sizeText.setCompoundDrawablesWithIntrinsicBounds(gd, null, null, null);
			sizeText.setCompoundDrawablePadding(DisplayUtils.dip2px(12));
		}
		else {
			sizeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			sizeText.setCompoundDrawablePadding(DisplayUtils.dip2px(0));
			sizeText.setVisibility(GONE);
		}
		
		// Neither author nor size hides both texts, author only uses authorText, size only moves
		// the size into authorText, and both fill both. Sizes above 1 MiB show in M: 3145728 gives
		// '大小: 3.0 M' and 512000 gives '大小: 500.0 k'. Exactly 1048576 is not above the limit, so
		// it gives '大小: 1024.0 k'.
		if(StringUtils.isEmpty(itm.iAuthor)&&itm.iFileSize<=0) {
			authorText.setVisibility(GONE);
			sizeText.setVisibility(GONE);
		}
		else if(!StringUtils.isEmpty(itm.iAuthor)&&itm.iFileSize<=0) {
			authorText.setText("作者: "+itm.iAuthor);
			authorText.setVisibility(VISIBLE);
			sizeText.setVisibility(GONE);
		}
		else if(StringUtils.isEmpty(itm.iAuthor)&&itm.iFileSize>0) {
			if(itm.iFileSize>1*1024*1024)
				authorText.setText(String.format("大小: %.1f M", itm.iFileSize/1024/1024.0f));
			else
				authorText.setText(String.format("大小: %.1f k", (float)itm.iFileSize/1024));
			authorText.setVisibility(VISIBLE);
			sizeText.setVisibility(GONE);
		}
		else if(!StringUtils.isEmpty(itm.iAuthor)&&itm.iFileSize>0) {
			authorText.setText("作者: "+itm.iAuthor);
			if(itm.iFileSize>1*1024*1024)
				sizeText.setText(String.format("大小: %.1f M", itm.iFileSize/1024/1024.0f));
			else
				sizeText.setText(String.format("大小: %.1f k", (float)itm.iFileSize/1024));
			authorText.setVisibility(VISIBLE);
			sizeText.setVisibility(VISIBLE);
		}
		
		stateText.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
		// When an end time exists and the formatted remaining time equals the literal 已过期, an
		// iType 1 item gets iUpLoadState 2 written into the item itself.
		if(itm.iShareEndTime>0) {
			String retLabel=DisplayUtils.formatRemainingTime(itm.iShareEndTime);
			if(retLabel.equals("已过期")) {
				InforSyn.getInstance().getUser().getUserId();
				if(itm.iType==1)
					itm.iUpLoadState=2;
			}
		}
		else {
			// With no end time, iType 1 items become clickable even when the checks above turned
			// clicking off, e.g. iBookStore 0 with no cloud link.
			if(itm.iType==1)
				setClickable(true);
		}
		// A cover URL goes to ImageLoader2 through keyed tags, and the format label is hidden (4
		// is View.INVISIBLE).
		if(itm.iCover!=null&&itm.iCover.length()>0) {
			coverImage.setAutoNightEnabled(true);
			coverImage.setTag(R.id.tag_first, itm.iCover);
			coverImage.setTag(R.id.tag_second, MyApplication.isFirstRun);
			ImageLoader2.getInstance().loadImage(coverImage, false);
			formatText.setVisibility(4);
		}
		else {
			// no cover: pick one of the default covers by file size
			coverImage.setImageDrawable(ThemeManager.getDefaultCover((int)(itm.iFileSize%5), 10000));
			// iFormat must be non-null here, since toUpperCase is called on it. The cover index is
			// iFileSize % 5, e.g. size 12 picks index 2.
			formatText.setText(itm.iFormat.toUpperCase());
			formatText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void applyTheme() {
		setBackgroundDrawable(ThemeManager.createShapeDrawable(0, new Object[]{ThemeManager.getBackgroundColor(),0f}));
		authorText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		sizeText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		stateText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		bookTitleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		coverImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[] {0}));
		formatText.setThemeColors(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[6].iValue, 70), 
				DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeTint[6].iValue, 70));
		super.applyTheme();
	}
	
	/**
	 * Gives LinearLayout params with match-parent width, wrap-content height and 13dp left and
	 * right margins. The ask-book header calls it before addView.
	 */
	public void applyLayoutParams() {
		int horSpace=DisplayUtils.dip2px(13);
		int verSpace=DisplayUtils.dip2px(12);
		LinearLayout.LayoutParams layParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layParams.leftMargin=horSpace;
		layParams.rightMargin=horSpace;
		setLayoutParams(layParams);
	}
	
	/**
	 * Re-applies bindData's clickability, state label, text colour and expiry steps to the stored
	 * item, leaving title, author, size and cover untouched.
	 */
	protected void refreshState() {
		BookShareMeta.MBookBarShareItem itm=(BookShareMeta.MBookBarShareItem)item;
		if(itm.iBookStore!=0&&itm.iType==1) {
			reuploadImage.setVisibility(View.VISIBLE);
			setOnClickListener(itemClickListener);
		}
		else if(!StringUtils.isEmpty(itm.iCloudLink)&&itm.iType==1)
		{
			reuploadImage.setVisibility(View.VISIBLE);
			setOnClickListener(itemClickListener);
		}
		else
		{
			reuploadImage.setVisibility(View.INVISIBLE);
			setClickable(false);
		}
		
		if(itm.iBookStore==0||itm.iBookStore==2)
			stateText.setText("免费下载");
		else
			stateText.setText("在线阅读");
		reuploadImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_sharebook_read, new int[] {}));
		stateText.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
		if(itm.iShareEndTime>0) {
			String retLabel=DisplayUtils.formatRemainingTime(itm.iShareEndTime);
			if(retLabel.equals("已过期")) {
				InforSyn.getInstance().getUser().getUserId();
				if(itm.iType==1)
					itm.iUpLoadState=2;
			}
		}
		else {
			if(itm.iType==1)
				setClickable(true);
		}
	}
	
}

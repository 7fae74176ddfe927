/*
 * Fills one book row of the store list. initViews finds the title, status, author, description,
 * rating and corner-flag views. bindData copies an MBookStoreStyle item into them, and applyTheme
 * colors them and the row background. applyTheme reads statusTv's text size to size a divider bar,
 * so initViews must have run before either bindData or applyTheme.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import common.base.util.strings.StringUtils;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookStoreStyle_14_Fragment extends BookStoreStyleBaseFragment {
	/**书标题*/
	private AutoNightTextView titleTv;
	/**封面角标*/
	private AutoNightImageView flagIv;
	/**状态*/
	private AutoNightTextView statusTv;
	/**作者*/
	private AutoNightTextView authorTv;
	/**简介*/
	private AlignedTextView descTv;
	/**评分*/
	private SkinRatingBar ratingRb;
	
	public BookStoreStyle_14_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_14_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BookStoreStyle_14_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void initViews() {
		titleTv = (AutoNightTextView)findViewById(R.id.title_tv);
		flagIv = (AutoNightImageView)findViewById(R.id.flag_iv);
		statusTv = (AutoNightTextView)findViewById(R.id.status_tv);
		authorTv = (AutoNightTextView)findViewById(R.id.author_tv);
		descTv = (AlignedTextView)findViewById(R.id.desc_tv);
		descTv.setLineSpacing(DisplayUtils.dip2px(2.0F));
		descTv.setPrgExtSpacing(0);
		ratingRb = (SkinRatingBar)findViewById(R.id.rating_rb);
		// The lookups must come before super.initViews(), because applyTheme() dereferences every
		// one of these fields.
		super.initViews();
	}
	
	@Override
	public void bindData(Object rightDt, int rowIdx) {
		// The base bind runs first. The cast below throws ClassCastException for any item that is
		// not an MBookStoreStyle.
		super.bindData(rightDt, rowIdx);
		BookMeta.MBookStoreStyle mbStyle = (BookMeta.MBookStoreStyle)rightDt;
		bindPosition(rowIdx, mbStyle.positionType);
		// A non-empty displayName replaces name as the title, and further down a non-empty
		// longSubTitle replaces intro the same way.
		if(StringUtils.isNotEmpty(mbStyle.displayName))
			titleTv.setText(mbStyle.displayName);
		else
			titleTv.setText(mbStyle.name);
		// Only the exact value 1 shows the red-packet icon. Every other value clears both the icon
		// and its padding, so an icon from an earlier bind of this same view does not linger.
		if(mbStyle.hasRedPacket==1){
			titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.icon_shucheng_hb), null);
			titleTv.setCompoundDrawablePadding(DisplayUtils.dip2px(2.0F));
		}else{
			titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			titleTv.setCompoundDrawablePadding(0);
		}
		statusTv.setText(mbStyle.status);
		authorTv.setText(mbStyle.author);
		if(StringUtils.isNotEmpty(mbStyle.longSubTitle))
			descTv.setText(mbStyle.longSubTitle);
		else
			descTv.setText(mbStyle.intro);
		ratingRb.setRating(mbStyle.score);
		// Without a mark the flag is INVISIBLE, so it keeps its layout space.
		if(StringUtils.isNotEmpty(mbStyle.mark)){
			flagIv.setVisibility(View.VISIBLE);
			// The mark reaches the loader only through these view tags, since loadImage is passed
			// just the view and a flag.
			flagIv.setTag(R.id.tag_first, mbStyle.mark);
			flagIv.setTag(R.id.tag_nine, Integer.valueOf(320));
			ImageLoader2.getInstance().loadImage(flagIv, false);
		}else
			flagIv.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void applyTheme() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
		titleTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		statusTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		authorTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		descTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		// Builds the thin bar drawn to the right of the status text. Suppose dip2px(1.0F) gives 3,
		// dip2px(2.0F) gives 6 and the text size is 42 pixels: the bar is then 3 by 36 pixels.
		GradientDrawable tmpGd = new GradientDrawable();
		tmpGd.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80));
		tmpGd.setSize(DisplayUtils.dip2px(1.0F), (int)statusTv.getTextSize()-DisplayUtils.dip2px(2.0F));
		statusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, tmpGd, null);
		// The base theme step runs last, after this row's own colors and bar are set.
		super.applyTheme();
	}
}

/*
 * Fills a larger book row that adds a cover image, price, discount, buyer count and a
 * recommendation badge to the title, status, author, description, dynamic-info and flag views.
 * initViews finds the views and puts a themed default drawable on the cover. bindData fills the
 * views from an MBookStoreStyle item and asks ImageLoader2 for the cover and, when a mark is
 * present, the corner flag. applyTheme colors the text views and hangs one divider drawable on the
 * status, price and discount views.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import common.base.util.strings.StringUtils;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookStoreStyle_16_Fragment extends BookStoreStyleBaseFragment {
	/**封面*/
	private AutoNightImageView thumbIv;
	/**书标题*/
	private AutoNightTextView titleTv;
	/**封面角标*/
	private AutoNightImageView flagIv;
	/**状态*/
	private AutoNightTextView statusTv;
	/**作者*/
	private AutoNightTextView authorTv;
	/**动态信息*/
	private AutoNightTextView dynamicTv;
	/**简介*/
	private AlignedTextView descTv;
	/**价格*/
	private AutoNightTextView priceTv;
	/**打折*/
	private AutoNightTextView discountTv;
	/**多少人购买*/
	private AutoNightTextView personTv;
	/**推荐语*/
	private TextView recommendTv;
	
	public BookStoreStyle_16_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_16_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BookStoreStyle_16_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void initViews() {
		thumbIv = (AutoNightImageView)findViewById(R.id.thumb_iv);
		// The cover gets this themed default drawable once, here. bindData only retags the view
		// and calls the loader.
		thumbIv.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{1}));
		flagIv = (AutoNightImageView)findViewById(R.id.flag_iv);
		titleTv = (AutoNightTextView)findViewById(R.id.title_tv);
		statusTv = (AutoNightTextView)findViewById(R.id.status_tv);
		authorTv = (AutoNightTextView)findViewById(R.id.author_tv);
		dynamicTv = (AutoNightTextView)findViewById(R.id.dynamic_tv);
		descTv = (AlignedTextView)findViewById(R.id.desc_tv);
		descTv.setLineSpacing(DisplayUtils.dip2px(2.0F));
		descTv.setPrgExtSpacing(0);
		priceTv = (AutoNightTextView)findViewById(R.id.price_tv);
		discountTv = (AutoNightTextView)findViewById(R.id.discount_tv);
		personTv = (AutoNightTextView)findViewById(R.id.person_tv);
		// recommendTv is a plain TextView, so applyTheme colors it with a tinted background and
		// setTextColor rather than setThemeColors.
		recommendTv = (TextView)findViewById(R.id.recommendTv);
		// The lookups come before super.initViews(), because applyTheme() dereferences these
		// fields.
		super.initViews();
	}
	
	@Override
	public void bindData(Object rightDt, int rowIdx) {
		super.bindData(rightDt, rowIdx);
		BookMeta.MBookStoreStyle mbStyle = (BookMeta.MBookStoreStyle)rightDt;
		bindPosition(rowIdx, mbStyle.positionType);
		if(StringUtils.isNotEmpty(mbStyle.displayName))
			titleTv.setText(mbStyle.displayName);
		else
			titleTv.setText(mbStyle.name);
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
		// Here the dynamic text is set as-is, with no type-based color or clickability. It keeps
		// the slot-3 color given in applyTheme.
		dynamicTv.setText(mbStyle.dynamicField);
		// A non-empty bigCoverUrl takes priority over coverUrl.
		if(mbStyle.bigCoverUrl!=null && mbStyle.bigCoverUrl.length()>0)
			thumbIv.setTag(R.id.tag_first, mbStyle.bigCoverUrl);
		else
			thumbIv.setTag(R.id.tag_first, mbStyle.coverUrl);
		// The cover is requested again on every bind, using whichever URL was just tagged.
		ImageLoader2.getInstance().loadImage(thumbIv, false);
		// A missing mark uses GONE here, so the flag gives up its layout space, unlike the
		// recommendation badge below.
		if(StringUtils.isNotEmpty(mbStyle.mark)){
			flagIv.setVisibility(View.VISIBLE);
			flagIv.setTag(R.id.tag_first, mbStyle.mark);
			flagIv.setTag(R.id.tag_nine, Integer.valueOf(320));
			ImageLoader2.getInstance().loadImage(flagIv, false);
		}else
			flagIv.setVisibility(View.GONE);
		// Price is printed with String.valueOf and buyers through the %d pattern: buyerCount 25
		// gives "25人已购买". A discount of 8 gives "8折".
		priceTv.setText(String.valueOf(mbStyle.price));
		personTv.setText(String.format("%d人已购买", mbStyle.buyerCount));
		discountTv.setText(mbStyle.discount+"折");
		// An empty remark hides the badge but keeps its space.
		if(StringUtils.isNotEmpty(mbStyle.remark)){
			recommendTv.setVisibility(View.VISIBLE);
			recommendTv.setText(mbStyle.remark);
		}else
			recommendTv.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void applyTheme() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
		titleTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		statusTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		authorTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		descTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		dynamicTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		priceTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		discountTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		personTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		// This single drawable instance becomes the right drawable of status, price and discount,
		// so all three share one size taken from statusTv's text size. For example, 42 pixels
		// minus a dip2px(2.0F) of 6 gives a 36-pixel bar.
		GradientDrawable tmpGd = new GradientDrawable();
		tmpGd.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80));
		tmpGd.setSize(DisplayUtils.dip2px(1.0F), (int)statusTv.getTextSize()-DisplayUtils.dip2px(2.0F));
		statusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, tmpGd, null);
		priceTv.setCompoundDrawablesWithIntrinsicBounds(null, null, tmpGd, null);
		discountTv.setCompoundDrawablesWithIntrinsicBounds(null, null, tmpGd, null);
		// The badge background is tinted with ThemeColor[4] and its text uses ThemeColor[5], both
		// passed as raw iValue ints.
		recommendTv.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg, ThemeManager.getInstance().ThemeColor[4].iValue));
		recommendTv.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
		super.applyTheme();
	}
}

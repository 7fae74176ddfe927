/*
 * Fills one book row like the other store styles and adds a dynamic-info line that can open a
 * category page. bindData copies an MBookStoreStyle item into the title, status, author,
 * description and flag views. It also picks the dynamic line's color and clickability from
 * dynamicFieldType. On a click, onItemClick casts the base field data back to that type; for a
 * type-4 line with a positive categoryId, it starts Cmcc_BsCategoryDetail through
 * ActivityNavigator. initViews must run first, since it finds the views and sets this object as
 * the dynamic line's listener.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import common.base.util.strings.StringUtils;
import com.fenneLin.activityComm.Cmcc_BsCategoryDetail;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookStoreStyle_15_Fragment extends BookStoreStyleBaseFragment {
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
	/**动态信息*/
	private AutoNightTextView dynamicTv;
	
	public BookStoreStyle_15_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_15_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BookStoreStyle_15_Fragment(Context context, AttributeSet attrs, int defStyle) {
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
		dynamicTv = (AutoNightTextView)findViewById(R.id.dynamic_tv);
		// This object becomes the listener for the dynamic line. Whether the line accepts clicks
		// is decided later, per item, in bindData.
		dynamicTv.setOnClickListener(this);
		// The lookups come before super.initViews(), because applyTheme() dereferences these
		// fields.
		super.initViews();
	}

	@Override
	public void bindData(Object rightDt, int rowIdx) {
		super.bindData(rightDt, rowIdx);
		BookMeta.MBookStoreStyle mbStyle = (BookMeta.MBookStoreStyle)rightDt;
		bindPosition(rowIdx, mbStyle.positionType);
		// displayName wins when it is non-empty, otherwise name is used. longSubTitle overrides intro
		// the same way.
		if(StringUtils.isNotEmpty(mbStyle.displayName))
			titleTv.setText(mbStyle.displayName);
		else
			titleTv.setText(mbStyle.name);
		// Only the exact value 1 adds the red-packet icon. Any other value removes icon and
		// padding, so a rebind of the same view starts clean.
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
		// Type 6 takes theme slot 4 and is not clickable. Type 4 takes slot 10 and is the only
		// clickable case. Any other type falls back to slot 3. For example, dynamicFieldType 4
		// with text "Fantasy" shows in slot 10 and accepts clicks.
		if(StringUtils.isNotEmpty(mbStyle.dynamicField)){
			dynamicTv.setText(mbStyle.dynamicField);
			if(mbStyle.dynamicFieldType==6){
				dynamicTv.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
				dynamicTv.setClickable(false);
				
			}else if(mbStyle.dynamicFieldType==4){
				dynamicTv.setThemeColors(ThemeManager.getInstance().ThemeColor[10], ThemeManager.getInstance().ThemeTint[10]);
				dynamicTv.setClickable(true);
			}else{
				dynamicTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
				dynamicTv.setClickable(false);
			}
		}else
			dynamicTv.setText("");
		// With no mark the flag becomes INVISIBLE and holds its layout space. With a mark, the
		// mark is handed to the loader through the view's tags.
		if(StringUtils.isNotEmpty(mbStyle.mark)){
			flagIv.setVisibility(View.VISIBLE);
			flagIv.setTag(R.id.tag_first, mbStyle.mark);
			flagIv.setTag(R.id.tag_nine, Integer.valueOf(320));
			ImageLoader2.getInstance().loadImage(flagIv, false);
		}else
			flagIv.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean onItemClick(View v) {
		if(v==dynamicTv){
			// The item is read back from data, not from a field of this class, so it must
			// hold an MBookStoreStyle.
			BookMeta.MBookStoreStyle mbStyle = (BookMeta.MBookStoreStyle)data;
    		// Only dynamicFieldType 4 with a positive categoryId opens the category page. Every other
    		// click falls through to the base handler.
    		if(mbStyle.dynamicFieldType==4 && mbStyle.categoryId>0L){
    			Intent i;
    			ActivityNavigator _instance;
    			i = new Intent(getContext(), Cmcc_BsCategoryDetail.class);
    			// The id is put as the long categoryId, and the dynamic text doubles as the
    			// category name. Returning true below reports the click as handled, so the base
    			// handler is skipped.
    			i.putExtra("key_category_subject_id", mbStyle.categoryId);
    			i.putExtra("key_category_name", mbStyle.dynamicField);
    			_instance = ActivityNavigator.getInstance();
    			_instance.startActivity(i);
    			return true;
    		}
		}
		return super.onItemClick(v);
	}

	@Override
	public void applyTheme() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
		titleTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		statusTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		authorTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		descTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		// The status bar drawable is rebuilt on each theme pass, so its color follows
		// ThemeColor[3] and its height follows statusTv's current text size.
		GradientDrawable tmpGd = new GradientDrawable();
		tmpGd.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80));
		tmpGd.setSize(DisplayUtils.dip2px(1.0F), (int)statusTv.getTextSize()-DisplayUtils.dip2px(2.0F));
		statusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, tmpGd, null);
		super.applyTheme();
	}
}

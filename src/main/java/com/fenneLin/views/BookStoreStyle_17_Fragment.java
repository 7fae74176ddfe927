/*
 * Fills a compact store row holding only a recommendation line and a dynamic-info line. bindData
 * writes the item's title and red-packet icon into the recommendation line and sets the dynamic
 * line's color and clickability from dynamicFieldType. onItemClick turns a click on a type-4
 * dynamic line with a positive categoryId into a start of Cmcc_BsCategoryDetail through
 * ActivityNavigator. applyTheme themes only the background and the recommendation line, leaving
 * the dynamic line's colors to bindData.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import common.base.util.strings.StringUtils;
import com.fenneLin.activityComm.Cmcc_BsCategoryDetail;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookStoreStyle_17_Fragment extends BookStoreStyleBaseFragment {
	/**推荐语*/
	private AutoNightTextView recmsgTv;
	/**动态信息*/
	private AutoNightTextView dynamicTv;
	
	public BookStoreStyle_17_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_17_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BookStoreStyle_17_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void initViews() {
		recmsgTv = (AutoNightTextView)findViewById(R.id.recmsg_tv);
		dynamicTv = (AutoNightTextView)findViewById(R.id.dynamic_tv);
		dynamicTv.setOnClickListener(this);
		// Both fields are set before super.initViews(), the same order the other store styles
		// keep.
		super.initViews();
	}
	
	@Override
	public void bindData(Object rightDt, int rowIdx) {
		super.bindData(rightDt, rowIdx);
		BookMeta.MBookStoreStyle mbStyle = (BookMeta.MBookStoreStyle)rightDt;
		bindPosition(rowIdx, mbStyle.positionType);
		// Here the red-packet icon sits on the recommendation line, which also carries the title:
		// displayName when it is non-empty, otherwise name.
		if(mbStyle.hasRedPacket==1){
			recmsgTv.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.icon_shucheng_hb), null);
			recmsgTv.setCompoundDrawablePadding(DisplayUtils.dip2px(2.0F));
		}else{
			recmsgTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			recmsgTv.setCompoundDrawablePadding(0);
		}
		if(StringUtils.isNotEmpty(mbStyle.displayName))
			recmsgTv.setText(mbStyle.displayName);
		else
			recmsgTv.setText(mbStyle.name);
		// Type 4 is the only clickable type and is the one onItemClick acts on. Type 6 takes slot
		// 4 and every other type takes slot 3.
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
	}
	
	@Override
	public boolean onItemClick(View v) {
		if(v==dynamicTv){
			// The item comes from data and must be an MBookStoreStyle.
			BookMeta.MBookStoreStyle mbStyle = (BookMeta.MBookStoreStyle)data;
    		// Only dynamicFieldType 4 with a positive categoryId navigates. Other clicks reach the base
    		// handler.
    		if(mbStyle.dynamicFieldType==4 && mbStyle.categoryId>0L){
    			Intent i;
    			ActivityNavigator _instance;
    			i = new Intent(getContext(), Cmcc_BsCategoryDetail.class);
    			// The category id travels as a long and the dynamic text as the page's name.
    			// Returning true keeps the base handler from seeing the click.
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
		recmsgTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		super.applyTheme();
	}
}

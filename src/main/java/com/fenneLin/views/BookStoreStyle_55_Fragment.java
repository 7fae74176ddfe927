/*
 * Book row for the store list. initViews finds the child views and sets the placeholder thumb.
 * bindData fills the cover, title, status, author, description, an optional category label, a
 * corner mark and a recommend badge from a BookMeta.MBookStoreStyle entity. applyTheme colours
 * those views from ThemeManager slots. initViews must run before bindData and applyTheme because
 * both use the fields it assigns. Clicks on the category label come back through onItemClick,
 * which opens a category detail page only under the same condition that made the label clickable
 * in bindData.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.activityComm.Cmcc_BsCategoryDetail;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

public class BookStoreStyle_55_Fragment extends BookStoreStyleBaseFragment{

	private AutoNightImageView thumbIv;
	private AutoNightTextView  titleTv;
	private AutoNightImageView flagIv;
	private AutoNightTextView statusTv,authorTv;
	private AlignedTextView descTv;	
	/**
	 * Category label. It is clickable only when dynamicFieldType is 4 and categoryId is positive,
	 * and onItemClick checks the same pair.
	 */
	private AutoNightTextView dynamicTv;
	private TextView recommendTv;
	
	/**
	 * Holds the coin reward line built in bindData.
	 */
	private AutoNightTextView infoTv;

	public BookStoreStyle_55_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_55_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_55_Fragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		infoTv = (AutoNightTextView) findViewById(R.id.info_tv);
		
		thumbIv = (AutoNightImageView) findViewById(R.id.thumb_iv);
		// The placeholder is set once here, so the thumb shows something before the first image
		// load finishes.
		thumbIv.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb,new int[]{1}));
		titleTv = (AutoNightTextView) findViewById(R.id.title_tv);
		flagIv = (AutoNightImageView) findViewById(R.id.flag_iv);
		statusTv = (AutoNightTextView) findViewById(R.id.status_tv);
		authorTv = (AutoNightTextView) findViewById(R.id.author_tv);
		descTv = (AlignedTextView) findViewById(R.id.desc_tv);
		descTv.setLineSpacing(DisplayUtils.dip2px(2.0F));
		descTv.setPrgExtSpacing(0);
		dynamicTv = (AutoNightTextView) findViewById(R.id.dynamic_tv);
		// This view is registered as the label's listener. onItemClick below tells label clicks
		// apart by comparing the view with dynamicTv.
		dynamicTv.setOnClickListener(this);
		recommendTv = (TextView) findViewById(R.id.recommendTv);
		
		super.initViews();
	}
	
	@Override
	public void bindData(Object data,int index) {
		super.bindData(data,index);
		BookMeta.MBookStoreStyle entity = (BookMeta.MBookStoreStyle) data;
		
		bindPosition(index,entity.positionType);
		
		// The coin amount shown is rewardCount times 10, so a rewardCount of 3 reads as 30 coins.
		infoTv.setText("读完本书预计可赚"+(entity.rewardCount*10)+"金币");
		
		// A non-empty subTitle wins over title. The description below follows the same rule, with
		// desc winning over intro.
		if(StringUtils.isNotEmpty(entity.subTitle)){
			titleTv.setText(entity.subTitle);
		}else{
			titleTv.setText(entity.title);
		}
		
		statusTv.setText(entity.status);
		authorTv.setText(entity.author);

		if(StringUtils.isNotEmpty(entity.desc)){
			descTv.setText(entity.desc);
		}else{
			descTv.setText(entity.intro);
		}
		
		// thin vertical separator drawn after the author and status texts
		GradientDrawable vDrawable = new GradientDrawable();
		// One drawable serves as the separator for both the author and status views. Its height
		// tracks the status text size: a 42px text size with dip2px(2) of 6 gives a 36px line.
		vDrawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80));
		vDrawable.setSize(DisplayUtils.dip2px(1.0F), (int)statusTv.getTextSize()-DisplayUtils.dip2px(2.0F));
		authorTv.setCompoundDrawablesWithIntrinsicBounds(null, null, vDrawable, null);
		// The status separator and the category label appear only when dynamicField is non-empty.
		// Otherwise both are cleared, so a reused row keeps no stale category.
		if(StringUtils.isNotEmpty(entity.dynamicField)){
			statusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, vDrawable, null);
			dynamicTv.setText(entity.dynamicField);
			// dynamicFieldType 6 and 4 change only the label colours. Every other type uses theme slot
			// 3.
			if(entity.dynamicFieldType==6){
				dynamicTv.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
				dynamicTv.setClickable(false);
			}else if(entity.dynamicFieldType==4){
				dynamicTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[10]);
				// Only type 4 can make the label clickable, and only with a positive categoryId.
				// Types 6 and the rest force it back to non-clickable, so a reused row does not
				// keep an old click state.
				dynamicTv.setClickable(entity.categoryId>0);
			}else{
				dynamicTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
				dynamicTv.setClickable(false);
			}
		}else{
			statusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			dynamicTv.setText("");
		}
		// The chosen source is stored under tag_first before loadImage is called on the view, and
		// coverPath is used when coverUrl is null or empty.
		if(entity.coverUrl!=null&&entity.coverUrl.length()>0){//优先选择url图片
			thumbIv.setTag(R.id.tag_first, entity.coverUrl);
		}else{
			thumbIv.setTag(R.id.tag_first, entity.coverPath);
		}
		ImageLoader2.getInstance().loadImage(thumbIv, false);
		// The mark image loads the same way, with a tag_nine value of 320 added. With no mark the
		// view is INVISIBLE rather than GONE, so the layout keeps its space.
		if(StringUtils.isNotEmpty(entity.mark)){
			flagIv.setVisibility(View.VISIBLE);
			flagIv.setTag(R.id.tag_first, entity.mark);
			flagIv.setTag(R.id.tag_nine, Integer.valueOf(320));
			ImageLoader2.getInstance().loadImage(flagIv, false);
		}else{
			flagIv.setVisibility(View.INVISIBLE);
		}
		// The recommend badge also becomes INVISIBLE when remark is empty, so its slot in the
		// layout stays reserved.
		if(StringUtils.isNotEmpty(entity.remark)){
			recommendTv.setVisibility(View.VISIBLE);
			recommendTv.setText(entity.remark);
		}else{
			recommendTv.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public boolean onItemClick(View v) {
		// A label click opens the category detail page only when dynamicFieldType is 4 and
		// categoryId is positive. It passes the id and the label text and returns true. Every
		// other click falls through to the base handler.
		if(v==dynamicTv){
			BookMeta.MBookStoreStyle entity = (BookMeta.MBookStoreStyle) data;
			if(entity.dynamicFieldType==4&&entity.categoryId>0){
				Intent sharebook = new Intent(getContext(), Cmcc_BsCategoryDetail.class);
				sharebook.putExtra("key_category_subject_id", entity.categoryId);
				sharebook.putExtra("key_category_name", entity.dynamicField);
				ActivityNavigator.getInstance().startActivity(sharebook);
				return true;
			}
		}
		return super.onItemClick(v);
	}
	
	@Override
	public void applyTheme() {
		// Each text view takes its colour and tint from a ThemeManager slot. The recommend badge
		// background is tinted with colour slot 4 and its text uses slot 5. super.applyTheme runs
		// after these.
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider,new int[]{0}));
		titleTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		statusTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		authorTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		descTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		infoTv.setThemeColors(ThemeManager.getInstance().ThemeColor[10], ThemeManager.getInstance().ThemeTint[10]);
		recommendTv.setBackgroundDrawable( ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg,ThemeManager.getInstance().ThemeColor[4].iValue));
		recommendTv.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
		super.applyTheme();
	}
}

/*
 * Fills the header of an activity topic's detail page from a
 * BookShareMeta.MbookSmallBarTopicDetail. initViews looks up the child views by id. bindData then
 * writes the time range, forum, reply count, type, title, content, remaining time and cover, and
 * rebuilds a list of title/content rows under contentContainer. Tapping the cover opens its URL in
 * a picture browser. applyTheme colours the same fields, so initViews must run before bindData or
 * applyTheme.
 */
package com.fenneLin.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.fenneLin.activityComm.WebPictureBrowserFragment;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BookBarActiveDetailHeader extends BookBarDetailBaseView{
	
	/**
	 * Icon and text pairs for the activity's time, location and reply count; every field here
	 * stays null until initViews runs.
	 */
	AlignedTextView joinTimeText;
	AutoNightImageView timeIcon;
	AlignedTextView joinLocationText;
	AutoNightImageView locationIcon;
	AlignedTextView joinCountText;
	AutoNightImageView ppCountIcon;
	AlignedTextView remainTimeText;
	
	AutoNightImageView coverImage;
	AlignedTextView introText;
	
	LinearLayout contentContainer;
	AlignedTextView typeText;
	AlignedTextView titleText;
	
	public BookBarActiveDetailHeader(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public BookBarActiveDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookBarActiveDetailHeader(Context context) {
		super(context);
	}
	
	/**
	 * Reads the view's keyless tag, which bindData sets to the cover URL, and opens
	 * WebPictureBrowserFragment with a one-item URL list starting at index 0.
	 */
	View.OnClickListener imageClickListener2=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			String iUrl=(String)v.getTag();
			Bundle bundle=new Bundle();
			ArrayList<String> urls=new ArrayList<String>();
			urls.add(iUrl);
			bundle.putStringArrayList("image_iUrls", urls);
			bundle.putInt("image_index", 0);
			ActivityNavigator.getInstance().startActivity(WebPictureBrowserFragment.class, bundle);
		}
		
	};
	
	/**
	 * Appends a divider, a title in theme colour 2 at the list text size, and the content in
	 * colour 3 at the smaller size, in that order. The title has a 10dp top margin and the content
	 * has 10dp above and below. Calls add to what is already there, so bindData clears the
	 * container first.
	 */
	private void addDetailRow(String title,String content)
	{
		AutoNightTextView titleView=new AutoNightTextView(getContext());
		LinearLayout.LayoutParams layParam=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.listitem_text_height));
		layParam.topMargin=DisplayUtils.dip2px(10);
		titleView.setLayoutParams(layParam);
		titleView.setText(title);
		
		AlignedTextView contentTxt=new AlignedTextView(getContext());
		LinearLayout.LayoutParams layParam2=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentTxt.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.listitem_smalltext_height));
		layParam2.topMargin=DisplayUtils.dip2px(10);
		layParam2.bottomMargin=DisplayUtils.dip2px(10);
		contentTxt.setLayoutParams(layParam2);
		contentTxt.setText(content);
		
		View split=new View(getContext());
		split.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		split.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.divider, 
				new int[] {1,ThemeManager.getInstance().ThemeColor[3].iValue}));
		contentContainer.addView(split);
		contentContainer.addView(titleView);
		contentContainer.addView(contentTxt);		
	}

	@Override
	public void initViews() {
		typeText=(AlignedTextView)findViewById(R.id.type_altv);
		titleText=(AlignedTextView)findViewById(R.id.title_altv);
		// contentText is not declared in this class, so it is an inherited field that this lookup
		// fills.
		contentText=(AlignedTextView)findViewById(R.id.content_altv);
		
		ppCountIcon=(AutoNightImageView)findViewById(R.id.join_ppcount_imv);
		timeIcon=(AutoNightImageView)findViewById(R.id.join_time_imv);
		locationIcon=(AutoNightImageView)findViewById(R.id.join_location_imv);
		remainTimeText=(AlignedTextView)findViewById(R.id.time_ramain_altv);
		introText=(AlignedTextView)findViewById(R.id.introduce_altv);
		
		coverImage=(AutoNightImageView)findViewById(R.id.cover_bar_imv);
		
		joinTimeText=(AlignedTextView)findViewById(R.id.join_time_altv);
		joinLocationText=(AlignedTextView)findViewById(R.id.join_location_altv);
		joinCountText=(AlignedTextView)findViewById(R.id.join_ppcount_altv);
		contentContainer=(LinearLayout)findViewById(R.id.content_container_ll);
		super.initViews();
	}

	@Override
	public void bindData(Object item, int pos) {
		super.bindData(item, pos);
		BookShareMeta.MbookSmallBarTopicDetail itm=(BookShareMeta.MbookSmallBarTopicDetail)item;
		// iBeginTime and iEndTime are read as epoch milliseconds. An end time of zero or less
		// drops the end part, so the text is either 'MM-dd HH:mm' or 'MM-dd HH:mm - MM-dd HH:mm'.
		SimpleDateFormat simple=new SimpleDateFormat("MM-dd HH:mm");
		String beginTime=simple.format(new Date(itm.iActiveInfo.iBeginTime));
		String endTime=itm.iActiveInfo.iEndTime>0?(" - "+simple.format(new Date(itm.iActiveInfo.iEndTime))):"";
		joinTimeText.setText(beginTime+endTime);
		joinLocationText.setText(itm.iForumName);
		// The count gets the literal suffix 人, e.g. 12 becomes '12人'.
		joinCountText.setText(String.valueOf(itm.iUniqueReplyCount)+"人");
		
		typeText.setBackgroundDrawable(BookBarStyleBaseFragment.createBorderDrawable(ThemeManager.getInstance().ThemeColor[15].iValue, ThemeManager.getInstance().ThemeColor[15].iValue));
		typeText.setThemeColors(ThemeManager.getInstance().ThemeColor[5], ThemeManager.getInstance().ThemeTint[5]);
		typeText.setText(itm.iTypeName);
		titleText.setText(itm.iTitle);
		contentText.setText(itm.iContent);
		// Colour slot 4 is used when an end time exists and slot 3 when it does not. applyTheme
		// sets slot 4 regardless, so whichever of the two runs last decides.
		if(itm.iActiveInfo.iEndTime>0)
			remainTimeText.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
		else
			remainTimeText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		remainTimeText.setText("剩余时间: "+DisplayUtils.formatRemainingTime(itm.iActiveInfo.iEndTime));
		
		// The placeholder goes in first. It shows while the loader works and stays when there is
		// no image URL, instead of a previous bind's cover.
		coverImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def, new int[] {0}));
		
		if(itm.iActiveInfo.iActiveImage!=null&&itm.iActiveInfo.iActiveImage.length()>0)
		{
			// The URL and the first-run flag sit in keyed tags on the view that loadImage
			// receives. The keyless tag set afterwards is a separate slot that only
			// imageClickListener2 reads.
			coverImage.setTag(R.id.tag_first, itm.iActiveInfo.iActiveImage);
			coverImage.setTag(R.id.tag_second, MyApplication.isFirstRun);
			ImageLoader2.getInstance().loadImage(coverImage, false);
			coverImage.setOnClickListener(imageClickListener2);
			coverImage.setTag(itm.iActiveInfo.iActiveImage);
		}
		else
		{
			// Without this, a header rebound to an item with no image would still open the old URL
			// on tap.
			coverImage.setOnClickListener(null);
		}
		
		// Each additional yields one three-view row and the forum row always comes last, e.g. two
		// additionals give 9 child views.
		contentContainer.removeAllViews();
		if(itm.iActiveInfo.iAdditionals!=null)
		{
			int count=itm.iActiveInfo.iAdditionals.size();
			for(int i=0;i<count;i++)
			{
				BookShareMeta.MAdditional addition=itm.iActiveInfo.iAdditionals.get(i);
				addDetailRow(addition.iTitle, addition.iContent);
			}
		}
		// The forum name is the row title and the numeric forum id is its text.
		addDetailRow(itm.iForumName, String.valueOf(itm.iForumId));
	}

	@Override
	protected void applyPadding() {
		int horSpace=DisplayUtils.dip2px(0),bottomSpace=DisplayUtils.dip2px(12);
		setPadding(horSpace, 0, horSpace, bottomSpace);
	}

	@Override
	public void applyTheme() {
		// bindData replaces this label with iTypeName, so it shows only until the first bind, or
		// after it if applyTheme runs later.
		typeText.setText("活动");
		
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		// Content uses theme colour 2 with its alpha changed through withAlpha(..., 80), so it
		// differs from the title drawn in the same colour.
		int contentcol=DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[2].iValue, 80);
		contentText.setTextColor(contentcol);
		joinTimeText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		joinLocationText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		joinCountText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		
		// The icons use the same {1, colour} argument form as the row divider, here with colour
		// slot 3.
		ppCountIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.shuba_active_ppcount, new int[] {1,ThemeManager.getInstance().ThemeColor[3].iValue}));
		timeIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.shuba_active_time, new int[] {1,ThemeManager.getInstance().ThemeColor[3].iValue}));
		locationIcon.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.shuba_active_location, new int[] {1,ThemeManager.getInstance().ThemeColor[3].iValue}));
		
		coverImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def, new int[] {0}));
		remainTimeText.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
		introText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		super.applyTheme();
	}

}

/*
 * Shows up to three picture thumbnails for a bound item, which can be one of three item types. The
 * constructors size the tiles from the screen width and build a click handler that opens a picture
 * browser at the tapped index. bindData passes the item to setImages. setImages resets the tiles,
 * picks the URL array and records its kind in coverSource, lays out the tiles through
 * updateCoverLayout, and starts the image loads. The click handler reads the URL array again from
 * the inherited data field, so it uses whatever item the base view holds when the tap happens.
 */
package com.fenneLin.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenneLin.activityComm.WebPictureBrowserFragment;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BookBarAttachPics extends BaseCustomDefinedView {
	int coverWidth;
	int coverHeight;
	/**
	 * This is the decode size requested for every thumbnail: twice the tile width, which is 616 px
	 * in the constructor example.
	 */
	int coverLargeSize;
	
	LinearLayout coversLayout;
	AutoNightImageView coverFirst;
	AutoNightImageView coverSecond;
	AutoNightImageView coverThird;
	
	/**
	 * Indexed by picture position. initViews fills it with the three tiles, so index i shows
	 * images[i].
	 */
	AutoNightImageView[] coverViews = new AutoNightImageView[3];
	public BookBarAttachPics(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ScreenUtils.getInstance();
		// Three tiles share the screen width minus four 13dp gaps. At 1080 px and dip2px(1) = 3,
		// this is (1080 - 156) / 3 = 308.
		coverWidth = (ScreenUtils.getDisplayMetrics().widthPixels - 4*DisplayUtils.dip2px(1)*13)/3;
		ScreenUtils.getInstance();
		// Takes the width minus two 13dp margins at a 16:9 ratio. At 1080 px with dip2px(1) = 3,
		// this is (1080 - 78) * 9 / 16 = 563 after integer division.
		coverHeight = (ScreenUtils.getDisplayMetrics().widthPixels - 2*DisplayUtils.dip2px(1)*13)*9/16;
		coverLargeSize = 2*coverWidth;
		// Opens the picture browser with the full URL list and the tapped position. The position
		// is the Integer tag that setImages puts on each tile. The array is read from the same
		// field setImages used for that item type, and it must really be a String[] to pass the
		// cast.
		onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int imageIndex = (Integer)v.getTag();
				Object[] covers = null;
				if(data instanceof BookShareMeta.MbookSmallBarTopicDetail){
					BookShareMeta.MbookSmallBarTopicDetail tmpItem = (BookShareMeta.MbookSmallBarTopicDetail)data;
					covers = (Object[])tmpItem.iOthers;
				}
				else if(data instanceof BookShareMeta.MbookBarBaseStyleItem){
					BookShareMeta.MbookBarBaseStyleItem tmpItem = (BookShareMeta.MbookBarBaseStyleItem)data;
					covers = (Object[])tmpItem.iOtherPics;
				}
				else if(data instanceof BookShareMeta.MBookBarCommentItem){
					BookShareMeta.MBookBarCommentItem tmpItem = (BookShareMeta.MBookBarCommentItem)data;
					covers = (Object[])tmpItem.iOtherPics;
				}

				Bundle bundle = new Bundle();
				ArrayList<String> list = new ArrayList<String>();
				Collections.addAll(list, (String[])covers);
				bundle.putStringArrayList("image_iUrls", list);
				bundle.putInt("image_index", imageIndex);
				ActivityNavigator.getInstance().startActivity(WebPictureBrowserFragment.class,bundle);
			}
		};
	}

	/**
	 * Uses the same sizing and click handler as the three-argument constructor.
	 */
	public BookBarAttachPics(Context context, AttributeSet attrs) {
		super(context, attrs);
		ScreenUtils.getInstance();
		coverWidth = (ScreenUtils.getDisplayMetrics().widthPixels - 4*DisplayUtils.dip2px(1)*13)/3;
		ScreenUtils.getInstance();
		coverHeight = (ScreenUtils.getDisplayMetrics().widthPixels - 2*DisplayUtils.dip2px(1)*13)*9/16;
		coverLargeSize = 2*coverWidth;
		onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int imageIndex = (Integer)v.getTag();
				Object[] covers = null;
				if(data instanceof BookShareMeta.MbookSmallBarTopicDetail){
					BookShareMeta.MbookSmallBarTopicDetail tmpItem = (BookShareMeta.MbookSmallBarTopicDetail)data;
					covers = (Object[])tmpItem.iOthers;
				}
				else if(data instanceof BookShareMeta.MbookBarBaseStyleItem){
					BookShareMeta.MbookBarBaseStyleItem tmpItem = (BookShareMeta.MbookBarBaseStyleItem)data;
					covers = (Object[])tmpItem.iOtherPics;
				}
				else if(data instanceof BookShareMeta.MBookBarCommentItem){
					BookShareMeta.MBookBarCommentItem tmpItem = (BookShareMeta.MBookBarCommentItem)data;
					covers = (Object[])tmpItem.iOtherPics;
				}

				Bundle bundle = new Bundle();
				ArrayList<String> list = new ArrayList<String>();
				Collections.addAll(list, (String[])covers);
				bundle.putStringArrayList("image_iUrls", list);
				bundle.putInt("image_index", imageIndex);
				ActivityNavigator.getInstance().startActivity(WebPictureBrowserFragment.class,bundle);
			}
		};
	}

	/**
	 * Uses the same sizing and click handler as the three-argument constructor.
	 */
	public BookBarAttachPics(Context context) {
		super(context);
		ScreenUtils.getInstance();
		coverWidth = (ScreenUtils.getDisplayMetrics().widthPixels - 4*DisplayUtils.dip2px(1)*13)/3;
		ScreenUtils.getInstance();
		coverHeight = (ScreenUtils.getDisplayMetrics().widthPixels - 2*DisplayUtils.dip2px(1)*13)*9/16;
		coverLargeSize = 2*coverWidth;
		onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int imageIndex = (Integer)v.getTag();
				Object[] covers = null;
				if(data instanceof BookShareMeta.MbookSmallBarTopicDetail){
					BookShareMeta.MbookSmallBarTopicDetail tmpItem = (BookShareMeta.MbookSmallBarTopicDetail)data;
					covers = (Object[])tmpItem.iOthers;
				}
				else if(data instanceof BookShareMeta.MbookBarBaseStyleItem){
					BookShareMeta.MbookBarBaseStyleItem tmpItem = (BookShareMeta.MbookBarBaseStyleItem)data;
					covers = (Object[])tmpItem.iOtherPics;
				}
				else if(data instanceof BookShareMeta.MBookBarCommentItem){
					BookShareMeta.MBookBarCommentItem tmpItem = (BookShareMeta.MBookBarCommentItem)data;
					covers = (Object[])tmpItem.iOtherPics;
				}

				Bundle bundle = new Bundle();
				ArrayList<String> list = new ArrayList<String>();
				Collections.addAll(list, (String[])covers);
				bundle.putStringArrayList("image_iUrls", list);
				bundle.putInt("image_index", imageIndex);
				ActivityNavigator.getInstance().startActivity(WebPictureBrowserFragment.class,bundle);
			}
		};
	}
	
	int coverSource = -1;// 0: topic detail, 1: base style item, 2: comment item
	
	/**
	 * orgLength is the full array length, not the capped count. Only a single picture from a topic
	 * detail is shown alone at its own aspect ratio: wrap-content, capped at 1.8 tile widths (554
	 * px for a 308 px tile). Every other case makes all three tiles cropped squares of coverWidth.
	 */
	private void updateCoverLayout(int orgLength){
		LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams)coverFirst.getLayoutParams();
		if(1 == orgLength && 0 == coverSource){
			coverFirst.setAdjustViewBounds(true);
			coverFirst.setMaxHeight((int)(coverWidth*1.8));
			coverFirst.setMaxWidth((int)(coverWidth*1.8));
			coverFirst.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			coverParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			coverParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			coverFirst.setLayoutParams(coverParams);
		}
		else{
			coverFirst.setScaleType(ImageView.ScaleType.CENTER_CROP);
			coverParams.height = coverWidth;
			coverParams.width = coverWidth;
			coverFirst.setLayoutParams(coverParams);
			
			coverParams = (LinearLayout.LayoutParams)coverSecond.getLayoutParams();
			coverParams.height = coverWidth;
			coverParams.width = coverWidth;
			coverSecond.setLayoutParams(coverParams);
			
			coverParams = (LinearLayout.LayoutParams)coverThird.getLayoutParams();
			coverParams.height = coverWidth;
			coverParams.width = coverWidth;
			coverThird.setLayoutParams(coverParams);
		}
	}
	
	/**
	 * Each bind first puts placeholders on all three tiles and hides the container, so pictures
	 * from a previous item are replaced. An item of another type, or a null array, leaves the view
	 * in that reset state.
	 */
	private void setImages(Object data){
		if(null != coversLayout){
			coverViews[0].setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def ,new int[]{1}));
			coverViews[1].setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def ,new int[]{1}));
			coverViews[2].setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def ,new int[]{1}));
			((View)coversLayout.getParent()).setVisibility(View.GONE);
	
			Object[] covers = null;
			if(data instanceof BookShareMeta.MbookSmallBarTopicDetail){
				BookShareMeta.MbookSmallBarTopicDetail tmpItem = (BookShareMeta.MbookSmallBarTopicDetail)data;
				covers = (Object[])tmpItem.iOthers;
				coverSource = 0;
			}
			else if(data instanceof BookShareMeta.MbookBarBaseStyleItem){
				BookShareMeta.MbookBarBaseStyleItem tmpItem = (BookShareMeta.MbookBarBaseStyleItem)data;
				covers = (Object[])tmpItem.iOtherPics;
				coverSource = 1;
			}
			else if(data instanceof BookShareMeta.MBookBarCommentItem){
				BookShareMeta.MBookBarCommentItem tmpItem = (BookShareMeta.MBookBarCommentItem)data;
				covers = (Object[])tmpItem.iOtherPics;
				coverSource = 2;
			}
			// The array must be a String[]; only its first three entries are shown, and any
			// further entries are ignored.
			if(null != covers){
				String[] images = (String[])covers;
				int number = 0;
				if(3 > images.length){
					number = images.length;
				}
				else{	
					number = 3;
				}
				// For a single topic-detail picture, the unused tiles are GONE so the lone image
				// has the row to itself. Otherwise the unused tiles are INVISIBLE and keep their
				// square slots, so two pictures fill the first two thirds of the row.
				if(0 == coverSource){
					if(1 != number){
						for(int i=0; i<3;i++){
							coverViews[i].setVisibility(View.INVISIBLE);
						}
					}
					else{
						for(int i=0; i<3;i++){
							coverViews[i].setVisibility(View.GONE);
						}
					}
				}
				else if(1 == coverSource || 2 == coverSource){
					for(int i=0; i<3;i++){
						coverViews[i].setVisibility(View.INVISIBLE);
					}	
				}
				else{
					return;
				}
				
				updateCoverLayout(images.length);
				for(int i=0; i<number;i++){
					coverViews[i].setTag(R.id.tag_first, images[i]);
					// Both tags are set before the loader call, which receives only the view.
					// tag_first carries the URL and tag_ten carries the requested square size.
					Map<String, Integer> size = new HashMap<String, Integer>();
					size.put("width", coverLargeSize);
					size.put("height", coverLargeSize);
					coverViews[i].setTag(R.id.tag_ten, size);
					ImageLoader2.getInstance().loadImage(coverViews[i],false);
					coverViews[i].setVisibility(View.VISIBLE);
					// The plain tag is written twice. The later Integer index is the one the click
					// handler casts back.
					coverViews[i].setTag(images[i]);
					coverViews[i].setTag(i);
					// Topic details and comments open the browser on tap. Base-style items get no
					// listener and are made non-clickable.
					if(0 == coverSource || 2 == coverSource){
						coverViews[i].setOnClickListener(onClickListener);
					}
					else if(1 == coverSource){
						coverViews[i].setOnClickListener(null);
						coverViews[i].setClickable(false);
					}
				}
				
				// An empty array leaves the container GONE.
				if(0 < number){
					((View)coversLayout.getParent()).setVisibility(View.VISIBLE);
				}	
			}
		}
		
	}
	
	@Override
	public void initViews() {
		coversLayout = (LinearLayout)findViewById(R.id.covers_ll);
		coverFirst = (AutoNightImageView)findViewById(R.id.cover1_atnmv);
		coverSecond = (AutoNightImageView)findViewById(R.id.cover2_atnmv);
		coverThird = (AutoNightImageView)findViewById(R.id.cover3_atnmv);
		
		coverViews[0] = coverFirst;
		coverViews[1] = coverSecond;
		coverViews[2] = coverThird;
		
		// The inflated layout may lack the tiles, so they are only hidden when present. setImages
		// likewise does nothing when covers_ll is missing.
		if(null != coverFirst){
			coverFirst.setVisibility(View.GONE);
			coverSecond.setVisibility(View.GONE);
			coverThird.setVisibility(View.GONE);
		}
	}

	@Override
	public void bindData(Object items, int adapterIndex) {
		super.bindData(items, adapterIndex);

		setImages(items);
	}

	@Override
	protected void applyPadding() {
		DisplayUtils.dip2px(13);
		DisplayUtils.dip2px(12);
		setPadding(0, 0, 0, 0);
	}
	
	@Override
	public void applyTheme() {
		super.applyTheme();
	}
	
	OnClickListener onClickListener;
}

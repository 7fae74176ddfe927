/*
 * Card view that binds a BookShareMeta.MbookBarStyle_2Item to a cover image, a title, body text
 * and a hot-rank badge. initViews resolves the four child views first, and bind and applyStyle
 * rely on those fields being set. bind loads the cover through ImageLoader2 when a URL is present
 * and otherwise shows a themed default. It then writes the texts and shows or hides the badge
 * according to the rank.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.util.HashMap;
import java.util.Map;

public class BookBarStyle_17_Fragment extends BookBarStyleBaseFragment {

	AlignedTextView titleView;
	AlignedTextView contentView;
	AutoNightTextView hotRankView;
	AutoNightImageView coverView;
	/**
	 * Evaluated at construction and placed in the size map as both width and height, so the
	 * requested cover is square.
	 */
	int coverSize = DisplayUtils.dip2px(100);
	
	public BookBarStyle_17_Fragment(Context context) {
		super(context);
	}

	public BookBarStyle_17_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookBarStyle_17_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		
		titleView = (AlignedTextView) findViewById(R.id.title_altv);
		contentView = (AlignedTextView) findViewById(R.id.content_altv);
		coverView = (AutoNightImageView) findViewById(R.id.cover_atnimv);
		hotRankView = (AutoNightTextView) findViewById(R.id.hot_rank);
		
		coverView.setAutoNightEnabled(true);
		
		titleView.setSupportEmoji(true);
		contentView.setSupportEmoji(true);
		
		contentView.setPrgExtSpacing(0);
		contentView.setPrgIndSpaceSkip(true);
		
		// The base call comes last, once every field used by bind and applyStyle has been
		// assigned.
		super.initViews();
	}

	@Override
	public void bind(Object obj, int pos) {
		super.bind(obj, pos);
		BookShareMeta.MbookBarStyle_2Item item = (BookShareMeta.MbookBarStyle_2Item) obj;
		this.setAlpha(item.iPosition);
		
		String[] pics = (String[]) item.iOtherPics;
		// Only a non-empty first URL triggers loading. A null array, an empty array or an empty
		// first string falls back to the default drawable, which also clears a picture from a
		// previous bind of this view.
		if( (pics != null) && (pics.length > 0) && (pics[0].length() > 0)){
			// All three tags are set before loadImage receives the view.
			coverView.setTag(R.id.tag_first, pics[0]);
			coverView.setTag(R.id.tag_second, MyApplication.isFirstRun);
			Map<String, Object> tags = new HashMap<String, Object>();
			tags.put("width", coverSize);
			tags.put("height", coverSize);
			coverView.setTag(R.id.tag_ten, tags);
			ImageLoader2.getInstance().loadImage(coverView, false);
		}else{
			coverView.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_hot_def, new int[]{0}));
		}
		
		titleView.setText(item.iTitle);
		contentView.setText(item.iContent);

		// The badge tint comes from the item's type colour passed through withAlpha with 50,
		// applied whether or not the badge becomes visible.
		hotRankView.setBackgroundColor(DisplayUtils.withAlpha(item.iTypeStrColor, 50));
		// For example, a rank of 25000 prints 9999+ and 42 prints 42. A rank of 0 or less sets
		// GONE, so the badge leaves no gap in the layout.
		if(item.iHotRank > 0){
			if(item.iHotRank >= 10000){
				hotRankView.setText(String.format("热度:  %d+", 9999));
			}else{
				hotRankView.setText(String.format("热度:  %d", item.iHotRank));
			}
			hotRankView.setVisibility(VISIBLE);
		}else{
			hotRankView.setVisibility(GONE);
		}

	}
	
	@Override
	public boolean dispatchClick(View v) {
		return super.dispatchClick(v);
	}

	@Override
	public void applyStyle() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
		
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		contentView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		hotRankView.setThemeColors(Color.WHITE, Color.RED);
		
		// A theme change puts back the default cover. A downloaded image returns only on the next
		// bind.
		coverView.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_hot_def, new int[]{0}));
		super.applyStyle();
	}
	
	@Override
	protected void applyDefaultPadding() {
		int padding_wh = DisplayUtils.dip2px(13);
		int padding_v = DisplayUtils.dip2px(15); 
		// Horizontal padding is dip2px(13) and vertical padding is dip2px(15).
		this.setPadding(padding_wh, padding_v, padding_wh, padding_v);
	}


}

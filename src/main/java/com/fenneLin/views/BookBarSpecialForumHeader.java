/*
 * Header showing up to two featured forums as cards, each with a title, a post count and a round
 * avatar. bind takes a list of MbookBarStyle_4Item: an empty list hides the whole header, and a
 * single item fills the first card while the second card turns invisible but keeps its space. A
 * tap on a card opens the small-bar topic activity for that forum's id, taken from the list read
 * back from the inherited data field.
 */
package com.fenneLin.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenneLin.activityComm.Activity_StarShareTopic_SmallBar;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookBarSpecialForumHeader extends BookBarStyleBaseFragment {

	RelativeLayout bar1Layout,bar2Layout;
	AutoNightTextView title1,noteCount1;
	CircleImageView avatar1;
	AutoNightTextView title2,noteCount2;
	CircleImageView avatar2;
	public BookBarSpecialForumHeader(Context context) {
		super(context);
	}

	public BookBarSpecialForumHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookBarSpecialForumHeader(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public void initViews() {
		bar1Layout = (RelativeLayout)findViewById(R.id.bar_1_rl);
		// Both cards use this view as their click listener; dispatchClick tells them apart by
		// comparing the clicked view with each card.
		bar1Layout.setOnClickListener(this);
		title1 = (AutoNightTextView)findViewById(R.id.title_1_tv);
		noteCount1 = (AutoNightTextView)findViewById(R.id.note_count_1_tv);
		avatar1 = (CircleImageView)findViewById(R.id.bar_header_1_imv);
		// This default picture stays until an item with an avatar address is bound.
		avatar1.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def,
               	 new int[]{0}));
		
		bar2Layout = (RelativeLayout)findViewById(R.id.bar_2_rl);
		bar2Layout.setOnClickListener(this);
		title2 = (AutoNightTextView)findViewById(R.id.title_2_tv);
		noteCount2 = (AutoNightTextView)findViewById(R.id.note_count_2_tv);
		avatar2 = (CircleImageView)findViewById(R.id.bar_header_2_imv);
		avatar2.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def,
               	 new int[]{0}));
		super.initViews();
	}
	@Override
	public void bind(Object data, int position) {
		// Runs before the list is used; dispatchClick later casts the inherited data field to the
		// same list type.
		super.bind(data, position);
		// data must be a List of MbookBarStyle_4Item; only its first two entries are shown.
		List<BookShareMeta.MbookBarStyle_4Item> barDatas = (List<BookShareMeta.MbookBarStyle_4Item>)data;
		
		if(barDatas.size() > 0){
			setVisibility(View.VISIBLE);
			BookShareMeta.MbookBarStyle_4Item item1 = barDatas.get(0);
			title1.setText(item1.iTitle);
			// e.g. an iNoteCount of 12 gives "帖子 12".
			noteCount1.setText(String.format("帖子 %d", item1.iNoteCount));
			// An avatar is loaded only for a non-null, non-empty address; otherwise the view keeps
			// the image it already shows, which after a rebind may belong to an earlier item.
			if(item1.iAvatar != null){
				if(item1.iAvatar.length() > 0){
					avatar1.setTag(R.id.tag_first,item1.iAvatar);
					Map<String,Object> map = new HashMap<String,Object>();
					// The loader is handed the view carrying the address under tag_first and a
					// 92dp by 92dp size map under tag_ten.
					map.put("width", DisplayUtils.dip2px(92.0f));
					map.put("height", DisplayUtils.dip2px(92.0f));
					avatar1.setTag(R.id.tag_ten,map);
					ImageLoader2.getInstance().loadImage(avatar1,false);
				}
			}
		}else{
			setVisibility(View.GONE);
		}
		// For a single item the second card's parent is made INVISIBLE rather than GONE, so its
		// space in the layout is kept.
		if(barDatas.size() > 1){
			((View)avatar2.getParent()).setVisibility(View.VISIBLE);
			BookShareMeta.MbookBarStyle_4Item item2 = barDatas.get(1);
			title2.setText(item2.iTitle);
			noteCount2.setText(String.format("帖子 %d", item2.iNoteCount));
			if(item2.iAvatar != null){
				if(item2.iAvatar.length() > 0){
					avatar2.setTag(R.id.tag_first,item2.iAvatar);
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("width", DisplayUtils.dip2px(92.0f));
					map.put("height", DisplayUtils.dip2px(92.0f));
					avatar2.setTag(R.id.tag_ten,map);
					ImageLoader2.getInstance().loadImage(avatar2,false);
				}
			}
		}else{
			((View)avatar2.getParent()).setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public boolean dispatchClick(View view) {
		if(view == bar1Layout){
			List<BookShareMeta.MbookBarStyle_4Item> barDatas = (List<BookShareMeta.MbookBarStyle_4Item>) this.data;
			BookShareMeta.MbookBarStyle_4Item item = barDatas.get(0);
			Bundle param = new Bundle();
			param.putInt("default_intent_key", item.iForumId);
			ActivityNavigator.getInstance().startActivity(Activity_StarShareTopic_SmallBar.class, param);
		}else if(view == bar2Layout){
			List<BookShareMeta.MbookBarStyle_4Item> barDatas = (List<BookShareMeta.MbookBarStyle_4Item>) this.data;
			BookShareMeta.MbookBarStyle_4Item item = barDatas.get(1);
			Bundle param = new Bundle();
			param.putInt("default_intent_key", item.iForumId);
			ActivityNavigator.getInstance().startActivity(Activity_StarShareTopic_SmallBar.class, param);
		}
		return true;
	}

	@Override
	public void applyStyle() {
		title1.setThemeColors(ThemeManager.getInstance().ThemeColor[2],ThemeManager.getInstance().ThemeTint[2]);
		noteCount1.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
		title2.setThemeColors(ThemeManager.getInstance().ThemeColor[2],ThemeManager.getInstance().ThemeTint[2]);
		noteCount2.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
		super.applyStyle();
	}

}

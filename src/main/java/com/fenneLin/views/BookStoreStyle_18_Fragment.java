/*
 * Renders one book-store row holding up to three book slots, each with a cover, a short text and
 * an optional remark label, and routes a tap on a slot to that slot's sub-entry. initViews looks
 * up the three slots once, and bindData then fills them from the MBookStoreStyle passed in.
 * applyTheme recolours the texts and remark labels. The slot order is fixed: slot n always shows
 * subStyles[n], and onItemClick relies on the same mapping.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

public class BookStoreStyle_18_Fragment extends BookStoreStyleBaseFragment {
	/**
	 * Each triple is indexed by slot, so thumb1Image, desc1Text and recommendTv1 all show
	 * subStyles[0].
	 */
	private AutoNightImageView thumb1Image,thumb2Image,thumb3Image;
	private AlignedTextView desc1Text,desc2Text,desc3Text;
	private TextView recommendTv1,recommendTv2,recommendTv3;

	public BookStoreStyle_18_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_18_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_18_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
	}

	@Override
	public void initViews() {
		// dip2px turns 1dp and 2dp into pixels for the current density, and the results are shared
		// by all three descriptions. For example, at density 2 they become 2px between characters
		// and 4px between lines.
		int char_distance = DisplayUtils.dip2px(1), line_distance = DisplayUtils.dip2px(2);
		
		thumb1Image = (AutoNightImageView) findViewById(R.id.thumb1_iv);
		// The default cover is set at once, so a slot shows a placeholder until ImageLoader2
		// replaces it.
		thumb1Image.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, 1));
		desc1Text = (AlignedTextView) findViewById(R.id.desc1_tv);
		desc1Text.setCharDistance(char_distance);
		desc1Text.setLineSpacing(line_distance);
		desc1Text.setTextAlign(0);
		desc1Text.setFrontPunctuationEnable(false);
		// The click listener goes on the slot's container, not on the image, so onItemClick must
		// match the container ids item_1_rl to item_3_rl.
		findViewById(R.id.item_1_rl).setOnClickListener(this);
		
		thumb2Image = (AutoNightImageView) findViewById(R.id.thumb2_iv);
		thumb2Image.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, 1));
		desc2Text = (AlignedTextView) findViewById(R.id.desc2_tv);
		desc2Text.setCharDistance(char_distance);
		desc2Text.setLineSpacing(line_distance);
		desc2Text.setTextAlign(0);
		desc2Text.setFrontPunctuationEnable(false);
		findViewById(R.id.item_2_rl).setOnClickListener(this);
		
		thumb3Image = (AutoNightImageView) findViewById(R.id.thumb3_iv);
		thumb3Image.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, 1));
		desc3Text = (AlignedTextView) findViewById(R.id.desc3_tv);
		desc3Text.setCharDistance(char_distance);
		desc3Text.setLineSpacing(line_distance);
		desc3Text.setTextAlign(0);
		desc3Text.setFrontPunctuationEnable(false);
		findViewById(R.id.item_3_rl).setOnClickListener(this);
		
		recommendTv1 = (TextView) findViewById(R.id.recommendTv);
		recommendTv2 = (TextView) findViewById(R.id.recommendTv2);
		recommendTv3 = (TextView) findViewById(R.id.recommendTv3);
		
		// The base initialisation runs only after every field is assigned, so any base step that
		// reaches these views finds them set.
		super.initViews();
	}
	
	@Override
	public void bindData(Object data, int position) {
		// The base class gets the row first; onItemClick later reads the inherited data field
		// rather than this local cast.
		super.bindData(data, position);
		MBookStoreStyle style = (MBookStoreStyle)data;
		// Slot n binds subStyles[n] only when the list has that many entries. A missing slot is
		// hidden with INVISIBLE, not GONE, so it keeps its space and the other slots do not shift.
		if(style.subStyles.size()>0){
			((View)thumb1Image.getParent()).setVisibility(VISIBLE);
			// loadImage receives only the view, so the cover URL is attached as the view's
			// tag_first before the call.
			thumb1Image.setTag(R.id.tag_first, style.subStyles.get(0).bigCoverUrl);
			ImageLoader2.getInstance().loadImage(thumb1Image,false);
			// Intro is preferred and title is the fallback. For example, an entry with intro ""
			// and title "X" shows "X".
			if(StringUtils.isNotEmpty(style.subStyles.get(0).intro)){
				desc1Text.setText(style.subStyles.get(0).intro);
			}else{
				desc1Text.setText(style.subStyles.get(0).title);
			}
			// Only a value of exactly 1 adds the badge. Any other value clears it with
			// setDrawable(null, 0), so rebinding to another entry drops an earlier badge.
			if(style.subStyles.get(0).hasRedPacket==1){
				desc1Text.setDrawable(getResources().getDrawable(R.drawable.icon_shucheng_hb_s), 2);
			}else{
				desc1Text.setDrawable(null, 0);
			}
			// A remark that is empty hides the label with INVISIBLE, so the label keeps its space
			// and the slot's height does not change.
			if(StringUtils.isNotEmpty(style.subStyles.get(0).remark)){
				recommendTv1.setVisibility(View.VISIBLE);
				recommendTv1.setText(style.subStyles.get(0).remark);
			}else{
				recommendTv1.setVisibility(View.INVISIBLE);
			}
		}else{
			((View)thumb1Image.getParent()).setVisibility(INVISIBLE);
		}
		// This repeats slot 1's steps for index 1. For example, with two entries slots 1 and 2 are
		// filled and slot 3 is hidden.
		if(style.subStyles.size()>1){
			((View)thumb2Image.getParent()).setVisibility(VISIBLE);
			thumb2Image.setTag(R.id.tag_first, style.subStyles.get(1).bigCoverUrl);
			ImageLoader2.getInstance().loadImage(thumb2Image,false);
			if(StringUtils.isNotEmpty(style.subStyles.get(1).intro)){
				desc2Text.setText(style.subStyles.get(1).intro);
			}else{
				desc2Text.setText(style.subStyles.get(1).title);
			}
			if(style.subStyles.get(1).hasRedPacket==1){
				desc2Text.setDrawable(getResources().getDrawable(R.drawable.icon_shucheng_hb_s), 2);
			}else{
				desc2Text.setDrawable(null, 0);
			}
			if(StringUtils.isNotEmpty(style.subStyles.get(1).remark)){
				recommendTv2.setVisibility(View.VISIBLE);
				recommendTv2.setText(style.subStyles.get(1).remark);
			}else{
				recommendTv2.setVisibility(View.INVISIBLE);
			}
		}else{
			((View)thumb2Image.getParent()).setVisibility(INVISIBLE);
		}
		// This is the same sequence for index 2, and it only runs when three or more entries
		// exist. Any entries past index 2 are ignored.
		if(style.subStyles.size()>2){
			((View)thumb3Image.getParent()).setVisibility(VISIBLE);
			thumb3Image.setTag(R.id.tag_first, style.subStyles.get(2).bigCoverUrl);
			ImageLoader2.getInstance().loadImage(thumb3Image,false);
			if(StringUtils.isNotEmpty(style.subStyles.get(2).intro)){
				desc3Text.setText(style.subStyles.get(2).intro);
			}else{
				desc3Text.setText(style.subStyles.get(2).title);
			}
			if(style.subStyles.get(2).hasRedPacket==1){
				desc3Text.setDrawable(getResources().getDrawable(R.drawable.icon_shucheng_hb_s), 2);
			}else{
				desc3Text.setDrawable(null, 0);
			}
			if(StringUtils.isNotEmpty(style.subStyles.get(2).remark)){
				recommendTv3.setVisibility(View.VISIBLE);
				recommendTv3.setText(style.subStyles.get(2).remark);
			}else{
				recommendTv3.setVisibility(View.INVISIBLE);
			}
		}else{
			((View)thumb3Image.getParent()).setVisibility(INVISIBLE);
		}
	}
	
	/**
	 * Assumes the clicked slot has a matching entry in subStyles; an index past its size throws
	 * IndexOutOfBoundsException.
	 */
	@Override
	public boolean onItemClick(View v) {
		// The row is matched by container id. The result is whatever onSubItemClick returns for
		// that slot's sub-entry.
		if(v.getId()==R.id.item_1_rl){
			return onSubItemClick(((MBookStoreStyle)data).subStyles.get(0));
		}else if(v.getId()==R.id.item_2_rl){
			return onSubItemClick(((MBookStoreStyle)data).subStyles.get(1));
		}else if(v.getId()==R.id.item_3_rl){
			return onSubItemClick(((MBookStoreStyle)data).subStyles.get(2));
		}
		// Views other than the three containers are not handled here.
		return false;
	}
	
	@Override
	public void applyTheme() {
		// All three descriptions share the same colour and tint pair.
		desc1Text.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[2]);
		desc2Text.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[2]);
		desc3Text.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[2]);
		// The remark background is the same drawable tinted with ThemeColor[4], with text in
		// ThemeColor[5].
		recommendTv1.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg, ThemeManager.getInstance().ThemeColor[4].iValue));
		recommendTv1.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
		recommendTv2.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg, ThemeManager.getInstance().ThemeColor[4].iValue));
		recommendTv2.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
		recommendTv3.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg, ThemeManager.getInstance().ThemeColor[4].iValue));
		recommendTv3.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
		// The base theming runs last, after this row's own views are recoloured.
		super.applyTheme();
	}


}

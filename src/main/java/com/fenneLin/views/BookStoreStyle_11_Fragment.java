/*
 * Fills a book-store row from a BookMeta.MBookStoreStyle: cover, title, status, author,
 * description, star rating, corner flag and recommendation label. initViews looks up the child
 * views, and bindData writes one item into them. Each branch in bindData resets what the other
 * sets, so the same views can be rebound. applyTheme recolours them from ThemeManager slots. No
 * click handling is overridden here, so every tap goes to the base class.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

public class BookStoreStyle_11_Fragment extends BookStoreStyleBaseFragment {
	private AutoNightImageView thumbIv;
	private AutoNightTextView titleTv, statusTv, authorTv;
	private AlignedTextView descTv;
	/**
	 * The rating view is set from the item's score on each bind.
	 */
	private SkinRatingBar ratingRb;
	private AutoNightImageView flagIv;
	private TextView recommendTv;

	public BookStoreStyle_11_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_11_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_11_Fragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		thumbIv = findViewById(R.id.thumb_iv);
		thumbIv.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{1}));
		titleTv = findViewById(R.id.title_tv);
		flagIv = findViewById(R.id.flag_iv);
		statusTv = findViewById(R.id.status_tv);
		authorTv = findViewById(R.id.author_tv);
		descTv = findViewById(R.id.desc_tv);
		ratingRb = findViewById(R.id.rating_rb);
		recommendTv = findViewById(R.id.recommendTv);
		super.initViews();
	}

	@Override
	public void bindData(Object data, int position) {
		super.bindData(data, position);
		// The cast assumes each item is an MBookStoreStyle; any other type throws
		// ClassCastException.
		BookMeta.MBookStoreStyle bsStyle = (BookMeta.MBookStoreStyle)data;
		bindPosition(position, bsStyle.positionType);
		if (StringUtils.isNotEmpty(bsStyle.displayName)) {
			titleTv.setText(bsStyle.displayName);
		} else {
			titleTv.setText(bsStyle.name);
		}
		// Only the value 1 shows the badge; the else branch clears it and its padding for rebound
		// rows.
		if (bsStyle.hasRedPacket == 1) {
			titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_shucheng_hb), null);
			titleTv.setCompoundDrawablePadding(DisplayUtils.dip2px(2f));
		} else {
			titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			titleTv.setCompoundDrawablePadding(0);
		}
		statusTv.setText(bsStyle.status);
		authorTv.setText(bsStyle.author);
		// The description prefers longSubTitle and falls back to intro when it is empty.
		if (StringUtils.isNotEmpty(bsStyle.longSubTitle)) {
			descTv.setText(bsStyle.longSubTitle);
		} else {
			descTv.setText(bsStyle.intro);
		}
		// A non-empty coverUrl wins. Otherwise bigCoverUrl is used as it is, even when empty.
		// ImageLoader2 reads the chosen URL from tag_first.
		if (bsStyle.coverUrl != null && bsStyle.coverUrl.length() > 0) {
			thumbIv.setTag(R.id.tag_first, bsStyle.coverUrl);
		} else {
			thumbIv.setTag(R.id.tag_first, bsStyle.bigCoverUrl);
		}
		ImageLoader2.getInstance().loadImage(thumbIv, false);
		// The score is passed straight to setRating, with no scaling or clamping here.
		ratingRb.setRating(bsStyle.score);
		if(StringUtils.isNotEmpty(bsStyle.mark)) {
			flagIv.setVisibility(VISIBLE);
			// The flag URL goes in through tag_first, and tag_nine carries the value 320 to the
			// loader.
			flagIv.setTag(R.id.tag_first, bsStyle.mark);
			flagIv.setTag(R.id.tag_nine, 320);
			ImageLoader2.getInstance().loadImage(flagIv, false);
		} else {
			flagIv.setVisibility(INVISIBLE);
		}
		if (StringUtils.isNotEmpty(bsStyle.remark)) {
			recommendTv.setVisibility(View.VISIBLE);
			recommendTv.setText(bsStyle.remark);
		} else {
			// INVISIBLE keeps the label's space, so the layout stays the same with or without a
			// remark.
			recommendTv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void applyTheme() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
		// The title uses theme slot 2; status, author and description use slot 3.
		titleTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		statusTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		authorTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		descTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		// Builds a bar 1dp wide and 2dp shorter than the status text size, in the slot 3 colour
		// with alpha 80. It replaces every compound drawable on the status view.
		GradientDrawable dr = new GradientDrawable();
		dr.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80));
		dr.setSize(com.fenneLin.utils.DisplayUtils.dip2px(1f), (int) statusTv.getTextSize() - com.fenneLin.utils.DisplayUtils.dip2px(2f));
		statusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
		// The label background is tinted with slot 4 and its text uses slot 5.
		recommendTv.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg, ThemeManager.getInstance().ThemeColor[4].iValue));
		recommendTv.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
		super.applyTheme();
	}
}

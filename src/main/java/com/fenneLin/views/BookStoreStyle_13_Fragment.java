/*
 * Fills a text-only book-store row from a BookMeta.MBookStoreStyle: title, status, author,
 * description, up to three keyword links and a corner flag, with no cover and no recommendation
 * label. initViews finds the views and makes the row the listener of the keyword views. bindData
 * writes one item in and can be rerun on the same views, so each branch resets what the other
 * sets. onItemClick turns a keyword tap into a search, and applyTheme recolours the views from
 * ThemeManager slots and refreshes the title badge.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.activityComm.Cmcc_BsSearchResult;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

public class BookStoreStyle_13_Fragment extends BookStoreStyleBaseFragment {
	private AutoNightTextView titleTv, statusTv, authorTv;
	private AlignedTextView descTv;
	/**
	 * There are three keyword views and two separators. bindData pairs separator j with keyword j
	 * + 1, so stubViews must stay one shorter than keyTvs.
	 */
	private AutoNightTextView[] keyTvs = new AutoNightTextView[3];
	private AutoNightImageView flagIv;
	private View[] stubViews = new View[2];

	public BookStoreStyle_13_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_13_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_13_Fragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initViews() {
		titleTv = findViewById(R.id.title_tv);
		flagIv = findViewById(R.id.flag_iv);
		statusTv = findViewById(R.id.status_tv);
		authorTv = findViewById(R.id.author_tv);
		descTv = findViewById(R.id.desc_tv);
		descTv.setLineSpacing(DisplayUtils.dip2px(2f));
		descTv.setPrgExtSpacing(0);
		keyTvs[0] = findViewById(R.id.key1_tv);
		// The row is the listener for each keyword view, and onItemClick tells them apart by
		// reference.
		keyTvs[0].setOnClickListener(this);
		keyTvs[1] = findViewById(R.id.key2_tv);
		keyTvs[1].setOnClickListener(this);
		keyTvs[2] = findViewById(R.id.key3_tv);
		keyTvs[2].setOnClickListener(this);
		this.stubViews[0] = findViewById(R.id.stub_1);
		this.stubViews[1] = findViewById(R.id.stub_2);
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
		
		// Only the value 1 shows the badge. The else branch clears it, which is also what lets
		// applyTheme tell whether a badge is present.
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
		// Empty keywords hide every keyword and separator. Only the first three words are
		// shown. Example: "a b c d" gives four words, so a, b and c show, d is dropped and both
		// separators show.
		if(StringUtils.isNotEmpty(bsStyle.keywords)) {
			String[] words = bsStyle.keywords.split("\\s+");
			for(int j=0; j<keyTvs.length; j++) {
				if(j < words.length) {
					keyTvs[j].setVisibility(VISIBLE);
					keyTvs[j].setText(words[j]);
				}else {
					keyTvs[j].setVisibility(View.GONE);
				}
			}
			// each separator follows the visibility of the keyword after it
			for (int j = 0; j < this.stubViews.length; j++) {
				// For example, keywords "x" show only key1, and both separators are GONE because
				// key2 and key3 are GONE.
				this.stubViews[j].setVisibility(this.keyTvs[j + 1].getVisibility());
			}
		} else {
			for (int j = 0; j < keyTvs.length; j++)
				keyTvs[j].setVisibility(View.GONE);
			for (int j = 0; j < this.stubViews.length; j++)
				this.stubViews[j].setVisibility(View.GONE);
		}
		if(StringUtils.isNotEmpty(bsStyle.mark)) {
			flagIv.setVisibility(VISIBLE);
			// The flag URL goes in through tag_first, and tag_nine carries the value 320 to the
			// loader. INVISIBLE in the else branch keeps its space.
			flagIv.setTag(R.id.tag_first, bsStyle.mark);
			flagIv.setTag(R.id.tag_nine, 320);
			ImageLoader2.getInstance().loadImage(flagIv, false);
		} else {
			flagIv.setVisibility(INVISIBLE);
		}
	}

	@Override
	public boolean onItemClick(View v) {
		boolean stopLookup = false;
		// Each keyword view opens the search results screen with its own text under
		// "default_intent_key" and returns true.
		if(v==keyTvs[0]) {
			Bundle b = new Bundle();
			b.putString("default_intent_key", (String)keyTvs[0].getText());
			ActivityNavigator.getInstance().startActivity(Cmcc_BsSearchResult.class, b);
			stopLookup = true;
		} else if(v==keyTvs[1]) {
			Bundle b = new Bundle();
			b.putString("default_intent_key", (String)keyTvs[1].getText());
			ActivityNavigator.getInstance().startActivity(Cmcc_BsSearchResult.class, b);
			stopLookup = true;
		} else if(v==keyTvs[2]) {
			Bundle b = new Bundle();
			b.putString("default_intent_key", (String)keyTvs[2].getText());
			ActivityNavigator.getInstance().startActivity(Cmcc_BsSearchResult.class, b);
			stopLookup = true;
		} else {
			// Taps on any other view go to the base class, and its result is returned unchanged.
			stopLookup = super.onItemClick(v);
		}
		return stopLookup;
	}

	@Override
	public void applyTheme() {
		setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
		// The title uses theme slot 2; the other texts and all keyword views use slot 3.
		titleTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		// Refreshes the badge icon only where one is shown; bindData sets or clears it from
		// hasRedPacket.
		if (titleTv.getCompoundDrawables()[2] != null)
			titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_shucheng_hb), null);
		statusTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		authorTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		descTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		for(int j=0; j<this.keyTvs.length; j++)
			this.keyTvs[j].setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		// Builds a bar 1dp wide and 2dp shorter than the status text size, in the slot 3 colour
		// with alpha 80. For example, a 30px text size where 2dp is 6px gives a 24px-tall bar.
		GradientDrawable dr = new GradientDrawable();
		dr.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80));
		dr.setSize(com.fenneLin.utils.DisplayUtils.dip2px(1f), (int) statusTv.getTextSize() - com.fenneLin.utils.DisplayUtils.dip2px(2f));
		// The bar replaces every compound drawable on the status view and sits at its right end.
		statusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
		// The base theming runs last, after this row's own views are coloured.
		super.applyTheme();
	}
}

/*
 * Fills one book-store list row from a BookMeta.MBookStoreStyle: a cover, title, status, author,
 * description, up to three keyword links, a corner flag and a recommendation label. initViews
 * looks up the child views once and makes the row the click listener of the keyword views.
 * bindData then writes one item into those views. It can run again on the same views, so each
 * branch also resets what the other branch sets. onItemClick turns a keyword tap into a search,
 * and applyTheme recolours the views from ThemeManager slots.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.activityComm.Cmcc_BsSearchResult;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

public class BookStoreStyle_10_Fragment extends BookStoreStyleBaseFragment {
	private AutoNightImageView thumbIv;
	private AutoNightTextView titleTv, statusTv, authorTv;
	private AlignedTextView descTv;
	private TextView recommendTv;
	/**
	 * There are three keyword views and two separators. bindData pairs separator j with keyword j
	 * + 1, so stubViews must stay exactly one shorter than keyTvs.
	 */
	private AutoNightTextView[] keyTvs = new AutoNightTextView[3];
	private View[] stubViews = new View[2];
	private AutoNightImageView flagIv;
	
	public BookStoreStyle_10_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_10_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_10_Fragment(Context context, AttributeSet attrs,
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
		descTv.setLineSpacing(DisplayUtils.dip2px(2f));
		descTv.setPrgExtSpacing(0);
		keyTvs[0] = findViewById(R.id.key1_tv);
		// The row itself is the click listener for each keyword view, and onItemClick tells the
		// three apart by reference.
		keyTvs[0].setOnClickListener(this);
		keyTvs[1] = findViewById(R.id.key2_tv);
		keyTvs[1].setOnClickListener(this);
		keyTvs[2] = findViewById(R.id.key3_tv);
		keyTvs[2].setOnClickListener(this);
		stubViews[0] = findViewById(R.id.stub_1);
		stubViews[1] = findViewById(R.id.stub_2);
		recommendTv = findViewById(R.id.recommendTv);
		super.initViews();
	}

	@Override
	public void bindData(Object data, int position) {
		super.bindData(data, position);
		// The cast assumes every item handed to this row is an MBookStoreStyle; any other type
		// throws ClassCastException here.
		BookMeta.MBookStoreStyle bsStyle = (BookMeta.MBookStoreStyle)data;
		bindPosition(position, bsStyle.positionType);
		// An empty display name falls back to the plain name.
		if (StringUtils.isNotEmpty(bsStyle.displayName)) {
			titleTv.setText(bsStyle.displayName);
		} else {
			titleTv.setText(bsStyle.name);
		}
		// Only the value 1 shows the badge icon at the title's right end. The else branch clears
		// it, so a row bound again drops the icon from its earlier item.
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
		if (StringUtils.isNotEmpty(bsStyle.remark)) {
			recommendTv.setVisibility(View.VISIBLE);
			recommendTv.setText(bsStyle.remark);
		} else {
			// INVISIBLE rather than GONE keeps the label's space, so the row layout does not shift
			// when there is no remark.
			recommendTv.setVisibility(View.INVISIBLE);
		}
		// A non-empty cover URL wins over the big cover URL. The chosen URL reaches the loader
		// through the tag_first tag.
		if (bsStyle.coverUrl != null && bsStyle.coverUrl.length() > 0) {
			thumbIv.setTag(R.id.tag_first, bsStyle.coverUrl);
		} else {
			thumbIv.setTag(R.id.tag_first, bsStyle.bigCoverUrl);
		}
		ImageLoader2.getInstance().loadImage(thumbIv, false);
		if (StringUtils.isNotEmpty(bsStyle.keywords)) {
			// Words are split on runs of whitespace, so "a  b" gives two words. For example, "x y"
			// makes key1 and key2 visible, key3 GONE, stub_1 visible and stub_2 GONE.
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
				this.stubViews[j].setVisibility(this.keyTvs[j + 1].getVisibility());
			}
		} else {
			for (int j = 0; j < keyTvs.length; j++) keyTvs[j].setVisibility(View.GONE);
			for (int j = 0; j < stubViews.length; j++) stubViews[j].setVisibility(View.GONE);
		}
		if(StringUtils.isNotEmpty(bsStyle.mark)) {
			flagIv.setVisibility(VISIBLE);
			// The flag URL reaches the loader through tag_first, like the cover, and tag_nine
			// carries the value 320 with it.
			flagIv.setTag(R.id.tag_first, bsStyle.mark);
			flagIv.setTag(R.id.tag_nine, 320);
			ImageLoader2.getInstance().loadImage(flagIv, false);
		} else {
			// INVISIBLE keeps the flag's space in the layout.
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
		// The title takes theme slot 2, while status, author, description and keywords take slot
		// 3.
		titleTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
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
		// The label background is tinted with slot 4 and its text uses slot 5.
		recommendTv.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg, ThemeManager.getInstance().ThemeColor[4].iValue));
		recommendTv.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
		// The base theming runs last, after this row's own views are coloured.
		super.applyTheme();
	}
}

/*
 * Fills a book-store row from a BookMeta.MBookStoreStyle: cover, title, status, author,
 * description, a dynamic text field, corner flag and recommendation label. bindData picks the
 * dynamic field's colours and clickability from dynamicFieldType. onItemClick reads the same item
 * back through the inherited data field to decide whether a tap on that field opens the category
 * detail screen. initViews must run before bindData and applyTheme, since both use the views it
 * looks up. applyTheme recolours the fixed views but leaves the dynamic field, whose colours
 * bindData sets per item.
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

public class BookStoreStyle_12_Fragment extends BookStoreStyleBaseFragment {
	private AutoNightImageView thumbIv;
	private AutoNightTextView titleTv, statusTv, authorTv;
	private AlignedTextView descTv;
	private AutoNightTextView dynamicTv;
	private AutoNightImageView flagIv;
	private TextView recommendTv;
	
	public BookStoreStyle_12_Fragment(Context context) {
		super(context);
	}

	public BookStoreStyle_12_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreStyle_12_Fragment(Context context, AttributeSet attrs,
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
		dynamicTv = findViewById(R.id.dynamic_tv);
		// The row is the listener for the dynamic field, and bindData narrows its clickable state
		// for each item.
		dynamicTv.setOnClickListener(this);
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
		// Only the value 1 shows the badge; the else branch clears it so a rebound row does not
		// keep it.
		if (bsStyle.hasRedPacket == 1) {
			titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_shucheng_hb), null);
			titleTv.setCompoundDrawablePadding(DisplayUtils.dip2px(2f));
		} else {
			titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			titleTv.setCompoundDrawablePadding(0);
		}
		if (StringUtils.isNotEmpty(bsStyle.displayName)) {
			titleTv.setText(bsStyle.displayName);
		} else {
			titleTv.setText(bsStyle.name);
		}
		statusTv.setText(bsStyle.status);
		authorTv.setText(bsStyle.author);
		// The description prefers longSubTitle and falls back to intro when it is empty.
		if (StringUtils.isNotEmpty(bsStyle.longSubTitle)) {
			descTv.setText(bsStyle.longSubTitle);
		} else {
			descTv.setText(bsStyle.intro);
		}
		// Colour depends on dynamicFieldType. Type 6 uses slot 4, and type 4 uses day slot 3 with night
		// slot 10. Any other type uses slot 3. Type 4 is clickable only with a positive subjectId;
		// the other branches call setClickable(false), which overrides the clickable state that
		// setOnClickListener gave the view in initViews.
		if (StringUtils.isNotEmpty(bsStyle.dynamicField)) {
			dynamicTv.setText(bsStyle.dynamicField);
			if(bsStyle.dynamicFieldType == 6) {
				dynamicTv.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
				dynamicTv.setClickable(false);
			} else if(bsStyle.dynamicFieldType == 4) {
				dynamicTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[10]);
				dynamicTv.setClickable(bsStyle.subjectId > 0);
			} else {
				dynamicTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
				dynamicTv.setClickable(false);
			}
		} else {
			// With an empty dynamicField only the text is cleared; the colours and clickable state
			// are left as they were.
			dynamicTv.setText("");
		}
		// A non-empty coverUrl wins; otherwise bigCoverUrl goes to the loader through tag_first as
		// it is.
		if (bsStyle.coverUrl != null && bsStyle.coverUrl.length() > 0) {
			thumbIv.setTag(R.id.tag_first, bsStyle.coverUrl);
		} else {
			thumbIv.setTag(R.id.tag_first, bsStyle.bigCoverUrl);
		}
		ImageLoader2.getInstance().loadImage(thumbIv, false);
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
			// INVISIBLE keeps the label's space in the layout.
			recommendTv.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public boolean onItemClick(View v) {
		boolean stopLookup = false;
		if(v == dynamicTv) {
			// The item is read through the inherited data field. The check repeats bindData's rule
			// for clickability: type 4 with a positive subjectId. For example, type 4 with
			// subjectId 0 falls through to the base class.
			BookMeta.MBookStoreStyle bsStyle = (BookMeta.MBookStoreStyle)data;
			if(bsStyle.dynamicFieldType == 4 && bsStyle.subjectId > 0) {
				stopLookup = true;
				// Opens the category detail screen with the subject id and the dynamic field text
				// as the category name, then returns true.
				Intent intent = new Intent(getContext(), Cmcc_BsCategoryDetail.class);
				intent.putExtra("key_category_subject_id", bsStyle.subjectId);
				intent.putExtra("key_category_name", bsStyle.dynamicField);
				ActivityNavigator.getInstance().startActivity(intent);
			} else
				stopLookup = super.onItemClick(v);
		} else
			stopLookup = super.onItemClick(v);
		return stopLookup;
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
		// The label background is tinted with slot 4 and its text uses slot 5. The base theming
		// runs after this.
		recommendTv.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.bookrecword_bg, ThemeManager.getInstance().ThemeColor[4].iValue));
		recommendTv.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
		super.applyTheme();
	}
}

package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;

/**
 * A row of framed tags made from a space separated string; a tap on a tag reports its text.
 */
public class TagsLinearLayout extends LinearLayout implements View.OnClickListener {

	public interface TagClickListener {
		void onTagClick(String tag);
	}

	private TagClickListener listener;

	public TagsLinearLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public TagsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnTagItemClickListerner(TagClickListener listener) {
		this.listener = listener;
	}

	/**
	 * One tag per word of tags; with clickable the tags answer taps.
	 */
	public void setTags(String tags, boolean clickable) {
		removeAllViews();
		if (tags == null)
			return;
		int color = ThemeManager.getInstance().ThemeColor[3].iValue;
		for (String tag : tags.trim().split("\\s+")) {
			if (tag.length() == 0)
				continue;
			TextView tv = new TextView(getContext());
			tv.setText(tag);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(color);
			int p = DisplayUtils.dip2px(6);
			tv.setPadding(p, p / 3, p, p / 3);
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadius(DisplayUtils.dip2px(3));
			bg.setStroke(DisplayUtils.dip2px(1), DisplayUtils.withAlpha(color, 50));
			tv.setBackgroundDrawable(bg);
			if (clickable)
				tv.setOnClickListener(this);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.rightMargin = DisplayUtils.dip2px(8);
			addView(tv, lp);
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onTagClick(((TextView) v).getText().toString());
	}
}

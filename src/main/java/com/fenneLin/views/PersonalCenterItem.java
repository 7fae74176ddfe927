/*
 * Builds one side-menu row as a horizontal line of icon, title and summary, then fills it from a
 * map in setDefData. setDefData keeps the map, sets both texts, loads or hides the icon, picks
 * text size and padding from "bg" and ends by calling applyTheme. applyTheme reads the same stored
 * map again to choose the title colour. The row is its own click listener, and onClick passes the
 * stored map on, so before setDefData has run the listener gets null.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.squareup.picasso.Picasso;

import java.util.Map;

/**
 * A row of the side menu built from a map: "image_url" icon, "title", "summary" on the right and
 * "bg" the kind of row (3 an entry, 4 a section heading, 5 the last entry of a section). A tap
 * reports the row and its map.
 */
public class PersonalCenterItem extends LinearLayout implements View.OnClickListener {

	public interface OnItemClickListener {
		void onItemClick(PersonalCenterItem layout, Map<String, Object> map);
	}

	private Map<String, Object> data;
	private OnItemClickListener listener;
	private final ImageView iconView;
	private final TextView titleView;
	private final TextView summaryView;

	public PersonalCenterItem(Context context) {
		this(context, null);
	}

	public PersonalCenterItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		iconView = new ImageView(context);
		// The icon is a 22dp square, with a 12dp gap before the title.
		int icon = DisplayUtils.dip2px(22);
		LayoutParams ilp = new LayoutParams(icon, icon);
		ilp.rightMargin = DisplayUtils.dip2px(12);
		addView(iconView, ilp);
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		titleView.setSingleLine();
		// Width 0 with weight 1 gives the title all the space the icon and summary leave, which
		// pushes the summary to the right edge.
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		summaryView = new TextView(context);
		summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		summaryView.setSingleLine();
		addView(summaryView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(this);
	}

	public void setDefData(Map<String, Object> map) {
		data = map;
		Object title = map.get("title");
		// A missing key shows empty text rather than the word "null".
		titleView.setText(title == null ? "" : title.toString());
		Object summary = map.get("summary");
		summaryView.setText(summary == null ? "" : summary.toString());
		Object url = map.get("image_url");
		// A missing or empty url hides the icon with GONE, so the title starts right at the left
		// padding.
		if (url != null && url.toString().length() > 0) {
			iconView.setVisibility(VISIBLE);
			// Picasso fills the view once the picture has loaded, not during this call.
			Picasso.with(getContext()).load(url.toString()).into(iconView);
		} else {
			iconView.setVisibility(GONE);
		}
		// Any value that is not an Integer, including a missing key or the String "4", counts as
		// 3, a plain entry.
		int bg = map.get("bg") instanceof Integer ? (Integer) map.get("bg") : 3;
		int padX = DisplayUtils.dip2px(16);
		if (bg == 4) {
			// a section heading: small grey text, no icon
			iconView.setVisibility(GONE);
			// This overrides the icon visibility set above, even when the map has a url.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			setPadding(padX, DisplayUtils.dip2px(14), padX, DisplayUtils.dip2px(6));
		} else {
			// Both branches set the size, so a row refilled from a heading back to an entry gets
			// its 15sp back.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// For example, bg 5 gives 12dp above and 20dp below, and bg 3 gives 12dp on both.
			setPadding(padX, DisplayUtils.dip2px(12), padX, DisplayUtils.dip2px(bg == 5 ? 20 : 12));
		}
		applyTheme();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void applyTheme() {
		// Like the test above, this is true only for an Integer 4.
		boolean heading = data != null && Integer.valueOf(4).equals(data.get("bg"));
		// A heading's title takes the same colour slot (3) as the summary. Other rows use slot 2.
		titleView.setTextColor(ThemeManager.getInstance().ThemeColor[heading ? 3 : 2].iValue);
		summaryView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, a tap does nothing.
		if (listener != null)
			listener.onItemClick(this, data);
	}
}

/*
 * Builds one grid cell per tag, giving it a pressed/normal background drawn in code from theme
 * colours, then text chosen by tag id. Mode 1 uses theme colour 10, a solid fill for unselected
 * tags and a lighter fill for selected ones. Any other mode uses a thin outline in theme colour 3.
 * Special ids override this afterwards, and cells the base marks hidden keep their space but are
 * invisible.
 */
package com.fenneLin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.util.List;

public class TagsAdapter extends BaseGridAdapter {
	/**
	 * Not assigned in this class, so it keeps its default of 0.
	 */
	private int minPosition;
	/**
	 * 1 picks the colour-10 fill style; any other value picks the outline style.
	 */
	private int mode;


	public TagsAdapter(Context context, List<BookMeta.Tag> list, int mode) {
		super(context, list);
		this.mode = mode;
	}

	@Override
	public int getMinPosition() {
		return minPosition;
	}

	@Override
	public boolean isSelectable(int position) {
		// Selectable range is from minPosition up to, not including, getCount().
		return position >= minPosition && position < getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is not reused, so the drawables are
		// rebuilt each time too.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tags_gridview_item, null);
		BookMeta.Tag tag = (BookMeta.Tag) getItem(position);
		if(mode == 1)
		{
			if(tag.selected)
			{
				GradientDrawable gradientDrawable = new GradientDrawable();
				gradientDrawable.setShape(GradientDrawable.RECTANGLE);
				// A selected tag gets withAlpha values 100 for the border and 60 for the fill,
				// lighter than the solid unselected fill.
				gradientDrawable.setStroke(DisplayUtils.dip2px(1.0F), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[10].iValue, 100));
				gradientDrawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[10].iValue, 60));

				GradientDrawable gradientPressedDrawable = new GradientDrawable();
				gradientPressedDrawable.setShape(GradientDrawable.RECTANGLE);
				gradientPressedDrawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[10].iValue, 80));

				// Pressed is added before the empty state set, because a StateListDrawable uses
				// the first matching entry and the empty set matches every state.
				StateListDrawable drawable = new StateListDrawable();
				drawable.addState(new int[] { android.R.attr.state_pressed }, gradientPressedDrawable);
				drawable.addState(new int[] {}, gradientDrawable);
				layout.setBackgroundDrawable(drawable);
			}
			else
			{
				GradientDrawable gradientDrawable = new GradientDrawable();
				gradientDrawable.setShape(GradientDrawable.RECTANGLE);
				gradientDrawable.setStroke(DisplayUtils.dip2px(1.0F), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[10].iValue, 100));
				gradientDrawable.setColor(ThemeManager.getInstance().ThemeColor[10].iValue);

				GradientDrawable gradientPressedDrawable = new GradientDrawable();
				gradientPressedDrawable.setShape(GradientDrawable.RECTANGLE);
				gradientPressedDrawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[10].iValue, 80));

				StateListDrawable drawable = new StateListDrawable();
				drawable.addState(new int[] { android.R.attr.state_pressed }, gradientPressedDrawable);
				drawable.addState(new int[] {}, gradientDrawable);
				layout.setBackgroundDrawable(drawable);
			}

		}
		else
		{
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientDrawable.setStroke(DisplayUtils.dip2px(1.0F), DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 30));
			gradientDrawable.setColor(Color.TRANSPARENT);

			GradientDrawable gradientPressedDrawable = new GradientDrawable();
			gradientPressedDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientPressedDrawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 30));

			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { android.R.attr.state_pressed }, gradientPressedDrawable);
			drawable.addState(new int[] {}, gradientDrawable);
			layout.setBackgroundDrawable(drawable);
		}

		// Id -3 swaps in a transparent background and sets no text. Other negative ids get
		// colour-10 text, and non-negative ids take their text colour from the mode.
		if (tag.id == -3) {
			layout.setBackgroundResource(R.drawable.transparentbg);
		} else if (tag.id < 0) {
			TextView tv = (TextView) layout.findViewById(R.id.name_tv);
			tv.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
			tv.setText(tag.name);
		} else {
			TextView tv = (TextView) layout.findViewById(R.id.name_tv);
			// In mode 1 the text is light grey in night mode and white otherwise.
			if (mode == 1)
				tv.setTextColor(Config.ReaderSec.iNightmode ? 0xffc0c0c0 : 0xffffffff);
			else
				tv.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
			tv.setText(tag.name);
		}

		// Hide if invisible
		if (isHidden(position))
			layout.setVisibility(View.INVISIBLE);

		return layout;
	}

}

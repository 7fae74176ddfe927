/*
 * Shows a list of item maps as a grid of centred text cells, each with the map's "name" as text
 * and, when its "image" is an Integer, that drawable resource above the text. setItems stores the
 * list and installs a new adapter that reads the list field on every call, so the list must be set
 * before the grid asks for views. setShareInfo only stores three strings.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;

import java.util.List;
import java.util.Map;

/**
 * The grid of a share panel: one cell per item map, its "image" drawable above its "name".
 */
public class GridViewContainer extends GridView {
	private List<Map<String, Object>> items;
	private String shareTitle, shareContent, shareImage;

	public GridViewContainer(Context context) {
		super(context);
		// Only this constructor sets four columns; a grid built from XML keeps the column count
		// from its attributes.
		setNumColumns(4);
	}

	public GridViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColumns(int columns) {
		setNumColumns(columns);
	}

	/**
	 * What the panel shares: title, text and picture address.
	 */
	public void setShareInfo(String title, String content, String image) {
		shareTitle = title;
		shareContent = content;
		shareImage = image;
	}

	public void setItems(List<Map<String, Object>> items) {
		this.items = items;
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// A null list gives an empty grid instead of failing on size().
				return GridViewContainer.this.items == null ? 0 : GridViewContainer.this.items.size();
			}

			@Override
			public Object getItem(int position) {
				return GridViewContainer.this.items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused when it is a TextView; otherwise a new one is made.
				TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
				Map<String, Object> map = GridViewContainer.this.items.get(position);
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, DisplayUtils.dip2px(12), 0, DisplayUtils.dip2px(12));
				// The text colour is read from theme slot 2 each time a cell is bound, so a theme
				// change shows once cells are bound again.
				cell.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
				Object name = map.get("name");
				cell.setText(name == null ? "" : name.toString());
				Object image = map.get("image");
				// The drawable is set only when the value is an Integer resource id, and it is
				// drawn above the text at its own size.
				if (image instanceof Integer)
					cell.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) image, 0, 0);
				cell.setCompoundDrawablePadding(DisplayUtils.dip2px(6));
				return cell;
			}
		});
	}
}

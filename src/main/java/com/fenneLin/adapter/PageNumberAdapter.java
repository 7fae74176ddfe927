/*
 * Shows page labels in a gallery, one text view per page. The instance given the labels acts as
 * the prototype, and createHolder makes a fresh instance for each row view that holds only that
 * row's text view and the gallery. bindData sets the text and uses theme colour 4 for the
 * gallery's selected page and 3 for every other page.
 */
package com.fenneLin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.MyGallery;

import java.util.List;

/**
 * Page numbers of the chapter list in a gallery; the gallery's selected page is drawn in the
 * accent colour.
 */
public class PageNumberAdapter extends BaseItemAdapter {
	private MyGallery gallery;
	private TextView labelView;

	public PageNumberAdapter(Context context, List<String> labels, MyGallery gallery) {
		super(context, labels);
		this.gallery = gallery;
	}

	@Override
	public BaseItemAdapter createHolder(View view, int position) {
		PageNumberAdapter holder = new PageNumberAdapter(context, null, gallery);
		// The label is the first TextView found in a depth-first walk of the row, so the layout
		// may nest it inside groups. If none is found, labelView stays null and bindData does
		// nothing.
		holder.labelView = findTextView(view);
		return holder;
	}

	@Override
	public void bindData(int position, Object data) {
		if (labelView == null)
			return;
		labelView.setText(String.valueOf(data));
		boolean selected = gallery != null && gallery.getSelectedItemPosition() == position;
		labelView.setTextColor(ThemeManager.getInstance().ThemeColor[selected ? 4 : 3].iValue);
	}

	private static TextView findTextView(View view) {
		if (view instanceof TextView)
			return (TextView) view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); ++i) {
				TextView tv = findTextView(group.getChildAt(i));
				if (tv != null)
					return tv;
			}
		}
		return null;
	}
}

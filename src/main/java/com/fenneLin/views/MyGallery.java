package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;

/**
 * A strip of items with one selected item, which is scrolled to the middle; a tap selects the
 * item it hits.
 */
public class MyGallery extends MyAdapterView<Adapter> {
	private int selectedPosition = 0;
	private boolean layoutTag = false;

	public MyGallery(Context context) {
		super(context);
		setClickable(true);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setSelection(int position) {
		selectedPosition = position;
		// items may look different when selected
		if (adapter instanceof BaseAdapter)
			((BaseAdapter) adapter).notifyDataSetChanged();
		refreshSelection();
		post(new Runnable() {
			@Override
			public void run() {
				centerSelected();
			}
		});
	}

	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	/**
	 * Removes the item views; the next adapter builds them anew.
	 */
	public void clearItems() {
		itemLayout.removeAllViews();
	}

	/**
	 * With true the items are built again from the adapter at the next layout, e.g. after their
	 * sizes changed.
	 */
	public void setLayoutTag(boolean tag) {
		layoutTag = tag;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (layoutTag) {
			layoutTag = false;
			buildItems();
			refreshSelection();
		}
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void buildItems() {
		super.buildItems();
		refreshSelection();
	}

	private void refreshSelection() {
		for (int i = 0; i < itemLayout.getChildCount(); ++i)
			itemLayout.getChildAt(i).setSelected(i == selectedPosition);
	}

	private void centerSelected() {
		if (selectedPosition < 0 || selectedPosition >= itemLayout.getChildCount())
			return;
		View v = itemLayout.getChildAt(selectedPosition);
		smoothScrollTo(v.getLeft() + v.getWidth() / 2 - getWidth() / 2, 0);
	}

	@Override
	protected void onItemClicked(View view, int position) {
		setSelection(position);
		super.onItemClicked(view, position);
	}
}

package com.fenneLin.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal row of views made by an adapter, in a strip that scrolls. A tap on a view is
 * reported with its position; the row is built again when the adapter's data change.
 */
public abstract class MyAdapterView<T extends Adapter> extends HorizontalScrollView {

	public interface OnItemClickListener {
		void onItemClick(MyAdapterView<?> parent, View view, int position, long id);
	}

	protected final LinearLayout itemLayout;
	protected T adapter;
	private OnItemClickListener itemClickListener;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			buildItems();
		}

		@Override
		public void onInvalidated() {
			buildItems();
		}
	};

	public MyAdapterView(Context context) {
		this(context, null);
	}

	public MyAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(itemLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public T getAdapter() {
		return adapter;
	}

	public void setAdapter(T adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		buildItems();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	protected void buildItems() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; ++i) {
			View old = i < itemLayout.getChildCount() ? itemLayout.getChildAt(i) : null;
			View v = adapter.getView(i, old, itemLayout);
			if (v != old) {
				if (old != null)
					itemLayout.removeViewAt(i);
				itemLayout.addView(v, i);
			}
			final int position = i;
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onItemClicked(view, position);
				}
			});
		}
		while (itemLayout.getChildCount() > count)
			itemLayout.removeViewAt(itemLayout.getChildCount() - 1);
	}

	protected void onItemClicked(View view, int position) {
		if (itemClickListener != null && isClickable())
			itemClickListener.onItemClick(this, view, position, adapter.getItemId(position));
	}
}

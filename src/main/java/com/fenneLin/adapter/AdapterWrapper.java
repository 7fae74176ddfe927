package com.fenneLin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapts a BaseItemAdapter to a list or grid: rows are inflated from one layout, each row view
 * keeps the holder that itemAdapter.createHolder made for it, and items come from
 * itemAdapter.data.
 */
public class AdapterWrapper extends BaseAdapter {
	public BaseItemAdapter itemAdapter;
	protected int layoutResId;

	public AdapterWrapper(BaseItemAdapter itemAdapter, int layoutResId) {
		this.itemAdapter = itemAdapter;
		this.layoutResId = layoutResId;
	}

	public void setItemAdapter(BaseItemAdapter itemAdapter) {
		this.itemAdapter = itemAdapter;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (itemAdapter == null || itemAdapter.data == null)
			return 0;
		return itemAdapter.data.size();
	}

	@Override
	public Object getItem(int position) {
		return itemAdapter.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseItemAdapter holder;
		if (convertView == null || !(convertView.getTag() instanceof BaseItemAdapter)) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
			holder = itemAdapter.createHolder(convertView, position);
			holder.onItemClick2(convertView, position);
			holder.pendingPosition = itemAdapter.pendingPosition;
			convertView.setTag(holder);
		} else {
			holder = (BaseItemAdapter) convertView.getTag();
		}
		// pendingPosition is bumped on the item adapter (RefreshHelper does so on a theme change);
		// holders made before that run onItemClick2 again.
		if (holder.pendingPosition != itemAdapter.pendingPosition) {
			holder.onItemClick2(convertView, position);
			holder.pendingPosition = itemAdapter.pendingPosition;
		}
		Object data = getItem(position);
		if (data != null)
			holder.bindData(position, data);
		return convertView;
	}
}

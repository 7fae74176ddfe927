package com.fenneLin.adapter;

import android.view.View;

/**
 * The two steps AdapterWrapper asks of an item adapter: make a holder for a new row view, and
 * bind one item to the holder's views.
 */
public interface ItemBinder {
	BaseItemAdapter createHolder(View view, int position);

	void bindData(int position, Object data);
}

package com.fenneLin.adapter;

import android.content.Context;

import java.util.List;

/**
 * Shared state of the list adapters built on it: the context, the item list (shared with the
 * caller, not copied) and a layout version that adapters and RefreshHelper bump to make recycled
 * rows lay themselves out again.
 */
public class AdapterHost {
	public Context context;
	public List<Object> items;
	public int layoutVersion = 0;

	@SuppressWarnings("unchecked")
	public AdapterHost(Context context, List<?> items) {
		this.context = context;
		this.items = (List<Object>) items;
	}
}

/*
 * Inflates a row from the subclass's layout resource, keeps it in itemView and passes the position
 * to setPosition before returning it. Binding is a separate bindItem call.
 */
package com.fenneLin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

abstract public class ItemViewHolder {

	protected View itemView;

	public View inflate(LayoutInflater inflater, ViewGroup parent, int pos) {
		itemView = inflater.inflate(getLayoutRes(), parent, false);
		setPosition(pos);
		return itemView;
	}

	protected abstract int getLayoutRes();

	public abstract void bindItem(BaseItem item, int pos);

	public abstract void setPosition(int pos);
}

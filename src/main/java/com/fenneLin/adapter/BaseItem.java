/*
 * Holds a settable index and enabled flag for list items, starting at 0 and true.
 */
package com.fenneLin.adapter;

abstract public class BaseItem {

	public int index = 0;
	protected boolean enabled = true;

	protected BaseItem() {
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}

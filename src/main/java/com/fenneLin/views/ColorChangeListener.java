package com.fenneLin.views;

/**
 * Told of each colour picked on a UniversalColorView.
 */
public interface ColorChangeListener {
	void onColorChanged(int color);
}

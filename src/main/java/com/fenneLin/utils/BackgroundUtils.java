package com.fenneLin.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fenneLin.activityManager.ActivityNavigator;

/** Pieces of the screen background, for views that float over a list. */
public class BackgroundUtils {
	/**
	 * The part of the top screen's window background under rect (window coordinates), so a
	 * pinned header looks like the page behind it; null when there is none.
	 */
	public static Drawable createBackground(Rect rect) {
		Activity act = ActivityNavigator.getInstance().getTopActivity();
		if (act == null || rect.width() <= 0 || rect.height() <= 0)
			return null;
		android.view.View decor = act.getWindow().getDecorView();
		Drawable bg = decor.getBackground();
		if (bg == null || decor.getWidth() <= 0 || decor.getHeight() <= 0)
			return null;
		Bitmap bm = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.translate(-rect.left, -rect.top);
		Rect old = new Rect(bg.getBounds());
		bg.setBounds(0, 0, decor.getWidth(), decor.getHeight());
		bg.draw(c);
		bg.setBounds(old);
		return new BitmapDrawable(act.getResources(), bm);
	}
}

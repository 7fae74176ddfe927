package com.fenneLin.effects;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Alpha, scaleX and translation for views on systems before API 11, which lack those View
 * properties: the values are kept here and drawn through a never-ending Animation whose
 * transformation applies them.
 */
public final class ViewPropertyWrapper extends Animation {

	/** true where View has no alpha/scale/translation setters of its own. */
	public static final boolean needsProxy = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

	private static final WeakHashMap<View, ViewPropertyWrapper> wrappers = new WeakHashMap<View, ViewPropertyWrapper>();

	/** The wrapper of the view, made and attached on first use. */
	public static ViewPropertyWrapper wrap(View view) {
		ViewPropertyWrapper wrapper = wrappers.get(view);
		if (wrapper == null || wrapper != view.getAnimation()) {
			wrapper = new ViewPropertyWrapper(view);
			wrappers.put(view, wrapper);
		}
		return wrapper;
	}

	private final WeakReference<View> viewRef;
	private float alpha = 1;
	private float scaleX = 1;
	private float translationX;
	private float translationY;

	private ViewPropertyWrapper(View view) {
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
		viewRef = new WeakReference<View>(view);
	}

	public void setAlpha(float value) {
		alpha = value;
		invalidate();
	}

	public void setScaleX(float value) {
		scaleX = value;
		invalidate();
	}

	public void setTranslationX(float value) {
		translationX = value;
		invalidate();
	}

	public void setTranslationY(float value) {
		translationY = value;
		invalidate();
	}

	private void invalidate() {
		View view = viewRef.get();
		if (view != null && view.getParent() != null)
			((View) view.getParent()).invalidate();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		View view = viewRef.get();
		if (view == null)
			return;
		t.setAlpha(alpha);
		Matrix m = t.getMatrix();
		float pivotX = view.getWidth() / 2f;
		m.setScale(scaleX, 1, pivotX, 0);
		m.postTranslate(translationX, translationY);
	}
}

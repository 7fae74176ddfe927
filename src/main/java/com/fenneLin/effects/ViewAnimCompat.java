/*
 * Sets alpha, scaleX, translationX and translationY on a View, one entry point per property. Each
 * call checks ViewPropertyWrapper.needsProxy. When it is true the value is applied through the
 * object returned by ViewPropertyWrapper.wrap(view); otherwise LegacyViewAnimator calls the
 * matching View setter directly.
 */
package com.fenneLin.effects;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * 适配了低版本的View的alpha、scaleX、translationX、translationY属性。
 */
@SuppressLint("NewApi")
public final class ViewAnimCompat {
	
	public static void setAlpha(View view, float value) {
		if (ViewPropertyWrapper.needsProxy) {
			ViewPropertyWrapper.wrap(view).setAlpha(value);
		} else {
			LegacyViewAnimator.setAlpha(view, value);
		}
	}

	public static void setScaleX(View view, float value) {
		if (ViewPropertyWrapper.needsProxy) {
			ViewPropertyWrapper.wrap(view).setScaleX(value);
		} else {
			LegacyViewAnimator.setScaleX(view, value);
		}
	}
	
	public static void setTranslationX(View view, float value) {
		if (ViewPropertyWrapper.needsProxy) {
			ViewPropertyWrapper.wrap(view).setTranslationX(value);
		} else {
			LegacyViewAnimator.setTranslationX(view, value);
		}
	}

	public static void setTranslationY(View view, float value) {
		if (ViewPropertyWrapper.needsProxy) {
			ViewPropertyWrapper.wrap(view).setTranslationY(value);
		} else {
			LegacyViewAnimator.setTranslationY(view, value);
		}
	}

	/**
	 * Calls the platform View setters directly; the NewApi suppression on the outer class covers
	 * these calls.
	 */
	private static final class LegacyViewAnimator {
		static void setAlpha(View view, float value) 
	    { 
	        view.setAlpha(value);        
	    } 
	    static void setScaleX(View view, float value) 
	    { 
	        view.setScaleX(value); 
	    } 

	    static void setTranslationX(View view, float value) { 
	        view.setTranslationX(value); 
	    } 

	    static void setTranslationY(View view, float value) { 
	        view.setTranslationY(value); 
	    } 
	}
}

/*
 * Base activity that splits the window into a main view and a behind view managed by
 * SlidingHelper, passing creation, post-creation, state saving and key events on to it. Every
 * setContentView overload ends in the three-argument one, which sets the view normally and also
 * gives it to the helper as the above view. Behind views are attached with match-parent params.
 * findViewById searches the activity's own hierarchy first and then the helper's.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenneLin.activityManager.BaseFragmentActivity;
import com.fenneLin.views.SlidingMenu;

public class SlidingFragmentActivity extends BaseFragmentActivity {

	protected SlidingHelper slidingHelper;

	/**
	 * 将behindView附着到SlidingView上
	 */
	public void attachBehindView(View view, ViewGroup.LayoutParams layoutParams) {
		slidingHelper.setBehindView(view, layoutParams);
	}

	/**
	 * 使BehindView从xml文件布局中取出来附着到SlidingView上
	 */
	public void setBehindContentView2(int layoutResID) {
		// Inflated with no parent, then attached with match-parent params by setBehindContentView.
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	/**
	 * 标题栏是否随内容一起滑动(调用须在onPostCreate之前)
	 */
	public void setSlidingActionBarEnabled(boolean enabled) {
		slidingHelper.setSlidingActionBarEnabled(enabled);
	}

	/**
	 * 设置侧栏开关
	 */
	public void setSlidingEnabled(boolean enabled) {
		slidingHelper.setSlidingEnabled(enabled);
	}

	@Override
	public View findViewById(int id) {
		// 先在自身布局中查找
		View v = super.findViewById(id);
		if (v != null) {
			return v;
		}

		// Reached when the view lives outside the activity's own hierarchy, such as in the behind
		// view.
		return slidingHelper.findViewById(id);
	}

	// 将SlidingMenu返回
	public SlidingMenu getSlidingMenu() {
		return slidingHelper.getSlidingMenu();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// slidingHelper is null until this line, so setContentView, findViewById and the
		// behind-view setters may only be used after super.onCreate in subclasses.
		slidingHelper = new SlidingHelper(this);
		slidingHelper.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The helper may consume the key first; only keys it does not consume go to the default
		// handling.
		boolean b = slidingHelper.onKeyDown(keyCode, event);
		if (b) {
			return b;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		slidingHelper.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		slidingHelper.onSaveInstanceState(outState);
	}

	// 设置侧栏视图
	public void setBehindContentView(View view) {
		attachBehindView(view,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	// 从xml文件布局中取出来附着到MainView上
	@Override
	public void setContentView(int resourceId) {
		setContentView(getLayoutInflater().inflate(resourceId, null));
	}

	// 将mainView(activity的xml)传入来
	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
		super.setContentView(view, layoutParams);
		// The same view is set on the activity and also passed to the helper, which places it
		// above the behind view.
		slidingHelper.setAboveView(view, layoutParams);
	}
}

package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.fenneLin.utils.DisplayUtils;

/**
 * Base of the book bar headers, attachments and input tools. After inflation it runs
 * initViews, setupContent, applyPadding and applyTheme in that order; bindData keeps the bound
 * item and its position after onReset has cleared what the previous item left. A click given to
 * onClick goes on to the nearest enclosing view that listens for clicks, the row it sits in.
 */
public class BaseCustomDefinedView extends LinearLayout implements View.OnClickListener {
	protected Object data;
	protected int position = -1;

	public BaseCustomDefinedView(Context context) {
		super(context);
	}

	public BaseCustomDefinedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseCustomDefinedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		setupContent();
		applyPadding();
		applyTheme();
	}

	/**
	 * Finds the child views.
	 */
	public void initViews() {
	}

	/**
	 * Sets up the text views after initViews.
	 */
	public void setupContent() {
	}

	protected void applyPadding() {
		int padX = DisplayUtils.dip2px(13);
		int padY = DisplayUtils.dip2px(12);
		setPadding(padX, padY, padX, padY);
	}

	public void applyTheme() {
	}

	/**
	 * Clears what the previous item left before a new one is bound.
	 */
	protected void onReset() {
	}

	@Override
	public void onClick(View v) {
		ViewParent p = getParent();
		while (p instanceof View) {
			View host = (View) p;
			if (host.hasOnClickListeners()) {
				host.performClick();
				return;
			}
			p = host.getParent();
		}
	}

	public void bindData(Object data, int position) {
		onReset();
		this.data = data;
		this.position = position;
	}
}

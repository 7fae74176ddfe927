package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.loader.BookShelfLoader;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;

/**
 * Header pulled down above the shelf. It names the store style of the shelf page and shows a
 * pushed message; a tap opens the message (or the style). Releasing a pull reloads the shelf.
 */
public class BookShelfPushFragment extends LinearLayout {
	private final TextView titleView;
	private final TextView contentView;
	private ScrollableLinearLayout scrollLayout;
	private BookMeta.MBookStoreStyle storeStyle;
	private BookMeta.MBookStoreStyle pushStyle;
	private boolean intercept = false;

	public BookShelfPushFragment(Context context) {
		this(context, null);
	}

	public BookShelfPushFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int pad = DisplayUtils.dip2px(12f);
		setPadding(pad, pad, pad, pad);
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		contentView = new TextView(context);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		addView(titleView);
		addView(contentView);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BookMeta.MBookStoreStyle style = pushStyle != null ? pushStyle : storeStyle;
				if (style != null && getContext() instanceof Activity)
					BookStoreStyleBaseFragment.openStyle((Activity) getContext(), style, Integer.MAX_VALUE);
			}
		});
		applySkin();
	}

	public void attachScrollLayout(ScrollableLinearLayout layout) {
		scrollLayout = layout;
	}

	public void setStoreStyle(BookMeta.MBookStoreStyle style) {
		setStoreStyle(style, true);
	}

	/** The style of the shelf page; first says it is the main one, whose name the header shows. */
	public void setStoreStyle(BookMeta.MBookStoreStyle style, boolean first) {
		storeStyle = style;
		if (first && pushStyle == null && style != null)
			titleView.setText(style.name);
	}

	/** Shows a pushed message; a tap opens it. */
	public void showPush(BookMeta.MBookStoreStyle style) {
		pushStyle = style;
		titleView.setText(style.title);
		contentView.setText(style.content);
		contentView.setVisibility(style.content == null || style.content.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/** The pull was released: the shelf reads its books again and the header goes back. */
	public void startRefresh() {
		BookShelfLoader.reload();
		resetScroll();
	}

	public void resetScroll() {
		if (scrollLayout != null)
			scrollLayout.scrollTo(0, 0);
	}

	/** While set, taps on the header are ignored (selection mode). */
	public void setIntercept(boolean intercept) {
		this.intercept = intercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return intercept || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (intercept)
			return true;
		return super.onTouchEvent(ev);
	}

	public void applySkin() {
		titleView.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
		contentView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
	}
}

package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical layout whose top view (the scroll content view) scrolls away as the content below it
 * is scrolled up, and comes back when the content is at its top and is dragged down. The content
 * fills the whole height once the top view is gone. On release the layout settles to the top view
 * shown or hidden, whichever is nearer by the set ratios or offsets.
 */
public class ScrollableLinearLayout extends LinearLayout {

	/**
	 * Gives the scrolling view below the top view and hears of pulls.
	 */
	public interface ScrollInterface {
		View getScrollableView();

		/** A drag down from the content's top has begun; isOnTop: the top view is fully shown. */
		default void onPullStart(boolean isOnTop) {
		}

		/** A drag down has ended; isOnTop: the top view is fully shown. */
		default void onPullEnd(boolean isOnTop) {
		}

		/** The top view became fully shown (true) or hidden (false). */
		default void onScrollStateChanged(boolean shown) {
		}
	}

	private View scrollContentView;
	private ScrollInterface scrollInterface;
	private boolean scrollable = false;
	private int pullDirection;
	private int duration = 300;
	private int showOffset = 0, hideOffset = 0;
	private double showRatio = 0.5, hideRatio = 0.5;
	private final Scroller scroller;
	private final int touchSlop;
	private float downY, lastY;
	private boolean dragging;
	private boolean pulling;
	private boolean lastShown = true;
	private boolean hideOnLayout;

	public ScrollableLinearLayout(Context context) {
		this(context, null);
	}

	public ScrollableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setmScrollInterface(ScrollInterface scrollInterface) {
		this.scrollInterface = scrollInterface;
	}

	/**
	 * The view at the top that scrolls away; shown says whether it starts out shown.
	 */
	public void setScrollContentView(View view, boolean shown) {
		scrollContentView = view;
		hideOnLayout = !shown;
		scrollTo(0, shown ? 0 : headerHeight());
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (hideOnLayout && headerHeight() > 0) {
			hideOnLayout = false;
			scrollTo(0, headerHeight());
		}
	}

	public View getScrollContentView() {
		return scrollContentView;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/**
	 * Which drags the layout answers; kept as the callers give it.
	 */
	public void setmPullDirection(int direction) {
		pullDirection = direction;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * After a drag the top view opens fully once more than showOffset px of it show, and closes
	 * once more than hideOffset px of it are hidden.
	 */
	public void setScrollOffsets(int showOffset, int hideOffset) {
		this.showOffset = showOffset;
		this.hideOffset = hideOffset;
	}

	/**
	 * As setScrollOffsets, as parts of the top view's height.
	 */
	public void setScrollRatios(double showRatio, double hideRatio) {
		this.showRatio = showRatio;
		this.hideRatio = hideRatio;
		showOffset = 0;
		hideOffset = 0;
	}

	public void scrollToTop(boolean animate) {
		if (animate)
			smoothTo(0);
		else
			scrollTo(0, 0);
	}

	private int headerHeight() {
		return scrollContentView == null ? 0 : scrollContentView.getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (scrollContentView == null || getChildCount() < 2)
			return;
		// the content below the top view gets the whole height, so it fills the layout when the
		// top view has scrolled away
		int height = MeasureSpec.getSize(heightMeasureSpec);
		View content = getChildAt(getChildCount() - 1);
		content.measure(MeasureSpec.makeMeasureSpec(content.getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	private boolean contentAtTop() {
		View v = scrollInterface == null ? null : scrollInterface.getScrollableView();
		if (v == null)
			return true;
		if (v instanceof AbsListView) {
			AbsListView list = (AbsListView) v;
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return !v.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!scrollable || scrollContentView == null)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			dragging = false;
			if (!scroller.isFinished())
				scroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (Math.abs(dy) < touchSlop)
				break;
			if (dy < 0 && getScrollY() < headerHeight()) {
				dragging = true;
			} else if (dy > 0 && getScrollY() > 0 && contentAtTop()) {
				dragging = true;
				startPull();
			} else if (dy > 0 && getScrollY() == 0 && contentAtTop()) {
				startPull();
			}
			lastY = ev.getY();
			return dragging;
		}
		return false;
	}

	private void startPull() {
		if (!pulling) {
			pulling = true;
			if (scrollInterface != null)
				scrollInterface.onPullStart(getScrollY() == 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (pulling && !dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			pulling = false;
			if (scrollInterface != null)
				scrollInterface.onPullEnd(getScrollY() == 0);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollable || scrollContentView == null)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			int y = (int) (getScrollY() - (ev.getY() - lastY));
			scrollTo(0, Math.max(0, Math.min(headerHeight(), y)));
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			settle(ev.getY() - downY > 0);
			dragging = false;
			return true;
		}
		return true;
	}

	private void settle(boolean pulledDown) {
		int h = headerHeight();
		int hidden = getScrollY();
		int target;
		if (pulledDown) {
			int need = showOffset > 0 ? showOffset : (int) (h * showRatio);
			target = h - hidden > need ? 0 : h;
		} else {
			int need = hideOffset > 0 ? hideOffset : (int) (h * hideRatio);
			target = hidden > need ? h : 0;
		}
		smoothTo(target);
		if (pulling) {
			pulling = false;
			if (scrollInterface != null)
				scrollInterface.onPullEnd(target == 0);
		}
	}

	private void smoothTo(int y) {
		scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		boolean shown = t == 0;
		if (shown != lastShown && (t == 0 || t == headerHeight())) {
			lastShown = shown;
			if (scrollInterface != null)
				scrollInterface.onScrollStateChanged(shown);
		}
	}
}

/*
 * Shelf rows in list mode. track() sees every event, both from onInterceptTouchEvent and from
 * onTouchEvent, and sorts each gesture into tap, swipe or long press. Once a swipe or long press
 * is found, the list takes the gesture away from its rows and feeds ListView a cancel, so its own
 * scrolling and click handling stop. A long press is a posted Runnable. It is dropped when the
 * finger moves past the slop, lifts, cancels or starts a new gesture.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * The shelf in list mode. A long press on a row reports onItemLongClicked; a swipe to the left
 * across a row reports onItemSelected when it starts and onItemOpened when the finger lifts.
 */
public class ShelfListview extends ListView {
	public interface OptionCallback {
		void onItemSelected(int position);
		void onItemOpened(int position);
		void onItemLongClicked(int position);
	}

	private OptionCallback optionCallback;
	private LayerDragSlider slider;
	/**
	 * downPosition is -1 whenever the down did not land on a row, which blocks both swipe and long
	 * press.
	 */
	private int downX, downY, downPosition = -1;
	private boolean swiping = false;
	/** A long press was reported: the rest of the gesture is no tap. */
	private boolean longPressed = false;
	private Runnable longPress;

	public ShelfListview(Context context) {
		super(context);
	}

	public ShelfListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShelfListview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOptionCallBack(OptionCallback callback) {
		optionCallback = callback;
	}

	public void setDragSlider(LayerDragSlider slider) {
		this.slider = slider;
	}

	/** Forgets a swipe or long press in progress. */
	public void resetState() {
		// Cancelling the pending long press here keeps an old Runnable from firing into a new
		// gesture.
		removeCallbacks(longPress);
		swiping = false;
		longPressed = false;
		downPosition = -1;
	}

	public void refreshList() {
		if (getAdapter() instanceof BaseAdapter)
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
		else
			invalidateViews();
	}

	public void applySkin() {
		invalidateViews();
	}

	/** Slides the row out to the left, then calls the listener, which removes the entry. */
	public void removeItemWithAnimation(int position, Animation.AnimationListener listener) {
		// Rows are indexed among visible children. A row that is off screen is null, and the
		// listener is then told at once with a null animation.
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			if (listener != null)
				listener.onAnimationEnd(null);
			return;
		}
		// Slides the row left by its own full width over 250ms.
		TranslateAnimation out = new TranslateAnimation(0, -row.getWidth(), 0, 0);
		out.setDuration(250);
		out.setAnimationListener(listener);
		row.startAnimation(out);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		// Returning true takes the remaining events away from the row views.
		return swiping || longPressed || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		if (swiping || longPressed) {
			// A copy turned into CANCEL makes ListView drop its pressed state and any pending
			// click. Returning true then consumes the event.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void track(MotionEvent ev) {
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				resetState();
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				// pointToPosition gives -1 when the point is not on a row.
				downPosition = pointToPosition(downX, downY);
				if (downPosition >= 0) {
					final int pos = downPosition;
					longPress = new Runnable() {
						@Override
						public void run() {
							// A long press that comes due after a swipe has begun is ignored.
							if (optionCallback != null && !swiping) {
								longPressed = true;
								optionCallback.onItemLongClicked(pos);
							}
						}
					};
					postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) ev.getX() - downX, dy = (int) ev.getY() - downY;
				// Moving past the slop on either axis means the gesture is no long press.
				if (Math.abs(dx) > slop || Math.abs(dy) > slop)
					removeCallbacks(longPress);
				// A swipe needs a leftward move of more than twice the slop, at least twice as
				// horizontal as vertical. For example, with slop 8, dx -20 and dy 9 start a swipe
				// (20 > 16, 20 > 18), but dy 11 does not.
				if (!swiping && downPosition >= 0 && dx < -slop * 2 && Math.abs(dx) > Math.abs(dy) * 2) {
					swiping = true;
					if (optionCallback != null)
						optionCallback.onItemSelected(downPosition);
				}
				break;
			case MotionEvent.ACTION_UP:
				removeCallbacks(longPress);
				// The swipe opens only if the finger lifts more than a quarter of the width to the
				// left: on a 1080px list, further than -270px.
				if (swiping && (int) ev.getX() - downX < -getWidth() / 4 && optionCallback != null)
					optionCallback.onItemOpened(downPosition);
				// longPressed stays set past the lift and is only cleared on the next down.
				swiping = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				resetState();
				break;
		}
	}
}

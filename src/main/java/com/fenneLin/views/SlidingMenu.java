/*
 * Stacks two full-size FrameLayouts, the menu container first and the content container on top.
 * Opening translates the content right by menuWidth, which is the width minus behindOffset, while
 * the menu stays in place. menuShowing changes only in slideTo's end action, so the listeners fire
 * after a slide finishes and only when the state really flips. On a down, onInterceptTouchEvent
 * asks canStartDrag whether a drag may begin. It takes the gesture once the move is horizontal,
 * past the slop and in the opening or closing direction. onTouchEvent then follows the finger and
 * on release settles by velocity or by the halfway point. dispatchDraw adds the fade and shadow
 * over the uncovered menu.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * A menu behind the content: the content slides to the right to show the menu on its left and
 * slides back to hide it. It opens and closes by dragging the content (where the touch mode
 * allows) or by toggle; a tap on the visible strip of content closes an open menu.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/** Told when the menu has opened. */
	public interface OnMenuStateListener {
		void onShow();
	}

	/** Told when the menu has closed. */
	public interface OnMenuChangeListener {
		void onHide();
	}

	private final FrameLayout behindContainer;
	private final FrameLayout aboveContainer;
	private int mode = LEFT;
	/**
	 * behindOffset is in pixels and is taken from the menu width.
	 */
	private int behindOffset = 0;
	private int shadowWidth = 0;
	private Drawable shadowDrawable;
	private boolean fadeEnabled = true;
	private float fadeDegree = 0.5f;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int touchModeBehind = TOUCHMODE_MARGIN;
	private boolean slidingEnabled = true;
	private OnMenuStateListener openedListener;
	private OnMenuChangeListener closedListener;
	private boolean menuShowing = false;

	private final int touchSlop;
	/**
	 * 48dp in pixels: at density 3 this is 144px from the left edge.
	 */
	private final int marginWidth;
	private final Paint fadePaint = new Paint();
	private float downX, downY, lastX;
	private boolean dragging;
	/**
	 * tracking is set on each down by canStartDrag. It gates every later move of that gesture.
	 */
	private boolean tracking;
	private VelocityTracker velocityTracker;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		behindContainer = new FrameLayout(context);
		aboveContainer = new FrameLayout(context);
		// Added first, so it is drawn first and lies under the content container.
		addView(behindContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(aboveContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setContent(View view, ViewGroup.LayoutParams params) {
		// Each call replaces whatever content was there before.
		aboveContainer.removeAllViews();
		aboveContainer.addView(view, params);
	}

	public void setMenu(View view, ViewGroup.LayoutParams params) {
		behindContainer.removeAllViews();
		behindContainer.addView(view, params);
	}

	/**
	 * Only LEFT, a menu on the left of the content, is offered.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * Width of the content strip that stays visible while the menu is open.
	 */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/**
	 * Where a drag on the closed content may open the menu: TOUCHMODE_MARGIN near the left edge,
	 * TOUCHMODE_FULLSCREEN anywhere, TOUCHMODE_NONE nowhere.
	 */
	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	/**
	 * Whether a drag on the open menu itself may close it (TOUCHMODE_NONE: only on the content).
	 */
	public void setTouchModeBehind(int mode) {
		touchModeBehind = mode;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setOnOpenedListener(OnMenuStateListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnMenuChangeListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing)
			showContent(true);
		else
			showMenu(true);
	}

	public void showMenu(boolean animate) {
		// showMenu targets the full menu width, leaving a behindOffset-wide strip of content
		// visible.
		slideTo(menuWidth(), animate, true);
	}

	public void showContent(boolean animate) {
		slideTo(0, animate, false);
	}

	private int menuWidth() {
		int w = getWidth();
		// Before the first layout the width is 0, so the screen width stands in. A 1080px screen
		// with a 120px offset gives 960.
		if (w == 0)
			w = getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, w - behindOffset);
	}

	private void slideTo(final int x, boolean animate, final boolean open) {
		// Cancelling stops a running slide so that only this slide ends up deciding the offset and
		// menuShowing.
		aboveContainer.animate().cancel();
		Runnable end = new Runnable() {
			@Override
			public void run() {
				setOffset(x);
				// Listeners hear only real changes: showMenu on a menu already open just resets
				// the offset.
				boolean changed = menuShowing != open;
				menuShowing = open;
				if (changed) {
					if (open && openedListener != null)
						openedListener.onShow();
					else if (!open && closedListener != null)
						closedListener.onHide();
				}
			}
		};
		// Hidden or unanimated slides finish at once, in the same call.
		if (animate && isShown()) {
			aboveContainer.animate().translationX(x).setDuration(250).setInterpolator(new DecelerateInterpolator())
					.withEndAction(end).start();
		} else {
			end.run();
		}
	}

	private void setOffset(float x) {
		aboveContainer.setTranslationX(x);
		// invalidate makes dispatchDraw repaint the fade and the shadow at the new edge.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the menu is as wide as the part the open content leaves free
		behindContainer.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - behindOffset), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int menuWidth = menuWidth();
		// The menu is put back at the left edge with the menu width, overriding the FrameLayout's
		// full-width layout.
		behindContainer.layout(0, 0, menuWidth, bottom - top);
		// After a re-layout, an open menu keeps its content at the new menu width. This is skipped
		// during a drag so the content does not jump under the finger.
		if (menuShowing && !dragging)
			aboveContainer.setTranslationX(menuWidth);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float x = aboveContainer.getTranslationX();
		// With the menu closed, there is nothing to draw over it.
		if (x <= 0)
			return;
		if (fadeEnabled) {
			// the menu is darker the less of it shows
			float open = x / Math.max(1, menuWidth());
			// With fadeDegree 0.5 and a 960px menu, x = 480 gives open 0.5 and alpha 63. A fully
			// open menu gives alpha 0.
			int alpha = (int) (255 * fadeDegree * (1 - open));
			if (alpha > 0) {
				fadePaint.setColor(Color.argb(alpha, 0, 0, 0));
				// The dark layer covers only the uncovered menu, from the left edge to the
				// content's edge.
				canvas.drawRect(0, 0, x, getHeight(), fadePaint);
			}
		}
		if (shadowDrawable != null && shadowWidth > 0) {
			// The shadow sits just left of the content's edge, over the menu.
			shadowDrawable.setBounds((int) x - shadowWidth, 0, (int) x, getHeight());
			shadowDrawable.draw(canvas);
		}
	}

	private boolean canStartDrag(float x) {
		// With the menu open, a touch on the content strip may always drag. A touch on the menu
		// may drag only when touchModeBehind is not TOUCHMODE_NONE.
		if (menuShowing)
			return x >= aboveContainer.getTranslationX() || touchModeBehind != TOUCHMODE_NONE;
		switch (touchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			// In margin mode only a down within marginWidth of the left edge can open the menu.
			return x <= marginWidth;
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// Whether this gesture may drag is fixed here, from where the finger first lands.
			tracking = canStartDrag(downX);
			// a tap on the content strip of an open menu closes it
			if (menuShowing && downX >= aboveContainer.getTranslationX())
				return true;
			// Otherwise children get the down, and the gesture is taken only once a move
			// qualifies.
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!tracking)
				return false;
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// A drag must be mostly horizontal and point the way that changes the state: right
			// while closed, left while open. For example, with slop 8 a move of dx 20, dy 5
			// qualifies on a closed menu, but dx -20 does not.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (menuShowing ? dx < 0 : dx > 0)) {
				dragging = true;
				lastX = ev.getX();
				// From here the rest of the gesture comes to onTouchEvent instead of the children.
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slidingEnabled)
			return false;
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			// A down reaches here when no child took it or when the intercept claimed it. It is
			// kept only if a drag may start or the menu is open.
			return tracking || menuShowing;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop)
				dragging = true;
			if (dragging) {
				aboveContainer.animate().cancel();
				// The movement since the last event is added to the current offset, and the result
				// is clamped between 0 and the menu width.
				float x = aboveContainer.getTranslationX() + ev.getX() - lastX;
				setOffset(Math.max(0, Math.min(menuWidth(), x)));
			}
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float vx = velocityTracker.getXVelocity();
				float x = aboveContainer.getTranslationX();
				// A fling faster than 1000 px/s opens if it went right and closes if it went left.
				// A slower release opens past the midpoint: with a 960px menu, x = 500 opens and x
				// = 400 closes.
				boolean open = Math.abs(vx) > 1000 ? vx > 0 : x > menuWidth() / 2f;
				slideTo(open ? menuWidth() : 0, true, open);
			} else if (menuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent(true);
			}
			dragging = false;
			// The tracker is released at the end of every gesture, and the next event obtains a
			// new one.
			velocityTracker.recycle();
			velocityTracker = null;
			return true;
		default:
			return true;
		}
	}
}

/*
 * Lays nine points on a 3x3 grid centred in the view and recomputes them in onSizeChanged. Touch
 * events hit-test the finger against the points and add hits to selected through pick, which also
 * adds a skipped middle point. On release the sequence is either reported or cleared; a reported
 * pattern stays until clearPassword or the next touch. onDraw reads selected and tracking to
 * colour the picked points, join them with lines and draw a line to the finger while it is down.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The pattern lock: nine points in three rows. A finger drawn across them picks points in order
 * (each once); on release a pattern of at least the minimum length is reported as the string of
 * the picked point numbers 0 to 8, and a shorter one is dropped.
 */
public class LocusPassWordView extends View {

	public interface OnCompleteListener {
		void onPasswordComplete(String password);
	}

	private OnCompleteListener listener;
	/**
	 * Patterns shorter than this are dropped on release.
	 */
	private int minLength = 4;
	private boolean transparentStyle = false;
	private final List<Integer> selected = new ArrayList<Integer>();
	private final float[] px = new float[9];
	private final float[] py = new float[9];
	private float radius;
	private float touchX, touchY;
	private boolean tracking;
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LocusPassWordView(Context context) {
		super(context);
		init();
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		dotPaint.setStyle(Paint.Style.STROKE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	public void setPasswordMinLength(int length) {
		minLength = length;
	}

	/**
	 * With the transparent style the picked points and the path are not shown while drawing.
	 */
	public void setTransparentStyle(boolean transparent) {
		transparentStyle = transparent;
		invalidate();
	}

	public void clearPassword() {
		selected.clear();
		tracking = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float size = Math.min(w, h);
		float cell = size / 3;
		float left = (w - size) / 2, top = (h - size) / 2;
		// The radius is a fifth of a cell, so 100 px cells give 20.
		radius = cell / 5;
		for (int i = 0; i < 9; ++i) {
			// Points sit at the cell centres; e.g. a 300x400 view gives a 300 px square from top
			// 50, 100 px cells and point 4 at (150, 200).
			px[i] = left + cell * (i % 3) + cell / 2;
			py[i] = top + cell * (i / 3) + cell / 2;
		}
		// Stroke widths grow with the radius but keep a floor of 2 and 3 px in small views.
		dotPaint.setStrokeWidth(Math.max(2, radius / 8));
		linePaint.setStrokeWidth(Math.max(3, radius / 4));
	}

	private int pointAt(float x, float y) {
		for (int i = 0; i < 9; ++i) {
			float dx = x - px[i], dy = y - py[i];
			// A hit counts within 1.5 radii of a point (2.25 is 1.5 squared), so the touch area is
			// larger than the drawn ring.
			if (dx * dx + dy * dy <= radius * radius * 2.25f)
				return i;
		}
		return -1;
	}

	private void pick(int point) {
		// Misses (-1) and points already picked are ignored, so each point appears at most once.
		if (point < 0 || selected.contains(point))
			return;
		// a point passed over between the last one and this one is picked first
		if (!selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			int mid = -1;
			// Two points have a grid point halfway between them only when both their row sum and
			// their column sum are even, and an odd index sum rules that out early. E.g. for 0 and
			// 8 the rows are 0 and 2 and the columns 0 and 2, giving middle 1*3+1 = 4; 0 and 5
			// have an odd sum and no middle.
			if ((last + point) % 2 == 0) {
				int lr = last / 3, lc = last % 3, pr = point / 3, pc = point % 3;
				if ((lr + pr) % 2 == 0 && (lc + pc) % 2 == 0)
					mid = (lr + pr) / 2 * 3 + (lc + pc) / 2;
			}
			// A middle point that is already picked is not added again.
			if (mid >= 0 && !selected.contains(mid))
				selected.add(mid);
		}
		selected.add(point);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch starts a fresh pattern and drops any pattern still shown.
			selected.clear();
			tracking = true;
			pick(pointAt(touchX, touchY));
			break;
		case MotionEvent.ACTION_MOVE:
			if (tracking)
				pick(pointAt(touchX, touchY));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			// Only an UP with enough points is reported; a cancel or a short pattern clears the
			// selection.
			if (event.getActionMasked() == MotionEvent.ACTION_UP && selected.size() >= minLength) {
				StringBuilder sb = new StringBuilder();
				for (int p : selected)
					sb.append(p);
				if (listener != null)
					listener.onPasswordComplete(sb.toString());
			} else {
				selected.clear();
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int normal = 0xffaaaaaa;
		int active = 0xff3f8bd8;
		boolean show = !transparentStyle;
		for (int i = 0; i < 9; ++i) {
			// In the transparent style every point keeps the normal colour and no lines are drawn,
			// so the pattern is not visible while it is drawn.
			boolean on = show && selected.contains(i);
			dotPaint.setColor(on ? active : normal);
			dotPaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(px[i], py[i], radius, dotPaint);
			dotPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(px[i], py[i], radius / 4, dotPaint);
		}
		if (!show || selected.isEmpty())
			return;
		linePaint.setColor(active);
		for (int i = 1; i < selected.size(); ++i) {
			int a = selected.get(i - 1), b = selected.get(i);
			canvas.drawLine(px[a], py[a], px[b], py[b], linePaint);
		}
		// While the finger is down, a line runs from the last picked point to the finger; selected
		// is not empty here because of the check above.
		if (tracking) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(px[last], py[last], touchX, touchY, linePaint);
		}
	}
}

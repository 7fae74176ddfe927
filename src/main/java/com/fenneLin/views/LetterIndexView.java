/*
 * Splits its height into 27 equal cells for "#" and A to Z, draws each letter centred in its cell
 * and bolds the touched one. Touch handling maps the finger's y to a cell index and stores it in
 * touched for onDraw. It calls the listener on down, on moves that change cell, and on up or
 * cancel, which resets touched to -1 so the bold letter and the pressed background go away.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of the letters "#" and A to Z. Touching it reports the letter under the finger
 * as it is touched and as the finger moves, and the release.
 */
public class LetterIndexView extends View {

	public interface OnTouchingLetterChangedListener {
		void onLetterTouched(String letter);

		void onLetterMoved(String letter);

		void onLetterReleased();
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int touched = -1;
	private boolean enable = true;
	private Drawable mainBg;

	public LetterIndexView(Context context) {
		super(context);
		paint.setColor(0xff888888);
	}

	public LetterIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xff888888);
	}

	public String[] getLetters() {
		// The same static array is returned, not a copy.
		return LETTERS;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Whether touches pick letters.
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/**
	 * Background shown while the bar is touched.
	 */
	public void setMainBg(Drawable drawable) {
		mainBg = drawable;
	}

	public void setPaintColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// touched is -1 when no finger is down, so the background shows only during a touch.
		if (touched >= 0 && mainBg != null) {
			mainBg.setBounds(0, 0, getWidth(), getHeight());
			mainBg.draw(canvas);
		}
		float cell = getHeight() / (float) LETTERS.length;
		// The text size is 80% of the cell height or of the view width, whichever is smaller, so
		// letters fit both ways.
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; ++i) {
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// Subtracting the mean of the ascent (negative) and the descent centres the glyphs on
			// the middle of the cell.
			float y = cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2;
			paint.setFakeBoldText(i == touched);
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the down unconsumed, so no later events of that gesture arrive
		// here.
		if (!enable)
			return false;
		// E.g. a 540 px bar touched at y=110 gives 110/540*27 = 5.5, cut to 5, the letter "E"; a
		// finger above or below the bar is clamped to "#" or "Z".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touched = index;
			if (listener != null)
				listener.onLetterTouched(LETTERS[index]);
			break;
		case MotionEvent.ACTION_MOVE:
			if (index != touched) {
				touched = index;
				if (listener != null)
					listener.onLetterMoved(LETTERS[index]);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touched = -1;
			if (listener != null)
				listener.onLetterReleased();
			break;
		}
		invalidate();
		return true;
	}
}

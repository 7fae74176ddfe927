package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The shelf in grid mode: the drag grid drawn over shelf boards. Each row of cells stands on a
 * board (bg), framed by the left and right edge pictures.
 */
public class ShelvesView extends ShelfDragGrid {
	private Drawable boardDrawable, leftEdge, rightEdge;

	public ShelvesView(Context context) {
		super(context);
	}

	public ShelvesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShelvesView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setShelfDrawables(Drawable board, Drawable left, Drawable right) {
		boardDrawable = board;
		leftEdge = left;
		rightEdge = right;
		invalidate();
	}

	/** Theme colours of the option zones and a redraw of the cells. */
	public void applySkin() {
		refreshTheme();
		invalidateViews();
	}

	/** Pixels scrolled from the top: rows above times the row height, plus the first row's offset. */
	public int getScrollPosition() {
		View first = getChildAt(0);
		if (first == null)
			return 0;
		int columns = Math.max(getNumColumns(), 1);
		return (getFirstVisiblePosition() / columns) * first.getHeight() - first.getTop();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (boardDrawable != null) {
			View first = getChildAt(0);
			int rowHeight = first != null ? first.getHeight() : 0;
			if (rowHeight > 0) {
				int top = first.getTop();
				int edge = leftEdge != null ? leftEdge.getIntrinsicWidth() : 0;
				int redge = rightEdge != null ? rightEdge.getIntrinsicWidth() : 0;
				for (int y = top; y < getHeight(); y += rowHeight) {
					boardDrawable.setBounds(edge, y, getWidth() - redge, y + rowHeight);
					boardDrawable.draw(canvas);
					if (leftEdge != null) {
						leftEdge.setBounds(0, y, edge, y + rowHeight);
						leftEdge.draw(canvas);
					}
					if (rightEdge != null) {
						rightEdge.setBounds(getWidth() - redge, y, getWidth(), y + rowHeight);
						rightEdge.draw(canvas);
					}
				}
			}
		}
		super.dispatchDraw(canvas);
	}
}

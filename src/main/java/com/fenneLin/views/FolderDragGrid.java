package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.fenneLin.adapter.MultiLayoutAdapter;
import com.fenneLin.anim.AnimEndListener;

/**
 * The grid of an open folder. A book dragged below it leaves the folder (move out): from then on
 * the picture only follows the finger, the shelf grid does the moving, and on release the
 * picture slides onto the shelf cell (animateDropTo).
 */
public class FolderDragGrid extends ShelfDragGrid {
	public interface DropAnimEndListener {
		void onDropAnimEnd();
	}

	private boolean moveOut = false;
	private boolean dropInGroup = false;
	private DropAnimEndListener dropAnimEndListener;

	public FolderDragGrid(Context context) {
		super(context);
	}

	public FolderDragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FolderDragGrid(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public boolean isMoveOut() {
		return moveOut;
	}

	public void setMoveOut(boolean out) {
		moveOut = out;
	}

	public void setDropIngroup(boolean inGroup) {
		dropInGroup = inGroup;
	}

	public void setDropAnimEndListener(DropAnimEndListener l) {
		dropAnimEndListener = l;
	}

	/** Stops moving cells inside the folder; the picture stays under the finger. */
	public void stopDrag() {
		cancelPendingMove();
	}

	/** The folder shows all its cells again, as if nothing were dragged. */
	public void resetDrag() {
		dragPosition = -1;
		dropPosition = -1;
		lastPosition = -1;
		if (getAdapter() instanceof MultiLayoutAdapter) {
			((MultiLayoutAdapter) getAdapter()).setDraggingPosition(-1);
			((MultiLayoutAdapter) getAdapter()).notifyDataSetChanged();
		}
	}

	/** The shelf cell under the moved-out book grows while the book would go into it. */
	public void enterGroup(ViewGroup cell, DragGrid shelf, int position, boolean isGroup) {
		ScaleAnimation grow = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		grow.setDuration(150);
		grow.setFillAfter(true);
		cell.startAnimation(grow);
	}

	public void exitGroup(ViewGroup cell, DragGrid shelf, int position, boolean isGroup) {
		ScaleAnimation shrink = new ScaleAnimation(1.1f, 1f, 1.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		shrink.setDuration(150);
		cell.startAnimation(shrink);
	}

	@Override
	public void onDragMove(int x, int y) {
		if (moveOut) {
			bookName = x;
			shareType = y;
			return;
		}
		super.onDragMove(x, y);
	}

	/** Inside the folder the fragment stores the order (saveOrder); a moved-out book keeps its picture for animateDropTo. */
	@Override
	protected void finishDrop(int x, int y) {
		if (!dragging)
			return;
		cancelPendingMove();
		int position = dragPosition;
		if (!moveOut)
			endDrag();
		if (dragDropListener != null)
			dragDropListener.onDrop(x, y, position);
	}

	/**
	 * Slides the picture to a layer point of the target grid (null: none) and then tells the drop
	 * listener; into a group it also shrinks.
	 */
	public void animateDropTo(DragGrid target, int x, int y) {
		if (target == null || dragView == null) {
			finishMoveOut();
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dragView.getLayoutParams();
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(0, x - lp.leftMargin, 0, y - lp.topMargin));
		if (dropInGroup)
			set.addAnimation(new ScaleAnimation(1f, 0.3f, 1f, 0.3f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f));
		set.setDuration(250);
		set.setFillAfter(true);
		set.setAnimationListener(new AnimEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				post(new Runnable() {
					@Override
					public void run() {
						finishMoveOut();
						if (dropAnimEndListener != null)
							dropAnimEndListener.onDropAnimEnd();
					}
				});
			}
		});
		dragView.startAnimation(set);
	}

	private void finishMoveOut() {
		moveOut = false;
		dropInGroup = false;
		endDrag();
	}
}

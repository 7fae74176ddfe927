/*
 * Animates a view's layout height between keepHeight and its full height, with the direction
 * chosen once in the constructor. When opening, the constructor measures the natural height and
 * sets the view to keepHeight before making it visible, so it starts collapsed. Each frame writes
 * an interpolated height into the layout params. The listener has to be set before the animation
 * is initialized to hear state 1.
 */
package com.fenneLin.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens a hidden view by growing its height, or closes a shown one by shrinking it to nothing.
 * The state listener hears 1 while it runs, then 2 (shown) or 0 (hidden).
 */
public class SlideAnimation extends Animation {

	public interface StateListener {
		void onStateChanged(int state);
	}

	private final View mView;
	private final boolean mOpening;
	private int mFullHeight;
	private final int mKeepHeight;
	private StateListener mListener;
	private boolean mEnded;

	/** keepHeight: the height the view ends with when closing (usually 0). */
	public SlideAnimation(View view, int duration, int keepHeight) {
		mView = view;
		mKeepHeight = keepHeight;
		setDuration(duration);
		// A hidden view, or one no taller than keepHeight, opens; any other view closes from its
		// present height.
		mOpening = view.getVisibility() != View.VISIBLE || view.getHeight() <= keepHeight;
		if (mOpening) {
			// Measuring at most the current width, or the screen width before the view has been
			// laid out, with unbounded height gives the height the content wants.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(view.getWidth() > 0 ? view.getWidth()
					: view.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
			view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			mFullHeight = view.getMeasuredHeight();
			setHeight(keepHeight);
			view.setVisibility(View.VISIBLE);
		} else {
			mFullHeight = view.getHeight();
		}
	}

	public void setStateListener(StateListener l) {
		mListener = l;
	}

	private void setHeight(int h) {
		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		if (lp != null) {
			lp.height = h;
			mView.setLayoutParams(lp);
		}
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		if (mListener != null)
			mListener.onStateChanged(1);
	}

	@Override
	protected void applyTransformation(float t, Transformation tr) {
		// mEnded limits the final step and the listener's last call to a single run, even if more
		// frames arrive.
		if (mEnded)
			return;
		if (t < 1f) {
			// For a view opening from 0 to 200 px, t=0.25 sets 50; when closing, the same view
			// gets 150.
			int h = mOpening ? (int) (mKeepHeight + (mFullHeight - mKeepHeight) * t)
					: (int) (mFullHeight - (mFullHeight - mKeepHeight) * t);
			setHeight(h);
			return;
		}
		mEnded = true;
		if (mOpening) {
			// Opening ends at WRAP_CONTENT rather than the measured height, so later content
			// changes can still resize the view.
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			setHeight(mKeepHeight);
			// Only a keepHeight of zero hides the view; a positive keepHeight leaves it visible at
			// that height.
			if (mKeepHeight == 0)
				mView.setVisibility(View.GONE);
		}
		if (mListener != null)
			mListener.onStateChanged(mOpening ? 2 : 0);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}

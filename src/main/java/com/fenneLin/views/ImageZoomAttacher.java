/*
 * Drives an ImageView's matrix from touch gestures. A base matrix fits the drawable into the view,
 * and a zoom matrix collects pinch scaling, drags and double-tap zoom. apply() joins the two into
 * the draw matrix, shifts the zoom matrix so the picture stays centred or covers the view edges,
 * and reports the shown rectangle. update() needs a drawable and a size; without them it posts a
 * retry that runs only if the view has a width by then.
 */
package com.fenneLin.views;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom, drag, double tap zoom, single tap and long press. The picture
 * starts fitted into the view (or, with fit screen, filling its width).
 */
public class ImageZoomAttacher implements View.OnTouchListener {

	public interface OnImageRectListener {
		void onRectChanged(RectF rect);
	}

	public interface OnImageTapListener {
		/** x and y are where the tap hit the picture, as parts 0..1 of its width and height. */
		void onImageTap(View view, float x, float y);
	}

	/**
	 * Upper limit of the zoom matrix's scale on top of the base fit; the lower limit is 1, the
	 * fitted size.
	 */
	private static final float MAX_SCALE = 4f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	/**
	 * Holds only the user's zoom and pan, so resetting it returns to the fitted picture.
	 */
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF rect = new RectF();
	private boolean fitScreen = false;
	private OnImageRectListener rectListener;
	private OnImageTapListener tapListener;
	private View.OnLongClickListener longClickListener;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public ImageZoomAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = currentScale();
				float factor = detector.getScaleFactor();
				// The factor is cut so the total stays within 1 to 4; e.g. at scale 3 a factor of
				// 1.5 becomes 4/3.
				if (scale * factor > MAX_SCALE)
					factor = MAX_SCALE / scale;
				if (scale * factor < 1f)
					factor = 1f / scale;
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				zoomMatrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Above a small tolerance the picture counts as zoomed and a double tap returns it
				// to the fit; otherwise it doubles around the tap point.
				if (currentScale() > 1.01f)
					zoomMatrix.reset();
				else
					zoomMatrix.postScale(2f, 2f, e.getX(), e.getY());
				apply();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null) {
					RectF r = displayRect();
					// A tap outside the shown picture gives values below 0 or above 1.
					if (r != null && r.width() > 0 && r.height() > 0)
						tapListener.onImageTap(imageView, (e.getX() - r.left) / r.width(), (e.getY() - r.top) / r.height());
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (longClickListener != null)
					longClickListener.onLongClick(imageView);
			}
		});
	}

	public void setFitScreen(boolean fit) {
		fitScreen = fit;
	}

	public void setOnRectListener(OnImageRectListener listener) {
		rectListener = listener;
	}

	public void setOnImageTapListener(OnImageTapListener listener) {
		tapListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		longClickListener = listener;
	}

	/**
	 * Fits the current picture into the view again and drops any zoom.
	 */
	public void update() {
		Drawable d = imageView.getDrawable();
		int vw = imageView.getWidth(), vh = imageView.getHeight();
		if (d == null || vw == 0 || vh == 0) {
			// Without a drawable or a size the fit cannot be computed, so the work is retried from
			// the view's message queue.
			imageView.post(new Runnable() {
				@Override
				public void run() {
					if (imageView.getWidth() > 0)
						update();
				}
			});
			return;
		}
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		baseMatrix.reset();
		zoomMatrix.reset();
		if (dw > 0 && dh > 0) {
			// With fit screen the picture is scaled to the view's width even if it then gets
			// taller than the view; otherwise the smaller ratio fits the whole picture. E.g. in a
			// 500x800 view a 1000x500 picture gets 0.5 either way, while a 500x1000 one gets 1.0
			// with fit screen and 0.8 without.
			float scale = fitScreen ? vw / (float) dw : Math.min(vw / (float) dw, vh / (float) dh);
			baseMatrix.postScale(scale, scale);
			// A picture taller than the view is aligned to the top instead of being centred.
			float top = Math.max(0, (vh - dh * scale) / 2);
			baseMatrix.postTranslate((vw - dw * scale) / 2, top);
		}
		apply();
	}

	private float currentScale() {
		// Reads only the zoom matrix's x scale, so the base fit is not included and 1 means no
		// zoom.
		float[] v = new float[9];
		zoomMatrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	private RectF displayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null)
			return null;
		// Fills the shared rect field, so the returned object is overwritten by the next call.
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		return rect;
	}

	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		RectF r = displayRect();
		if (r != null) {
			// keep the picture over the view: no gaps at an edge that could be filled
			float dx = 0, dy = 0;
			int vw = imageView.getWidth(), vh = imageView.getHeight();
			// A picture narrower than the view is centred, and a wider one is pulled back so no
			// gap opens at its left or right edge; e.g. in a 500 px view, a 600 px picture at left
			// 20 is moved by -20.
			if (r.width() <= vw)
				dx = (vw - r.width()) / 2 - r.left;
			else if (r.left > 0)
				dx = -r.left;
			else if (r.right < vw)
				dx = vw - r.right;
			if (r.height() <= vh)
				dy = (vh - r.height()) / 2 - r.top;
			else if (r.top > 0)
				dy = -r.top;
			else if (r.bottom < vh)
				dy = vh - r.bottom;
			// The correction goes into the zoom matrix, so later gestures start from the corrected
			// position, and the draw matrix is then rebuilt with it.
			zoomMatrix.postTranslate(dx, dy);
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(zoomMatrix);
		}
		imageView.setImageMatrix(drawMatrix);
		// Calling displayRect() again refreshes rect from the corrected matrix, and the listener
		// gets a copy it can keep.
		if (rectListener != null && displayRect() != null)
			rectListener.onRectChanged(new RectF(rect));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// While zoomed, the parent is asked not to take the touch, so drags pan the picture; at
		// the fit the parent may take swipes.
		if (v.getParent() != null)
			v.getParent().requestDisallowInterceptTouchEvent(currentScale() > 1.01f);
		return true;
	}
}

package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenneLin.config.Config;

/**
 * An ImageView whose image is drawn darker in night mode (Config.ReaderSec.iNightmode), unless
 * that is switched off with setAutoNightEnabled(false).
 */
public class AutoNightImageView extends ImageView implements Refreshable {
	private static final int NIGHT_SHADE = 0x66000000;
	private boolean autoNightEnabled = true;

	public AutoNightImageView(Context context) {
		super(context);
	}

	public AutoNightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoNightImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAutoNightEnabled(boolean enabled) {
		autoNightEnabled = enabled;
		invalidate();
	}

	/**
	 * Draws the image again for the current mode.
	 */
	@Override
	public void refresh() {
		invalidate();
	}

	protected boolean isNightShaded() {
		return autoNightEnabled && Config.ReaderSec.iNightmode && getDrawable() != null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isNightShaded()) {
			super.onDraw(canvas);
			return;
		}
		int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		// darkens only the pixels the image drew
		canvas.drawColor(NIGHT_SHADE, PorterDuff.Mode.SRC_ATOP);
		canvas.restoreToCount(save);
	}
}

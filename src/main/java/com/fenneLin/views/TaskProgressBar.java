package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.utils.DisplayUtils;

/**
 * The reading task bar of the coin tasks: a coin with a ring that fills as the task runs (0 to
 * 360), and beside it a panel with the task's title and tip. The bar slides in when shown; the
 * panel can fold away leaving the coin; when the task is done the coin plays a short effect.
 */
public class TaskProgressBar extends LinearLayout {

	public interface Listener {
		void onCoinClick();

		void onBarClick();
	}

	private final CoinView coinView;
	private final LinearLayout textPanel;
	private final TextView titleText;
	private final TextView tipText;
	private Listener listener;
	private boolean barShown = false;
	private boolean expanded = false;
	private float progress = 0;
	private int coinMode = 2;
	private String coinText = "";
	private int coinTextColor = 0xffe35828;

	public TaskProgressBar(Context context) {
		this(context, null);
	}

	public TaskProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int coin = DisplayUtils.dip2px(44);
		coinView = new CoinView(context);
		addView(coinView, new LayoutParams(coin, coin));
		textPanel = new LinearLayout(context);
		textPanel.setOrientation(VERTICAL);
		int pad = DisplayUtils.dip2px(8);
		textPanel.setPadding(pad, pad / 2, pad * 2, pad / 2);
		titleText = new TextView(context);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleText.setTextColor(0xffffffff);
		tipText = new TextView(context);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tipText.setTextColor(0xccffffff);
		textPanel.addView(titleText);
		textPanel.addView(tipText);
		addView(textPanel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setProgressBarBackground(1);
		coinView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onCoinClick();
			}
		});
		textPanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onBarClick();
			}
		});
		setVisibility(GONE);
		textPanel.setVisibility(GONE);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public boolean isBarShown() {
		return barShown;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Progress of the ring, 0 to 360.
	 */
	public void setProgress(float progress) {
		this.progress = Math.max(0, Math.min(360, progress));
		coinView.postInvalidate();
	}

	public void setTaskText(String title, String tip) {
		titleText.setText(title);
		tipText.setText(tip);
	}

	/**
	 * 2: the coin shows the ring of the running task; 5: the task is over and the coin is full.
	 */
	public void setCoinMode(int mode) {
		coinMode = mode;
		coinView.invalidate();
	}

	public void setCoinText(String text) {
		coinText = text == null ? "" : text;
		coinView.invalidate();
	}

	public void setCoinTextColor(int color) {
		coinTextColor = color;
		coinView.invalidate();
	}

	/**
	 * 1: a dark panel for a running task; 2: a panel in the accent colour for a finished one.
	 */
	public void setProgressBarBackground(int style) {
		android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
		bg.setCornerRadius(DisplayUtils.dip2px(22));
		bg.setColor(style == 2 ? 0xe6e35828 : 0xb3000000);
		textPanel.setBackgroundDrawable(bg);
	}

	/**
	 * Shows the bar with its panel open after delay ms, or folds the panel away leaving the coin.
	 */
	public void showBar(boolean show, long delay) {
		if (show) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					barShown = true;
					expanded = true;
					setVisibility(VISIBLE);
					textPanel.setVisibility(VISIBLE);
					setTranslationX(-getWidth());
					animate().translationX(0).setDuration(300).start();
				}
			}, delay);
		} else {
			expanded = false;
			textPanel.setVisibility(GONE);
		}
	}

	/**
	 * The coin grows and shrinks back once to mark the finished task.
	 */
	public void playFinish() {
		progress = 360;
		coinView.invalidate();
		coinView.animate().scaleX(1.3f).scaleY(1.3f).setDuration(200).withEndAction(new Runnable() {
			@Override
			public void run() {
				coinView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
			}
		}).start();
	}

	/**
	 * Drops an effect still playing and the coin's size from it.
	 */
	public void resetState() {
		coinView.animate().cancel();
		coinView.setScaleX(1f);
		coinView.setScaleY(1f);
	}

	private class CoinView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF rect = new RectF();

		CoinView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float stroke = DisplayUtils.dip2px(3);
			float cx = getWidth() / 2f, cy = getHeight() / 2f;
			float r = Math.min(cx, cy) - stroke;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xffffc300);
			canvas.drawCircle(cx, cy, r - stroke, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke);
			paint.setColor(0x55ffffff);
			rect.set(cx - r, cy - r, cx + r, cy + r);
			canvas.drawArc(rect, 0, 360, false, paint);
			paint.setColor(0xffe35828);
			canvas.drawArc(rect, -90, coinMode == 5 ? 360 : progress, false, paint);
			if (coinText.length() > 0) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(coinTextColor);
				paint.setTextSize(r * 0.8f);
				canvas.drawText(coinText, cx - paint.measureText(coinText) / 2,
						cy - (paint.ascent() + paint.descent()) / 2, paint);
			}
		}
	}
}

/*
 * A settings row that fills its children with the ids title and summary when they are present.
 * showDialog builds a seek bar shifted by min, because a SeekBar counts from 0, and shows a live
 * label of the value above it. Only OK stores the new value, refreshes the summary and calls the
 * listener; Cancel changes nothing.
 */
package com.fenneLin.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenneLin.utils.DisplayUtils;
import com.person.reader.R;

/**
 * A settings row with a title and the current value (its "title" and "summary" children);
 * showDialog offers a seek bar over the row's range and reports the value chosen.
 */
public class CustomSeekBarSetupView extends LinearLayout {

	public interface OnProgressSelectedListener {
		void onProgressSelected(View view, int progress);
	}

	/**
	 * value is kept unshifted, in min..max, while the bar works in 0..max-min.
	 */
	private int min, max, value;
	private String title;
	private OnProgressSelectedListener listener;

	public CustomSeekBarSetupView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public CustomSeekBarSetupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnProgressSelected(OnProgressSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Range, current value and title of the row.
	 */
	public void setup(int min, int max, int value, String title) {
		this.min = min;
		this.max = max;
		this.value = value;
		this.title = title;
		// Without a title child the row just keeps the fields.
		TextView titleView = (TextView) findViewById(R.id.title);
		if (titleView != null)
			titleView.setText(title);
		showValue();
	}

	private void showValue() {
		TextView summary = (TextView) findViewById(R.id.summary);
		if (summary != null)
			summary.setText(String.valueOf(value));
	}

	public void showDialog() {
		final SeekBar bar = new SeekBar(getContext());
		// The bar's range is shifted to start at 0: min 10, max 30 and value 15 give a bar max of
		// 20 and a progress of 5.
		bar.setMax(max - min);
		bar.setProgress(value - min);
		final TextView label = new TextView(getContext());
		label.setText(String.valueOf(value));
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label adds min back to show the real value; progress 5 with min 10 shows 15.
				label.setText(String.valueOf(progress + min));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(VERTICAL);
		int pad = DisplayUtils.dip2px(16);
		content.setPadding(pad, pad, pad, pad);
		content.addView(label);
		content.addView(bar);
		new AlertDialog.Builder(getContext()).setTitle(title).setView(content)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only this button writes progress plus min back into value.
						value = bar.getProgress() + min;
						showValue();
						if (listener != null)
							listener.onProgressSelected(CustomSeekBarSetupView.this, value);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}

/*
 * Extends BookBarInputTool with an add-picture button and a second tool row, and sends taps on the
 * base class's leftLayout to its modeClickListener. applyTheme runs the base theming first, then
 * sets the picture icon and the emoji icon on leftImage. It also copies topTool's padding onto
 * topTool2 so the rows align. A picture tap reports onImeHide(true) and calls picInputListener 200
 * ms later. Neither listener is null-checked here, so both must be set before the button is
 * tapped.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookBarInputToolV3 extends BookBarInputTool {

	AutoNightImageView picButton;
	View addPicLayout;
	protected View topTool2;

	public BookBarInputToolV3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BookBarInputToolV3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookBarInputToolV3(Context context) {
		super(context);
	}

	@Override
	public void initViews() {
		super.initViews();
		addPicLayout = findViewById(R.id.btn_add_pic_ll);
		picButton = (AutoNightImageView) findViewById(R.id.btn_add_pic_atntv);
		addPicLayout.setOnClickListener(picClickListener);
		topTool2 = findViewById(R.id.top_tool_2);
		leftLayout.setOnClickListener(modeClickListener);
	}

	@Override
	public void bindData(Object data, int position) {
		this.data = data;
		super.bindData(data, position);
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		picButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_publish_pic, new int[]{0}));
		topTool2.setPadding(topTool.getPaddingLeft(), topTool.getPaddingTop(), topTool.getPaddingRight(), topTool.getPaddingBottom());
		// Runs after super.applyTheme, so this emoji icon overrides any icon the base theming gave
		// leftImage.
		leftImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.shuba_publish_bq, new int[] { 0 }));
	}

	@Override
	public void setClickEnable(boolean e) {
		super.setClickEnable(e);
	}

	@Override
	public void setMode(int mode) {
		super.setMode(mode);
	}

	OnClickListener picClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == addPicLayout) {
				imeHideListener.onImeHide(true);
				addPicLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						picInputListener.onPicInput();
					}
				}, 200);
			}
		}
	};
}

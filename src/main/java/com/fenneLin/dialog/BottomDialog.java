package com.fenneLin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A panel dialog: the inflated layout sits in a panel that is pinned to the top or bottom edge
 * (or centred) of a window laid over the screen, whose free area is tinted with the dim colour
 * and cancels the dialog when touched.
 */
public class BottomDialog extends Dialog {

	private FrameLayout rootLayout;
	private FrameLayout dimLayout;
	protected LinearLayout panel;
	private View contentView;

	private int gravity = Gravity.BOTTOM;
	private int offset = 0;
	private int height = ViewGroup.LayoutParams.MATCH_PARENT;
	private boolean alignPanel = true;
	private int bottomOffset = 0;
	private int headerHeight = 0;
	private int panelWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private boolean fullScreen = false;

	private int enterAnim = 0;
	private int exitAnim = 0;
	private boolean exiting = false;

	private boolean autoDismiss = true;
	private boolean canceledOnTouchOutside = true;

	/**
	 * layoutId 0 leaves the panel empty for the caller (DialogBuilder) to fill.
	 */
	public BottomDialog(Context context, int layoutId) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		rootLayout = new FrameLayout(context);
		dimLayout = new FrameLayout(context);
		dimLayout.setBackgroundColor(0x66000000);
		panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		// Touches on the panel stay in the panel instead of reaching the dim area.
		panel.setClickable(true);
		if (layoutId != 0) {
			contentView = LayoutInflater.from(context).inflate(layoutId, panel, false);
			panel.addView(contentView);
		}
		dimLayout.addView(panel, new FrameLayout.LayoutParams(panelWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		rootLayout.addView(dimLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		View.OnClickListener outside = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canceledOnTouchOutside && isShowing()) {
					cancel();
				}
			}
		};
		rootLayout.setOnClickListener(outside);
		dimLayout.setOnClickListener(outside);
		setContentView(rootLayout);
		updateLayout();
	}

	/**
	 * The root view of the inflated layout, or null when the dialog was built without one.
	 */
	public View getContentView() {
		return contentView;
	}

	void setContentViewInPanel(View view) {
		contentView = view;
		panel.addView(view, 0);
	}

	LinearLayout getPanel() {
		return panel;
	}

	/**
	 * Places the window: gravity (Gravity.TOP or BOTTOM) with the window offset that far from that
	 * edge and the given height (not positive: to the other edge). With alignPanel the panel keeps
	 * to that edge inside the window, else it is centred.
	 */
	public void setPosition(int gravity, int offset, int height, boolean alignPanel) {
		this.gravity = gravity;
		this.offset = offset;
		this.height = height;
		this.alignPanel = alignPanel;
		updateLayout();
	}

	/**
	 * Leaves this many pixels at the far end of the window uncovered.
	 */
	public void setBottomOffset(int bottomOffset) {
		this.bottomOffset = bottomOffset;
		updateLayout();
	}

	/**
	 * A strip of this height at the top of the window stays untinted (the screen's own header
	 * shows through); the panel starts below it.
	 */
	public void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
		updateLayout();
	}

	public void setWidth(int width) {
		this.panelWidth = width;
		updateLayout();
	}

	void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
		updateLayout();
	}

	void setPanelMargins(int left, int top, int right, int bottom) {
		FrameLayout.LayoutParams plp = (FrameLayout.LayoutParams) panel.getLayoutParams();
		plp.setMargins(left, top, right, bottom);
		panel.setLayoutParams(plp);
	}

	private void updateLayout() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		if (vertical == 0) {
			vertical = Gravity.CENTER_VERTICAL;
		}
		lp.gravity = vertical | Gravity.FILL_HORIZONTAL;
		lp.y = offset;
		int h = height;
		if (h <= 0) {
			h = getContext().getResources().getDisplayMetrics().heightPixels - offset;
		}
		lp.height = Math.max(0, h - bottomOffset);
		if (fullScreen) {
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		window.setAttributes(lp);
		FrameLayout.LayoutParams dlp = (FrameLayout.LayoutParams) dimLayout.getLayoutParams();
		dlp.topMargin = headerHeight;
		dimLayout.setLayoutParams(dlp);
		FrameLayout.LayoutParams plp = (FrameLayout.LayoutParams) panel.getLayoutParams();
		plp.width = panelWidth;
		plp.gravity = alignPanel ? gravity : Gravity.CENTER;
		panel.setLayoutParams(plp);
	}

	/**
	 * The tint of the window area outside the panel.
	 */
	public void setDimColor(int color) {
		dimLayout.setBackgroundColor(color);
	}

	public void setContentBackground(Drawable drawable) {
		panel.setBackgroundDrawable(drawable);
	}

	/**
	 * Animations the panel plays when the dialog shows and before it goes.
	 */
	public void setAnimations(int enterAnim, int exitAnim) {
		this.enterAnim = enterAnim;
		this.exitAnim = exitAnim;
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
		canceledOnTouchOutside = cancel;
	}

	/**
	 * Whether a click on a button added by DialogBuilder closes the dialog.
	 */
	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

	public boolean isAutoDismiss() {
		return autoDismiss;
	}

	@Override
	public void show() {
		super.show();
		exiting = false;
		if (enterAnim != 0) {
			panel.startAnimation(AnimationUtils.loadAnimation(getContext(), enterAnim));
		}
	}

	/**
	 * With an exit animation the panel plays it first and the dialog goes when it ends.
	 */
	@Override
	public void dismiss() {
		if (exitAnim == 0 || !isShowing()) {
			super.dismiss();
			return;
		}
		if (exiting) {
			return;
		}
		exiting = true;
		Animation anim = AnimationUtils.loadAnimation(getContext(), exitAnim);
		anim.setFillAfter(true);
		panel.startAnimation(anim);
		panel.postDelayed(new Runnable() {
			@Override
			public void run() {
				exiting = false;
				BottomDialog.super.dismiss();
			}
		}, anim.getDuration());
	}

	/**
	 * Focuses the field and opens the soft keyboard for it; delayed waits until the dialog has
	 * been laid out.
	 */
	public void showSoftInput(final EditText editText, boolean delayed) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		editText.requestFocus();
		Runnable open = new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		};
		if (delayed) {
			editText.postDelayed(open, 200);
		} else {
			editText.post(open);
		}
	}
}

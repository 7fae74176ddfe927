package com.fenneLin.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and shows a BottomDialog: a message dialog (title, message, buttons), a bottom sheet
 * around a layout, or a drop-down panel below a title bar. The dialog is shown by build() or, when
 * not built yet, by setting the click listener. Each button calls the listener with its id: 0 for
 * the first button, -1 for the second, -2 for the third and so on.
 */
public class DialogBuilder {

	/**
	 * Receives the id of the clicked button.
	 */
	public interface DialogClickListener {
		void onClick(int which);
	}

	private Context mContext;
	private int mLayoutId;
	/** Below this offset from the top the dialog is a drop-down panel; -1 for the other kinds. */
	private int mTopOffset = -1;
	private boolean mMessageDialog;
	private boolean mCancelable;
	private boolean mCanceledOnTouchOutside = true;
	private boolean mAutoDismiss = true;
	private boolean mFullScreen = false;
	private String mTitle;
	private String mMessage;
	private List<String> mButtons = new ArrayList<String>();
	private int[] mButtonColors = new int[] { 0xFFFFFFFF, 0xFFDCDCDC };
	private int mDimColor = 0x66000000;
	private int[] mInsets;
	private DialogClickListener mListener;
	private BottomDialog mDialog;

	private DialogBuilder(Context context, int layoutId, boolean cancelable) {
		mContext = context;
		mLayoutId = layoutId;
		mCancelable = cancelable;
	}

	/**
	 * A message dialog in the middle of the screen.
	 */
	public static DialogBuilder create(Context context, boolean cancelable) {
		DialogBuilder builder = new DialogBuilder(context, 0, cancelable);
		builder.mMessageDialog = true;
		return builder;
	}

	/**
	 * A bottom sheet around the layout; layout 0 gives a single text field (R.id.edit_entry).
	 */
	public static DialogBuilder create(Context context, int layoutId, boolean cancelable, Object... args) {
		return new DialogBuilder(context, layoutId, cancelable);
	}

	/**
	 * A panel that drops down from topOffset (the height of the screen's title bar).
	 */
	public static DialogBuilder create(Context context, int layoutId, int topOffset, boolean cancelable) {
		DialogBuilder builder = new DialogBuilder(context, layoutId, cancelable);
		builder.mTopOffset = topOffset;
		return builder;
	}

	public DialogBuilder setTitle(String title) {
		mTitle = title;
		return this;
	}

	public DialogBuilder setMessage(String message) {
		mMessage = message;
		return this;
	}

	/**
	 * Button texts in order; a null text ends the list, so (null, null) gives no buttons.
	 */
	public DialogBuilder setButtons(String first, String second, String... more) {
		mButtons.clear();
		List<String> all = new ArrayList<String>();
		all.add(first);
		all.add(second);
		for (String s : more) {
			all.add(s);
		}
		for (String s : all) {
			if (s == null) {
				break;
			}
			mButtons.add(s);
		}
		return this;
	}

	/**
	 * Fill colours of the buttons in order; the text takes black or white, whichever reads.
	 */
	public DialogBuilder setButtonColors(int... colors) {
		mButtonColors = colors;
		return this;
	}

	public DialogBuilder setDimColor(int color) {
		mDimColor = color;
		if (mDialog != null) {
			mDialog.setDimColor(color);
		}
		return this;
	}

	public DialogBuilder setCancelable(boolean cancelable) {
		mCancelable = cancelable;
		if (mDialog != null) {
			mDialog.setCancelable(cancelable);
		}
		return this;
	}

	public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
		mCanceledOnTouchOutside = cancel;
		if (mDialog != null) {
			mDialog.setCanceledOnTouchOutside(cancel);
		}
		return this;
	}

	public DialogBuilder setAutoDismiss(boolean autoDismiss) {
		mAutoDismiss = autoDismiss;
		if (mDialog != null) {
			mDialog.setAutoDismiss(autoDismiss);
		}
		return this;
	}

	/**
	 * Margins of the panel; a negative value keeps the default one.
	 */
	public DialogBuilder setInsets(int left, int top, int right, int bottom) {
		mInsets = new int[] { left, top, right, bottom };
		return this;
	}

	/**
	 * With the app in full-screen mode the dialog covers the status bar area too.
	 */
	public DialogBuilder setHeight(boolean fullScreen) {
		mFullScreen = fullScreen;
		return this;
	}

	/**
	 * Sets the listener the buttons call; a dialog not built yet is built and shown now.
	 */
	public DialogBuilder setClickListener(DialogClickListener listener) {
		mListener = listener;
		if (mDialog == null) {
			build();
		}
		return this;
	}

	/**
	 * The dialog, once built.
	 */
	public BottomDialog getDialog() {
		return mDialog;
	}

	/**
	 * Builds and shows the dialog once; later calls return the same dialog.
	 */
	public BottomDialog build() {
		if (mDialog != null) {
			return mDialog;
		}
		BottomDialog dialog = new BottomDialog(mContext, mLayoutId);
		mDialog = dialog;
		int margin = dp(24);
		int[] margins;
		if (mMessageDialog) {
			dialog.setPosition(Gravity.CENTER, 0, -1, true);
			dialog.setContentViewInPanel(createMessageView());
			margins = new int[] { margin, 0, margin, 0 };
		} else if (mTopOffset >= 0) {
			dialog.setPosition(Gravity.TOP, mTopOffset, -1, true);
			margins = new int[] { 0, 0, 0, 0 };
		} else {
			dialog.setPosition(Gravity.BOTTOM, 0, -1, true);
			margins = new int[] { 0, 0, 0, 0 };
		}
		if (mLayoutId == 0 && !mMessageDialog) {
			EditText edit = new EditText(mContext);
			edit.setId(R.id.edit_entry);
			edit.setSingleLine(true);
			LinearLayout box = createBox();
			if (!TextUtils.isEmpty(mTitle)) {
				box.addView(createTitleView(mTitle));
			}
			box.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setContentViewInPanel(box);
		}
		if (!mButtons.isEmpty()) {
			dialog.getPanel().addView(createButtonRow());
		}
		if (mInsets != null) {
			for (int i = 0; i < 4; i++) {
				if (mInsets[i] >= 0) {
					margins[i] = mInsets[i];
				}
			}
		}
		dialog.setPanelMargins(margins[0], margins[1], margins[2], margins[3]);
		dialog.setDimColor(mDimColor);
		dialog.setCancelable(mCancelable);
		dialog.setCanceledOnTouchOutside(mCancelable && mCanceledOnTouchOutside);
		dialog.setAutoDismiss(mAutoDismiss);
		dialog.setFullScreen(mFullScreen);
		dialog.show();
		return dialog;
	}

	private LinearLayout createBox() {
		LinearLayout box = new LinearLayout(mContext);
		box.setOrientation(LinearLayout.VERTICAL);
		int pad = dp(16);
		box.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xFFFFFFFF);
		bg.setCornerRadius(dp(4));
		box.setBackgroundDrawable(bg);
		return box;
	}

	private TextView createTitleView(String text) {
		TextView title = new TextView(mContext);
		title.setText(text);
		title.setTextColor(0xFF333333);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setPadding(0, 0, 0, dp(8));
		return title;
	}

	private View createMessageView() {
		LinearLayout box = createBox();
		if (!TextUtils.isEmpty(mTitle)) {
			box.addView(createTitleView(mTitle));
		}
		if (mMessage != null) {
			TextView message = new TextView(mContext);
			message.setText(mMessage);
			message.setTextColor(0xFF4C4C4C);
			message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			box.addView(message);
		}
		return box;
	}

	private View createButtonRow() {
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundColor(0xFFFFFFFF);
		int pad = dp(8);
		row.setPadding(pad, pad, pad, pad);
		for (int i = 0; i < mButtons.size(); i++) {
			final int id = -i;
			TextView button = new TextView(mContext);
			button.setText(mButtons.get(i));
			button.setGravity(Gravity.CENTER);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			int color = i < mButtonColors.length ? mButtonColors[i] : 0xFFDCDCDC;
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(color);
			bg.setCornerRadius(dp(4));
			bg.setStroke(1, 0xFFDCDCDC);
			button.setBackgroundDrawable(bg);
			int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
			button.setTextColor(luminance > 150 ? 0xFF333333 : 0xFFFFFFFF);
			button.setPadding(0, dp(10), 0, dp(10));
			button.setClickable(true);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDialog != null && mDialog.isAutoDismiss()) {
						mDialog.dismiss();
					}
					if (mListener != null) {
						mListener.onClick(id);
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(pad / 2, 0, pad / 2, 0);
			row.addView(button, lp);
		}
		return row;
	}

	private int dp(float value) {
		return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}

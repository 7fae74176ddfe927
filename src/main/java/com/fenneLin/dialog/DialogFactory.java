/*
 * Builds the app's two stock dialogs in code, with no layout files: a dark rounded box with a
 * spinner and an optional message, and a white list backed by DialogListAdapter. Both request a
 * window without a title bar before their content is set, both can be cancelled with the back key,
 * and each is shown before the caller gets it. dp turns design sizes into pixels with the screen
 * density.
 */
package com.fenneLin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenneLin.adapter.DialogListAdapter;

import java.util.List;
import java.util.Map;

/**
 * The app's stock dialogs: the waiting (progress) dialog and the item-list dialog. Each is shown
 * before it is returned.
 */
public class DialogFactory {

	public static Dialog createProgressDialog(Context context) {
		// No message and no cancel listener; the empty args array passes through the listener scan
		// without effect.
		return createProgressDialog(context, null, new Object[0]);
	}

	public static Dialog createProgressDialog(Context context, DialogInterface.OnCancelListener cancelListener) {
		// Wraps the listener in args, where the instanceof scan of the three-argument form picks
		// it out.
		return createProgressDialog(context, null, new Object[] { cancelListener });
	}

	/**
	 * A cancelable spinner with the message (none when null). An OnCancelListener among args is
	 * told when the user cancels the dialog.
	 */
	public static Dialog createProgressDialog(Context context, String message, Object... args) {
		Dialog dialog = new Dialog(context);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.HORIZONTAL);
		box.setGravity(Gravity.CENTER_VERTICAL);
		int pad = dp(context, 16);
		box.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xEE333333);
		bg.setCornerRadius(dp(context, 6));
		box.setBackgroundDrawable(bg);
		// The spinner is a fixed 36 dp square; at density 2.0 that is 72 px on each side.
		box.addView(new ProgressBar(context), new LinearLayout.LayoutParams(dp(context, 36), dp(context, 36)));
		// An empty message is treated like null, so the box holds only the spinner.
		if (message != null && message.length() > 0) {
			TextView text = new TextView(context);
			text.setText(message);
			text.setTextColor(0xFFFFFFFF);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			text.setPadding(pad, 0, 0, 0);
			box.addView(text);
		}
		dialog.setContentView(box);
		// A transparent window background lets only the rounded dark box show, without the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCancelable(true);
		// The back key cancels the dialog, but a tap outside it does not.
		dialog.setCanceledOnTouchOutside(false);
		// Each OnCancelListener found is set in turn, so with several only the last one stays;
		// arguments of other types are ignored.
		for (Object arg : args) {
			if (arg instanceof DialogInterface.OnCancelListener) {
				dialog.setOnCancelListener((DialogInterface.OnCancelListener) arg);
			}
		}
		dialog.show();
		return dialog;
	}

	/**
	 * A list of entries (DialogListAdapter's rows) in a dialog; a picked entry goes to the
	 * listener, which closes the dialog itself.
	 */
	public static Dialog createListDialog(Context context, List<Map<String, Object>> data,
			boolean cancelOnTouchOutside, DialogListAdapter.OnDialogItemClick listener) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView listView = new ListView(context);
		listView.setBackgroundColor(0xFFFFFFFF);
		listView.setAdapter(new DialogListAdapter(context, data, listener));
		// Fixed at 280 dp wide, while the height wraps the rows.
		dialog.setContentView(listView, new ViewGroup.LayoutParams(dp(context, 280),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.show();
		return dialog;
	}

	private static int dp(Context context, float value) {
		// Adds 0.5 before truncating to round to the nearest pixel: 36 dp at density 1.33 is
		// 47.88, plus 0.5 is 48.38, truncated to 48.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

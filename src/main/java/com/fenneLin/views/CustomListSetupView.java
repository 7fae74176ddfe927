/*
 * A settings row built in code, with a 16sp title over a 13sp value line themed from ThemeManager
 * slots 2 and 3. setDataList must come before showDialog, which does nothing without data. A pick
 * in the dialog is written back into the shared SettingListModel content, through its selected
 * flags and selectedPosition. The value line is then refreshed and the listener called.
 */
package com.fenneLin.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.fenneLin.config.SettingListModel;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;

/**
 * A settings row that shows its title and the current choice; showDialog offers the choices in a
 * list and reports the picked position.
 */
public class CustomListSetupView extends LinearLayout {

	public interface OnItemSelectedListener {
		void onItemSelected(View view, int position);
	}

	private final AutoNightTextView titleText;
	private final AutoNightTextView valueText;
	/**
	 * This is the caller's own object, so picks made in the dialog change the caller's model as
	 * well.
	 */
	private SettingListModel.listContent data;
	private OnItemSelectedListener listener;

	public CustomListSetupView(Context context) {
		this(context, null);
	}

	public CustomListSetupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int pad = DisplayUtils.dip2px(16);
		setPadding(pad, DisplayUtils.dip2px(10), pad, DisplayUtils.dip2px(10));
		titleText = new AutoNightTextView(context);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		addView(titleText);
		valueText = new AutoNightTextView(context);
		valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		valueText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		addView(valueText);
	}

	public void setDataList(SettingListModel.listContent content) {
		data = content;
		titleText.setText(content.subTitle);
		showSelected();
	}

	public void setOnItemSelected(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	private void showSelected() {
		// An out-of-range selectedPosition, such as -1, leaves the value text as it was instead of
		// throwing.
		if (data != null && data.list != null && data.selectedPosition >= 0 && data.selectedPosition < data.list.size())
			valueText.setText(data.list.get(data.selectedPosition).name);
	}

	public void showDialog() {
		if (data == null || data.list == null)
			return;
		String[] names = new String[data.list.size()];
		for (int i = 0; i < names.length; ++i)
			names[i] = data.list.get(i).name;
		new AlertDialog.Builder(getContext()).setTitle(data.subTitle)
				.setSingleChoiceItems(names, data.selectedPosition, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A tap on a row closes the dialog at once; there is no OK button.
						dialog.dismiss();
						// Exactly one entry ends with selected set to true, which keeps the flags
						// in agreement with selectedPosition.
						for (int i = 0; i < data.list.size(); ++i)
							data.list.get(i).selected = i == which;
						data.selectedPosition = which;
						showSelected();
						if (listener != null)
							listener.onItemSelected(CustomListSetupView.this, which);
					}
				}).show();
	}
}

package com.fenneLin.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;

import java.util.List;
import java.util.Map;

/**
 * Rows of a list dialog. Each row map holds up to four entries under "item1".."item4", shown
 * side by side; a tap reports the entry's command and its text. The row keeps its commands under
 * one key (the caller's key is blank), where the last entry's stays; the entries before it count
 * down from it. A row without commands counts its entries over all rows.
 */
public class DialogListAdapter extends BaseAdapter {
	public interface OnDialogItemClick {
		void onItemClick(int which, String cmd);
	}

	private Context context;
	private List<Map<String, Object>> rows;
	private OnDialogItemClick listener;

	public DialogListAdapter(Context context, List<Map<String, Object>> rows, OnDialogItemClick listener) {
		this.context = context;
		this.rows = rows;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return rows == null ? 0 : rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int firstIndexOfRow(int position) {
		int index = 0;
		for (int i = 0; i < position; ++i)
			index += entryCount(rows.get(i));
		return index;
	}

	private static int entryCount(Map<String, Object> row) {
		int n = 0;
		while (n < 4 && row.get("item" + (n + 1)) != null)
			++n;
		return n;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		Map<String, Object> map = rows.get(position);
		int first = firstIndexOfRow(position);
		int count = entryCount(map);
		int height = DisplayUtils.dip2px(48);
		Object last = map.get("");
		for (int i = 0; i < count; ++i) {
			final int which = last instanceof Integer ? (Integer) last - (count - 1 - i) : first + i;
			final String text = String.valueOf(map.get("item" + (i + 1)));
			TextView tv = new TextView(context);
			tv.setText(text);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(ThemeManager.getInstance().paletteColors[0]);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onItemClick(which, text);
				}
			});
			row.addView(tv, new LinearLayout.LayoutParams(0, height, 1));
		}
		return row;
	}
}

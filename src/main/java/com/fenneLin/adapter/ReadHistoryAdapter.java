/*
 * Lists read records in rows built in code rather than inflated. Each row is a vertical
 * LinearLayout holding a 16sp single-line name and a 12sp single-line info line, with a RowHolder
 * on the row's tag. The records sit in an AdapterHost whose items list backs the count and the
 * item lookups.
 */
package com.fenneLin.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.fenneLin.entity.BookReadedRecord;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AutoNightTextView;

import java.util.Date;
import java.util.List;

/**
 * Rows of the read history: the book name, then the author and the time it was last read.
 */
public class ReadHistoryAdapter extends BaseAdapter {
	public AdapterHost listData;

	public ReadHistoryAdapter(Context context, List<BookReadedRecord> records) {
		listData = new AdapterHost(context, records);
	}

	@Override
	public int getCount() {
		return listData.items.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		// Only a null convertView builds a new row; a recycled view is expected to carry the
		// RowHolder that this method set on it.
		if (convertView == null) {
			Context context = parent.getContext();
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			int padding = DisplayUtils.dip2px(13);
			row.setPadding(padding, DisplayUtils.dip2px(10), padding, DisplayUtils.dip2px(10));
			holder = new RowHolder();
			holder.nameText = new AutoNightTextView(context);
			holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.nameText.setSingleLine();
			holder.infoText = new AutoNightTextView(context);
			holder.infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.infoText.setSingleLine();
			row.addView(holder.nameText);
			row.addView(holder.infoText);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (RowHolder) convertView.getTag();
		}
		// Theme colours are set on every bind, not only when the row is built, so a recycled row
		// picks up a theme change made since then. Index 2 is used for the name and index 3 for
		// the info line.
		holder.nameText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		holder.infoText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
		BookReadedRecord record = (BookReadedRecord) getItem(position);
		holder.nameText.setText(record.iBookName);
		StringBuilder info = new StringBuilder();
		// The info line is the author followed by two spaces, then the read time. An empty or null
		// author, or a read time of zero or less, drops its part, so the line can end up empty.
		if (record.iAuthor != null && record.iAuthor.length() > 0)
			info.append(record.iAuthor).append("  ");
		if (record.iReadTime > 0)
			info.append(DateFormat.format("yyyy-MM-dd kk:mm", new Date(record.iReadTime)));
		holder.infoText.setText(info);
		return convertView;
	}

	static class RowHolder {
		AutoNightTextView nameText;
		AutoNightTextView infoText;
	}
}

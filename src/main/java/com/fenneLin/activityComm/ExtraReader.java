/*
 * Shows a live list of the reading-extra downloads that FontManager holds, and lets a tap pause or
 * resume one. The list is not kept on its own. Every completion, progress or failure event from
 * FontManager rebuilds items from FontManager.getTasks(), and the adapter reads each task's fields
 * when a row is drawn. The listener is added in onCreate and removed in onDestroy, so reloads stop
 * once the screen is gone.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.font.FontManager;
import com.fenneLin.task.ExtraDownloadManager;
import com.fenneLin.utils.BackgroundTask;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The skin, font and theme downloads (entries of type 12 in FontManager's list, run by
 * ExtraDownloadManager) with their progress. A tap pauses a running download and starts a
 * paused or failed one again.
 */
public class ExtraReader extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** One download: state 1 waiting, 2 downloading, 3 paused, 4 failed, 5 done; kind 1 skin, 2 font, 3 theme. */
	public static class ExtraReaderTask {
		public String url;
		public String path;
		public String title;
		public int state;
		public int kind;
		/**
		 * done and total are byte counts. A total of 0 or less is treated as unknown, and progress
		 * then shows the size so far instead of a percent.
		 */
		public long done;
		public long total;
	}

	private ListView listView;
	private TextView emptyView;
	/**
	 * Rebuilt on every reload from FontManager's tasks. The task objects themselves are shared, so
	 * state changes made by the download manager appear on the next redraw.
	 */
	private final List<ExtraReaderTask> items = new ArrayList<ExtraReaderTask>();
	private final TaskAdapter adapter = new TaskAdapter();

	/**
	 * Upload updates are ignored; each of the other three events reloads the whole list.
	 */
	private final FontManager.TaskListener taskListener = new FontManager.TaskListener() {
		public void onComplete(BackgroundTask task) {
			reload();
		}

		public void onDownloadUpdate(BackgroundTask task) {
			reload();
		}

		public void onFail(BackgroundTask task) {
			reload();
		}

		public void onUploadUpdate(BackgroundTask task) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extra_reader);
		findViewById(R.id.toolbar_left_btn).setOnClickListener(this);
		((AlignedTextView) findViewById(R.id.title_tv)).setText("阅读辅助");
		listView = (ListView) findViewById(R.id.listView);
		emptyView = (TextView) findViewById(R.id.empty_tv);
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		applyTheme();
		// The listener is registered before the first reload, so an event arriving in between
		// still refreshes the screen.
		FontManager.getInstance().addListener(taskListener);
		reload();
	}

	@Override
	protected void onDestroy() {
		// Unregistered here so that FontManager stops calling reload for this screen.
		FontManager.getInstance().removeListener(taskListener);
		super.onDestroy();
	}

	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[] { 0 }));
		((ImageView) findViewById(R.id.toolbar_left_btn)).setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
	}

	private void reload() {
		items.clear();
		for (BackgroundTask t : FontManager.getInstance().getTasks()) {
			// Only tasks of type 12 whose payload is an ExtraReaderTask are listed; every other
			// task in FontManager is left out.
			if (t.type == 12 && t.payload instanceof ExtraReaderTask)
				items.add((ExtraReaderTask) t.payload);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.toolbar_left_btn)
			finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ExtraReaderTask task = items.get(position);
		// Waiting and downloading tasks pause, and paused and failed ones resume; a finished task
		// (state 5) is left as it is. The row redraws at once, but the list is rebuilt only by the
		// next FontManager event.
		if (task.state == 1 || task.state == 2)
			ExtraDownloadManager.pause(task);
		else if (task.state == 3 || task.state == 4)
			ExtraDownloadManager.resume(task);
		adapter.notifyDataSetChanged();
	}

	private static String kindName(int kind) {
		// An unknown kind shows an empty label.
		return kind == 1 ? "皮肤" : kind == 2 ? "字体" : kind == 3 ? "主题" : "";
	}

	private static String stateText(ExtraReaderTask task) {
		switch (task.state) {
		case 1:
			return "等待下载";
		case 2:
			// The percent uses long math, for example 3000 of 12000 bytes gives 300000 / 12000 =
			// 25%. A zero or negative total shows the bytes done so far instead.
			return task.total <= 0L ? "正在下载  " + FileUtils.formatSize(task.done)
					: "正在下载  " + (task.done * 100L / task.total) + "%";
		case 3:
			return "已暂停";
		case 5:
			return "已完成";
		default:
			// State 4, and any state outside 1 to 5, shows as failed.
			return "下载失败";
		}
	}

	private class TaskAdapter extends BaseAdapter {
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and every field is set again for each position so no old text
			// carries over.
			if (convertView == null)
				convertView = LayoutInflater.from(ExtraReader.this).inflate(R.layout.extra_reader_item, parent, false);
			ExtraReaderTask task = items.get(position);
			((TextView) convertView.findViewById(R.id.name_tv)).setText(task.title);
			((TextView) convertView.findViewById(R.id.kind_tv)).setText(kindName(task.kind));
			((TextView) convertView.findViewById(R.id.state_tv)).setText(stateText(task));
			return convertView;
		}
	}
}

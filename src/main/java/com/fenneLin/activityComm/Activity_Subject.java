/*
 * Shows the store items of one subject. onCreate reads the subject id and title from the intent
 * and sets up the views. It then asks BookStoreDataHandler for the subject, with this screen as
 * the listener. The answer comes back through OnNewDataArrived, which either fills the list or
 * sets the empty view's state. A tap on the empty view sends the same request again, so subjectId
 * stays fixed while the screen is open.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookStoreAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import java.util.List;

/**
 * A store subject page: the store items of the subject whose id comes as the String extra "id",
 * titled by the "title" extra or else by the subject's name.
 */
public class Activity_Subject extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DataArrivalListener {
	/**
	 * 0 when the "id" extra is missing or not a number; the request is still sent with that 0.
	 */
	private long subjectId;
	private String title;

	private PullToRefreshListView listView;
	private NetRequestEmptyView emptyView;
	private ImageView backButton;
	private AlignedTextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject);

		// Any failure, such as a null extra or text like "abc", leaves subjectId at 0 instead of
		// closing the screen.
		try {
			subjectId = Long.parseLong(getIntent().getStringExtra("id"));
		} catch (Exception e) {
			subjectId = 0;
		}
		title = getIntent().getStringExtra("title");

		titleView = (AlignedTextView) findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		if (!TextUtils.isEmpty(title))
			titleView.setText(title);
		backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.toolbar_right_btn).setVisibility(View.INVISIBLE);

		listView = (PullToRefreshListView) findViewById(R.id.listview);
		emptyView = (NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
		emptyView.setRetryListener(this);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		listView.setPullUpEnable(false);
		listView.setPullDownEnable(false);
		emptyView.setLoadingState(1);
		// Must run after the views are looked up, since applyTheme uses backButton, titleView and
		// listView.
		applyTheme();

		BookStoreDataHandler.getInstance().getSubject(subjectId, 0, this);
	}

	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, 0));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
		titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
	}

	@Override
	public boolean OnNewDataArrived(int what, int code, Object data, Object... params) {
		if (what == 437) {
			if (code == 0 && data != null) {
				List<BookMeta.MBookStoreStyle> styles = (List<BookMeta.MBookStoreStyle>) data;
				// The subject's name from the answer is used only when no "title" extra was given.
				if (TextUtils.isEmpty(title) && params != null && params.length > 0 && params[0] != null)
					titleView.setText(params[0].toString());
				// An empty answer puts the empty view in state 0; a failed one (code not 0, or
				// null data) puts it in state 2.
				if (styles.isEmpty()) {
					emptyView.setLoadingState(0);
				} else {
					listView.setAdapter(new BookStoreAdapter(new AdapterHost(this, styles)));
				}
			} else {
				emptyView.setLoadingState(2);
			}
		}
		// Returns true for every answer, including answers of other kinds.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row views open their items themselves.
		view.performClick();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == emptyView) {
			// Goes back to the loading state set in onCreate before the same request is sent
			// again.
			emptyView.setLoadingState(1);
			BookStoreDataHandler.getInstance().getSubject(subjectId, 0, this);
		}
	}
}

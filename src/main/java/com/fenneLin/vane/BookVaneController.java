/*
 * Shows the store's recommendations for one book as a scrolling list of rows. load sets the title
 * from the intent's "name" extra, shows the loading state and sends a request with this object as
 * its listener. OnNewDataArrived then either replaces the rows with a cover and a text per book,
 * or shows the empty or failed state. The row texts are kept so that refreshTheme can recolour
 * them after a theme switch.
 */
package com.fenneLin.vane;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.NetRequestEmptyView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the book vane screen: the books the store recommends for one book, as rows of cover and
 * name. Each row's views carry the book under R.id.book_cid and report clicks to the screen.
 */
public class BookVaneController implements DataArrivalListener {

	private Activity activity;
	private View rootView;
	private ViewGroup listLayout;
	private NetRequestEmptyView emptyView;
	private TextView titleView;
	/**
	 * Stays -1 until load is called, so a retry before any load shows the empty state.
	 */
	private long bookId = -1;
	/**
	 * Cleared whenever the rows are rebuilt, so it only ever holds texts that are on screen.
	 */
	private final List<TextView> textViews = new ArrayList<TextView>();

	public BookVaneController(Activity activity, View rootView) {
		this.activity = activity;
		this.rootView = rootView;
		listLayout = (ViewGroup) rootView.findViewById(R.id.ScrollableLayout);
		emptyView = (NetRequestEmptyView) rootView.findViewById(R.id.netrequest_emptyview);
		titleView = (TextView) rootView.findViewById(R.id.title_tv);
	}

	/**
	 * Requests the list for the book; -1 (no book given) shows the empty state.
	 */
	public void load(long bookId) {
		this.bookId = bookId;
		String name = activity.getIntent().getStringExtra("name");
		titleView.setText(TextUtils.isEmpty(name) ? "书籍风向标" : name);
		if (bookId < 0) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setLoadingState(0);
			return;
		}
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setLoadingState(1);
		// The id is narrowed to int for the request; the answer comes back through
		// OnNewDataArrived.
		BookStoreApi.getInstance().requestSynthesizeRecommend((int) bookId, true, this);
	}

	public void retry() {
		load(bookId);
	}

	/**
	 * A tap on the title scrolls back to the first book.
	 */
	public void onTitleClicked() {
		listLayout.scrollTo(0, 0);
	}

	public void refreshTheme() {
		for (TextView tv : textViews) {
			tv.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
		}
	}

	@Override
	public boolean OnNewDataArrived(int what, int result, Object data, Object... extra) {
		// A reply that arrives after the screen is closing is dropped.
		if (activity.isFinishing()) {
			return true;
		}
		// States as used here: 0 nothing to show, 1 loading, 2 failed. Any non-zero result, or
		// data that is not a List, counts as a failure.
		if (result != 0 || !(data instanceof List)) {
			emptyView.setLoadingState(2);
			return true;
		}
		@SuppressWarnings("unchecked")
		List<BookMeta.MBookSimpleInfo> books = (List<BookMeta.MBookSimpleInfo>) data;
		if (books.isEmpty()) {
			emptyView.setLoadingState(0);
			return true;
		}
		emptyView.setVisibility(View.GONE);
		// Clearing the rows and textViews together keeps them in step, so a repeated answer does
		// not duplicate rows.
		listLayout.removeAllViews();
		textViews.clear();
		for (BookMeta.MBookSimpleInfo info : books) {
			listLayout.addView(createRow(info));
		}
		refreshTheme();
		return true;
	}

	private View createRow(BookMeta.MBookSimpleInfo info) {
		// Throws ClassCastException unless the activity implements View.OnClickListener.
		View.OnClickListener click = (View.OnClickListener) activity;
		int pad = dp(10);
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);

		ImageView cover = new ImageView(activity);
		cover.setScaleType(ImageView.ScaleType.FIT_XY);
		cover.setImageResource(R.drawable.bookbar_pic_def);
		cover.setTag(R.id.book_cid, info);
		cover.setOnClickListener(click);
		row.addView(cover, new LinearLayout.LayoutParams(dp(60), dp(80)));
		if (!TextUtils.isEmpty(info.smallCoverUrl)) {
			// The address is stored under R.id.tag_first before loadImage, which gets only the
			// view; the default picture shows until then.
			cover.setTag(R.id.tag_first, info.smallCoverUrl);
			ImageLoader2.getInstance().loadImage(cover, false);
		}

		TextView text = new TextView(activity);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// The author goes on a second line only when there is one.
		text.setText(TextUtils.isEmpty(info.author) ? info.name : info.name + "\n" + info.author);
		text.setPadding(pad, 0, 0, 0);
		text.setTag(R.id.book_cid, info);
		text.setOnClickListener(click);
		textViews.add(text);
		// Width 0 with weight 1 gives the text all the row's width left after the 60 dp cover.
		row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return row;
	}

	/**
	 * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
	 */
	private int dp(float value) {
		return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
	}
}

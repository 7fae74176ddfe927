/*
 * Shows the reader's forums (GetPersonalForumList with list type 2) in a grid, page by page, so
 * that a shared book's post can be sent to one of them. loadForums asks for a page at offset 0 or
 * at the count already held. OnNewDataArrived first lets the base class take the answer, then
 * fills the forums list behind the grid's adapter. Scrolling to the last cell asks for the next
 * page while loading and noMoreData allow it. Tapping a forum writes it into the publish
 * arguments, sets the book to upload, and opens the publish screen in place of this one.
 */
package com.fenneLin.activityComm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookshare.BookSharePublishManager;
import com.fenneLin.entity.BookManager;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.NetRequestEmptyView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the forum a cloud book is shared to. The publish arguments come under default_intent_key;
 * the forum tapped is written into them and the publish screen opens with them in place of this
 * one.
 */
public class Activity_StarShare_SelectBar extends BookBarBaseActivity implements View.OnClickListener
{
	private ImageView backButton;
	private ImageView rightButton;
	private AlignedTextView titleView;
	private GridView gridView;
	private NetRequestEmptyView emptyView;
	private BookShareMeta.MBookBarPublishArgs publishArgs;
	/**
	 * Forums shown, in grid order; the ForumAdapter reads this same list, so a tapped position
	 * indexes it directly.
	 */
	private final List<BookShareMeta.MbookBarBaseStyleItem> forums = new ArrayList<BookShareMeta.MbookBarBaseStyleItem>();
	/**
	 * True while a page is asked for, so scrolling asks only once; false for good once a page
	 * comes back empty.
	 */
	private boolean loading = false;
	/**
	 * Set when the list answers Integer.MIN_VALUE; only a retry from the empty view clears it.
	 */
	private boolean noMoreData = false;

	AdapterView.OnItemClickListener forumClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			shareTo(forums.get(position));
		}
	};

	/**
	 * Offset 0 starts the list again; otherwise the next page follows the forums shown.
	 */
	private void loadForums(boolean refresh)
	{
		loading = true;
		// The refresh flag is sent along and comes back as extra[1]. With 24 forums shown, a
		// scroll asks at offset 24 and a refresh asks at 0.
		BookShareAPI.getInstance().GetPersonalForumList(2, refresh ? 0 : forums.size(), this, refresh);
	}

	private void shareTo(BookShareMeta.MbookBarBaseStyleItem forum)
	{
		// The forum's id and title go into the arguments; the title fills iCreaterStr.
		publishArgs.iForumId = forum.iForumId;
		publishArgs.iCreaterStr = forum.iTitle;
		Bundle bundle = new Bundle();
		bundle.putSerializable("default_intent_key", publishArgs);
		// A shelf book (iFilePath) goes up with the post; a cloud book stays in the cloud.
		BookShelfItem book = new BookShelfItem();
		book.iFileFullName = publishArgs.iFilePath;
		book.iName = publishArgs.iBookName;
		// With iFilePath null the current upload is set to null; otherwise it becomes a
		// BookSynTask built with -10 around the book made from the shelf item.
		BookSharePublishManager.getInstance().setCurrentUploadBook(publishArgs.iFilePath == null ? null
				: new FileSynHelper.BookSynTask(-10, BookManager.createUploadBookFromMap(book, null)));
		ActivityNavigator.getInstance().startActivity(BookBarBookSharePublish.class, bundle);
		// The publish screen takes this one's place.
		finish();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean OnNewDataArrived(int type, int code, Object data, Object... extra)
	{
		// Cleared first, so any answer, a failure included, lets scrolling ask again.
		loading = false;
		// An answer for which the base class returns true goes no further.
		if (super.OnNewDataArrived(type, code, data, extra))
			return true;
		if (type != 40)
			return true;
		// A missing flag counts as a refresh.
		boolean refresh = extra[1] != null ? (Boolean) extra[1] : true;
		// Code 0 is a page. Other failures show the error state only when no forums are listed,
		// and a toast otherwise.
		if (code == 0)
		{
			// A refresh replaces the forums; a next page is appended to them.
			if (refresh)
				forums.clear();
			forums.addAll((List<BookShareMeta.MbookBarBaseStyleItem>) data);
			((AdapterWrapper) gridView.getAdapter()).notifyDataSetChanged();
			emptyView.setVisibility(View.GONE);
		}
		else if (code == Integer.MIN_VALUE)
		{
			// The end of the list: scrolling asks for no more pages, and an empty list says there
			// are no forums yet.
			noMoreData = true;
			if (forums.size() == 0)
				emptyView.setLoadingState(0, "还没有书吧");
		}
		else if (forums.size() == 0)
			emptyView.setLoadingState(2, new String[0]);
		else
			Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public void applyTheme()
	{
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[]{}));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		titleView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[]{}));
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		gridView.setSelector(ThemeManager.getDrawable(R.drawable.transparentbg, new int[]{0}));
	}

	@Override
	public void onClick(View v)
	{
		if (v == backButton)
			finish();
		else if (v == emptyView)
		{
			// A retry starts over from offset 0 and lets paging run again.
			noMoreData = false;
			emptyView.setLoadingState(1, new String[0]);
			loadForums(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The sign-in that a 401 answer started: the list is asked for again, or the screen closes.
		if (requestCode == 100)
		{
			if (resultCode == RESULT_OK)
				loadForums(true);
			else
				finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_starshare_selectbar);
		publishArgs = (BookShareMeta.MBookBarPublishArgs) getIntent().getSerializableExtra("default_intent_key");
		// Without publish arguments there is nothing to share, so the screen closes before any
		// view is set up.
		if (publishArgs == null)
		{
			finish();
			return;
		}
		backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		rightButton = (ImageView) findViewById(R.id.toolbar_right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		titleView = (AlignedTextView) findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		titleView.setText("选择书吧");
		emptyView = (NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
		emptyView.setRetryListener(this);
		gridView = (GridView) findViewById(R.id.grid_view);
		// The grid's adapter wraps the forums list using the forum cell layout.
		gridView.setAdapter(new AdapterWrapper(new ForumAdapter(this, forums), R.layout.activity_shuba_all_forum_item));
		gridView.setOnItemClickListener(forumClickListener);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// Paging needs all of these: the scroll has stopped, no page is on its way, the list
			// has not ended and is not empty, and the last cell is in view.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Reaching the last forum asks for the next page.
				if (scrollState == SCROLL_STATE_IDLE && !loading && !noMoreData && forums.size() > 0
						&& view.getLastVisiblePosition() == view.getCount() - 1)
					loadForums(false);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
		applyTheme();
		// The first page starts with the loading state shown.
		emptyView.setLoadingState(1, new String[0]);
		loadForums(true);
	}

	/**
	 * A forum cell: picture, name, post and follower counts, and the share label. The adapter
	 * instance is also the cell's holder, as createHolder returns a new one with the views set.
	 */
	public class ForumAdapter extends BaseItemAdapter
	{
		/**
		 * Views of one cell; they are set only on holders made by createHolder.
		 */
		AutoNightImageView portraitView;
		TextView nameView;
		TextView noteCountView;
		TextView focusCountView;
		TextView actionView;

		/**
		 * Used only for the holders made in createHolder.
		 */
		public ForumAdapter()
		{
			super(null, null);
		}

		public ForumAdapter(Context context, List<?> data)
		{
			super(context, data);
		}

		@Override
		public BaseItemAdapter createHolder(View container, int pos)
		{
			ForumAdapter holder = new ForumAdapter();
			holder.portraitView = (AutoNightImageView) container.findViewById(R.id.portrait);
			holder.nameView = (TextView) container.findViewById(R.id.forum_name);
			holder.noteCountView = (TextView) container.findViewById(R.id.note_count);
			holder.focusCountView = (TextView) container.findViewById(R.id.focus_count);
			holder.actionView = (TextView) container.findViewById(R.id.focus);
			holder.nameView.setTextColor(ThemeManager.getInstance().ThemeColor[5].iValue);
			holder.nameView.setBackgroundColor(ThemeManager.getInstance().ThemeColor[4].iValue);
			holder.noteCountView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
			holder.focusCountView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
			holder.actionView.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
			holder.actionView.setText("分享到此吧");
			holder.portraitView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bookbar_pic_def, new int[]{0}));
			return holder;
		}

		@Override
		public void bindData(int pos, Object item)
		{
			BookShareMeta.MbookBarBaseStyleItem forum = (BookShareMeta.MbookBarBaseStyleItem) item;
			// The placeholder goes on first, so a reused cell does not keep the previous forum's
			// picture when this forum has none.
			portraitView.setImageResource(R.drawable.portrait_small_bg);
			if (forum.iAvatar != null && forum.iAvatar.length() > 0)
			{
				// The avatar address and the first-run flag go on the view as tags before
				// loadImage is called with the view.
				portraitView.setTag(R.id.tag_first, forum.iAvatar);
				portraitView.setTag(R.id.tag_second, Boolean.valueOf(MyApplication.isFirstRun));
				ImageLoader2.getInstance().loadImage(portraitView, false);
			}
			nameView.setText(forum.iTitle);
			// Only MbookBarStyle_4Item forums carry post and follower counts; other kinds get
			// blank counts, which also clears a reused cell.
			if (forum instanceof BookShareMeta.MbookBarStyle_4Item)
			{
				BookShareMeta.MbookBarStyle_4Item info = (BookShareMeta.MbookBarStyle_4Item) forum;
				noteCountView.setText(String.format("帖子 %d", info.iNoteCount));
				focusCountView.setText(String.format("关注 %d", info.iConcernedCount));
			}
			else
			{
				noteCountView.setText("");
				focusCountView.setText("");
			}
		}
	}
}

package com.fenneLin.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.DataMeta;
import com.fenneLin.net.BookListActionManager;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.views.BaseCustomDefinedView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a book list, opened by the list's id (an int under default_intent_key). The
 * list's card (title, owner, agree and keep counts, tags, note) heads the page; the comments come
 * from the book-list service, and the bar at the bottom writes a new one.
 */
public class Activity_ShuBar_BookListComment_Detail extends BookBarDetailBaseActivity
{
	/**
	 * Kept apart from 100, the sign-in request code.
	 */
	private static final int KCommentRequestCode = 200;

	private int albumId;
	private BookMeta.MCmccBoardItemInfo boardInfo;
	/**
	 * Comments listed so far; the next page starts there.
	 */
	private int commentCount = 0;

	@Override
	protected boolean readIntent(Intent intent)
	{
		albumId = intent.getIntExtra("default_intent_key", 0);
		topicId = albumId;
		return true;
	}

	@Override
	protected String getTitleString()
	{
		return "书单评论";
	}

	@Override
	protected void initViews()
	{
		super.initViews();
		// A book list is not reported from here.
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void loadDetail()
	{
		BookStoreDataHandler.getInstance().requestAlbumDetail(albumId, true, this);
	}

	@Override
	protected void loadComments(boolean refresh)
	{
		BookListActionManager.getInstance().getComments(albumId, refresh ? 0 : commentCount, this);
	}

	@Override
	protected void onCommentClick(BookShareMeta.MBookBarCommentItem item)
	{
	}

	/**
	 * The list has no sort order, so its header row shows no sort label.
	 */
	@Override
	protected BookShareMeta.MbookBarCommentHeaderItem commentHeader(int count)
	{
		BookShareMeta.MbookBarCommentHeaderItem header = super.commentHeader(count);
		header.iMore = 0;
		return header;
	}

	/**
	 * A book list's comment as a comment row: its floor is its place in the list, counted from 1.
	 */
	private BookShareMeta.MBookBarCommentItem toCommentItem(DataMeta.MBookListCommentItem comment, int floor)
	{
		BookShareMeta.MBookBarCommentItem item = new BookShareMeta.MBookBarCommentItem();
		item.iStyle = 1;
		item.iFloor = floor;
		item.iId = floor;
		item.iContent = comment.content;
		item.iNickName = comment.username;
		item.iPostTime = comment.createTime;
		item.iPosterId = -1;
		if (comment.customPortrait != null && comment.customPortrait.length() > 0)
			item.iPortrait = comment.customPortrait;
		else if (comment.portrait != null && comment.portrait.length() > 0)
			item.iPortrait = "http://tb.himg.baidu.com/sys/portrait/item/" + comment.portrait;
		return item;
	}

	@Override
	public boolean OnNewDataArrived(int type, int code, Object data, Object... extra)
	{
		listView.finishRefresh();
		if (type == 530)
		{
			if (code == 0 && data != null)
			{
				boardInfo = (BookMeta.MCmccBoardItemInfo) data;
				if (headerView == null)
				{
					headerView = (BaseCustomDefinedView) LayoutInflater.from(this).inflate(R.layout.bookbar_booklistcommentdetail_header, null);
					listView.addHeaderView(headerView);
				}
				headerView.bindData(boardInfo, 0);
				emptyView.setVisibility(View.GONE);
				if (listView.getInnerAdapter() == null)
					showComments(new ArrayList<Object>(), true);
				loadComments(true);
			}
			else
				showError(code, "您要查看的书单已被删除");
		}
		else if (type == 10)
		{
			boolean refresh = (Boolean) extra[0];
			if (code == 0)
			{
				DataMeta.MBookListCommentSet set = (DataMeta.MBookListCommentSet) data;
				if (refresh)
					commentCount = 0;
				List<Object> items = new ArrayList<Object>();
				if (refresh)
					items.add(commentHeader(set.totalCount));
				for (DataMeta.MBookListCommentItem comment : set.comments)
					items.add(toCommentItem(comment, ++commentCount));
				showComments(items, refresh);
			}
			else if (code == Integer.MIN_VALUE)
			{
				if (refresh)
				{
					commentCount = 0;
					List<Object> items = new ArrayList<Object>();
					items.add(commentHeader(0));
					showComments(items, true);
				}
				else
					Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/**
	 * Without a sign-in, the sign-in comes first (request code 100) and nothing is written.
	 */
	@Override
	protected void startReply()
	{
		if (!InforSyn.getInstance().isLogin(this))
		{
			FileSynHelper.getInstance().login(this, "all", 100);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("request_type", 105);
		bundle.putString("topic_title", "评论：" + (boardInfo != null && boardInfo.title != null ? boardInfo.title : ""));
		bundle.putLong("topic_id", albumId);
		ActivityNavigator.getInstance().startActivityForResult(this, BookSharePublish.class, KCommentRequestCode, bundle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A written comment reloads the comments from the first.
		if (requestCode == KCommentRequestCode && resultCode == RESULT_OK)
		{
			listView.startHeadRefresh();
			loadComments(true);
		}
	}
}

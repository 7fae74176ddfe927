package com.fenneLin.activityComm;

import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.fenneLin.adapter.BookBarCommentAdapter;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.views.BaseCustomDefinedView;
import com.fenneLin.views.BookBarDetailBaseView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A comment of a post with the replies it got. The intent carries the post's id
 * (default_intent_key), the comment's id (default_intent_key2) and the id of the reply to show
 * first (default_intent_key3). The post heads the page, with a button into the post itself; the
 * comment follows, then its replies.
 */
public class Activity_StarShareTopicReplyDetail extends BookBarDetailBaseActivity
{
	private static final int KPageSize = 20;

	private long replyId;
	private long bodyId;
	/**
	 * Replies listed so far, the comment itself not counted; the next page starts there.
	 */
	private int replyCount = 0;

	@Override
	protected boolean readIntent(Intent intent)
	{
		topicId = intent.getLongExtra("default_intent_key", 0);
		replyId = intent.getLongExtra("default_intent_key2", 0);
		bodyId = intent.getLongExtra("default_intent_key3", 0);
		return true;
	}

	@Override
	protected String getTitleString()
	{
		return "评论详情";
	}

	@Override
	protected BaseCustomDefinedView createHeaderView(BookShareMeta.MbookSmallBarTopicDetail detail)
	{
		BaseCustomDefinedView header = (BaseCustomDefinedView) LayoutInflater.from(this).inflate(R.layout.bookbar_topicreplydetail_header, null);
		((BookBarDetailBaseView) header).setOnCommentListener(headerCommentListener);
		return header;
	}

	@Override
	protected void requestComments(boolean refresh, long lastId)
	{
		BookShareAPI.getInstance().GetReplyReplies(replyId, topicId, KPageSize, refresh ? 0 : replyCount, lastId,
				refresh ? 1 : 0, reverseOrder ? 1 : 0, 0, this);
	}

	/**
	 * Taps on the replies do nothing here.
	 */
	@Override
	protected void onCommentClick(BookShareMeta.MBookBarCommentItem item)
	{
	}

	/**
	 * The first page puts the comment on top, then the header row of the replies. The reply asked
	 * for by the intent is scrolled to once it is listed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean OnNewDataArrived(int type, int code, Object data, Object... extra)
	{
		if (type != 56)
			return super.OnNewDataArrived(type, code, data, extra);
		listView.finishRefresh();
		if (code == 401)
			return super.OnNewDataArrived(type, code, data, extra);
		boolean refresh = (Boolean) ((Object[]) extra[0])[5];
		if (code != 0)
		{
			if (refresh)
				showError(code, "您要查看的评论已被删除或者屏蔽");
			else
				Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
			return true;
		}
		Map<String, Object> map = (Map<String, Object>) data;
		BookShareMeta.MBookBarCommentItem reply = (BookShareMeta.MBookBarCommentItem) map.get("reply");
		List<Object> replies = (List<Object>) map.get("replies");
		if (replies == null)
			replies = new ArrayList<Object>();
		if (!refresh && replies.size() == 0)
		{
			Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
			return true;
		}
		List<Object> items = new ArrayList<Object>();
		if (refresh)
		{
			replyCount = 0;
			if (reply != null)
				items.add(reply);
			BookShareMeta.MbookBarCommentHeaderItem header = commentHeader(replies.size());
			header.iTitle = "全部回复";
			header.iDefTitle = "还没有回复";
			items.add(header);
		}
		items.addAll(replies);
		replyCount += replies.size();
		showComments(items, refresh);
		if (refresh && bodyId != 0 && bodyId != replyId)
			scrollToReply(bodyId);
		return true;
	}

	private void scrollToReply(long id)
	{
		BookBarCommentAdapter adapter = (BookBarCommentAdapter) listView.getInnerAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			if (((BookShareMeta.MBookBarCommentItem) adapter.getItem(i)).iId == id)
			{
				listView.setSelection(listView.getHeaderViewsCount() + i);
				return;
			}
		}
	}
}

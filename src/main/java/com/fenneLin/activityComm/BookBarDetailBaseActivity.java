package com.fenneLin.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookBarCommentAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookshare.BookSharePublishManager;
import com.fenneLin.config.Config;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.BaseCustomDefinedView;
import com.fenneLin.views.BookBarBookLeiTailHeader;
import com.fenneLin.views.BookBarCommentStyleBaseFragment;
import com.fenneLin.views.BookBarDetailBaseView;
import com.fenneLin.views.BookBarLeiTai;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the forum's detail screens: a post (its header view, picked by the post's kind) above
 * the list of its comments, with a bar to write a comment and a button to report the post. The
 * comment list starts with a header row whose sort label calls switchCommentOrder. Pulling down
 * reloads the post, pulling up asks for the next page of comments.
 */
public class BookBarDetailBaseActivity extends BookBarBaseActivity implements View.OnClickListener,
		PullToRefreshListView.OnRefreshListener, BookSharePublishManager.TopicPublisRfesh
{
	protected ImageView leftButton, rightButton;
	protected AlignedTextView titleText;
	protected PullToRefreshListView listView;
	protected NetRequestEmptyView emptyView;
	protected Button commitButton;
	protected BaseCustomDefinedView headerView;
	protected BookShareMeta.MbookSmallBarTopicDetail topicDetail;
	protected long topicId;
	/**
	 * false lists the oldest comments first.
	 */
	protected boolean reverseOrder = false;
	/**
	 * The side taken in a vote post, sent with a comment: 0 none, 1 or 2.
	 */
	protected int supportPoint = 0;
	protected String supportStr = "";
	/**
	 * The source the post was listed from; a comment carries it as its topic's source.
	 */
	protected int replyFromSrc = 0;

	BookBarCommentStyleBaseFragment.ItemClickListener commentClickListener = new BookBarCommentStyleBaseFragment.ItemClickListener()
	{
		@Override
		public void onItemClick(View view, int position)
		{
			BookBarCommentAdapter adapter = (BookBarCommentAdapter) listView.getInnerAdapter();
			if (adapter != null && position >= 0 && position < adapter.getCount())
				onCommentClick((BookShareMeta.MBookBarCommentItem) adapter.getItem(position));
		}
	};

	BookBarLeiTai.OnOpinionSelectListener opinionListener = new BookBarLeiTai.OnOpinionSelectListener()
	{
		@Override
		public void onOpinionSelected(int opinion, String option)
		{
			supportPoint = opinion;
			supportStr = option;
		}
	};

	BookBarDetailBaseView.CommentListener headerCommentListener = new BookBarDetailBaseView.CommentListener()
	{
		@Override
		public void onComment()
		{
			startReply();
		}
	};

	/**
	 * Reads what the screen shows from its intent; false closes the screen. The post's id comes
	 * as a long under default_intent_key.
	 */
	protected boolean readIntent(Intent intent)
	{
		topicId = intent.getLongExtra("default_intent_key", 0);
		return true;
	}

	protected String getTitleString()
	{
		return "帖子详情";
	}

	protected void loadDetail()
	{
		BookShareAPI.getInstance().GetBookShareBarTopicDetail(topicId, 0, 0, this);
	}

	/**
	 * A refresh starts again at the first comment; otherwise the page after the last comment
	 * shown is asked for.
	 */
	protected void loadComments(boolean refresh)
	{
		long lastId = 0;
		if (!refresh)
		{
			BookShareMeta.MBookBarCommentItem last = lastComment();
			if (last == null)
			{
				listView.finishRefresh();
				return;
			}
			lastId = last.iId;
		}
		requestComments(refresh, lastId);
	}

	/** Asks for the comments after lastId (0 on a refresh). */
	protected void requestComments(boolean refresh, long lastId)
	{
		BookShareAPI.getInstance().GetBookShareBarTopicComments(refresh, topicId, lastId, reverseOrder, this);
	}

	protected BookShareMeta.MBookBarCommentItem lastComment()
	{
		BookBarCommentAdapter adapter = (BookBarCommentAdapter) listView.getInnerAdapter();
		if (adapter == null)
			return null;
		for (int i = adapter.getCount() - 1; i >= 0; i--)
		{
			BookShareMeta.MBookBarCommentItem item = (BookShareMeta.MBookBarCommentItem) adapter.getItem(i);
			if (item.iStyle != 0)
				return item;
		}
		return null;
	}

	/**
	 * The header of a post follows what the post carries: an activity, a book list, a vote, a
	 * request for a book, a book review, a shared book, or else plain text.
	 */
	protected BaseCustomDefinedView createHeaderView(BookShareMeta.MbookSmallBarTopicDetail detail)
	{
		int layout;
		if (detail.iActiveInfo != null)
			layout = R.layout.bookbar_activedetail_header;
		else if (detail.iBookListInfo != null)
			layout = R.layout.bookbar_booklistdetail_header;
		else if (detail.iPoint != null)
			layout = R.layout.bookbar_bookleitail_header;
		else if ("求书".equals(detail.iTypeName))
			layout = R.layout.bookbar_askbookdetail_header;
		else if ("书评".equals(detail.iTypeName))
			layout = R.layout.bookbar_bookcommentdetail_header;
		else if (detail.iBookInfo != null)
			layout = R.layout.bookbar_bookdetail_header;
		else
			layout = R.layout.bookbar_topicdetail_header;
		BaseCustomDefinedView header = (BaseCustomDefinedView) LayoutInflater.from(this).inflate(layout, null);
		if (header instanceof BookBarBookLeiTailHeader)
			((BookBarBookLeiTailHeader) header).setOnOpinionSelect(opinionListener);
		if (header instanceof BookBarDetailBaseView)
			((BookBarDetailBaseView) header).setOnCommentListener(headerCommentListener);
		return header;
	}

	/**
	 * A comment opens its own page with the replies it got.
	 */
	protected void onCommentClick(BookShareMeta.MBookBarCommentItem item)
	{
		if (item == null || item.iStyle == 0)
			return;
		Bundle bundle = new Bundle();
		bundle.putLong("default_intent_key", topicId);
		bundle.putLong("default_intent_key2", item.iId);
		bundle.putLong("default_intent_key3", item.iId);
		ActivityNavigator.getInstance().startActivity(Activity_StarShareTopicReplyDetail.class, bundle);
	}

	/**
	 * Called by the comment list's header row when its sort label is tapped.
	 */
	public void switchCommentOrder(long topicId)
	{
		reverseOrder = !reverseOrder;
		listView.startHeadRefresh();
		loadComments(true);
	}

	protected void showDetail(BookShareMeta.MbookSmallBarTopicDetail detail)
	{
		topicDetail = detail;
		topicId = detail.iId;
		// The header is made once; a reload binds the new answer into it.
		if (headerView == null)
		{
			headerView = createHeaderView(detail);
			listView.addHeaderView(headerView);
		}
		headerView.bindData(detail, 0);
		emptyView.setVisibility(View.GONE);
		if (listView.getInnerAdapter() == null)
			showComments(new ArrayList<Object>(), true);
	}

	/**
	 * The header row of the comments: its title carries the count, and with no comments it shows
	 * iDefTitle instead.
	 */
	protected BookShareMeta.MbookBarCommentHeaderItem commentHeader(int count)
	{
		BookShareMeta.MbookBarCommentHeaderItem header = new BookShareMeta.MbookBarCommentHeaderItem();
		header.iStyle = 0;
		header.iType = 0;
		header.iBg = 1;
		header.iMore = 1;
		header.iOrder = reverseOrder;
		header.iCount = count;
		header.iTitle = String.format("全部评论(%d)", count);
		header.iDefTitle = "还没有评论，快来抢沙发吧~";
		header.iTopicId = topicId;
		header.iFloor = -99;
		return header;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void showComments(List comments, boolean refresh)
	{
		BookBarCommentAdapter adapter = (BookBarCommentAdapter) listView.getInnerAdapter();
		if (adapter == null)
		{
			adapter = new BookBarCommentAdapter(new AdapterHost(this, comments), commentClickListener);
			listView.setAdapter(adapter);
			return;
		}
		if (refresh)
			adapter.replaceItems(comments);
		else
			adapter.appendItems(comments, true);
		adapter.notifyDataSetChanged();
	}

	protected void initViews()
	{
		titleText = (AlignedTextView) findViewById(R.id.title_tv);
		titleText.setStyleColorEnable(false);
		titleText.setTextAlign(2);
		titleText.setOnClickListener(this);
		leftButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		leftButton.setOnClickListener(this);
		rightButton = (ImageView) findViewById(R.id.toolbar_right_btn);
		rightButton.setOnClickListener(this);
		commitButton = (Button) findViewById(R.id.commit_btn);
		commitButton.setText("写评论");
		((View) commitButton.getParent()).setOnClickListener(this);
		emptyView = (NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
		emptyView.setRetryListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setDivider(null);
		listView.setDividerHeight(DisplayUtils.dip2px(0));
		listView.setonRefreshListener(this);
		listView.setPullDownEnable(true);
		listView.setPullUpEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row's own click handling decides what a tap does.
				view.performClick();
			}
		});
	}

	@Override
	public void applyTheme()
	{
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[]{}));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[]{}));
		leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_more, new int[]{}));
		rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		commitButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_newmenu_bg, new int[]{0}));
		commitButton.setCompoundDrawablePadding(DisplayUtils.dip2px(6));
		int color = Config.ReaderSec.iNightmode ? ThemeManager.getInstance().ThemeTint[10].iValue
				: ThemeManager.getInstance().ThemeColor[10].iValue;
		commitButton.setTextColor(color);
		commitButton.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getTintedDrawable(R.drawable.toolbar_post_v1, color), null, null, null);
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
	}

	/**
	 * A comment goes to the post through the publish screen; without a sign-in, the sign-in
	 * comes first and nothing is written.
	 */
	protected void startReply()
	{
		if (!InforSyn.getInstance().isLogin(this))
		{
			FileSynHelper.getInstance().login(this, "all", 100);
			return;
		}
		if (topicDetail == null)
			return;
		BookShareMeta.MBookBarPublishArgs args = new BookShareMeta.MBookBarPublishArgs();
		args.iFromSrc = 1;
		args.iTopicId = topicDetail.iId;
		args.iTopicFromSrc = replyFromSrc;
		args.iForumId = topicDetail.iForumId;
		args.iCreaterStr = topicDetail.iForumName;
		args.iTypeStr = "评论";
		args.iStrColor = ThemeManager.getInstance().ThemeColor[16].iValue;
		args.iOrginalType = 1;
		args.iSupportPoint = supportPoint;
		args.iSupportStr = supportStr;
		Bundle bundle = new Bundle();
		bundle.putSerializable("default_intent_key", args);
		// Registered just before the publish screen opens; onComplete clears it again.
		BookSharePublishManager.getInstance().setTopicPublicRefreshListener(this);
		BookSharePublishManager.getInstance().setCurrentUploadBook(null);
		ActivityNavigator.getInstance().startActivity(BookBarBookSharePublish.class, bundle);
	}

	protected void openComplaint()
	{
		Bundle bundle = new Bundle();
		bundle.putLong("default_intent_key", topicId);
		bundle.putInt("default_intent_key2", 0);
		ActivityNavigator.getInstance().startActivity(Activity_ShuBar_Topic_Complaint.class, bundle);
	}

	protected void reload()
	{
		emptyView.setLoadingState(1, new String[0]);
		loadDetail();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean OnNewDataArrived(int type, int code, Object data, Object... extra)
	{
		listView.finishRefresh();
		if (super.OnNewDataArrived(type, code, data, extra))
			return true;
		if (type == 18)
		{
			if (code == 0)
			{
				showDetail((BookShareMeta.MbookSmallBarTopicDetail) data);
				loadComments(true);
			}
			else
				showError(code, "您要查看的帖子已被删除或者屏蔽");
		}
		else if (type == 19)
		{
			boolean refresh = (Boolean) extra[0];
			if (code == 0)
			{
				List comments = (List) data;
				if (refresh)
					addCommentHeader(comments, (Integer) extra[1]);
				showComments(comments, refresh);
			}
			else if (code == Integer.MIN_VALUE)
			{
				if (refresh)
				{
					List<Object> comments = new ArrayList<Object>();
					addCommentHeader(comments, 0);
					showComments(comments, true);
				}
				else
					Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void addCommentHeader(List comments, int count)
	{
		comments.add(0, commentHeader(count));
	}

	/**
	 * Before anything is shown the empty view takes the state; afterwards a toast tells it.
	 */
	protected void showError(int code, String goneText)
	{
		if (emptyView.getVisibility() == View.VISIBLE)
		{
			if (code == Integer.MIN_VALUE)
				emptyView.setLoadingState(0, goneText);
			else
				emptyView.setLoadingState(2, new String[0]);
		}
		else if (code == Integer.MIN_VALUE)
			Toast.makeText(this, goneText, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRefresh(int direction)
	{
		// 1 asks for the next page of comments; any other direction reloads the post.
		if (direction == 1)
			loadComments(false);
		else
			loadDetail();
	}

	@Override
	public void onComplete(long result)
	{
		BookSharePublishManager.getInstance().setTopicPublicRefreshListener(null);
		if (result == 0)
		{
			Toast.makeText(MyApplication.getInstance(), "发布成功", Toast.LENGTH_SHORT).show();
			if (!isFinishing())
				loadComments(true);
		}
		else
			Toast.makeText(MyApplication.getInstance(), "发布失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v)
	{
		if (v == leftButton)
			finish();
		else if (v == rightButton)
			openComplaint();
		else if (v == commitButton.getParent())
			startReply();
		else if (v == titleText)
			listView.setSelection(0);
		else if (v == emptyView)
			reload();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A sign-in asked for by this screen or by an answer (401) loads the page again.
		if (requestCode == 100 && resultCode == RESULT_OK)
			reload();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (isFinishing())
			BookSharePublishManager.getInstance().setTopicPublicRefreshListener(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookbardetailbaseactivity);
		initViews();
		if (!readIntent(getIntent()))
		{
			finish();
			return;
		}
		titleText.setText(getTitleString());
		applyTheme();
		emptyView.setLoadingState(1, new String[0]);
		loadDetail();
	}
}

/*
 * Shows the detail screen of one book list: a header with the owner, counts, tags and remarks
 * above a two-page pager, where page 0 lists the books and page 1 lists the comments. onCreate
 * builds the views, themes them and loads page 0. loadData picks the request from currentPage, and
 * every reply comes back through OnNewDataArrived, which dispatches on the request code to the
 * bind methods or to the like and favorite counters. Sharing takes several steps: the share dialog
 * sets shareType and asks for a link, the link's arrival calls share, and a cover that still has
 * to be downloaded is finished in onComplete. Publishing a comment needs a login, and
 * pendingAction carries that intent across the login result.
 */
package com.fenneLin.activityComm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.BookStoreAdapter;
import com.fenneLin.adapter.ViewPagerAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.config.DataMeta;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.dialog.DialogFactory;
import com.fenneLin.effects.ShareManager;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.net.BookListActionManager;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.stat.BookReadStatManager;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.ActivityResultHelper;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.utils.WeChatHelper;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.CircleImageView;
import com.fenneLin.views.GridViewContainer;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.ScrollableLinearLayout;
import com.fenneLin.views.TagsLinearLayout;
import com.fenneLin.views.TextIndicator;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_BookSet extends BaseActivity implements
		View.OnClickListener, HttpCallback, DataArrivalListener, PullToRefreshListView.OnRefreshListener, TextIndicator.TextIndicatorListener
{
	/**
	 * The progress dialog of this instance. showProgress does nothing while it is set, and
	 * dismissProgress clears it.
	 */
	protected Dialog progressDialog;
	private ImageView leftButton, rightButton;
	private NetRequestEmptyView emptyView;
	private AutoNightTextView	titleText;
	private TagsLinearLayout tagsLayout;
	private AlignedTextView recommendText;
	private CircleImageView portraitImage;
	private AutoNightTextView userNameText,booksCountText;
	private AutoNightTextView agreeCountText,storeCountText;
	private AutoNightImageView agreeImage,storeImage;
	/**
	 * Both titles start empty; the tabs get their real text from updateTab once counts arrive.
	 */
	private String[]		indicatorTitles = new String[2];
	private TextIndicator	pageIndicator;
	private ScrollableLinearLayout scrollLayout;
	/**
	 * Index 0 holds the book list page and index 1 the comment page; every lookup uses currentPage
	 * as the index, so it must stay 0 or 1.
	 */
	private List<View>	pageViews = new ArrayList<View>(2);
	private int topicId;
	private String title;
	/**
	 * currentPage follows the pager's selected page and decides what loadData requests and which
	 * list a reply finishes refreshing; type is read from the intent and checked only in
	 * loadBoardDetail.
	 */
	private int currentPage,type;
	/**
	 * -1 means nothing is pending and 0 means publish a comment once login succeeds;
	 * publishComment sets it and onActivityResult reads it and resets it.
	 */
	private int pendingAction = -1;
	/**
	 * Local copies of the user's like and favorite state, set from the header data and flipped
	 * only when a toggle reply reports success; onClick uses them to choose whether to send 0 or
	 * 1.
	 */
	private boolean	favored = false,liked=false;
	/**
	 * The latest board detail received; share, shareListener and onComplete read its title,
	 * remarks, cover and id, and showShareDialog does nothing while it is still null.
	 */
	BookMeta.MCmccBoardItemInfo boardInfo;
	private ViewPager viewPager;
	/**
	 * Holds the share target chosen in the dialog, 0 to 4 by menu position; share reads it only
	 * after the share link arrives.
	 */
	private int shareType;
	
	/**
	 * Forwards a row click to the row view's own click handling through performClick.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			view.performClick();
		}
	};
	/**
	 * Null or empty tags are ignored; any other tag opens the reading list filtered by that tag.
	 */
	private TagsLinearLayout.TagClickListener tagClickListener = new TagsLinearLayout.TagClickListener() {
		@Override
		public void onTagClick(String tag)
		{
			if (tag != null && tag.length() > 0) {
				openReadingList(tag);
			}
		}
	};

	/**
	 * Fills the header from one board detail and writes both tab titles with their counts. The
	 * portrait source is picked in order: customPortrait used as the URL, then the portrait id
	 * appended to a fixed URL prefix, then a local placeholder. A status of 1 shows the "on" icon
	 * and sets liked or favored.
	 */
	private void bindBoardHeader(BookMeta.MCmccBoardItemInfo boardItem)
	{
		// Tab titles carry the counts; for example, count 12 gives "书(12)".
		String tmp = String.format("书(%d)", boardItem.count);
		String commentTitle = String.format("评论(%d)", boardItem.commentCount);
		pageIndicator.updateTab(0, tmp, 0);
		pageIndicator.updateTab(0, commentTitle, 1);
		if (boardItem.customPortrait != null && boardItem.customPortrait.length() > 0) {
			// The image loader gets the URL and the first-run flag through the view's tags, so
			// both tags must be set before loadImage runs.
			portraitImage.setTag(R.id.tag_first, boardItem.customPortrait);
			portraitImage.setTag(R.id.tag_second, MyApplication.isFirstRun);
			ImageLoader2.getInstance().loadImage(portraitImage,false);
		} else if (boardItem.portrait != null && boardItem.portrait.length() > 0) {
			portraitImage.setTag(R.id.tag_first,"http://tb.himg.baidu.com/sys/portrait/item/"+boardItem.portrait);
			portraitImage.setTag(R.id.tag_second, MyApplication.isFirstRun);
			ImageLoader2.getInstance().loadImage(portraitImage,false);
		} else {
			portraitImage.setImageResource(R.drawable.portrait_small_bg);
		}
		
		
		userNameText.setText(boardItem.username);
		titleText.setText(boardItem.title);
		booksCountText.setText(String.format("%d本 ", boardItem.count));
		storeCountText.setText(""+boardItem.collectCount);
		agreeCountText.setText(""+boardItem.upVoteCount);
		// With voteStatus 1 the filled icon is shown and liked becomes true, so the next tap sends
		// 0.
		if(boardItem.voteStatus==1){
			agreeImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.icon_booklist_like_on, new int[]{0}));
			liked=true;
		}else 
			agreeImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.icon_booklist_like_off, new int[]{0}));
			
		if(boardItem.collectStatus==1){
			storeImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.icon_booklist_fav_on, new int[]{0}));
			favored=true;
		}else
			storeImage.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.icon_booklist_fav_off, new int[]{0}));
		tagsLayout.setTags(boardItem.tags, true);
		recommendText.setText(boardItem.remarks);
	}
	/**
	 * Does nothing when the detail or its styles list is null or empty, so an empty reply never
	 * creates an adapter. The header is rebound only when clear and refresh are both true. An
	 * existing adapter has its items replaced on clear or appended otherwise; on the first data a
	 * new BookStoreAdapter is created.
	 */
	private void bindBoardData(BookMeta.MCmccBoardItemInfo boardItem,
			boolean clear, boolean refresh)
	{
		if (boardItem == null || boardItem.styles == null || boardItem.styles.size() <= 0) {
			return;
		}
		if(clear&&refresh)
			bindBoardHeader(boardItem);
		PullToRefreshListView listView = (PullToRefreshListView) pageViews
				.get(0).findViewById(R.id.listView);
		BookStoreAdapter bookAdapter = (BookStoreAdapter) listView.getInnerAdapter();
		if (bookAdapter != null) {
			if (clear) {
				bookAdapter.replaceItems(boardItem.styles);
			} else {
				bookAdapter.appendItems(boardItem.styles, true);
			}
			bookAdapter.notifyDataSetChanged();
		} else {
			// First data for this page: the collapsing scroll layout is prepared before the list
			// gets its adapter.
			setupScrollLayout();
			AdapterHost host = new AdapterHost(this, boardItem.styles);
			BookStoreAdapter adapter = new BookStoreAdapter(host);
			listView.setOnItemClickListener(itemClickListener);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Works like bindBoardData for the comment page. The comment tab count changes only when
	 * totalCount is non-zero, and a null or empty comment list leaves everything as it was.
	 */
	private void bindComments(DataMeta.MBookListCommentSet set, boolean clear)
	{
		if (set == null || set.comments == null || set.comments.size() <= 0) {
			return;
		}
		String tmp = String.format("评论(%d)", set.totalCount);
		if(set.totalCount != 0)
			pageIndicator.updateTab(0, tmp, 1);
		PullToRefreshListView listView = (PullToRefreshListView) pageViews
				.get(1).findViewById(R.id.listView);
		AdapterWrapper wrapper = (AdapterWrapper) listView.getInnerAdapter();
		if (wrapper != null) {
			// Changes the inner adapter's own data list in place, so notifyDataSetChanged on the
			// wrapper shows the new rows without creating a new adapter.
			List list = wrapper.itemAdapter.data;
			if (clear) {
				list.clear();
				list.addAll(set.comments);
			} else {
				list.addAll(set.comments);
			}
			wrapper.notifyDataSetChanged();
		} else {
			setupScrollLayout();
			CommentAdapter adapter = new CommentAdapter(this, set.comments);
			listView.setAdapter(new AdapterWrapper(adapter, R.layout.replybook_listitem));
		}
	}

	private void openReadingList(String tagName)
	{
		// FLAG_ACTIVITY_NEW_TASK is added before the reading list starts; the tag travels under
		// the "tag_name" extra.
		Intent intent = new Intent(this, Cmcc_BsReadingList.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("tag_name", tagName);
		startActivity(intent);
	}
	/**
	 * Request code for the comment publish screen; onActivityResult reloads the current page when
	 * that screen returns RESULT_OK.
	 */
	private final int	shareRequestCode = 200;
	/**
	 * Decides per shareType how the cover reaches ShareManager. Type 0 passes the cover URL, or a
	 * thumbnail of the bundled default image, with title and remarks joined by "--". Types 1 and 2
	 * need a bitmap: a cached one when the loader reports it, otherwise a download whose result
	 * onComplete finishes. Types 3 and 4 pass the URL, or null when it is empty.
	 */
	private void share(String text)
	{
		switch (shareType)
		{
			case 0:
			{
				if (StringUtils.isNotEmpty(boardInfo.coverUrl)) {
					ShareManager.getInstance().share(this, shareType, boardInfo.title,
							boardInfo.title+"--"+boardInfo.remarks, text, boardInfo.coverUrl, null,
							shareListener);
				} else{
					Bitmap iBitmap = (((BitmapDrawable) getResources().getDrawable(R.drawable.bg_booklist_default00)).getBitmap());
					iBitmap = WeChatHelper.prepareThumbnail(iBitmap);
					ShareManager.getInstance().share(this, shareType, boardInfo.title,
							boardInfo.title+"--"+boardInfo.remarks, text, null, iBitmap,
							shareListener);
				}
				break;
			}
			case 1:
			case 2:
			{
				if (StringUtils.isNotEmpty(boardInfo.coverUrl)) {
					int[] stat = new int[1];
					Bitmap iBitmap = ImageLoader2.getInstance().getBitmap(boardInfo.coverUrl, stat);
					// The loader writes a status into stat[0], and only a status of 1 makes the
					// returned bitmap usable; any other value starts a download instead.
					if (stat[0] != 1){
						String path = 	ScreenUtils.storageRoot + "/.iBook_tmp123/wxshare";
						// Request id 100 is what onComplete checks for, and the extra array
						// carries shareType and text, which onComplete reads back by index 0 and
						// 1.
						HttpRequest request = new HttpRequest(100, boardInfo.coverUrl,
								HttpRequest.HttpMethod.METHOD_GET,
								this,
								new Object[] {shareType,text});
						request.setSavePath(path);
						HttpManager.getInstance().addRequest(request);
						// The progress dialog stays up until onComplete dismisses it once the
						// download ends.
						showProgress(new String[] {
							"准备分享..."
						});
					}else {
						ShareManager.getInstance().share(this, shareType, boardInfo.title,
								boardInfo.remarks, text, null, iBitmap,shareListener);
					}
					
				} else {
					Bitmap iBitmap=((BitmapDrawable) getResources().getDrawable(R.drawable.bg_booklist_default00)).getBitmap();
					ShareManager.getInstance().share(this, shareType, boardInfo.title,
							boardInfo.remarks, text, null, iBitmap,shareListener);
				}
				
				break;
			}
			case 3:
			case 4:
			{
				String coverUrl = StringUtils.isNotEmpty(boardInfo.coverUrl) ? boardInfo.coverUrl
						: null;
				ShareManager.getInstance().share(Activity_BookSet.this, shareType,
						boardInfo.title, boardInfo.remarks, text, coverUrl, null,shareListener);
				break;
			}
		}
	}
	
	/**
	 * Page 0 loads the board detail and any other page loads comments; clear true replaces what is
	 * shown, and false appends the next batch.
	 */
	private void loadData(boolean clear)
	{
		if (currentPage == 0) {
			loadBoardDetail(clear);
		} else {
			loadComments(clear);
		}
	}

	private void toggleAgree(int agree)
	{
		BookListActionManager.getInstance().setAgree(topicId, agree, this);
	}

	/**
	 * When appending, passes the number of comments already shown as the starting count; for
	 * example, with 20 shown a pull-refresh asks from 20. A clear load, or a page with no adapter
	 * yet, passes 0.
	 */
	private void loadComments(boolean clear)
	{
		int max = 0;
		if (!clear) {
			PullToRefreshListView listView = (PullToRefreshListView) pageViews
					.get(currentPage).findViewById(R.id.listView);
			AdapterWrapper wrapper = (AdapterWrapper) listView.getInnerAdapter();
			if (wrapper != null) {
				max = wrapper.itemAdapter.data.size();
			}
		}
		BookListActionManager.getInstance().getComments(topicId, max, this);
	}

	/**
	 * Reads topicId, title and type from the intent extras and expects the extras to be present.
	 * It then finds the header views, inflates two identical list pages, wires the pager and the
	 * indicator, and registers this activity as the listener for clicks, refreshes and retries. It
	 * must run before applyTheme, which uses these views.
	 */
	private void initViews()
	{
		Bundle bundle = getIntent().getExtras();
		topicId = bundle.getInt("default_intent_key");
		title = bundle.getString("default_intent_key2");
		type=bundle.getInt("default_intent_key5");
		currentPage = 0;
		AlignedTextView textView = (AlignedTextView) findViewById(R.id.title_tv);
		textView.setStyleColorEnable(false);
		textView.setTextAlign(2);
		textView.setOnClickListener(this);
		textView.setText("书单详情");
		leftButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		leftButton.setOnClickListener(this);
		rightButton = (ImageView) findViewById(R.id.toolbar_right_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		titleText=(AutoNightTextView) findViewById(R.id.title_atntv);
		if (title != null) {
			titleText.setText(title);
		}
		
		tagsLayout=(TagsLinearLayout) findViewById(R.id.tags_ll);
		booksCountText=(AutoNightTextView) findViewById(R.id.books_count_tv);
		recommendText=(AlignedTextView) findViewById(R.id.recommend_atv);
		portraitImage=(CircleImageView) findViewById(R.id.portrait_iv);
		userNameText=(AutoNightTextView) findViewById(R.id.user_name_atntv);
		agreeCountText=(AutoNightTextView) findViewById(R.id.agree_count_atntv);
		agreeImage=(AutoNightImageView) findViewById(R.id.agree_atnimv);
		storeCountText=(AutoNightTextView) findViewById(R.id.store_count_atntv);
		storeImage= (AutoNightImageView) findViewById(R.id.store_atnimv);
		
		emptyView = (NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
		// Both lists share this activity as their refresh listener, so onRefresh relies on
		// currentPage to know which page was pulled.
		for (int i = 0; i < 2; ++i)
		{
			View view = LayoutInflater.from(this).inflate(
					R.layout.cmcc_bsreading_list_layout, null);
			PullToRefreshListView listView = (PullToRefreshListView) view
					.findViewById(R.id.listView);
			listView.setSelector(ThemeManager.getDrawable(
					R.drawable.listselector,
					new int[] {
						0
					}));
			listView.setDivider(null);
			listView.setDividerHeight(DisplayUtils.dip2px(this, 0));
			listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			listView.setonRefreshListener(this);
			pageViews.add(view);
		}
		// The empty view starts on the current page's list; onPageSelected moves it to a page that
		// has not loaded yet.
		PullToRefreshListView listView = (PullToRefreshListView) pageViews
				.get(currentPage).findViewById(R.id.listView);
		listView.setEmptyView(emptyView);

		ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
		viewPager = (ViewPager) findViewById(R.id.vPager);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPage);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		pageIndicator = (TextIndicator) findViewById(R.id.pageIndicator);
		int height = getResources().getDimensionPixelSize(
				R.dimen.listitem_bigtext_height_px);
		pageIndicator.setIndicatorHeight(height - 4);
		pageIndicator.setIndicatorListener(this);

		indicatorTitles[0] = "";
		indicatorTitles[1] = "";

		emptyView.setRetryListener(this);
		storeImage.setOnClickListener(this);
		agreeImage.setOnClickListener(this);
		tagsLayout.setOnTagItemClickListerner(tagClickListener);
		pageIndicator.setTabs(indicatorTitles, null, currentPage);
		DisplayUtils.onThemeApplied();
	}
	private void toggleFavorite(int favorite)
	{
		BookListActionManager.getInstance().setFavorite(topicId, favorite, this);
	}
	/**
	 * Both types make the same detail request with the clear flag; the reply arrives in
	 * OnNewDataArrived under what 530, with clear and refresh in objs.
	 */
	private void loadBoardDetail(boolean clear)//获取书单数据
	{
		if(type==0){
			BookStoreDataHandler.getInstance().requestAlbumDetail(topicId, clear, this);
		}else{
			BookStoreDataHandler.getInstance().requestAlbumDetail(topicId, clear, this);
		}
		
	}

	/**
	 * Runs the setup only while the layout has no scroll content view, and waits 500 ms before
	 * doing it. The scrollable view is resolved through getCurrentListView each time, so the
	 * collapsing header follows whichever page is showing.
	 */
	private void setupScrollLayout()
	{
		scrollLayout = (ScrollableLinearLayout) findViewById(R.id.ViewPagerLayout);
		if (scrollLayout.getScrollContentView() == null) {
			scrollLayout.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					scrollLayout.setmScrollInterface(new ScrollableLinearLayout.ScrollInterface() {
						@Override
						public View getScrollableView()
						{
							return getCurrentListView();
						}
					});
					scrollLayout
							.setmPullDirection(10);
					scrollLayout.setScrollContentView(
							scrollLayout.getChildAt(0), true);
					scrollLayout.setScrollOffsets(DisplayUtils.dip2px(
							Activity_BookSet.this, 15),
							DisplayUtils.dip2px(
									Activity_BookSet.this, 20));
					scrollLayout.setDuration(400);
					scrollLayout.setScrollable(true);
				}
			}, 500);
		}
	}

	/**
	 * Returns the list on the page at currentPage.
	 */
	private AbsListView getCurrentListView()
	{
		return (AbsListView) pageViews.get(currentPage).findViewById(
				R.id.listView);
	}

	/**
	 * Always returns true and shows nothing while boardInfo is null. Each of the five menu entries
	 * sets shareType to its own position. The click then asks for a share link for boardInfo.id
	 * and shows progress; the link arrives under what 100110, which calls share.
	 */
	private boolean showShareDialog()
	{
		if (boardInfo == null) {
			return true;
		}
		final BottomDialog dialog = new BottomDialog(this,
				R.layout.custom_share_activity);
		dialog.setAnimations(R.anim.translate_in_from_bottom,
				R.anim.translate_out_to_bottom);
		dialog.setPosition(Gravity.BOTTOM, 0, getWindow().getDecorView()
				.findViewById(android.R.id.content).getHeight()
				- 0, true);
		dialog.show();
		dialog.setDimColor(0x66000000);
		dialog.setContentBackground(ThemeManager.getDrawable(R.drawable.bottomdlg_bg,
				new int[] {}));
		// The entries are added in a fixed order because the click handler turns the clicked
		// position straight into shareType.
		ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
		Map<String, Object> entry = new HashMap<String, Object>();
		entry.put("name", "微博");
		entry.put("image", R.drawable.share_icon_1);
		arrayList.add(entry);
		entry = new HashMap<String, Object>();
		entry.put("name", "微信好友");
		entry.put("image", R.drawable.share_icon_2);
		arrayList.add(entry);
		entry = new HashMap<String, Object>();
		entry.put("name", "朋友圈");
		entry.put("image", R.drawable.share_icon_3);
		arrayList.add(entry);
		entry = new HashMap<String, Object>();
		entry.put("name", "QQ");
		entry.put("image", R.drawable.share_icon_4);
		arrayList.add(entry);
		entry = new HashMap<String, Object>();
		entry.put("name", "QQ空间");
		entry.put("image", R.drawable.share_icon_5);
		arrayList.add(entry);

		GridViewContainer gridViewContainer = (GridViewContainer) dialog
				.getContentView();
		gridViewContainer.setItems(arrayList);
		gridViewContainer
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id)
					{
						dialog.dismiss();
						switch (position) {
							case 0:
							{
								// 微博
								shareType = 0;
								break;
							}
							case 1:
							{
								// 微信好友
								shareType = 1;
								break;
							}
							case 2:
							{
								// 微信朋友圈
								shareType = 2;
								break;
							}
							case 3:
							{
								// qq
								shareType = 3;
								break;
							}
							case 4:
							{
								// qq空间
								shareType = 4;
								break;
							}
						}
						// The share link is requested with the type name for the chosen shareType;
						// the share itself waits for the reply.
						BookStoreApi.getInstance().requestShareDefault(
								boardInfo.id, 0, 1,
								Ydx_BsBookDetail_v2.getShareTypeName(shareType),
								Activity_BookSet.this);
						showProgress(new String[] {
							"获取分享链接..."
						});
					}
				});
		return true;
	}

	/**
	 * If the user is not logged in, records pendingAction 0 and starts the login with request code
	 * 100, and onActivityResult calls this method again after a successful login. If the user is
	 * logged in, opens the publish screen with request type 105, the title prefixed for a comment,
	 * and topicId as a long.
	 */
	private void publishComment()
	{
		if (!InforSyn.getInstance().isLogin(this)) {
			pendingAction = 0;
			FileSynHelper.getInstance()
					.login(this, "all", 100);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("request_type", 105);
			bundle.putString("topic_title",
					"评论：" + titleText.getText());
			bundle.putLong("topic_id", topicId);
			ActivityNavigator.getInstance().startActivityForResult(this,
					BookSharePublish.class, shareRequestCode, bundle);
		}
	}

	/**
	 * Serves both as the list adapter and as its own view holder. createHolder returns a fresh
	 * CommentAdapter built with the no-argument constructor and fills its view fields. bindData
	 * then runs on that holder, so the view fields are set only on holder instances.
	 */
	class CommentAdapter extends BaseItemAdapter
	{
		/**
		 * These view fields are filled only on holder instances made by createHolder; the adapter
		 * built with data leaves them null.
		 */
		private CircleImageView portraitView;
		private AutoNightTextView usernameView, timeView,floorView;
		private AlignedTextView contentView;
		private View dividerView;

		@Override
		public BaseItemAdapter createHolder(View view, int position)
		{
			// Each row gets a new CommentAdapter made with the no-argument constructor as its
			// holder, and bindData later runs on that holder.
			CommentAdapter holder = new CommentAdapter();
			holder.portraitView = (CircleImageView) view.findViewById(R.id.portrait_iv);
			holder.usernameView = (AutoNightTextView) view
					.findViewById(R.id.username_tv);
			holder.usernameView.setThemeColors(
					ThemeManager.getInstance().ThemeColor[3],
					ThemeManager.getInstance().ThemeTint[3]);
			holder.timeView = (AutoNightTextView) view.findViewById(R.id.time_tv);
			holder.timeView.setThemeColors(
					ThemeManager.getInstance().ThemeColor[3],
					ThemeManager.getInstance().ThemeTint[3]);
			holder.contentView = (AlignedTextView) view.findViewById(R.id.title_tv);

			
			holder.contentView.setThemeColors(
					ThemeManager.getInstance().ThemeColor[2],
					ThemeManager.getInstance().ThemeTint[2]);
			holder.floorView = (AutoNightTextView) view.findViewById(R.id.floor_tv);
			holder.floorView.setThemeColors(
					ThemeManager.getInstance().ThemeColor[3],
					ThemeManager.getInstance().ThemeTint[3]);
			holder.dividerView = view.findViewById(R.id.hori_fr);
			holder.dividerView.setBackgroundDrawable(ThemeManager
					.getDrawable(R.drawable.divider, new int[] {
						0
					}));
			// The divider height is set to 1 dp in pixels.
			holder.dividerView.getLayoutParams().height=DisplayUtils.dip2px(1);
			holder.portraitView.setImageResource(R.drawable.portrait_small_bg);
			return holder;
		}

		@Override
		public void bindData(int position, Object obj)
		{
			DataMeta.MBookListCommentItem item = (DataMeta.MBookListCommentItem) obj;
			usernameView.setText(item.username);
			timeView.setText(DisplayUtils
					.formatTime(item.createTime));
			contentView.setText(item.content);
			// The floor label is 1-based: position 0 shows "1L".
			floorView.setText(String.format("%dL", position+1));
			if (item.customPortrait != null&&item.customPortrait.length()>0) {
				portraitView.setTag(R.id.tag_first, item.customPortrait);
				portraitView.setTag(R.id.tag_second, MyApplication.isFirstRun);
				ImageLoader2.getInstance().loadImage(portraitView,false);
			}else if (item.portrait != null&&item.portrait.length()>0) {
				portraitView.setTag(R.id.tag_first,"http://tb.himg.baidu.com/sys/portrait/item/"+ item.portrait);
				portraitView.setTag(R.id.tag_second, MyApplication.isFirstRun);
				ImageLoader2.getInstance().loadImage(portraitView,false);
			} else {
				portraitView.setImageResource(R.drawable.portrait_small_bg);
			}
			dividerView.setVisibility(View.VISIBLE);
			// The last row hides its divider; with 5 comments, position 4 gets GONE. The list is
			// looked up through currentPage.
			PullToRefreshListView listView = (PullToRefreshListView) pageViews
					.get(currentPage).findViewById(R.id.listView);
			AdapterWrapper adapter = (AdapterWrapper) listView.getInnerAdapter();
			if (adapter != null && position == adapter.itemAdapter.data.size() - 1) {
				dividerView.setVisibility(View.GONE);
			} else {
				dividerView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Used only for holders, so the base class gets a null context and null data.
		 */
		public CommentAdapter()
		{
			super(null, null);
		}

		public CommentAdapter(Context context, List<?> data)
		{
			super(context, data);
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageSelected(int page)
		{
			// On the first visit to a page with no adapter, this shows the loading state, moves
			// the empty view to that list and loads with clear. The right button icon follows the
			// page: share on page 0 and post on page 1, the same split onClick uses.
			currentPage = page;
			pageIndicator.setCurrentIndex(currentPage);
			PullToRefreshListView listView = (PullToRefreshListView) pageViews
					.get(currentPage).findViewById(R.id.listView);
			if (listView.getInnerAdapter() == null) {
				emptyView.setLoadingState(1, new String[0]);
				listView.setEmptyView(emptyView);
				loadData(true);
			} else {
				emptyView.setVisibility(View.GONE);
			}
			if(currentPage==1)
				rightButton.setImageDrawable(ThemeManager
						.getDrawable(R.drawable.icon_shuba_titlebar_post,
								new int[] {}));
			else if(currentPage==0)
				rightButton.setImageDrawable(ThemeManager
						.getDrawable(R.drawable.icon_booklist_titlebar_share,
								new int[] {}));
		}
	}

	/**
	 * Every reply first ends the pull-refresh on the current list and closes any progress dialog,
	 * whichever request it answers. Status 0 is success and is handled per code: 530 board detail,
	 * 10 comments, 20 like toggle, 21 favorite toggle, 100110 share link. On failure, codes 20, 21
	 * and 100110 get their own toast; other failures go to the empty view or a toast. The method
	 * always returns true.
	 */
	@Override
	public boolean OnNewDataArrived(int what, int status, Object obj,
			Object... objs)
	{
		boolean result = true;
		PullToRefreshListView listView = (PullToRefreshListView) pageViews
				.get(currentPage).findViewById(R.id.listView);
		listView.finishRefresh();
		dismissProgress();
		if (status == 0) {
			if (what == 530) {
				if (obj != null) {
					// objs[0] holds the clear flag and objs[1] the refresh flag that went with the
					// request.
					boolean clear = (Boolean) objs[0];
					boolean refresh=(Boolean) objs[1];
					boardInfo = (BookMeta.MCmccBoardItemInfo) obj;
					bindBoardData((BookMeta.MCmccBoardItemInfo) obj, clear,refresh);
				}
			} else if (what == 10) {
				if (obj != null) {
					boolean clear = (Boolean) objs[0];
					bindComments((DataMeta.MBookListCommentSet) obj, clear);
				}
			} else if (what == 20) {
				if (obj != null) {
					if (((Boolean) obj).booleanValue()) {
						// The counter is parsed from the text on screen; for example, 7 shown with
						// liked false becomes 8, the icon turns on and liked becomes true.
						int agreeCount = Integer.parseInt(agreeCountText.getText().toString());
						if (liked) {
							agreeCount--;
							agreeImage.setBackgroundDrawable(ThemeManager
									.getDrawable(R.drawable.icon_booklist_like_off,
											new int[] {
												0
											}));
						} else {
							agreeCount++;
							agreeImage.setBackgroundDrawable(ThemeManager
									.getDrawable(R.drawable.icon_booklist_like_on,
											new int[] {
												0
											}));
						}
						agreeCountText.setText("" + agreeCount);
						liked = !liked;
					} else {
						String error = (String) objs[0];
						Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (what == 21) {
				if (obj != null) {
					if (((Boolean) obj).booleanValue()) {
						// Same pattern for favorites: a shown count of 3 with favored true becomes
						// 2 and favored becomes false.
						int favoriteCount =Integer.parseInt(storeCountText.getText().toString());
						if (favored) {
							favoriteCount--;
							storeImage.setBackgroundDrawable(ThemeManager
									.getDrawable(R.drawable.icon_booklist_fav_off,
											new int[] {
												0
											}));
						} else {
							favoriteCount++;
							storeImage.setBackgroundDrawable(ThemeManager
									.getDrawable(R.drawable.icon_booklist_fav_on,
											new int[] {
												0
											}));
						}
						storeCountText.setText(""
								+ favoriteCount);
						favored = !favored;
					} else {
						String error = (String) objs[0];
						Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (what == 100110) {
				// An empty or null link is treated as a failed share and shows a toast instead.
				String shareURL = (String) obj;
				if (StringUtils.isNotEmpty(shareURL)) {
					share(shareURL);
				} else {
					Toast.makeText(this, "分享失败！", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			
			if (what == 20) {
				Toast.makeText(this, "~投票失败~", Toast.LENGTH_SHORT).show();
			} else if (what == 21) {
				Toast.makeText(this, "~收藏失败~", Toast.LENGTH_SHORT).show();
			} else if (what == 100110) {
				Toast.makeText(this, "分享失败！", Toast.LENGTH_SHORT).show();
			} else if (status == Integer.MIN_VALUE) {
				if (emptyView.getVisibility() != View.VISIBLE) {
					Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
				} else {
					emptyView.setLoadingState(0, new String[0]);
				}
			} else {
				// Other failures show a retry toast over loaded content, or put the visible empty
				// view in state 2.
				if (emptyView.getVisibility() != View.VISIBLE) {
					Toast.makeText(this, "获取数据失败，请重试",Toast.LENGTH_SHORT).show();
				} else {
					emptyView.setLoadingState(2, new String[0]);
				}
			}
		}
		return result;
	}

	/**
	 * Reapplies theme drawables and colors to the title bar, the window background, the indicator
	 * and the header texts. The indicator uses tint values in night mode and color values
	 * otherwise. The right button is reset to the share icon.
	 */
	@Override
	public void applyTheme()
	{
		View titleBar = findViewById(R.id.title_text_container);
		titleBar.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[] {0}));
		((AlignedTextView) titleBar.findViewById(R.id.title_tv)).setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[] {}));
		View indicatorParent = (View) pageIndicator.getParent();
		ThemeManager.getInstance();
		indicatorParent.setBackgroundColor(ThemeManager.getBackgroundColor());

		leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[] {0}));
		leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back,new int[] {}));
		rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[] {0}));
		rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.icon_booklist_titlebar_share,new int[] {}));
		if (Config.ReaderSec.iNightmode) {
			pageIndicator.setTextColors(
					ThemeManager.getInstance().ThemeTint[4].iValue,
					ThemeManager.getInstance().ThemeTint[2].iValue);
		} else {
			pageIndicator.setTextColors(
					ThemeManager.getInstance().ThemeColor[4].iValue,
					ThemeManager.getInstance().ThemeColor[2].iValue);
			}
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
		booksCountText.setThemeColors(
				ThemeManager.getInstance().ThemeColor[3],
				ThemeManager.getInstance().ThemeTint[3]);
		recommendText.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
		userNameText.setThemeColors(
				ThemeManager.getInstance().ThemeColor[3],
				ThemeManager.getInstance().ThemeTint[3]);
		agreeCountText.setThemeColors(
				ThemeManager.getInstance().ThemeColor[3],
				ThemeManager.getInstance().ThemeTint[3]);
		storeCountText.setThemeColors(
				ThemeManager.getInstance().ThemeColor[3],
				ThemeManager.getInstance().ThemeTint[3]);
	}
	/**
	 * refreshView is ignored; the pull always appends to the page at currentPage.
	 */
	@Override
	public void onRefresh(int refreshView)
	{
		loadData(false);
	}

	/**
	 * Changes the pager only when the page really changes; the pager's listener then updates
	 * currentPage and the indicator.
	 */
	@Override
	public void onIndicatorSelected(int page, int previous)
	{
		if (page != previous) {
			viewPager.setCurrentItem(page);
		}
	}

	@Override
	public void onUpdate(int what, int param1, int param2, Object extra)
	{
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{

	}

	/**
	 * Only one dialog exists at a time, and nothing is shown while the activity is finishing. Only
	 * the first message is used; with no message the factory's default dialog is created.
	 */
	protected void showProgress(String... message)
	{
		if (progressDialog != null || isFinishing()) {
			return;
		}
		if (message.length <= 0) {
			progressDialog = DialogFactory.createProgressDialog(this, this);
		} else {
			progressDialog = DialogFactory.createProgressDialog(this, message[0],
					new Object[] {
						this
					});
		}
	}

	/**
	 * Returns whether a dialog was actually dismissed.
	 */
	protected boolean dismissProgress()
	{
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A RESULT_OK from the publish screen reloads the current page with clear. For the login code
	 * 100, success runs the pending publish and resets pendingAction, and failure puts the empty
	 * view in state 2. Every result is still passed to super and to ActivityResultHelper.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == shareRequestCode) {
			if (resultCode == RESULT_OK) {
				loadData(true);
			}
		} else if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				if (pendingAction == 0) {
					publishComment();
				} else if (pendingAction == 1) {
				}
				pendingAction = -1;
			} else {
				emptyView.setLoadingState(2, new String[0]);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResultHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The right button shares on page 0 and publishes a comment on page 1. The like and favorite
	 * icons send 0 when the flag is set and 1 otherwise. Tapping the title scrolls the current
	 * list, and the header once it is set up, back to the top.
	 */
	@Override
	public void onClick(View v)
	{
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			if (currentPage == 0) {
				showShareDialog();
			} else {
				publishComment();
			}
		} else if (v == agreeImage) {
			if (liked) {
				toggleAgree(0);
			} else {
				toggleAgree(1);
			}
		} else if (v == storeImage) {
			if (favored) {
				toggleFavorite(0);
			} else {
				toggleFavorite(1);
			}
		}else if (v.getId() == R.id.title_tv){
			PullToRefreshListView listView = (PullToRefreshListView) pageViews
					.get(currentPage).findViewById(R.id.listView);
			listView.smoothScrollToPosition(0);
			if (scrollLayout != null) {
				scrollLayout.scrollToTop(true);
			}
		}
	}

	/**
	 * Handles only request 100, the cover download started in share. Type 200 decodes the saved
	 * file named by obj and shares it using the shareType and text stored in extra. Any other type
	 * shows a failure toast.
	 */
	@Override
	public void onComplete(int what, int type, Object obj, Object extra)
	{
		if (what == 100) {
			dismissProgress();
			if (type == 200) {
				Object[] objc = (Object[]) extra;
				int shareType = (Integer) objc[0];
				String text = (String) objc[1];
				Bitmap cover = DisplayUtils.decodeBitmap(
						(String) obj, -1, -1);
				ShareManager.getInstance().share(Activity_BookSet.this, shareType,
						boardInfo.title, boardInfo.remarks, text, null, cover,shareListener);
			} else {
				Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Only a successful share is recorded, against boardInfo.id; errors and cancels do nothing.
	 */
	private ShareManager.ActionListener shareListener = new ShareManager.ActionListener() {
		@Override
		public void onShareSuccess(int shareType)
		{
			BookReadStatManager.recordBookSetShare(boardInfo.id);
		}

		@Override
		public void onShareError(int shareType)
		{
		}

		@Override
		public void onShareCancel(int shareType)
		{
		}
	};

	/**
	 * The order matters: the views must exist before applyTheme styles them, and loadData(true)
	 * then fetches page 0 with a clear.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookset);
		initViews();
		applyTheme();
		loadData(true);
	}
}

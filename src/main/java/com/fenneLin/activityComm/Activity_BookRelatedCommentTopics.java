/*
 * Shows a book's comment topics in a pull-to-refresh list under a header with the book's cover,
 * name, author and intro, all taken from intent extras. onCreate wires the views and sends the
 * first request. BookShareAPI answers through OnNewDataArrived, which prepends a summary row to a
 * first page and passes the items to refreshComments, which creates or updates the adapter.
 * Scrolling to rest on the last row shows a loading footer and fetches the next page through
 * loadNextPage, using the last item's id as the cursor, until noMoreData is set. startPublish
 * registers this activity with the shared publish manager so that onComplete can reload the list.
 */
package com.fenneLin.activityComm;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.adapter.BookBarCommentAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookshare.BookSharePublishManager;
import com.fenneLin.config.Config;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BookBarCommentStyleBaseFragment;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

import common.base.util.strings.StringUtils;

/**
 * Acts as its own click, data-arrival, publish-completion and refresh listener, so network and
 * publish results come back into the methods below on this same instance.
 */
public class Activity_BookRelatedCommentTopics extends BaseActivity implements View.OnClickListener, BookSharePublishManager.TopicPublisRfesh,
DataArrivalListener,  PullToRefreshListView.OnRefreshListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookrelatedcommenttopics);

		commentCountText = (TextView) findViewById(R.id.commentcounttv);
		titleText=(AlignedTextView) findViewById(R.id.title_tv);
		titleText.setTextAlign(2);
		titleText.setOnClickListener(this);
		titleText.setText("精彩书评");
		leftButton=(ImageView) findViewById(R.id.toolbar_left_btn);
		leftButton.setOnClickListener(this);
		rightButton=(ImageView) findViewById(R.id.toolbar_right_btn);
		rightButton.setOnClickListener(this);
		// The right toolbar button is hidden, though onClick still handles it; publishing is
		// reached through the commit button's parent.
		rightButton.setVisibility(View.INVISIBLE);
		commitButton=(Button) findViewById(R.id.commit_btn);
		commitButton.setText("写评论");
		((View)commitButton.getParent()).setOnClickListener(this);
		listView=(PullToRefreshListView) findViewById(R.id.listview);
		listView.setDivider(null);		
		listView.setonRefreshListener(this);
		// Both pull gestures are off. The scroll listener below drives paging, and onRefresh,
		// setHotOrder or a tap on the empty view drive a full reload.
		listView.setPullUpEnable(false);
		listView.setPullDownEnable(false);
		emptyView=(NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
		// emptyView stands in while the list has no rows; showEmptyState and onComplete later swap
		// it for another view and back.
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Forwards a row tap to the row view's own click handling, so whatever listener
				// the adapter puts on each row also fires for list clicks.
				view.performClick();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//最后一个可见时，更多
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) 
				{
					// Runs only when scrolling stops with the last position visible. getCount
					// includes header and footer views, so with one header, 20 items and an
					// attached footer the trigger is position 21.
					try {
						if(!noMoreData){
							// footerAdded tracks whether the footer is attached; removing it first
							// keeps it from being attached twice, and isSelectable false keeps it
							// from being picked as a list item.
							if((!footerAdded)&&footerView!=null)
							{
								listView.removeFooterView(footerView);
								listView.addFooterView(footerView,null,false);
								footerAdded=true;
							}
							// The footer doubles as an in-flight flag: only a GONE footer starts a
							// load. It stays VISIBLE until refreshComments hides it or
							// hideLoadingFooter detaches it, so repeated idle scrolls at the
							// bottom don't send duplicate page requests.
							if(footerView!=null&&footerView.getVisibility()==View.GONE)
							{
								footerView.setVisibility(View.VISIBLE);
								listView.setSelection(listView.getCount() - 1);
								listView.setSelectionBottom(false);
								// The 150 ms delay lets the footer appear and the list scroll to
								// it before loadNextPage sends the request.
								listView.postDelayed(new Runnable() {
									@Override
									public void run() {
										loadNextPage();
									}
								}, 150);
							}
						}
						else{
							// Once a reply has reported no more data, reaching the bottom only
							// ends any refresh state and tells the user.
							listView.finishRefresh();
							Toast.makeText(Activity_BookRelatedCommentTopics.this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// Inflated with no parent so it can be attached and detached as a list footer at will; its
		// tip text takes theme color 3.
		footerView=LayoutInflater.from(this).inflate(R.layout.auto_loading_tips, null);
		((TextView)footerView.findViewById(R.id.my_foot_tipsTextView)).setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		View headerView=LayoutInflater.from(this).inflate(R.layout.book_related_comment_header, null);
		thumbImage=(AutoNightImageView) headerView.findViewById(R.id.bookthumb_iv);
		authorText=(AlignedTextView) headerView.findViewById(R.id.bookauthor_tv);
		wordCountText=(AutoNightTextView) headerView.findViewById(R.id.wordcount_tv);
		introText=(AutoNightTextView) headerView.findViewById(R.id.intro_tv);
		// The book header is the list's first row, so list positions run one ahead of the
		// adapter's.
		listView.addHeaderView(headerView);
		// BookStore defaults to 3 and Bid to 0 when missing or empty; non-empty values must be
		// numeric strings, since they go straight to parseInt and parseLong.
		if(getIntent()!=null){
			String bookStoreTxt=getIntent().getStringExtra("BookStore");
			if(!StringUtils.isEmpty(bookStoreTxt)){
				bookStore=Integer.parseInt(bookStoreTxt);
			}
			else{
				bookStore=3;
			}
			String bookTxt=getIntent().getStringExtra("Bid");
			if(!StringUtils.isEmpty(bookTxt)){
				bookId=Long.parseLong(bookTxt);
			}
			else{
				bookId=0;
			}
		}
		if(getIntent()!=null){
			bookName=getIntent().getStringExtra("BookName");
			author=getIntent().getStringExtra("Author");
			status=getIntent().getStringExtra("Status");
			intro=getIntent().getStringExtra("Intro");
			thumb=getIntent().getStringExtra("Thumb");
			introText.setText(intro);
			// authorText shows the book name and wordCountText shows the author with a suffix;
			// showEmptyState fills its copy of the header the same way.
			authorText.setText(bookName);
			authorText.setTextSize(2, 20);
			wordCountText.setText(author+"【著】");
			wordCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			introText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// loadImage is given only the view, so the thumb URL travels in the tag_first tag,
			// which must be set first.
			thumbImage.setTag(R.id.tag_first, thumb);
			ImageLoader2.getInstance().loadImage(thumbImage, false);
		}
		applyTheme();
		// First-page request: refresh true with cursor -1. Replies land in OnNewDataArrived, which
		// acts only on parserId 62.
		BookShareAPI.getInstance().GetBookRelatedCommentTopics(true, bookId, bookStore, -1, hotOrder, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener registered in startPublish is cleared so the shared manager stops calling
		// into a destroyed activity.
		BookSharePublishManager.getInstance().setTopicPublicRefreshListener(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the listener as soon as the activity is known to be closing, without waiting for
		// onDestroy.
		if(isFinishing()){
			BookSharePublishManager.getInstance().setTopicPublicRefreshListener(null);
		}
	}

	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[]{}));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[]{}));
		leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_post, new int[]{}));
		rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		commitButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_newmenu_bg, new int[]{0}));
		authorText.setThemeColors(ThemeManager.getInstance().ThemeColor[2],  ThemeManager.getInstance().ThemeTint[2]);
		// wordCountText gets the same plain color int for both arguments, while its neighbors take
		// a color entry and a tint entry.
		wordCountText.setThemeColors(ThemeManager.getInstance().ThemeColor[3].iValue,ThemeManager.getInstance().ThemeColor[3].iValue);
		introText.setThemeColors( ThemeManager.getInstance().ThemeColor[3],  ThemeManager.getInstance().ThemeTint[3]);
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		commitButton.setCompoundDrawablePadding(DisplayUtils.dip2px(6));
		// Night mode uses tint entry 10 for both the text and the tinted post icon; day mode uses
		// color entry 10.
		if(Config.ReaderSec.iNightmode){
			commitButton.setTextColor(ThemeManager.getInstance().ThemeTint[10].iValue);
			commitButton.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getTintedDrawable(R.drawable.toolbar_post_v1,ThemeManager.getInstance().ThemeTint[10].iValue), null, null, null);
		}
		else{
			commitButton.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
			commitButton.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getTintedDrawable(R.drawable.toolbar_post_v1,ThemeManager.getInstance().ThemeColor[10].iValue), null, null, null);
		}
	}

	@Override
	public void onRefresh(int mode) {
		// Mode 1 appends the next page after the last item; any other mode reloads the first page
		// with cursor -1.
		if(mode==1){
			loadNextPage();
		}
		else{
			BookShareAPI.getInstance().GetBookRelatedCommentTopics(true, bookId, bookStore, -1, hotOrder, this);
		}
	}

	/**
	 * Row clicks reported by the adapter are accepted and ignored.
	 */
	BookBarCommentStyleBaseFragment.ItemClickListener itemListener=new BookBarCommentStyleBaseFragment.ItemClickListener() {
		@Override
		public void onItemClick(View itemView, int floor) {
		}
	};
	@SuppressWarnings("unchecked")
	@Override
	public boolean OnNewDataArrived(int parserId, int iRequestID, Object data2, Object... attachData) {
		// Only parserId 62 is handled, and every reply returns true either way.
		if(parserId==62){
			listView.finishRefresh();
			// Request id 0 is a successful page, MIN_VALUE means no data, and any other id is
			// treated as a failure.
			if(iRequestID == 0){
				ArrayList comments = (ArrayList) data2;
				// attachData[0] is the refresh flag; on a refresh, attachData[1] is the total
				// count used for the summary row.
				boolean refresh = (Boolean)attachData[0];
				if(refresh){
					noMoreData=false;
					int count = (Integer)attachData[1];
					// The summary row goes in at index 0 of a fresh page with floor -99; for
					// example, a count of 12 gives the title 全部评论(12).
					BookShareMeta.MbookBarCommentHeaderItem header = new BookShareMeta.MbookBarCommentHeaderItem();
					header.iBg = 1;
					header.iMore = 1;
					header.iOrder = hotOrder;
					header.iTitle = String.format("全部评论(%d)",count);
					header.iCount = count;
					header.iDefTitle = "还没有评论";
					header.iStyle = 0;
					header.iFloor= -99;
					comments.add(0, header);
				}
				refreshComments(comments,refresh);
				// attachData[2] is optional, and any exception here, such as a shorter attachData,
				// is swallowed. A value other than "-1" relabels the commit button and shows the
				// published count, so 5 gives 已发布5篇.
				try {
					Object obj=attachData[2];
					if(obj!=null){
						String str=obj.toString();
						if(!str.equalsIgnoreCase("-1")){
							commitButton.setText("发表圈主说");
							commentCountText.setVisibility(View.VISIBLE);
							commentCountText.setText("已发布"+str+"篇");
						}
					}
				} catch (Exception e) {}
			}
			else if(iRequestID == Integer.MIN_VALUE){
				// Here the footer is detached outright, unlike in refreshComments, and noMoreData
				// stops further bottom loads until a successful refresh reply clears it.
				hideLoadingFooter(true);
				noMoreData=true;
				// With no adapter yet there are no rows to clear, so the empty state is shown
				// directly.
				if(listView.getInnerAdapter() == null){
					showEmptyState();
					return true;
				}

				boolean refresh=(boolean)attachData[0];
				// A refresh that returns nothing empties the current rows before showing the empty
				// state; a later page that returns nothing only shows a toast.
				if(refresh){
					BookBarAdapter adapter=(BookBarAdapter) listView.getInnerAdapter();
					adapter.host.items.clear();
					adapter.notifyDataSetChanged();
					showEmptyState();
				}
				else {
					Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
				}
			}
			else {
				hideLoadingFooter(true);
				noMoreData=true;
				if(listView.getInnerAdapter() == null){
					// With nothing loaded, the empty view goes to loading state 2; onClick retries
					// from there and sets state 1.
					emptyView.setLoadingState(2, new String[0]);
					return true;
				}

				Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private void refreshComments(List<BookShareMeta.MBookBarCommentItem> comments,boolean refresh) {
		// Called only for successful pages. The footer is hidden rather than detached, so the
		// scroll listener can show it again for the next page.
		BookBarCommentAdapter adapter=(BookBarCommentAdapter) listView.getInnerAdapter();
		hideLoadingFooter(false);
		if(adapter!=null){
			// A refresh replaces all rows, including the summary row just prepended; a later page
			// is appended.
			if(refresh){
				adapter.replaceItems(comments);
				adapter.notifyDataSetChanged();
			}
			else{
				adapter.appendItems(comments,true);
				adapter.notifyDataSetChanged();
			}
		}
		else {
			// The first successful reply creates the adapter, which is reused afterwards;
			// OnNewDataArrived checks whether it exists to tell a first load from later ones.
			AdapterHost host=new AdapterHost(this, comments);
			adapter=new BookBarCommentAdapter(host,itemListener);
			listView.setAdapter(adapter);
		}
	}
	/**
	 * View fields start null and are set in onCreate; applyTheme and the reply handlers rely on
	 * that having run.
	 */
	private AlignedTextView authorText;
	private AutoNightTextView wordCountText;
	private AutoNightTextView introText;
	private String intro,thumb,status,bookName,author;
	private AutoNightImageView thumbImage;
	private PullToRefreshListView listView;
	private ImageView leftButton,rightButton;
	private AlignedTextView titleText;
	private NetRequestEmptyView emptyView;
	private Button commitButton;
	private TextView commentCountText;
	/**
	 * bookId and bookStore come from intent extras and go into every list request and into the
	 * publish arguments.
	 */
	private long bookId;
	private int bookStore;
	private boolean hotOrder=false;//热门排序
	@Override
	public void onClick(View v) {
		if(v==leftButton){
			finish();
		}
		else if(v==rightButton){
			startPublish();
		}
		else if(v==commitButton.getParent()){
			startPublish();
		}
		else if(v==emptyView){
			// Retrying from the empty view reloads the first page and puts the view in loading
			// state 1.
			BookShareAPI.getInstance().GetBookRelatedCommentTopics(true, bookId, bookStore, -1, hotOrder, this);
			emptyView.setLoadingState(1, new String[0]);
		}
	}
	
	/**
	 * Holds only the most recent layout built by showEmptyState; onComplete hides it after a
	 * successful publish.
	 */
	private LinearLayout headerLayout;
	/**
	 * Builds a fresh layout on each call: a copy of the book header, a divider, an image, a
	 * prompt, a 抢沙发 button that starts publishing, and a 100 dp spacer. It replaces emptyView as
	 * the list's empty view and is added to the list's parent, which must be a RelativeLayout for
	 * the cast to hold.
	 */
	private void showEmptyState(){
		ImageView imageView=new ImageView(this);
		imageView.setImageDrawable(ThemeManager.getDrawable(R.drawable.comment_404, new int[]{}));
		TextView textView=new TextView(this);
		textView.setText("还没有人评论，快来抢沙发吧~");
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		textView.setPadding(0, DisplayUtils.dip2px(16), 0, DisplayUtils.dip2px(16));
		// An outlined rounded rectangle with a 1 dp stroke in theme color 4 and 3 dp corners, used
		// as the 抢沙发 button's background.
		GradientDrawable bg=new GradientDrawable();
		bg.setShape(GradientDrawable.RECTANGLE);
		bg.setStroke(DisplayUtils.dip2px(1), ThemeManager.getInstance().ThemeColor[4].iValue);
		bg.setCornerRadius(DisplayUtils.dip2px(3));
		TextView buttonView=new TextView(this);
		buttonView.setText("抢沙发");
		buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		buttonView.setPadding(DisplayUtils.dip2px(18), DisplayUtils.dip2px(6),DisplayUtils.dip2px(18),DisplayUtils.dip2px(6));
		buttonView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		buttonView.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
		buttonView.setBackgroundDrawable(bg);
		View spaceView=new View(this);
		spaceView.setLayoutParams(new ViewGroup.LayoutParams(1,DisplayUtils.dip2px(100)));
		headerLayout=new LinearLayout(this);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		headerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		View headerView=LayoutInflater.from(this).inflate(R.layout.book_related_comment_header, null);
		// The views inside the new layout are held in locals. Later applyTheme calls still style
		// the list header from onCreate.
		AutoNightImageView thumbImage=(AutoNightImageView) headerView.findViewById(R.id.bookthumb_iv);
		AlignedTextView authorText=(AlignedTextView) headerView.findViewById(R.id.bookauthor_tv);
		AutoNightTextView wordCountText=(AutoNightTextView) headerView.findViewById(R.id.wordcount_tv);
		AutoNightTextView introText=(AutoNightTextView) headerView.findViewById(R.id.intro_tv);
		authorText.setThemeColors(ThemeManager.getInstance().ThemeColor[2],  ThemeManager.getInstance().ThemeTint[2]);
		introText.setThemeColors( ThemeManager.getInstance().ThemeColor[3],  ThemeManager.getInstance().ThemeTint[3]);
		wordCountText.setThemeColors(ThemeManager.getInstance().ThemeColor[3],  ThemeManager.getInstance().ThemeTint[3]);
		introText.setText(intro);
		authorText.setText(bookName);
		authorText.setTextSize(2, 20);
		wordCountText.setText(author+"【著】");
		wordCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		introText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		thumbImage.setTag(R.id.tag_first, thumb);
		ImageLoader2.getInstance().loadImage(thumbImage, false);
		headerLayout.addView(headerView);
		
		ImageView divideImg=new ImageView(this);
		divideImg.setScaleType(ImageView.ScaleType.FIT_XY);
		divideImg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		divideImg.setImageDrawable(ThemeManager.getDrawable(R.drawable.style_titlebg, new int[]{0}));
		headerLayout.addView(divideImg);
		headerLayout.addView(imageView);
		headerLayout.addView(textView);
		headerLayout.addView(buttonView);
		headerLayout.addView(spaceView);
		// emptyView is hidden and headerLayout takes over its role until onComplete swaps them
		// back.
		emptyView.setVisibility(View.GONE);
		listView.setEmptyView(headerLayout);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		((RelativeLayout)listView.getParent()).addView(headerLayout,layoutParams);
		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPublish();		
			}
		});
	}
	/**
	 * remove true detaches the footer and resets footerAdded so the scroll listener re-attaches it
	 * later; false only hides it, leaving it attached and ready to show.
	 */
	private void hideLoadingFooter(boolean remove){
		if(footerView!=null){
			if(remove)
			{
				listView.removeFooterView(footerView);
				footerAdded=false;
			}
			else {
				footerView.setVisibility(View.GONE);
			}
		}
	}
	private void startPublish() {
		// Without a login it opens the login flow from the top activity and publishes nothing.
		if(!InforSyn.getInstance().isLogin(this)){
			FileSynHelper.getInstance().login(ActivityNavigator.getInstance().getTopActivity(), "all");
			return;
		}
		// The arguments tie the post to this book through iBid, iBookStore and iBookName, with
		// forum id -99 and type 7.
		BookShareMeta.MBookBarPublishArgs args=new BookShareMeta.MBookBarPublishArgs();			
		args.iOrginalType=1;
		args.iForumId=-99;//板块类型
		args.iCreaterStr="";
		args.iFromSrc=0;
		args.iBookStore=bookStore;
		args.iBookName=bookName;
		args.iAttachmentChanged=false;
		args.iBid=bookId;
		args.iTypeStr="书评";
		args.iStrColor=ThemeManager.getInstance().ThemeColor[19].iValue;
		args.iType=7;
		Bundle bundle=new Bundle();
		// Registering before the publish screen opens lets the manager report the outcome to
		// onComplete; onComplete, onPause and onDestroy each clear it.
		BookSharePublishManager.getInstance().setTopicPublicRefreshListener(this);
		BookSharePublishManager.getInstance().setCurrentUploadBook(null);
		bundle.putSerializable("default_intent_key", args);
		ActivityNavigator.getInstance().startActivity(BookBarBookSharePublish.class, bundle);
	}
	/**
	 * Empty or failed replies set noMoreData, and only a successful refresh reply clears it.
	 */
	private boolean footerAdded=false,noMoreData=false;
	//底部脚
	private View footerView;
	/**
	 * The cursor is the id of the adapter's last item, so an adapter with at least one loaded item
	 * must exist. If the last row has id 1520, the request passes 1520 with refresh false.
	 */
	private void loadNextPage(){
		BookBarCommentAdapter adapter=(BookBarCommentAdapter) listView.getInnerAdapter();
		long commentid=((BookShareMeta.MBookBarCommentItem) adapter.getItem(listView.getInnerAdapter().getCount()-1)).iId;
		BookShareAPI.getInstance().GetBookRelatedCommentTopics(false, bookId, bookStore, commentid, hotOrder, this);
	}
	@Override
	public void onComplete(long result) {
		BookSharePublishManager.getInstance().setTopicPublicRefreshListener(null);
		if(result==0){
			Toast.makeText(MyApplication.getInstance(), "发布成功", Toast.LENGTH_SHORT).show();
			// After a successful post, the normal empty view is restored in loading state and the
			// empty-state layout is hidden, so the list shows loading until the new reply arrives.
			emptyView.setLoadingState(1, new String[0]);
			emptyView.setVisibility(View.VISIBLE);
			if(headerLayout != null){
				headerLayout.setVisibility(View.GONE);
			}
			listView.setEmptyView(emptyView);
			// Waits 800 ms, then in hot order loads the next page through onRefresh(1); otherwise
			// it reloads the first page through onRefresh(0).
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(hotOrder){
						onRefresh(1);
					}
					else {
						onRefresh(0);
					}
				}
			}, 800);
		}
		else{
			emptyView.setVisibility(View.GONE);
			Toast.makeText(MyApplication.getInstance(), "发布失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Changing the order reloads the first page with cursor -1, unless the activity is finishing.
	 */
	public void setHotOrder(boolean order){
		hotOrder=order;
		if(!isFinishing()){
			BookShareAPI.getInstance().GetBookRelatedCommentTopics(true, bookId, bookStore, -1, hotOrder, this);
		}
	}
}

/*
 * Shows a paged, pull-to-refresh list of book shares for one forum inside Activity_ShuBar_Share.
 * Each load sends two requests with this fragment as the callback: requestAds, and a share page
 * through BookShareAPI. OnNewDataArrived receives both. Code 92 stores the ads and counts down
 * dataReadyLatch, and codes 63 to 73 carry share pages. showShares waits on a background thread
 * for up to 3 seconds on that latch so the ads can be merged in, then updates the adapter on the
 * UI thread. offset, dataReadyLatch, adList and footerAdded are shared across these paths. Each
 * page holds 20 items.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.config.Config;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.BannerAddView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ShuBarShareFragment extends Fragment implements View.OnClickListener, DataArrivalListener {
	/**
	 * Filled from the arguments in onCreate and again each time the fragment becomes visible.
	 */
	protected int forumId = 0;
	protected String forumName;
	protected String avatar;
	private Activity_ShuBar_Share activity;
	protected View rootView;
	private NetRequestEmptyView emptyView;
	private PullToRefreshListView listView;
	private View loadingFooter;

	/**
	 * Height in pixels of the transparent blank header added in initViews.
	 */
	protected int height;
	/**
	 * Replaced wholesale by a successful ad response and read by insertAds.
	 */
	private ArrayList<BannerAddView.BannerAdInfo> adList = new ArrayList<BannerAddView.BannerAdInfo>();
	public static ShuBarShareFragment newInstance(String avatar, int forumId, String forumName, int height) {

		ShuBarShareFragment f = new ShuBarShareFragment();
		Bundle args = new Bundle();
		args.putInt("forumId", forumId);
		args.putString("forumName", forumName);
		args.putString("avatar", avatar);
		args.putInt("height", height);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No null check here, so the fragment must be created through newInstance.
		forumId = getArguments().getInt("forumId");
		forumName = getArguments().getString("forumName");
		avatar = getArguments().getString("avatar");
		height = getArguments().getInt("height");
		// Scroll events reach the activity only if this finds an Activity_ShuBar_Share host.
		bindActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (View) inflater.inflate(R.layout.fragment_shuba_share, container, false);
		initViews(rootView);
		return rootView;
	}

	/**
	 * Inserts up to three ad rows of style 34 into the given list, at indexes 5, 10 and 15, or at
	 * the end when the list is too short. For example, with 7 books and 2 ads, the first ad goes
	 * to index 5 (size becomes 8), and the second is appended at index 8 because 8 is not above
	 * 10. Exceptions are swallowed.
	 */
	private void insertAds(List<BookShareMeta.MbookBarBaseStyleItem> books){
		try {
			if (adList != null && adList.size() > 0) {
				BookShareMeta.MbookBarBaseStyleItem s= new BookShareMeta.MbookBarBaseStyleItem();
				s.iStyle = 34;
				s.iOthers = adList.get(0);
				if (books.size() > 5) {
					books.add(5,s);
				} else {
					books.add(books.size(),s);
				}

				if (adList.size() > 1){
					s = new BookShareMeta.MbookBarBaseStyleItem();
					s.iStyle = 34;
					s.iOthers = adList.get(1);

					if (books.size() > 10) {
						books.add(10,s);
					} else {
						books.add(books.size(),s);
					}

				}

				if (adList.size() > 2){
					s = new BookShareMeta.MbookBarBaseStyleItem();
					s.iStyle = 34;
					s.iOthers = adList.get(2);
					// Only the third ad row gets iPosition set to 1.
					s.iPosition = 1;
					if (books.size() > 15) {
						books.add(15,s);
					} else {
						books.add(books.size(),s);
					}

				}



			}
		} catch (Exception e) {

		}
	}
	/**
	 * The synchronized lock covers only starting the thread, not the list update.
	 */
	private synchronized void showShares(final List<BookShareMeta.MbookBarBaseStyleItem> books, final boolean forward) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A timed await: after 3 seconds the list is shown with whatever adList holds
					// at that point.
					dataReadyLatch.await(3, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				listView.post(new Runnable() {
					@Override
					public void run() {

						try {
							BookBarAdapter adapter = (BookBarAdapter) listView.getInnerAdapter();
							// Hides the footer but keeps it attached, so the scroll listener can
							// show it again.
							dismissLoadingFooter(false);
							if (null != adapter) {

								insertAds(books);
								// forward is the refresh flag. A refresh prepends into items
								// already cleared in OnNewDataArrived, and a load-more appends.
								if (forward) {
									adapter.prependItems(books, true);
								} else {
									adapter.appendItems(books, false);
								}
								adapter.notifyDataSetChanged();
							} else {
								insertAds(books);
								// The first page with no adapter yet builds a new one from the
								// books.
								AdapterHost host = new AdapterHost(getActivity(), books);
								adapter = new BookBarAdapter(host);
								listView.setAdapter(adapter);
							}
						} catch (Exception e) {
						} finally {
							listView.finishRefresh();
							// Passing false makes the touch listener stop consuming events, so the
							// list accepts touches again.
							setListTouchable(false);
						}
					}
				});
			}
		}).start();

	}


	/**
	 * Records the refresh time that onResume compares against. A reset starts at offset 0. A
	 * load-more requests the next page only when the adapter already has items; for example,
	 * offset 40 becomes 60.
	 */
	private void loadShares(boolean reset){

		Config. PutLong("share_refresh_time", System.currentTimeMillis());
		if (reset) {
			offset = 0;
			BookShareAPI.getInstance().GetShuBarShare(reset, offset, forumId, Config.SystemSec.iShareBookSort, 20, this);
		} else {
			BookBarAdapter adapter = (BookBarAdapter)listView.getInnerAdapter();
			if (adapter != null && adapter.getCount() > 0) {
				offset += 20;
				BookShareAPI.getInstance().GetShuBarShare(reset, offset, forumId, Config.SystemSec.iShareBookSort, 20, this);
			}
		}
	}

	/**
	 * With remove true, the footer is detached and footerAdded is cleared so the scroll listener
	 * re-adds it. With false, it is only hidden.
	 */
	private void dismissLoadingFooter(boolean remove) {
		if (loadingFooter != null) {
			if (remove) {
				listView.removeFooterView(loadingFooter);
				footerAdded = false;
			} else {
				loadingFooter.setVisibility(View.GONE);
			}
		}
	}

	PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh(int direction) {
			setListTouchable(true);
			// Direction 1 loads the next page and direction 0 reloads from the top. Each creates a
			// fresh latch before requestAds so the ad reply counts down the latch that showShares
			// will wait on.
			if (direction == 1) {
				dataReadyLatch = new CountDownLatch(1);
				requestAds();
				loadShares(false);
			} else if (direction == 0) {
				dataReadyLatch = new CountDownLatch(1);
				requestAds();
				loadShares(true);
			}
		}
	};


	/**
	 * Used when the activity has not yet got its forum list. It passes an extra true flag and does
	 * not touch the latch or request ads.
	 */
	private void refreshShares() {
		offset = 0;
		Config. PutLong("share_refresh_time", System.currentTimeMillis());
		BookShareAPI.getInstance().GetShuBarShare(true, 0, forumId, Config.SystemSec.iShareBookSort, 20, this, true);
	}
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() { // 点击除Header之外的cell时触发的click事件

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Forwards the row tap to the row view's own click handling.
			view.performClick();
		}
	};
	/**
	 * Start index of the last requested page. It moves in steps of 20.
	 */
	protected int offset = 0;
	@Override
	public boolean OnNewDataArrived(int j, int i, final Object obj, final Object... objs) {
		// 92: ad list response
		if (j == 92) {
			if (i == 0) {
				try {
					adList = (ArrayList<BannerAddView.BannerAdInfo>) obj;
				} catch (Exception ex) {

				}
			}
			// Counts down on failure too, so showShares does not wait the full 3 seconds.
			dataReadyLatch.countDown();
			return true;
		}
		if ( j >= 63 && j <= 73) {

			if (i == 0) {
				Map<String, Object> resultMap = (Map<String, Object>) obj;
				List<BookShareMeta.MbookBarBaseStyleItem> books = (List<BookShareMeta.MbookBarBaseStyleItem>) resultMap.get("books");
				// The first extra holds the flags [refresh, upDown].
				Object[] ctr = (Object[])objs[0];
				boolean refresh = (Boolean) ctr[0];
				boolean upDown = (Boolean) ctr[1];
				if (refresh) {
					if (upDown) {
						Activity_ShuBar_Share activity = (Activity_ShuBar_Share)getActivity();
						// The forum tabs are filled only while the activity has fewer than 2
						// items. The entry titled 求书吧 is dropped, and 全部分享 is renamed.
						if (activity.shareItems.size() < 2) {
							activity.shareItems.clear();
							activity.shareItems = (List) resultMap.get("forums");
							for (int index = 0; index < activity.shareItems.size(); index++) {
								if (activity.shareItems.get(index).iTitle.equalsIgnoreCase("求书吧")) {
									activity.shareItems.remove(index);
									// After a removal the next entry shifts into this index, so
									// the loop stops if that leaves it past the end.
									if (index >= activity.shareItems.size()) {
										break;
									}
								}
								if (activity.shareItems.get(index).iTitle.equalsIgnoreCase("全部分享")) {
									activity.shareItems.get(index).iTitle = "最新分享";
								}
							}
							activity.populateHotTags();
						}
					}
					if (books != null && books.size() > 0) {

						// On a refresh with results, a style 31 header row carrying the forum
						// title and the current sort name is put at the top. iOrder is true when
						// the sort is 1.
						BookShareMeta.MbookBarStyle_0Item item = new BookShareMeta.MbookBarStyle_0Item();
						if (StringUtils.isEmpty(forumName) || forumName.equalsIgnoreCase("最新分享") ){
							item.iTitle = "百度网盘书友分享";
						} else {
							item.iTitle = forumName + " >>";
						}

						item.iMore = 1;
						item.iBg = 1;
						item.iStyle = 31;
						item.iTarget = 0;
						item.iOrder = Config.SystemSec.iShareBookSort == 1 ? true : false;
						if (Config.SystemSec.iShareBookSort == 0) {
							item.iSubTitle = "最新分享";
						} else {
							item.iSubTitle = "最热分享";
						}

						item.iForumId = forumId;
						item.iAvatar = avatar;
						books.add(0, item);


					}
					BookBarAdapter adapter = (BookBarAdapter) listView.getInnerAdapter();
					if (null != adapter) {
						// Empties the current items so the prepend in showShares replaces the list
						// instead of stacking on it.
						adapter.host.items.clear();
					}
				}
				showShares(books, refresh);

			} else {
				dismissLoadingFooter(false);

				try {
					Object[] ctr = (Object[])objs[0];
					boolean refresh = (Boolean) ctr[0];
					// A failed refresh empties the list and sets the empty view to state 2. A
					// failed load-more moves offset back 20 (never below 0), so the same page is
					// retried. Status Integer.MIN_VALUE is reported as no more data.
					if (refresh) {
						BookBarAdapter adapter = (BookBarAdapter) listView.getInnerAdapter();
						if (null != adapter && refresh) {
							adapter.replaceItems(new ArrayList<BookShareMeta.MbookBarBaseStyleItem>());
							adapter.notifyDataSetChanged();
						}
						emptyView.setLoadingState(2, new String[0]);
					} else {
						offset = Math.max(0, offset - 20);
						if (i != Integer.MIN_VALUE) {
							Toast.makeText(getActivity(), "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "~没有更多数据~", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {

				} finally {
					listView.finishRefresh();
					setListTouchable(false);

				}

			}

		}

		return true;
	}
	public PullToRefreshListView getListView(){return listView;}

	protected void initViews(View view) {
		emptyView = (NetRequestEmptyView) view.findViewById(R.id.main_emptyview);
		emptyView.setRetryListener(this);

		// Inflated now but attached only when the list first reaches the bottom.
		loadingFooter = LayoutInflater.from(getContext()).inflate(R.layout.auto_loading_tips, null);
		TextView tipsTextView = (TextView) loadingFooter.findViewById(R.id.my_foot_tipsTextView);
		tipsTextView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview_main_result);
		listView.setDividerHeight(DisplayUtils.dip2px(0.0F));
		listView.setPadding(0, 0, 0, 0);
		listView.setonRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		listView.setPullDownEnable(true);
		listView.setPullUpEnable(false);
		listView.setEmptyView(emptyView);
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[] { 0 }));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			/**
			 * 滑动过程中调用
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (activity != null) {
					activity.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				/*
				 * firstVisibleItem:当前第一个可见item的index;
				 * visibleItemCount:当前一个有多少个可见item;
				 * totalItemCount:adapter中总的item
				 */
			}

			/**
			 * 滑动状态改变时调用
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (activity != null) {
					activity.onScrollStateChanged(view, scrollState);
				}
				/*
				 * SCROLL_STATE_FLING:惯性滑动 SCROLL_STATE_IDLE:停止或滑动已经结束
				 * SCROLL_STATE_TOUCH_SCROLL:用户触摸屏幕的滑动操作
				 */
				// 滑动到了最下方。
				if (scrollState == SCROLL_STATE_IDLE) {
					// The last visible position equals the last index only when scrolled to the
					// bottom.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						try {
							if (!footerAdded && loadingFooter != null) {
								// Removing before adding prevents a duplicate footer.
								listView.removeFooterView(loadingFooter);
								listView.addFooterView(loadingFooter, null, false);
								footerAdded = true;
							}
							// A visible footer means a load is already pending, so only a hidden
							// footer starts a new load, 150 ms later.
							if (loadingFooter != null && loadingFooter.getVisibility() == View.GONE) {
								loadingFooter.setVisibility(View.VISIBLE);
								listView.setSelection(listView.getCount() - 1);
								listView.setSelectionBottom(false);
								listView.postDelayed(new Runnable() {

									@Override
									public void run() {
										dataReadyLatch = new CountDownLatch(1);
										requestAds();
										loadShares(false);
									}
								}, 150);
							}

						} catch (Exception e) {
						}
					}
				}
			}
		});
		LinearLayout blankLayout = new LinearLayout(getActivity());
		blankLayout.setBackgroundColor(0);
		blankLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		// A transparent row of the given height at position 0 leaves a gap above the list content.
		listView.addHeaderViewAt(blankLayout, 0);
		Config. PutLong("share_refresh_time", System.currentTimeMillis());

	}

	private boolean footerAdded = false;
	/**
	 * Flips the sort between 0 and 1, for example (1 + 1) % 2 = 0. With the adapter cleared,
	 * showShares builds a new one. No new latch is created here, so showShares waits on the
	 * current one.
	 */
	public void toggleSortAndReload(){
		offset = 0;
		listView.setAdapter(null);
		Config.SystemSec.iShareBookSort = (Config.SystemSec.iShareBookSort + 1) % 2;
		BookShareAPI.getInstance().GetShuBarShare(true, 0, forumId, Config.SystemSec.iShareBookSort, 20, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DisplayUtils.initDisplay();
	}

	private boolean firstResume = true;

	/**
	 * Shared between the ad callback and showShares, and replaced before each ad request.
	 */
	private CountDownLatch dataReadyLatch = new CountDownLatch(1);

	/**
	 * With true, every touch is consumed, which blocks the list while a load runs.
	 */
	private void setListTouchable(final boolean touchable) {
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return touchable;
			}
		});
	}
	@Override
	public void onClick(View v) {
		// A tap on the empty view retries and switches it to state 1.
		if (v == emptyView) {
			refreshOrLoad();
			emptyView.setLoadingState(1, new String[0]);

		}
	}

	private void bindActivity() {
		try {
			if (getActivity() != null && getActivity() instanceof Activity_ShuBar_Share) {
				activity = (Activity_ShuBar_Share) getActivity();
			}
		} catch (Exception e) {
		}
	}

	private void requestAds() {
		// The reply arrives at OnNewDataArrived with code 92.
		BookShareAPI.getInstance().GetAdLists("/api/ad/ad/getNativeAd?ad_channal_code=ld20190705iconxxlh5&num=3", this);
	}

	private void refreshOrLoad() {

		Activity_ShuBar_Share activity = (Activity_ShuBar_Share)getActivity();
		// Without at least two forum entries in the activity, the full refresh is used, which also
		// returns the forum list.
		if (activity == null || activity.shareItems == null || activity.shareItems.size() <= 1) {
			refreshShares();
		} else {
			loadShares(true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			forumId = getArguments().getInt("forumId");
			forumName = getArguments().getString("forumName");
			avatar = getArguments().getString("avatar");
			height = getArguments().getInt("height");
			requestAds();
			refreshOrLoad();
			bindActivity();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume is skipped. Later resumes reload only when Config.isNeedRefresh judges
		// the stored refresh time stale, scrolling to the top and starting a head refresh.
		if (!firstResume) {
			if (Config.isNeedRefresh(Config. GetLong("share_refresh_time", 0))) {
				try {
					Activity_ShuBar_Share activity = (Activity_ShuBar_Share) getActivity();
					if (activity != null) {
						activity.getHotLayout().setPadding(0,0,0,0);
						activity.getBackviewLayout().setPadding(0, 0, 0, 0);
					}
				} catch (Exception e){}
				listView.setSelection(0);
				listView.startHeadRefresh();
				listView.notifyRefresh(0);
			}
		}
		if (firstResume) {
			firstResume = false;
		}

	}
}

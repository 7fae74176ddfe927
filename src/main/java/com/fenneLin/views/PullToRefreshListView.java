/*
 * Extends ListView with pull-to-refresh at both ends, elastic "stretch" bounce views when refresh
 * is off, and an optional sticky view that slides in and out above the list. Every extra header
 * and footer lives inside two LinearLayout containers, which are registered once as the list's own
 * header and footer; the header/footer add and remove overrides redirect into them. onTouchEvent
 * drives a per-end state machine (TAP, PULL, RELEASE, REFRESHING, DONE) by changing view padding,
 * and one shared Scroller animates padding back in computeScroll, with flags choosing the target
 * view. Releasing past the threshold calls OnRefreshListener.onRefresh, and the caller must then
 * call finishRefresh to collapse the header or footer. Click, long-click and scroll callbacks are
 * intercepted, and positions are shifted by the header count before they are forwarded.
 */
package com.fenneLin.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.fenneLin.anim.StickyAnimation;
import com.fenneLin.config.Config;
import com.fenneLin.effects.ViewAnimCompat;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;

import java.util.Date;

/**
 * The VelocityTracker is obtained lazily in ensureVelocityTracker and recycled on ACTION_UP
 * through recycleVelocityTracker.
 */
@SuppressLint("Recycle")
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	
	/**
	 * Target codes handed to pullHelper.setTarget and received back as the state argument of
	 * onFlingOffset; they are a separate code space from headState/footState.
	 */
	private static final int PULL_DOWN_STATE = 1;
	private static final int PULL_UP_STATE = 2;
	/**
	 * Direction passed to onRefresh for a header refresh; the footer passes the literal 1.
	 */
	private static final int NORMAL_REFRESH = 0;
	
	/**
	 * Idle state of each end. It has the same value as DONE_STATE, so
	 * updateHeadState/updateFootState treat TAP as DONE, and finishRefresh skips an end that is
	 * still idle.
	 */
	private static final int TAP_STATE = 3;
	
	//下拉状态
	private static final int PULL_STATE = 1;
	//释放刷新
	private static final int RELEASE_STATE = 0;
	//正在刷新
	private static final int REFRESHING_STATE = 2;
	//刷新完毕
	private static final int DONE_STATE = 3;
	//刷新失败
	private static final int FALE_STATE = 4;
	/** 头部刷新View*/
	protected LinearLayout headView;
	private RotateAnimation headRotateUp;//箭头向上变向下动画
	private RotateAnimation headRotateDown;//箭头向下变向上动画
	
	private RotateAnimation footRotateUp;
	private RotateAnimation footRotateDown;
	
	/**
	 * Optional custom header layouts, switched only after enableHeader sets headerActive; see
	 * setHeadVisible.
	 */
	private View headCustomView;
	private View headCustomAnimView;
	private View headContentView;
	
	/** 尾部刷新View*/
	private LinearLayout footView;
	
	/** 头部回弹View*/
	protected LinearLayout stretchHeadView;
	/**
	 * Uses stretchHeadHeight for its hidden padding because it is inflated from the same layout as
	 * stretchHeadView.
	 */
	private LinearLayout stretchFootView;
	
	/** 悬浮头部在列表中的占位View*/
	protected View stickySpacer;
	
	/** 头部容器View*/
	protected LinearLayout headerContainer;
	
	/** 尾部容器View*/
	protected LinearLayout footerContainer;
	
	/**
	 * Built in stickHeader and run on the list itself with startAnimation; on completion they call
	 * showSticky or hideSticky.
	 */
	private StickyAnimation stickyShowAnim;
	private StickyAnimation stickyHideAnim;
	
	/**
	 * Set while the matching sticky animation is running, so a repeated show or hide is not
	 * restarted.
	 */
	private boolean stickyShowing;
	private boolean stickyHiding;
	/**
	 * Which end the current gesture is stretching; armed on ACTION_DOWN or on the first MOVE
	 * toward the edge, and cleared on UP and CANCEL.
	 */
	private boolean headPulling;
	private boolean footPulling;
	/**
	 * True once touchDownY is anchored for the sticky show/hide slop test in ACTION_MOVE.
	 */
	private boolean touchTracking;
	/**
	 * True while the sticky view is fully shown: set by stickHeader and showSticky, cleared by
	 * hideSticky.
	 */
	private boolean stickyReady;
	
	/** 头部Arrow的ImageView*/
	private ImageView headArrowView;
	/** 尾部Arrow的ImageView*/
	private ImageView footArrowView;
	
	/** 头部提示的TextView*/
	private TextView headTipsView;
	/** 尾部提示的TextView*/
	private TextView footTipsView;
	
	/** 头部最后更新的TextView*/
	private TextView headLastUpdatedView;
	/** 尾部最后更新的TextView*/
	private TextView footLastUpdatedView;
	
	/** 头部进度条ProgressBar*/
	private ProgressBar headProgressBar;
	/** 尾部进度条 ProgressBar*/
	private ProgressBar footProgressBar;
	
	
	/**
	 * Label texts read by updateHeadState/updateFootState; useForwardSearchLabels and
	 * useCatalogLabels replace them.
	 */
	private String headReleaseText = "松开刷新";
	private String headPullText = "下拉刷新";
	private String headRefreshingText = "正在刷新...";
	
	private String footReleaseText = "松开刷新";
	private String footPullText = "获取更多";
	private String footLoadingText = "正在获取...";
	
	/**
	 * Prepended to the current time in the "last updated" TextViews by finishRefresh and
	 * setAdapter.
	 */
	private String lastUpdatedPrefix = "最近更新:";
	
	//原始位移头偏移量
	private int headHeight;
	//回弹位移头偏移量
	private int stretchHeadHeight;
	//原始位移脚偏移量
	private int footHeight;
	
	/**
	 * Shared by all four padding animations, so starting one replaces any running one;
	 * computeScroll applies its current Y to whichever view's flag is set.
	 */
	private Scroller scroller;

	/**
	 * When true, idle scroll states schedule stickyCheckTask, and onVisibilityChanged may hide the
	 * sticky view at once.
	 */
	protected boolean autoSticky = false;	
	
	private VelocityTracker velocityTracker;
	/**
	 * Tell computeScroll which view the Scroller is animating; they are checked in this order and
	 * all cleared when the scroll ends.
	 */
	private boolean stretchHeadScrolling;
	private boolean stretchFootScrolling;
	private boolean headScrolling;
	private boolean footScrolling;
	/**
	 * Set on entering RELEASE, so that dropping back to PULL plays the reverse arrow rotation
	 * once.
	 */
	private boolean pendingFlip;
	/**
	 * Reset to true on each ACTION_UP and cleared when a refresh starts, so the release that
	 * triggers a refresh does not also fling.
	 */
	private boolean releaseAllowed;
	
	private LayoutInflater inflater;
	/**
	 * Upper bound, in pixels per second, passed to computeCurrentVelocity before the velocity is
	 * handed to pullHelper.
	 */
	private int maxFlingVelocity;
	private int touchSlop;
	/**
	 * Distance the sticky view slides up when hidden: the first child's height for a two-child
	 * sticky view, otherwise its full height.
	 */
	private int stickyOffset;

	/** 头部状态*/
	private int headState;
	/** 尾部状态*/
	private int footState;

	/**
	 * Last Y seen in ACTION_MOVE; Integer.MIN_VALUE after UP or CANCEL marks "no previous point",
	 * so the next MOVE reports direction 0.
	 */
	private int lastTouchY;
	/**
	 * Y where the current pull began; every threshold and padding value is measured from it.
	 */
	private int pullStartY;
	private OnRefreshListener refreshListener;
	
	/** 上拉回弹时是否滚动到底部*/
	private boolean selectionBottomFlag = true;
	/** 是否已设置刷新监听*/
	private boolean refreshEnabled;
	/**
	 * Refresh at an end needs both refreshEnabled and its pull flag; the stretch flags are the
	 * fallback bounce when refresh is unavailable.
	 */
	private boolean pullUpEnabled;
	protected boolean pullDownEnabled;
	private boolean stretchUpEnabled;
	protected boolean stretchDownEnabled;
    
    /**
     * Caller listeners, stored by the overriding setters; the list itself stays registered with
     * ListView and forwards to these.
     */
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
	private OnScrollListener scrollListener;
	/**
	 * Reused scratch rectangle for getGlobalVisibleRect calls, so no Rect is allocated per check.
	 */
	private Rect visibleRect = new Rect();
			
	/**
	 * -1 until the first onScrollStateChanged callback, which matches none of the SCROLL_STATE
	 * constants.
	 */
	private int scrollState = -1;
	private int scrollDirection = 0; // 方向，1为向上，2为向下
	/**
	 * Alpha given to the sticky view's background when hideSticky runs; 0 by default.
	 */
	private int dismissAlpha = 0;
	private View stickyView;
	/**
	 * Y anchored when sticky tracking starts; compared against lastTouchY with touchSlop to decide
	 * show or hide.
	 */
	private int touchDownY;
	/**
	 * Measured height of stickySpacer's layout, subtracted when the spacer is padded to reserve
	 * the sticky view's height.
	 */
	private int stickyStretchHeight;
	private int stickyHeight;

	/**
	 * Posts stickyCheckTask on the main thread, and removes it again, from onScrollStateChanged.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Adapter currently carrying dataObserver, kept so setAdapter can unregister it before
	 * switching.
	 */
	private ListAdapter observedAdapter;
	/**
	 * Routes adapter change and invalidation to onDataChanged/onDataInvalidated, which both
	 * re-check whether the sticky view should show.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			PullToRefreshListView.this.onDataChanged();
		}

		@Override
		public void onInvalidated() {
			PullToRefreshListView.this.onDataInvalidated();
		}
	};
	/**
	 * Copied from every onScroll callback and read by the edge tests and the touch handler;
	 * positions include the header container.
	 */
	protected int firstVisibleItem;
	protected int totalItemCount;
	protected int visibleItemCount;
	protected int lastVisibleItem;
	/**
	 * Set by enableHeader; until then setHeadVisible does nothing and the default header content
	 * stays.
	 */
	private boolean headerActive = false;
	protected StickyCheckTask stickyCheckTask = new StickyCheckTask();
	/**
	 * Receives fling offsets from pullHelper once onScroll has set a top or bottom target, and
	 * turns them into header or footer padding.
	 */
	private FlingController pullHelper = new FlingController(getContext(), new FlingController.FlingListener() {
		@Override
		public void onFlingOffset(int y, int state) {
			// Example: with headHeight 60, an offset y of 20 gives a top padding of -40, so a
			// third of the header shows.
			if (state == PULL_DOWN_STATE) {
				if ((refreshEnabled && pullDownEnabled)) {
					if (headState != REFRESHING_STATE)
						headView.setPadding(0, y - headHeight, 0, 0);
				} else {
					stretchHeadView.setPadding(0, y - stretchHeadHeight, 0, 0);
				}
				// Any fling bounce forces the end back to TAP, except during a refresh, so a
				// half-completed pull cannot linger.
				if (headState != TAP_STATE && headState != REFRESHING_STATE) {
					headState = TAP_STATE;
					updateHeadState();
				}
				// Calls the ListView setSelection directly, skipping this class's override and its
				// sticky handling, to keep the top pinned while the header grows.
				PullToRefreshListView.super.setSelection(0);
			} else if (state == PULL_UP_STATE) {
				if (refreshEnabled && pullUpEnabled) {
					// A refreshing footer stays fully shown with its loading indicator.
					if (footState != REFRESHING_STATE)
						footView.setPadding(0, 0, 0, y - footHeight);
				} else {
					stretchFootView.setPadding(0, 0, 0, y - stretchHeadHeight);
				}
				if (footState != TAP_STATE && footState != REFRESHING_STATE) {
					footState = TAP_STATE;
					updateFootState();
				}
				// setSelectionBottom(false) lets the footer bounce without jumping to the last
				// row.
				if (selectionBottomFlag) {
					PullToRefreshListView.super.setSelection(getCount() - 1);
				}
			}
		}
		
	});
	
	/**
	 * Every constructor calls initViews after the ListView is built, so headers and listeners
	 * exist before any adapter is set.
	 */
	public PullToRefreshListView(Context context) {
		super(context);
		 initViews(context);
	}
	
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	/**
	 * Does nothing when no listener is set, but callers such as ACTION_UP still move the state to
	 * REFRESHING.
	 */
	private void notifyListener(int direction) {
		if (refreshListener != null) {
			refreshListener.onRefresh(direction);
		}
	}

	/**
	 * Runs during a fling before onScroll stores the new first position, so firstVisibleItem still
	 * holds the previous value; moving down the list hides the visible sticky view.
	 */
	private void checkStickyScroll(int firstVisible, int currentVisibleCount, int totalCount) {

		if ((stickyView.getVisibility() == View.VISIBLE) &&(firstVisible > firstVisibleItem)) {
			animateStickyHide();
		}
		
	}
	
	/**
	 * 初始化UI
	 * @param context
	 */
	@SuppressLint("NewApi")
	private void initViews(Context context) {

		// A transparent cache hint keeps scrolling from painting a solid background behind rows.
		setCacheColorHint(context.getResources().getColor(android.R.color.transparent));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Transparent overscroll drawables and OVER_SCROLL_NEVER let the stretch views, not
			// the platform glow, supply the edge feedback.
			setOverscrollFooter(getResources().getDrawable(com.person.reader.R.drawable.transparentbg));
			setOverscrollHeader(getResources().getDrawable(com.person.reader.R.drawable.transparentbg));
			setOverScrollMode(OVER_SCROLL_NEVER);//禁止过滚动
		}
		
		maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
		// Uses the static getTouchSlop rather than the per-context scaled value.
		touchSlop = ViewConfiguration.getTouchSlop();
		
		inflater = LayoutInflater.from(context);
		
		headerContainer = new LinearLayout(context);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		headerContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		// Must go through super: the addHeaderView override places views inside headerContainer,
		// so this is the list's only real header.
		super.addHeaderView(headerContainer, null, false);
		
		
		footerContainer = new LinearLayout(context);
		footerContainer.setOrientation(LinearLayout.VERTICAL);
		footerContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		super.addFooterView(footerContainer, null, false);
		
		
		// Measured and then padded up by its own height so the spacer takes no room until
		// stickHeader resizes it.
		stickySpacer = (LinearLayout) inflater.inflate(com.person.reader.R.layout.pulltorefresh_stretch_view,null);
   		measureView(stickySpacer);
   		stickyStretchHeight = stickySpacer.getMeasuredHeight();
   		stickySpacer.setPadding(0, -1 * stickyStretchHeight, 0, 0);
   		
   		headView = (LinearLayout) inflater.inflate(com.person.reader.R.layout.pulltorefresh_head,null);//头
   		headView.setId(com.person.reader.R.id.pulltorefresh_refresh_head);
   		headArrowView = (ImageView) headView.findViewById(com.person.reader.R.id.head_arrowImageView);
   		headArrowView.setMinimumWidth(70);
   		headArrowView.setMinimumHeight(50);
   		headProgressBar = (ProgressBar) headView.findViewById(com.person.reader.R.id.head_progressBar);
   		headTipsView = (TextView) headView.findViewById(com.person.reader.R.id.head_tipsTextView);
   		headLastUpdatedView = (TextView) headView.findViewById(com.person.reader.R.id.head_lastUpdatedTextView);
   		// Each end view is measured before padding so its full height is known; a negative padding
   		// equal to that height then hides it outside its own bounds.
   		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();
		
		headCustomView = headView.findViewById(com.person.reader.R.id.head_custom_contentLayout);
		headCustomAnimView = headView.findViewById(com.person.reader.R.id.head_custom_anim_contentLayout);
		headContentView = headView.findViewById(com.person.reader.R.id.head_contentLayout);
   		
   		stretchHeadView = (LinearLayout) inflater.inflate(com.person.reader.R.layout.pulltorefresh_stretch_view,null);
   		stretchHeadView.setId(com.person.reader.R.id.pulltorefresh_stretch_head);
   		measureView(stretchHeadView);
   		stretchHeadHeight = stretchHeadView.getMeasuredHeight();
   		stretchHeadView.setPadding(0, -1 * stretchHeadHeight, 0, 0);
   		
   		footView = (LinearLayout) inflater.inflate(com.person.reader.R.layout.pulltorefresh_foot, null);
   		footView.setId(com.person.reader.R.id.pulltorefresh_refresh_foot);
   		footArrowView = (ImageView) footView.findViewById(com.person.reader.R.id.foot_arrowImageView);
		footArrowView.setMinimumWidth(70);
		footArrowView.setMinimumHeight(50);
		footProgressBar = (ProgressBar) footView.findViewById(com.person.reader.R.id.foot_progressBar);
		footTipsView = (TextView) footView.findViewById(com.person.reader.R.id.foot_tipsTextView);
		footLastUpdatedView = (TextView) footView.findViewById(com.person.reader.R.id.foot_lastUpdatedTextView);
		measureView(footView);
		footHeight = footView.getMeasuredHeight();
		footView.setPadding(0, 0, 0, -1 * footHeight);
		footView.invalidate();
		
		// The tips text color comes from the current theme table, and the timestamp color depends
		// on night mode.
		headTipsView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		footTipsView.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		
		if(Config.ReaderSec.iNightmode){
			footLastUpdatedView.setTextColor(getResources().getColor(com.person.reader.R.color.custom_edit_text_hint_color_night));
			headLastUpdatedView.setTextColor(getResources().getColor(com.person.reader.R.color.custom_edit_text_hint_color_night));
		}
		else{
			footLastUpdatedView.setTextColor(getResources().getColor(com.person.reader.R.color.bt_menu_text_color));
			headLastUpdatedView.setTextColor(getResources().getColor(com.person.reader.R.color.bt_menu_text_color));
		}
		
		stretchFootView = (LinearLayout) inflater.inflate(com.person.reader.R.layout.pulltorefresh_stretch_view, null);
		stretchFootView.setId(com.person.reader.R.id.pulltorefresh_stretch_foot);
		stretchFootView.setPadding(0, 0, 0, -1 * stretchHeadHeight);

		// fillAfter keeps the arrow turned once the animation ends; clearAnimation in the state
		// updates drops it back to its resting orientation.
		headRotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		headRotateUp.setInterpolator(new LinearInterpolator());
		headRotateUp.setDuration(250);
		headRotateUp.setFillAfter(true);
		
		headRotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		headRotateDown.setInterpolator(new LinearInterpolator());
		headRotateDown.setDuration(200);
		headRotateDown.setFillAfter(true);
		
		footRotateUp = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		footRotateUp.setInterpolator(new LinearInterpolator());
		footRotateUp.setDuration(250);
		footRotateUp.setFillAfter(true);
		
		footRotateDown = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		footRotateDown.setInterpolator(new LinearInterpolator());
		footRotateDown.setDuration(200);
		footRotateDown.setFillAfter(true);
		
		applyDrawables();

		scroller = new Scroller(context, new DecelerateInterpolator());

		// Both ends start idle in elastic mode; refresh stays off until setonRefreshListener is
		// called.
		headState = TAP_STATE;
		footState = TAP_STATE;
		setStretchUpEnable(true);
		setStretchDownEnable(true);
		

		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
		
		// The list registers itself through super because the overriding setters only store the
		// caller's listeners.
		super.setOnItemClickListener(this);
		super.setOnItemLongClickListener(this);
		super.setOnScrollListener(this);
		
	}

	/**
	 * Called at the top of every touch event, so the tracker exists again after ACTION_UP recycled
	 * it.
	 */
	private void ensureVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	/**
	 * 预先测量View的宽高
	 * @param child
	 */
	static public void measureView(View child) {
		// Lets a view report its natural height before it has been laid out, which initViews and
		// stickHeader need for their paddings.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly; MATCH_PARENT or WRAP_CONTENT are measured
		// unconstrained so the content height is reported.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * visible=true shows the custom content, false swaps in the animated variant used while
	 * refreshing; the default content stays hidden in both cases.
	 */
	private void setHeadVisible(boolean visible){
		if (headerActive) {
			// Any exception while switching is caught and ignored, so the visibilities may be only
			// partly applied.
			try {
				headCustomView.setVisibility(visible?View.VISIBLE:View.GONE);
				headCustomAnimView.setVisibility(visible?View.GONE:View.VISIBLE);
				headContentView.setVisibility(View.GONE);
			} catch (Exception e) {
			}
		}
	}
	
	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Ends a hide immediately: moves the sticky view up by stickyOffset and fades its background
	 * to dismissAlpha. It does nothing unless the view is currently marked ready.
	 */
	private void hideSticky() {
		if (stickyView != null && stickyReady) {
			ViewAnimCompat.setTranslationY(stickyView, -stickyOffset);
			stickyReady = false;
			stickyHiding = false;
			if (stickyView.getBackground() != null) {
				stickyView.getBackground().setAlpha(dismissAlpha);
			}
		}
	}

	/**
	 * True when there is no sticky view, or when headerContainer has not scrolled above the list's
	 * top edge.
	 */
	private boolean isHeaderAtTop() {
		if (stickyView == null || headerContainer.getTop() >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * True only when the header container is the first visible row and its top is not cut off.
	 */
	private boolean isAtTop() {
		if (!(firstVisibleItem == 0 && headerContainer.getTop() >= 0)) {
			return false;
		}
		return true;
	}	

	/**
	 * The last row must be footerContainer itself. With more than one child, the second-to-last
	 * child (the last caller footer) must be fully visible: a 120 px footer showing 120 px counts,
	 * showing 80 px does not.
	 */
	private boolean isAtBottom() {
		boolean atBottom = false;
		if ((lastVisibleItem == totalItemCount - 1)) {
			View lastChild = getChildAt(visibleItemCount - 1);
			if (lastChild != null && lastChild == footerContainer) {
				int footerCount = footerContainer.getChildCount();
				if (footerCount > 1) {
					View footer = footerContainer.getChildAt(footerCount-2);
					if (footer.getGlobalVisibleRect(visibleRect) && footer.getHeight() <= visibleRect.height()) {
						atBottom = true;
					}
				} else {
					atBottom = true;
				}
				
			}
		}

		return atBottom;
	}

	/**
	 * Only an idle head springs back; example: padding 30 with stretchHeadHeight 60 gives an
	 * offset of -90, scrolling 30 to -60 over 200 ms.
	 */
	private void resetStretchHead(){
		switch (headState) {
		case TAP_STATE:
			// A zero height means the view is not laid out, so no scroll is started.
			if (stretchHeadView.getHeight() > 0) {
				int oldY = stretchHeadView.getPaddingTop();
				int yOffset = -1 * stretchHeadHeight - oldY;
				scroller.startScroll(0, oldY, 0, yOffset, 200);
				stretchHeadScrolling = true;
			}
			break;
		default:
			break;
		}
	}

	private void resetStretchFoot(){
		switch (footState) {
		case TAP_STATE:
			if (stretchFootView.getHeight() > 0) {
				int oldY = stretchFootView.getPaddingBottom();
				int yOffset = -1 * stretchHeadHeight - oldY;
				scroller.startScroll(0, oldY, 0, yOffset, 200);
				stretchFootScrolling = true;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps headState onto arrow, progress bar and tips; callers must set headState first and then
	 * call this.
	 */
	private void updateHeadState() {
		switch (headState) {
			case RELEASE_STATE:
				headArrowView.setVisibility(View.VISIBLE);
				headProgressBar.setVisibility(View.GONE);
				setHeadVisible(true);
				headArrowView.clearAnimation();
				headArrowView.startAnimation(headRotateUp);
				headTipsView.setText(headReleaseText);
				break;
			case PULL_STATE:
				headProgressBar.setVisibility(View.GONE);
				setHeadVisible(true);
				headArrowView.clearAnimation();
				headArrowView.setVisibility(View.VISIBLE);
				// The reverse rotation plays only after RELEASE set pendingFlip; a plain PULL just
				// shows the arrow unrotated.
				if(pendingFlip){
					pendingFlip = false;
					headArrowView.clearAnimation();
					headArrowView.startAnimation(headRotateDown);
					headTipsView.setText(headPullText);
				}
				else
					headTipsView.setText(headPullText);
				break;
			case REFRESHING_STATE:
				// Zero padding shows the whole header for as long as the refresh runs.
				headView.setPadding(0, 0, 0, 0);
				headProgressBar.setVisibility(View.VISIBLE);
				headArrowView.clearAnimation();
				headArrowView.setVisibility(View.GONE);
				headTipsView.setText(headRefreshingText);
				setHeadVisible(false);
				break;
			// Also handles TAP_STATE, because the two constants are equal.
			case DONE_STATE:
				headProgressBar.setVisibility(View.GONE);
				setHeadVisible(true);
				headArrowView.clearAnimation();
				headTipsView.setText(headPullText);
				break;
			default:
				break;
		}
	}

	/**
	 * Collapses the footer to -footHeight, unless a refresh is running, so a loading footer stays
	 * shown.
	 */
	private void animateFootHide() {
		if (footView.getHeight() > 0 && footState!=REFRESHING_STATE) {
			int oldY = footView.getPaddingBottom();
			int yOffset = -1 * footHeight - oldY;
			scroller.startScroll(0, oldY, 0, yOffset, 200);
			footScrolling = true;
			postInvalidate();
		}
	}

	private void animateHeadHide() {
		if (headView.getHeight() > 0 && headState!=REFRESHING_STATE) {
			int oldY = headView.getPaddingTop();
			int yOffset = -1 * headHeight - oldY;
			scroller.startScroll(0, oldY, 0, yOffset, 200);
			headScrolling = true;
			postInvalidate();
		}
	}
	
	/**
	 * Slides the header in from fully hidden to padding 0; after updateHeadState has already set
	 * padding 0, oldY is 0, so the scroll runs from -headHeight to 0.
	 */
	private void animateHeadShow() {
		if (headView.getHeight() > 0) {
			int oldY = headView.getPaddingTop();
			int yOffset = -1 * headHeight - oldY;
			scroller.startScroll(0, yOffset, 0, -yOffset, 200);
			headScrolling = true;
			postInvalidate();
		}
	}

	/**
	 * Mirror of updateHeadState for the footer, without the custom-content switching.
	 */
	private void updateFootState() {
		switch (footState) {
		case RELEASE_STATE:
			footArrowView.setVisibility(View.VISIBLE);
			footProgressBar.setVisibility(View.GONE);
			footArrowView.clearAnimation();
			footArrowView.startAnimation(footRotateUp);
			footTipsView.setText(footReleaseText);
			break;
		case PULL_STATE:
			footProgressBar.setVisibility(View.GONE);
			footArrowView.clearAnimation();
			footArrowView.setVisibility(View.VISIBLE);
			if(pendingFlip){
				pendingFlip = false;
				footArrowView.clearAnimation();
				footArrowView.startAnimation(footRotateDown);
				footTipsView.setText(footPullText);
			}
			else
				footTipsView.setText(footPullText);
			break;
		case REFRESHING_STATE:
			footView.setPadding(0, 0, 0, 0);
			footProgressBar.setVisibility(View.VISIBLE);
			footArrowView.clearAnimation();
			footArrowView.setVisibility(View.GONE);
			footTipsView.setText(footLoadingText);
			break;
		case DONE_STATE:
			footProgressBar.setVisibility(View.GONE);
			footArrowView.clearAnimation();
			footTipsView.setText(footPullText);
			break;
		default:
			break;
		}
	}

	/**
	 * Posted so that it runs after the current layout pass, when the visible positions are up to
	 * date.
	 */
	private void checkShowSticky() {
		if (stickyView != null) {
			post(new Runnable() {
				
				@Override
				public void run() {
					if (stickyView != null) {
						// Shows the sticky view when every row of the wrapped adapter fits on
						// screen, or when the spacer is visible and the list sits inside its
						// headers but not at row 0.
						if ((getAdapter() != null) && (getAdapter().getCount() == getLastVisiblePosition() + 1 - getFirstVisiblePosition())) {
							animateStickyShow();
						} else if (stickySpacer.getGlobalVisibleRect(visibleRect) && getFirstVisiblePosition() < getHeaderViewsCount() && getFirstVisiblePosition() != 0) {
							animateStickyShow();
						}
					}
				}
			});
		}
	}

	protected void onDataChanged() {
		checkShowSticky();
	}
	
	/**
	 * Removing first lets an existing header move to the new index instead of being added twice.
	 */
	public void addHeaderViewAt(View locationBar, int index) {
		headerContainer.removeView(locationBar);
		headerContainer.addView(locationBar,index);
		
	}
	
	/**
	 * Optional flags: params[0] recaptures the background (default true), params[1] is passed on
	 * as the status-bar adjustment flag (default false).
	 */
	public void stickHeader(ViewGroup view, boolean... params) {
		boolean changeSticky = (params.length > 0) ? params[0] : true;
		boolean updateTopMargin = (params.length > 1) ? params[1] : false;
		// The view must already sit in a parent with margin params and have at most two children,
		// the first acting as a title.
		if(view.getParent() == null) 
			throw new IllegalArgumentException("stickHeader not in a parent！");
		if(!(view.getLayoutParams() instanceof MarginLayoutParams))
			throw new IllegalArgumentException("stickHeader not a Layout with Margin！");
		if(view.getChildCount() > 2)
			throw new IllegalArgumentException("stickHeader Most had two children！");
		// stickySpacer is inserted at index 0 on each call; Android rejects adding it while it
		// still has a parent, so this is called once per list.
		headerContainer.addView(stickySpacer, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		stickyView = view;
		// A view that has not been laid out is measured so stickyHeight is still known.
		if (stickyView.getHeight() == 0) {
			measureView(stickyView);
			stickyHeight = stickyView.getMeasuredHeight();
		} else {
			stickyHeight = stickyView.getHeight();
		}
		int offset = stickyHeight;
		if (view.getChildCount() > 1) {
			View titleView = view.getChildAt(0);
			if (titleView.getHeight() == 0) {
				offset = titleView.getMeasuredHeight();
			} else {
				offset = titleView.getHeight();
			}
			// The list's own top margin is set to the part below the title, and the spacer
			// reserves the title height inside the list.
			int topMargin = stickyHeight - offset;
			((MarginLayoutParams) getLayoutParams()).topMargin = topMargin;
			stickySpacer.setPadding(0, offset - stickyStretchHeight, 0, 0);
		} else {
			stickySpacer.setPadding(0, stickyHeight - stickyStretchHeight, 0, 0);
		}
		// Draws the sticky view above its siblings so list rows scroll underneath it.
		stickyView.bringToFront();
		if (changeSticky) {
			captureStickyBackgroundDelayed(true, updateTopMargin);
		}
		
		stickyOffset = offset;
		
		stickyShowAnim = new StickyAnimation(new StickyAnimation.StickyAnimationListener() {
			@Override
			public void onUpdate(float percentComplete) {
				if (percentComplete < 1.0f) {
						stickyShowing = true;
						// Example: stickyOffset 120 at 25% progress gives a translation of -90,
						// sliding down toward 0.
						int translationY = -(int) (stickyOffset * (1.0f - percentComplete));
						ViewAnimCompat.setTranslationY(stickyView, translationY);
						if (stickyView.getBackground() != null) {
							stickyView.getBackground().setAlpha(255);
						}
				} else {
					showSticky();
				}
			}
		});
		
		stickyHideAnim = new StickyAnimation(new StickyAnimation.StickyAnimationListener() {
			@Override
			public void onUpdate(float percentComplete) {
				if (percentComplete < 1.0f) {
						stickyHiding = true;
						// Hide slides upward in proportion to progress; at completion hideSticky
						// fixes the final offset and alpha.
						int translationY = -(int) (stickyOffset * (percentComplete));
						ViewAnimCompat.setTranslationY(stickyView, translationY);
				} else {
					hideSticky();
				}
			}
		});
		
		// The sticky view starts out shown, so the first animateStickyHide is allowed.
		stickyReady = true;
		stickyHideAnim.setDuration(300);
		stickyShowAnim.setDuration(300);
	}
	
	/**
	 * Same capture without scrolling back to the top afterwards.
	 */
	public void captureStickyBackground(boolean updateBg) {
		captureStickyBackgroundDelayed(false, updateBg);
	}
	
	/**
	 * Delayed 20 ms so the list's screen position and the sticky view's measured width are
	 * available.
	 */
	public void captureStickyBackgroundDelayed(final boolean scroll, final boolean updateBg) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = ThemeManager.getDrawable(com.person.reader.R.drawable.clientbg);
				if(drawable != null) {
					if (stickyView != null) {
						int[] coords = new int[2];
						getLocationOnScreen(coords);
						if (drawable instanceof BitmapDrawable && stickyView.getMeasuredWidth() > 0 && stickyHeight > 0) {
							BitmapDrawable colorBg = (BitmapDrawable) drawable;
							// A drawable with no bounds would draw nothing, so it is sized to the
							// full screen first.
							if (colorBg.getBounds().isEmpty()) {
								int height = ScreenUtils.getScreenHeight();
								int width = getResources().getDisplayMetrics().widthPixels;
								colorBg.setBounds(0, 0, width, height);
							}
							Bitmap bitmap = Bitmap.createBitmap(stickyView.getMeasuredWidth(), stickyHeight,Bitmap.Config.RGB_565);
							Canvas canvas = new Canvas(bitmap);
							// Shifting by the list's screen Y copies the background slice lying
							// behind the list's top; a list at y 200 gets background rows starting
							// at 200.
							canvas.translate(0, -coords[1]);
							// Before KitKat and when not fullscreen, the capture is shifted down
							// by the status bar height when updateBg is set.
							if (updateBg && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && !Config.SystemSec.iAppFullscreen ) {
								canvas.translate(0, ScreenUtils.statusBarHeight);
							}
							colorBg.draw(canvas);
							stickyView.setBackgroundDrawable(new BitmapDrawable(bitmap));
							if (scroll) {
								// Goes through the setSelection override, which also shows the
								// sticky view because 0 is a header position.
								setSelection(0);
							}
						}
					}
				}
			}
		}, 20);
	}

	@Override
	public void addFooterView(View v, Object data, boolean isSelectable) {
		footerContainer.removeView(v);
		int footCount = footerContainer.getChildCount();
		if (footerContainer.findViewById(com.person.reader.R.id.pulltorefresh_refresh_foot) == footView
				|| footerContainer.findViewById(com.person.reader.R.id.pulltorefresh_stretch_foot) == stretchFootView) {
			footCount--;
		}
		footerContainer.addView(v, footCount, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		headerContainer.removeView(v);
		headerContainer.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * One third of the finger travel, ignoring its direction; a 90 px drag gives 30 px of padding.
	 */
	public int dampedDelta(int start, int end){
		return Math.abs(start-end) / 3;
	}
	
	public void setHeadTextColor(int color)
	{
		 headTipsView.setTextColor(color);
		 footTipsView.setTextColor(color);
	}

	/**
	 * 按当前主题设置箭头和进度条图片
	 */
	public void applyDrawables(){
		headArrowView.setImageDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.down_arrow));
		footArrowView.setImageDrawable(ThemeManager.getDrawable(com.person.reader.R.drawable.up_arrow));
		
		((SkinProgressBar)headProgressBar).setIndeterminateDrawableEx((BitmapDrawable)ThemeManager.getDrawable(com.person.reader.R.drawable.umeng_xp_loading));
		((SkinProgressBar)footProgressBar).setIndeterminateDrawableEx((BitmapDrawable)ThemeManager.getDrawable(com.person.reader.R.drawable.umeng_xp_loading));
	}

	/**
	 * Fires the listener without changing any state or view.
	 */
	public void notifyRefresh(int direction)
	{
		notifyListener(direction);
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			int newY = scroller.getCurrY();
			if (stretchHeadScrolling) {
				stretchHeadView.setPadding(0, newY, 0, 0);
			} else if (stretchFootScrolling) {
				stretchFootView.setPadding(0, 0, 0, newY);
			} else if (headScrolling){
				headView.setPadding(0, newY, 0, 0);
			} else if (footScrolling) {
				footView.setPadding(0, 0, 0, newY);
			}
			postInvalidate();
		} else {
			if (stickyView != null) {
				// Reached only when both a foot flag and a head flag were still set as the
				// scroller stopped.
				if ((stretchFootScrolling || footScrolling) && (headScrolling || stretchHeadScrolling)) {
					animateStickyShow();
				}
			}
			stretchHeadScrolling = false;
			stretchFootScrolling = false;
			headScrolling = false;
			footScrolling = false;
		}
		// pullHelper advances on every frame, independently of the padding scroller.
		pullHelper.computeScroll();
	}

	/**
	 * Final shown state: fully visible, no translation, opaque background.
	 */
	public void showSticky() {
		if (stickyView != null) {
			stickyView.setVisibility(View.VISIBLE);
			stickyReady = true;
			stickyShowing = false;
			ViewAnimCompat.setTranslationY(stickyView, 0);
			if (stickyView.getBackground() != null) {
				stickyView.getBackground().setAlpha(255);
			}
		}
	}

	public void animateStickyShow() {
		// Runs when the view is hidden, or reverses a hide in progress; it does nothing while
		// already showing.
		if (stickyView != null && !stickyShowing && (!stickyReady || stickyHiding)) {
			stickyHiding = false;
			stickyShowing = true;
			stickyView.setVisibility(View.VISIBLE);
			startAnimation(stickyShowAnim);
		}
	}

	public void animateStickyHide() {
		// Hides only once the list has scrolled past all its header rows.
		if (stickyView != null && getFirstVisiblePosition() >= getHeaderViewsCount() && !stickyHiding && (stickyReady || stickyShowing)) {
			stickyShowing = false;
			stickyHiding = true;
			startAnimation(stickyHideAnim);
		}
	}

	/**
	 * The new texts appear on the next state update; the TextViews are not refreshed here.
	 */
	public void useForwardSearchLabels() {
		headReleaseText = "松开向前搜索";
		headPullText = "下拉向前搜索";
		headRefreshingText = "正在搜索...";

		footReleaseText = "松开向后搜索";
		footPullText = "上拉向后搜索";
		footLoadingText = "正在搜索...";
		
		lastUpdatedPrefix = "最近搜索:";
	}

	public ListAdapter getInnerAdapter() {
		// Relies on ListView wrapping the adapter, which the permanent header and footer
		// containers cause; returns null before setAdapter.
		HeaderViewListAdapter headerListAdapter = (HeaderViewListAdapter)super.getAdapter();
		return  headerListAdapter!=null?headerListAdapter.getWrappedAdapter():null;
	}

	@Override
	public int getPositionForView(View view) {
		// Positions line up with the inner adapter, so views inside the header container give
		// negative results.
		return super.getPositionForView(view) - getHeaderViewsCount();
	}
	
	/**
	 * Same as useForwardSearchLabels, with catalog wording.
	 */
	public void useCatalogLabels(){
		headReleaseText = "松开获取目录";
		headPullText = "上一页";
		headRefreshingText = "正在获取...";

		footReleaseText = "松开获取目录";
		footPullText = "下一页";
		footLoadingText = "正在获取...";
		
		lastUpdatedPrefix = "最近获取:";
	}
	
	public void enableHeader(){
		headerActive = true;
		setHeadVisible(true);
	}

	/**
	 * Shows the refresh header from code without calling the listener.
	 */
	public void startHeadRefresh()
	{
		if (headState!=REFRESHING_STATE) {
			headState = REFRESHING_STATE;
			updateHeadState();
			animateHeadShow();
		}
	}
	
	/**
	 * Both ends are reset to DONE, and each changed end gets a fresh timestamp and collapses.
	 */
	public void finishRefresh() {
		if (headState!=DONE_STATE) {
			headState = DONE_STATE;
			headLastUpdatedView.setText(lastUpdatedPrefix + new Date().toLocaleString());
			updateHeadState();
			animateHeadHide();
		}
		
		if (footState!=DONE_STATE) {
			footState = DONE_STATE;
			footLastUpdatedView.setText(lastUpdatedPrefix + new Date().toLocaleString());
			updateFootState();
			animateFootHide();
		}

	}

	protected void onDataInvalidated() {
		checkShowSticky();
	}

	/**
	 * Any exception from ListView detachment is caught and ignored.
	 */
	@Override
	protected void onDetachedFromWindow() {
		try {
			
			super.onDetachedFromWindow();
			
		} catch (Exception e) {
			
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Nothing is forwarded until an adapter is set.
		if (getInnerAdapter() != null) {
			int firstVisiblePosition = getFirstVisiblePosition();
			if (firstVisiblePosition < getHeaderViewsCount()) {
				animateStickyShow();
			}
			// Clicks on the header or footer containers fall outside the inner range and are
			// dropped; with one header, position 3 reaches the caller as 2, while the id is passed
			// unchanged.
			if (itemClickListener != null && (position - getHeaderViewsCount() >= 0) 
					&& (position - getHeaderViewsCount() < getInnerAdapter().getCount())) {
				itemClickListener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
		boolean value = false;
		if (getInnerAdapter() != null) {
			if (itemLongClickListener != null && (position - getHeaderViewsCount() >= 0) 
					&& (position - getHeaderViewsCount() < getInnerAdapter().getCount())) {
				value = itemLongClickListener.onItemLongClick(parent, view, position - getHeaderViewsCount(), id);
			}
		}
		return value;
	}
	

	@Override
	public void onScroll(AbsListView listview, int firstVisible, int currentVisibleCount, int totalCount) {
		
			// Must come before the fields below are updated, since checkStickyScroll compares
			// against the old first position.
			if (stickyView != null && scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				checkStickyScroll(firstVisible, currentVisibleCount, totalCount);
			}
			firstVisibleItem = firstVisible;
			visibleItemCount = currentVisibleCount;
			totalItemCount = totalCount;
			
			lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
			// During a fling that reaches the top or bottom edge, pullHelper takes over, and its
			// onFlingOffset drives the header or footer padding.
			if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				// A fling that reaches the top, with no padding animation running, becomes a
				// bounce at the head; otherwise reaching the bottom bounces the foot.
				if (firstVisibleItem == 0 && isAtTop() && !stretchHeadScrolling && !headScrolling && isHeaderAtTop()) {
					pullHelper.setTarget(PULL_DOWN_STATE);
				} else {
					if (lastVisibleItem == totalItemCount - 1 && isAtBottom() && !stretchFootScrolling && !footScrolling) {
						pullHelper.setTarget(PULL_UP_STATE);
					}
				}
			}
			if (scrollListener != null) {
				scrollListener.onScroll(listview, firstVisible, currentVisibleCount, totalCount);
			}
		}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Recorded for onScroll, which only runs the fling and sticky logic during
		// SCROLL_STATE_FLING.
		this.scrollState = scrollState;
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
		if (stickyView != null && autoSticky) {
			// After one second of idle scrolling, stickyCheckTask may hide the sticky view; any
			// new scrolling cancels the pending check.
			if (scrollState == SCROLL_STATE_IDLE) {
				mainHandler.postDelayed(stickyCheckTask, 1000);
			} else {
				mainHandler.removeCallbacks(stickyCheckTask);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ensureVelocityTracker();
		velocityTracker.addMovement(event);

		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			// Aborting stops any padding animation where it is, so a new touch grabs the view
			// mid-bounce.
			velocityTracker.addMovement(event);
			scroller.abortAnimation();
			pullHelper.reset();
			if ((refreshEnabled && pullDownEnabled) || stretchDownEnabled) {
				if (isHeaderAtTop() && (firstVisibleItem == 0) && isAtTop() && !headPulling) {
					headPulling = true;
					footPulling = false;
					pullStartY = (int) event.getY();
					lastTouchY = pullStartY;
				}
			} 
			if ((refreshEnabled && pullUpEnabled) || stretchUpEnabled) {
				// The foot can be armed only when the list has more rows than it shows, so a list
				// that fits on screen bounces only from the top.
				if (lastVisibleItem == totalItemCount - 1 && (visibleItemCount < totalItemCount) && isAtBottom() && !footPulling) {
					footPulling = true;
					headPulling = false;
					pullStartY = (int) event.getY();
					lastTouchY = pullStartY;
				}
			} 
			if (!touchTracking && stickyView != null) {
				touchDownY = (int) event.getY();
				touchTracking = true;
			}
			break;
		case MotionEvent.ACTION_UP:

			// On release, refresh mode either collapses or starts refreshing, and stretch mode
			// springs back; a fling follows only when the list is away from both edges.
			releaseAllowed = true;
			touchTracking = false;
			lastTouchY = Integer.MIN_VALUE;
			scrollDirection = 0;
			if (headPulling) {
				if (refreshEnabled && pullDownEnabled) {
					if (headState != REFRESHING_STATE && headState != FALE_STATE) {
	                    // PULL or TAP collapses; this sets TAP, so the RELEASE check below cannot
	                    // also fire.
	                    if (headState == PULL_STATE || headState == TAP_STATE) {
							headState = TAP_STATE;
							animateHeadHide();
	                        updateHeadState();
	                    }
	                    if (headState == RELEASE_STATE) {
	                        // Starting a refresh blocks the fling and passes 0 (header) to the
	                        // listener.
	                        headState = REFRESHING_STATE;
	                        releaseAllowed = false;
	                        updateHeadState();
	                        notifyListener(NORMAL_REFRESH);
	                    }
	                }
	                headPulling = false;
	                pendingFlip = false;
				} else if (stretchDownEnabled) {
					if (headState == PULL_STATE || headState == TAP_STATE) {
						headState = TAP_STATE;
						resetStretchHead();
					}
					headPulling = false;
				}
			}
			if (footPulling) {
				if (refreshEnabled && pullUpEnabled) {
					if (footState != REFRESHING_STATE && footState != FALE_STATE) {
	                    if (footState == PULL_STATE || footState == TAP_STATE) {
							footState = TAP_STATE;
							animateFootHide();
	                        updateFootState();
	                    }
	                    if (footState == RELEASE_STATE) {
	                        footState = REFRESHING_STATE;
	                        releaseAllowed = false;
	                        updateFootState();
	                        // The footer passes direction 1.
	                        notifyListener(1);
	                    }
	                }
			
	                footPulling = false;
	                pendingFlip = false;					
				} else if (stretchUpEnabled) {
					if (footState == PULL_STATE || footState == TAP_STATE) {
						footState = TAP_STATE;
						resetStretchFoot();
					}
					footPulling = false;
				}
			}
			if (releaseAllowed && this.velocityTracker != null && !isAtTop() && !isAtBottom()) {
				final VelocityTracker tracker = this.velocityTracker;
				// Velocity is in pixels per second, capped at maxFlingVelocity, and pullHelper
				// decides what to do with it.
				tracker.computeCurrentVelocity(1000, maxFlingVelocity);

				int initialVelocity = (int) tracker.getYVelocity();
				pullHelper.fling(initialVelocity);
			}

			recycleVelocityTracker();

			break;

		case MotionEvent.ACTION_MOVE:
			int lastMoveY = (int) event.getY();
			
			// 1 is finger up, 2 is finger down, 0 on the first move after a release or cancel.
			if ((lastTouchY != Integer.MIN_VALUE) && (lastTouchY > lastMoveY)) {
				scrollDirection = 1; //手指向上
			} else if ((lastTouchY != Integer.MIN_VALUE) && (lastTouchY < lastMoveY)) {
				scrollDirection = 2; //手指向下
			} else {
				scrollDirection = 0;
			}
			lastTouchY = lastMoveY;
			if (!headPulling) {
				if (((refreshEnabled && pullDownEnabled) || stretchDownEnabled) && isHeaderAtTop()) {
					// A pull can begin in the middle of a gesture: the first downward move at the
					// top arms it, and pullStartY restarts here so damping starts from zero.
					if ((firstVisibleItem == 0) && isAtTop() && scrollDirection == 2) {
						headPulling = true;
						footPulling = false;
						pullStartY = lastTouchY;
					} 
				}
			}
			if (!footPulling) {
				if (((refreshEnabled && pullUpEnabled) || stretchUpEnabled) ) {
					if ((lastVisibleItem == totalItemCount - 1) 
							&& (visibleItemCount < totalItemCount)
							&& isAtBottom() 
							&& scrollDirection == 1) {
						footPulling = true;
						headPulling = false;
						pullStartY = lastTouchY;
					} 
				}
			}
			if (!touchTracking && stickyView != null) {
				touchDownY = (int) event.getY();
				touchTracking = true;
			}
			if (stickyView != null) {
				// At the top, the sticky view is shown once the first row after the headers sits
				// below the top padding.
				if (firstVisibleItem == 0) {
					if (!stickyReady || stickyHiding) {
						View topView = getChildAt(getHeaderViewsCount());
						if (topView != null && topView.getTop() > getPaddingTop()) {
							animateStickyShow();
						}
					}
				} else {
					// Clearing touchTracking makes the next move anchor touchDownY again, so each
					// further slop-sized travel can toggle the sticky view again.
					if (touchTracking) {
						if (touchDownY - lastTouchY > touchSlop) {
							animateStickyHide();
							touchTracking = false;
						} else if (lastTouchY - touchDownY > touchSlop) {
							animateStickyShow();
							touchTracking = false;
						}
					}
				}
			}
			
			
			int deltaY = dampedDelta(pullStartY, lastTouchY);
			// Integer division turns a 1–2 px move into 0, so any real movement is raised to at
			// least 1.
			if (deltaY == 0 && Math.abs(pullStartY - lastTouchY) > 0) {
				deltaY = 1;
			}
			
			if (headPulling) {
			if ((refreshEnabled && pullDownEnabled)) {
				if (headState != REFRESHING_STATE && headState != FALE_STATE) {
					// With headHeight 60, RELEASE needs a drag of 180 px (180/3 = 60); at 179 px
					// the state goes back to PULL, and at 0 or less to TAP.
					if (headState == RELEASE_STATE) {
						if ((((lastTouchY - pullStartY) / 3 < headHeight) && (lastTouchY - pullStartY > 0))) {
							headState = PULL_STATE;
							updateHeadState();
						} else if (lastTouchY - pullStartY <= 0) {
							headState = TAP_STATE;
							updateHeadState();
						}
					}
					if (headState == PULL_STATE) {
						if ((lastTouchY - pullStartY) / 3 >= headHeight) {
							headState = RELEASE_STATE;
							pendingFlip = true;
							updateHeadState();
						} else if (lastTouchY - pullStartY <= 0) {
							headState = TAP_STATE;
							updateHeadState();
						}
					}
					if (headState == TAP_STATE && lastTouchY - pullStartY > 0) {
						headState = PULL_STATE;
						updateHeadState();
					}
					if (headState == RELEASE_STATE || headState == PULL_STATE) {
						// With headHeight 60, a 90 px drag gives deltaY 30 and top padding -30,
						// half the header.
						headView.setPadding(0, deltaY - headHeight, 0, 0);
						super.setSelection(0);
					}
				}
			} else if(stretchDownEnabled) {
				// Stretch mode only moves padding; there are no texts or arrows to update.
				if (headState == PULL_STATE && lastTouchY - pullStartY <= 0) {
					headState = TAP_STATE;
				}
				if (headState == TAP_STATE && lastTouchY - pullStartY > 0) {
					headState = PULL_STATE;
				}
				if (headState == PULL_STATE) {
					stretchHeadView.setPadding(0, deltaY - stretchHeadHeight, 0, 0);
					super.setSelection(0);
				}
			}
			}
			if (footPulling) {
			if ((refreshEnabled && pullUpEnabled)) {
				if (footState != REFRESHING_STATE && footState != FALE_STATE) {
					if (footState == RELEASE_STATE) {
						// Mirror of the head thresholds with the sign reversed, since pulling the
						// footer moves the finger up.
						if ((((pullStartY- lastTouchY) / 3 < footHeight) && (pullStartY - lastTouchY > 0))) {
							footState = PULL_STATE;
							updateFootState();
						} else if (pullStartY - lastTouchY <= 0) {
							footState = TAP_STATE;
							updateFootState();
						}
					}
					if (footState == PULL_STATE) {
						if ((pullStartY - lastTouchY) / 3 >= footHeight) {
							footState = RELEASE_STATE;
							pendingFlip = true;
							updateFootState();
						} else if (pullStartY - lastTouchY <= 0) {
							footState = TAP_STATE;
							updateFootState();
						}
					}
					if (footState == TAP_STATE && pullStartY - lastTouchY > 0) {
						footState = PULL_STATE;
						updateFootState();
					}
					if (footState == RELEASE_STATE || footState == PULL_STATE) {
						footView.setPadding(0, 0, 0, deltaY - footHeight);
						// Keeps the last row selected so the growing footer stays in view.
						super.setSelection(totalItemCount - 1);
					}
				}
			} else if(stretchUpEnabled) {
				if (footState == PULL_STATE && pullStartY - lastTouchY <= 0) {
					footState = TAP_STATE;
				}
				if (footState == TAP_STATE && pullStartY - lastTouchY > 0) {
					footState = PULL_STATE;
				}
				if (footState == PULL_STATE) {
					stretchFootView.setPadding(0, 0, 0, deltaY + -1 * stretchHeadHeight);
					super.setSelection(totalItemCount - 1);
				}
			}
			}
			break;
			
		case MotionEvent.ACTION_CANCEL:
			
			// A cancelled gesture springs back the end at the edge; in refresh mode
			// animateHeadHide/animateFootHide skip an end that is refreshing.
			if(isAtTop() && stretchDownEnabled)
			{
				headState = TAP_STATE;
				resetStretchHead();
			}
			else if(isAtTop())
			{
				animateHeadHide();
			}
				
			if((isAtBottom() && stretchUpEnabled))
			{
				footState = TAP_STATE;
				resetStretchFoot();
			}
			else if(isAtBottom())
			{
				animateFootHide();
			}
			
			headPulling = false;
			footPulling = false;
			lastTouchY = Integer.MIN_VALUE;
			
			scrollDirection = 0;
			
			break;		
			
		}
		// Always defers to ListView so normal scrolling and clicks continue alongside the pull
		// handling.
		return super.onTouchEvent(event);
		
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// On becoming visible while scrolled past the headers, any running sticky animation is
		// cancelled and the view is hidden at once.
		if (visibility == View.VISIBLE) {
			if (autoSticky && getFirstVisiblePosition() >= getHeaderViewsCount()) {
				clearAnimation();
				hideSticky();
			}
		}
		
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	public boolean removeFooterView(View v) {
		// Always returns true, whether or not the view was in the container.
		footerContainer.removeView(v);
		return true;
	}

	@Override
	public boolean removeHeaderView(View v) {
		headerContainer.removeView(v);
		return true;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Both timestamps show when the adapter was set, before any refresh.
		headLastUpdatedView.setText(lastUpdatedPrefix + new Date().toLocaleString());
		footLastUpdatedView.setText(lastUpdatedPrefix + new Date().toLocaleString());
		// The data observer moves from the old adapter to the new one; passing null just detaches
		// it.
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataObserver);
			observedAdapter = null;
		}
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
			observedAdapter = adapter;
		}
		super.setAdapter(adapter);
	}
	
	public void setAutoSticky(boolean enabled) {
		this.autoSticky = enabled;
	}

	public void setDissmissAlpha(int alpha) {
		this.dismissAlpha = alpha;
	}

	@Override
	public void setItemChecked(int position, boolean value) {
		// Takes an inner-adapter position and shifts it past the header rows.
		super.setItemChecked(getHeaderViewsCount() + position, value);
	}

	@Override
	public void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener l) {
		this.itemClickListener = l;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener l) {
		this.itemLongClickListener = l;
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public void setPullDownEnable(boolean enable) {
		// Refresh and stretch at the top are opposites: enabling pull removes the stretch view and
		// appends headView if it is absent. Pull without a listener set leaves the top inert.
		this.pullDownEnabled = enable;
		setStretchDownEnable(!enable);
		if (!enable) {
			headerContainer.removeView(headView);
		} else {
			if (headerContainer.findViewById(com.person.reader.R.id.pulltorefresh_refresh_head) != headView) {
				headerContainer.addView(headView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			}
		}
	}

	public void setPullUpEnable(boolean enable) {
		// Same exchange at the bottom; footView is appended last so caller footers stay above it.
		this.pullUpEnabled = enable;
		setStretchUpEnable(!enable);
		if (!enable) {
			footerContainer.removeView(footView);
		} else {
			if (footerContainer.findViewById(com.person.reader.R.id.pulltorefresh_refresh_foot) != footView) {
				footerContainer.addView(footView, footerContainer.getChildCount(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			}
		}

	}
	
	@Override
	public void setSelection(int position) {
		// Selecting a header row shows the sticky view; any other row re-checks whether it should
		// show.
		if (position < getHeaderViewsCount()) {
			animateStickyShow();
		} else {
			checkShowSticky();
		}
		super.setSelection(position);
	}
	
	public void setSelectionBottom(boolean flag){
		this.selectionBottomFlag = flag;
	}

	/**
	 * Takes an inner-adapter position.
	 */
	public void setSelectionExceptHeader(int position) {
		setSelection(getHeaderViewsCount() + position);
	}
	
	public void setStretchDownEnable(boolean enable) {
		this.stretchDownEnabled = enable;
		if (!enable) {
			headerContainer.removeView(stretchHeadView);
		} else {
			// The id lookup avoids adding stretchHeadView a second time.
			if (headerContainer.findViewById(com.person.reader.R.id.pulltorefresh_stretch_head) != stretchHeadView) {
				headerContainer.addView(stretchHeadView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			}
		}
	}

	public void setStretchUpEnable(boolean enable) {
		this.stretchUpEnabled = enable;
		if (!enable) {
			footerContainer.removeView(stretchFootView);
		} else {
			if (footerContainer.findViewById(com.person.reader.R.id.pulltorefresh_stretch_foot) != stretchFootView) {
				footerContainer.addView(stretchFootView, footerContainer.getChildCount(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			}
		}

	}

	/**
	 * Enables refresh with load-more at the bottom and a stretch bounce at the top; call
	 * setPullDownEnable(true) afterwards for header refresh, because this resets it to false.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		refreshEnabled = true;
		setPullUpEnable(true);
		setPullDownEnable(false);
	}		

	protected class StickyCheckTask implements Runnable {
		@Override
		public void run() {
			// Off screen or clipped, the sticky view is hidden immediately once past the headers;
			// on screen it animates out, and animateStickyHide applies the same header check
			// itself.
			if (PullToRefreshListView.this.getVisibility() == View.VISIBLE) {
				boolean visible = PullToRefreshListView.this.getGlobalVisibleRect(visibleRect);
				if (!isShown() || !visible) {
					if (getFirstVisiblePosition() >= getHeaderViewsCount() && autoSticky) {
						hideSticky();
					}
				} else {
					if (autoSticky) {
						animateStickyHide();
					}
				}
			}
		}
	}

	/**
	 * direction is 0 for a header refresh and 1 for a footer refresh.
	 */
	public interface OnRefreshListener {
		public void onRefresh(int direction);
	}

}

/*
 * Hosts an ad task page in a WebView and turns the user's clicks away from that page into a timed
 * reading progress bar that, once full, reports the task and moves on to a follow-up state. The
 * WebViewClient compares each page's main host with the ad's host to count jumps;
 * checkStartReading, a coupon URL match, or scroll info then starts startReading and a background
 * tick thread. Swipes on the WebView raise the progress ceiling toward 360 ticks. When the bar
 * fills, reportTask sends a signed report and nextTaskState moves taskState from 0 to 1 or 2,
 * after which a bar click closes the page or reports the next task. A static stack of live
 * fragments lets marker URLs close one or several of their activities.
 */
package com.fenneLin.activityComm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenneLin.adMgr.MTaskItem;
import com.fenneLin.application.MyApplication;
import com.fenneLin.config.Config;
import com.fenneLin.config.Config_v2;
import com.fenneLin.http.RequestSigner;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.AdTaskRequest;
import com.fenneLin.utils.AdTaskUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.views.CommonWebView;
import com.fenneLin.views.SkinProgressBar;
import com.fenneLin.views.TaskProgressBar;
import com.fenneLin.views.UtilsFacade;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CoinTaskFragment extends Fragment implements CommonWebView.CommonWebViewListener{
	/**
	 * Callbacks to the host screen: scroll height from onScrollInfo, titles (the fixed or web
	 * title, and also the coin balance text from refreshCoin), page-loaded with the
	 * back-navigation state, a close request, and the text returned by a task report.
	 */
	public interface PageCallback {
		void onScrollHeight(int height);
		void onTitleReceived(String title);
		void onPageLoaded(boolean isOk, String currentTitle);
		void onClose();
		void onCoinText(String txt);
	}
	protected Activity activity;
	protected View rootView;

	protected CommonWebView webView;
	protected SkinProgressBar loadingBar;
	protected TaskProgressBar taskBar;
	protected TextView errorTipView;
	/**
	 * Maximum of loadingBar, so the 0 to 100 progress from the WebChromeClient maps onto it
	 * directly.
	 */
	protected int maxProgress = 100;

	protected String pageTitle; //网页标题
	protected boolean useWebTitle = true; //是否使用网页标题
	protected String pageUrl; //链接
	protected boolean multiLevel = false; //是否支持多级页面

	protected PageCallback pageCallback;

	protected boolean newPage = false; //是否是新开页面
	protected boolean refreshOnBack = false; //是否刷新后返回上一级
	protected boolean refreshOnClose = false; //关闭时是否刷新
	protected boolean ordering = false;
	/**
	 * Set by onOrderResult so that onOrderCancel and onOrderDone do not overwrite a result that is
	 * already set.
	 */
	protected boolean resultSet = false; //是否已设置返回结果

	/**
	 * Non-null only when the host activity is a CoinWebView; its coinLayout is shown while the
	 * user is off the ad host and hidden on it.
	 */
	private CoinWebView coinActivity;

	/**
	 * Main host (last two labels) of the task link; pages on this host count as the landing page,
	 * and pages on any other host count as a jump. While it is null, no jump tracking happens.
	 */
	private String adHost;
	
	private MTaskItem currentTask;
	private MTaskItem nextTask;
	
	/**
	 * Required click depth from getAdClickDeep, capped at 2. At 0, reading starts from scroll info
	 * in startTaskTimer; at 1 it starts on the first jump; at 2 the first jump shows a tip and the
	 * second jump starts reading.
	 */
	private int jumpLevel;

	/**
	 * Progress always runs over 360 ticks, so after startReading this is about
	 * readSeconds*1000/360; for example, 36 seconds gives 100 ms per tick.
	 */
	private int tickInterval; //进度刷新间隔,ms
	private int readSeconds; //需要阅读的秒数
	private int jumpDelaySeconds = 10;
	private float progress = 0; //进度
	private boolean running = false; //线程是否继续运行
	/**
	 * Ceiling at which the tick thread stops: 120 is one third of the bar, swipes raise it, and
	 * only 360 completes the task.
	 */
	private int progressLimit = 0; //进度上限
	private float touchDownY;
	private float touchUpY;
	private int swipeCount = 1; //滑动计数
	private int taskState = 0; //任务状态：0(首个任务)，1(下一个任务)，2(全部完成)
	/**
	 * Set while bar animations and delayed reports run; it blocks goBackOrFinish and makes the
	 * touch listener consume touches.
	 */
	private boolean busy = false;
	/**
	 * True from the start of a report until its callback, which keeps the page from closing
	 * mid-report.
	 */
	private boolean reporting = false;
	/**
	 * Set in onPause; the tick thread keeps sleeping but stops advancing progress.
	 */
	private boolean paused = false;
	
	private String optionType;
	/**
	 * URL substrings that start reading in coupon mode, taken from the remark JSON array elements
	 * after the first one.
	 */
	private List<String> couponKeys = new ArrayList<String>();
	/**
	 * True only when the first remark element equals "youhuiquan" (case ignored) and at least one
	 * key follows it.
	 */
	private boolean couponMode = false;
	private boolean couponStarted = false;
	private boolean couponTimerSet = false;
	/**
	 * Posted 90 s after the first off-host page in coupon mode, so reading starts even if no
	 * coupon URL ever matches.
	 */
	private final int MSG_COUPON_TIMEOUT = 10009;
	@SuppressWarnings("deprecation")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			case MSG_COUPON_TIMEOUT:
				// couponStarted makes sure reading starts only once, whether through a URL match
				// or this timeout.
				if(!activity.isFinishing() && !couponStarted) {
					couponStarted = true;
					startReading();
					startProgressThread();
				}
				break;
			}
		};
	};

	private Intent resultIntent = null; //用于返回状态

	/**
	 * Static flag set when the view is created and cleared by refreshCoin; onResume refreshes the
	 * balance only while it is set.
	 */
	private static boolean coinPending = false;

	/**
	 * Static and so shared by every instance; reset on each view creation and set once the final
	 * task state closes the page.
	 */
	public static boolean taskDone = false;

	/**
	 * Lazily created in onCreateView; each fragment pushes itself and removes itself in onDestroy,
	 * so index 0 is the oldest (root) fragment and the top is the newest.
	 */
	private static Stack<CoinTaskFragment> fragmentStack; //task的fragment栈
	
	/**
	 * firstJump marks a user-driven move to a first off-host page; secondJump marks a further one
	 * from there.
	 */
	private boolean firstJump = false;
	private boolean secondJump = false;
	private boolean tipShown = false;
	private boolean readingStarted = false;
	/**
	 * Main hosts, and in one delayed case a full URL, recorded for each jump; its size tracks how
	 * many levels the user has gone.
	 */
	private Set<String> jumpHosts = new HashSet<String>();
	/**
	 * URLs of user-touched off-host page starts; onPageFinished pops one to tell the page the user
	 * started from a page reached by redirect.
	 */
	private Stack<String> pendingUrls = new Stack<String>();

	//启动阅读
	private void startReading() {
		// Marks reading as started, shows the bar with the running tip, recomputes the tick
		// interval, and picks the first ceiling.
		readingStarted = true;
		String runningTip = couponMode?"领券成功/下单购买立省50%":"继续参与广告进度条走满可得奖励";
		showTaskBar(true, true, currentTask.getName(), runningTip, 0);
		// 360 ticks spread over readSeconds, rounded up; for example, 30 s gives 30000/360 = 83.33
		// + 0.5, which rounds to 84 ms.
		tickInterval = Math.round(readSeconds * 1000 / 360.0f + 0.5f);
		progress = 0;

		// If the scaled content bottom is within 200 px of the visible bottom, or readSeconds is 5
		// or less, the full 360 is allowed at once. For example, content 3000 at scale 1, view
		// 800, scroll 0 gives a gap of 2200, so the ceiling is 120 until the user swipes.
		if (!(Math.abs(webView.getContentHeight() 
				* webView.getScale() - (webView.getHeight() + webView.getScrollY())) < 201) &&
				readSeconds > 5) {
			progressLimit = 120;
		} else {
			//如果手指处于底部，或需要显示时间小于5秒，直接跑完进度条
			progressLimit = 360;
		}

		// Reset so that the first swipe after a start adds 120.
		swipeCount = 1;
	}
	private void startProgressThread() {
		// running stays true until the ceiling is reached, or until resetTask or onDestroy clears
		// it.
		running = true;
		new Thread() {
			public void run() {
				// Progress rises by one per tick unless paused; do-while means at least one tick
				// runs even if running is cleared right away.
				do {
					if(!paused) {
						progress++;
						// The thread ends at every ceiling; completion only follows at 360 with
						// the bar shown, while a 120 or 240 stop waits for the touch listener to
						// restart the thread.
						if (progress >= progressLimit) {
							running=false;
							progress = progressLimit; //进度走完
							if (activity != null && !activity.isFinishing()) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (progress >= 360 && taskBar.isBarShown()) {
											busy = true;
											finishTaskBar();
											// The 500 ms delay lets the finish animation play
											// before the report, which uses simulate flag 1.
											rootView.postDelayed(new Runnable() {
												@Override
												public void run() {
													busy = false;
													reporting = true;
													reportTask(currentTask, 1);
												}
											}, 500);
										}
									}
								});
							}
						}
						taskBar.setProgress(progress);
					}
					try {
						sleep(tickInterval);
					} catch (Exception e) {
					}
				} while (running);
			}
		}.start();
	}

	//进度条收起后播放完成效果
	private void finishTaskBar() {
		// An expanded bar is collapsed first and the finish effect plays 500 ms later; busy blocks
		// touches and closing in between.
		if (taskBar.isBarShown() && taskBar.isExpanded()) {
			busy = true;
			taskBar.showBar(false, 0);
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					busy = false;
					taskBar.playFinish();
				}
			}, 500);
		} else {
			taskBar.playFinish();
		}
	}
	
	private void countLinks() {
		// Injects script that counts the page's anchor elements and passes the count to the page's
		// Client bridge through hrefNumOnPage.
		webView.loadUrl("javascript:var hrefNum=0; var aEl=document.querySelectorAll('a');"
				+ " if(aEl) hrefNum=aEl.length; window.Client.hrefNumOnPage(hrefNum);");
	}
	private void resetTask() {
		// Runs when the user comes back to the ad host: it clears jump tracking, stops the tick
		// thread, and cancels the coupon timeout, so the next departure starts from scratch. Bar
		// text is reset only in state 0 with a click depth.
		pendingUrls.clear();
		running = false; // 停止计时
		progress = 0; // 进度条清零
		progressLimit = 0;
		firstJump = false;
		secondJump = false;
		tipShown = false;
		readingStarted = false;
		jumpHosts.clear();
		couponStarted = false;
		couponTimerSet = false;
		handler.removeMessages(MSG_COUPON_TIMEOUT);
		if(taskState == 0) {
			if(jumpLevel > 0) {
				taskBar.setProgress(0);
				taskBar.setTaskText(currentTask.getName(), currentTask.getDescription());
			}
		}
	}
	//检查是否开启阅读进度
	private void checkStartReading() {
		// Acts only in state 0 with the bar shown. Two or more recorded hosts after a second jump
		// start reading for depth 2. One host after the first jump shows a tip for depth 2, or
		// starts reading for depth 1.
		if(taskBar.isBarShown() && taskState == 0) {
			if(secondJump && jumpHosts.size() > 1) {
				if(!readingStarted) {
					readingStarted = true;
					if(jumpLevel>1) {
						startReading();
						startProgressThread();
					}
				}
			} else if(firstJump && jumpHosts.size() > 0 && !tipShown) {
				tipShown = true;
				if(jumpLevel>1) {
					showTip(true, currentTask.getName(), "选择广告后点击查看详情", 0);
				} else if(jumpLevel>0){
					startReading();
					startProgressThread();
				}
			}
		}
	}

	protected void initViews() {
		// Requires rootView to be inflated already; onCreateView calls it right after inflating.
		errorTipView = (TextView) rootView.findViewById(R.id.ym_error_tv);

		taskBar = (TaskProgressBar) rootView.findViewById(R.id.ym_progressBar_ll);
		// A coin click and a bar click behave the same: state 1 leaves task mode and closes, state
		// 2 reports the next task, and state 0 is ignored.
		taskBar.setListener(new TaskProgressBar.Listener() {
			@Override
			public void onCoinClick() {
				if (taskState == 1) {
					AdTaskUtils.setTaskMode(false);
					goBackOrFinish(true);
				} else if (taskState == 2) {
					reporting = true;
					reportTask(nextTask, 1);
				}
			}

			@Override
			public void onBarClick() {
				if (taskState == 1) {
					AdTaskUtils.setTaskMode(false);
					goBackOrFinish(true);
				} else if (taskState == 2) {
					reporting = true;
					reportTask(nextTask, 1);
				}
			}
		});
		loadingBar = (SkinProgressBar) rootView.findViewById(R.id.ym_webview_progress);
		loadingBar.setMax(maxProgress);
		webView = (CommonWebView) rootView.findViewById(R.id.ym_content_wv);

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setSavePassword(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);// 设置默认缩放级别
		webView.getSettings().setSupportZoom(true);// 设置支持缩放
		webView.getSettings().setTextZoom(100);// 文字大小
		webView.getSettings().setBuiltInZoomControls(true);
		// setDisplayZoomControls and setPluginState are called only on SDK levels where the code
		// guards them.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.getSettings().setDisplayZoomControls(false);
		}
		if (Build.VERSION.SDK_INT > 8) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		}
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setLongClickable(true);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setDrawingCacheEnabled(true);
		
		webView.setWebViewClient(new CommonWebView.PageClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				System.out.println("ttttttttttttttttt, onPageFinished=" + url);
				String host = getMainHost(url);
				if(adHost != null) {
					if (!adHost.equalsIgnoreCase(host)) {
						if(coinActivity != null) {
							coinActivity.coinLayout.setVisibility(View.VISIBLE);
						}
						// Popping an empty stack throws, which is caught and leaves cu null, so
						// the URL comparison below still runs.
						String cu = null;
						try {
							cu = pendingUrls.pop();
						} catch (Exception e) {
						}
						// After the first jump with one host recorded, a user-touched finish of a
						// page other than the one started counts as the second jump. Otherwise
						// countLinks is scheduled after ad_page_task_delay seconds (default 20) if
						// the user is still at the first level.
						if (webView.isTouchByUser() && firstJump && !secondJump && jumpHosts.size() == 1 && !url.equalsIgnoreCase(cu)) {
							secondJump = true;
						} else if(firstJump && !secondJump && jumpHosts.size() == 1) {
							int delay = Config.GetInt("ad_page_task_delay", 20);
							if(delay > 0) {
								rootView.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (!activity.isFinishing() && firstJump && jumpHosts.size() == 1 && !secondJump) {
											countLinks();
										}
									}
								}, delay * 1000);
							}
						}
						
						// In coupon mode each departure shows the tip once, starts reading on the
						// first keyword URL, and arms the 90000 ms fallback timer once.
						if(couponMode) {
							if(firstJump) {
								if(!tipShown) {
									tipShown = true;
									showTip(true, "领优惠券", "挑选宝贝后进入详情页领取优惠券", 0);
								}
								if(matchesCouponKey(url) && !couponStarted) {
									couponStarted = true;
									startReading();
									startProgressThread();
								}
								if(!couponTimerSet) {
									couponTimerSet = true;
									handler.removeMessages(MSG_COUPON_TIMEOUT);
									handler.sendEmptyMessageDelayed(MSG_COUPON_TIMEOUT, 90000);
								}
							}
						} else {
							// If the second jump lands on the same main host as the first, the set
							// stays at size 1, so after jumpDelaySeconds (10 s) the URL itself is
							// added to reach size 2. For example, a.example.com then b.example.com
							// both give example.com.
							if(secondJump && jumpHosts.size() == 1) {
								jumpHosts.add(host);
								if(jumpHosts.size() == 1) {
									rootView.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (!activity.isFinishing() && secondJump && jumpHosts.size() == 1) {
												jumpHosts.add(url);
												checkStartReading();
											}
										}
									}, jumpDelaySeconds * 1000);
								}
							}
							checkStartReading();
						}
					} else {
						// Back on the ad host: progress is reset for click tasks and the coin
						// layout is hidden.
						if(jumpLevel > 0) {
							resetTask();
						}
						if(coinActivity != null) {
							coinActivity.coinLayout.setVisibility(View.INVISIBLE);
						}
					}
				}
				// The touch state is cleared after each finish so that the next isTouchByUser
				// check reflects only new touches.
				webView.resetTouchState();
				loadingBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
				if (pageCallback != null) {
					// The host gets the back-navigation state and the web title only when no fixed
					// title was given.
					pageCallback.onPageLoaded(canGoBack(), useWebTitle ? view.getTitle() : "");
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				System.out.println("ttttttttttttttttt, onPageStarted=" + url);


				// Only user-touched navigations are counted; loads without a touch, such as
				// redirects, leave the jump state alone.
				if (webView.isTouchByUser()) {
					if(adHost != null) {
						String host = getMainHost(url);
						if (adHost.equalsIgnoreCase(host)) {
							if(jumpLevel > 0) {
								resetTask();
							}
						} else {
							// Pushed so onPageFinished can compare the finished URL with the one
							// the user started.
							pendingUrls.push(url);
							// First departure: records the host, marks firstJump and, for skip
							// type 0, hides the bar, restoring the state-0 style if a later state
							// had been shown, so a finished task can be done again.
							if(!firstJump && jumpHosts.size() == 0) {
								jumpHosts.add(host);
								
								if(currentTask.getSkipType() == 0) {
									if(taskState != 0) {
										taskState = 0;
										updateTaskBarStyle();
									}
									taskBar.showBar(false, 0);
								}

								firstJump = true;
							} else if(!secondJump && jumpHosts.size() == 1) {
								secondJump = true;
							}
							
						}
					}
					webView.resetTouchState();
				}
				loadingBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// handleOverrideUrlLoading returns true when it consumed the URL; otherwise
				// report2Web runs and the default handling applies.
				if (handleOverrideUrlLoading(view, url)) {
					return true;
				} else {
					webView.report2Web();
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});
		// A fixed title turns off web titles; the result intent carrying url and title is built
		// once and sets a default cancelled result.
		if (StringUtils.isEmpty(pageTitle)) {
			useWebTitle = true;
		} else {
			useWebTitle = false;
			if (pageCallback != null) {
				pageCallback.onTitleReceived(pageTitle);
			}
			if (resultIntent == null) {
				resultIntent = new Intent();
				resultIntent.putExtra("url", pageUrl);
				resultIntent.putExtra("title", pageTitle);
				activity.setResult(Activity.RESULT_CANCELED, resultIntent);
			}
		}
		
		webView.setWebChromeClient(new CommonWebView.ChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				loadingBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Web titles reach the host only when the project_valid config is false, web
				// titles are in use, a callback exists, and the title is not empty.
				if (!Config.GetBoolean("project_valid", true) && useWebTitle
						&& pageCallback != null
						&& StringUtils.isNotEmpty(title)) {
					if (resultIntent == null) {
						resultIntent = new Intent();
						resultIntent.putExtra("url", pageUrl);
						resultIntent.putExtra("title", pageTitle);
						activity.setResult(Activity.RESULT_CANCELED, resultIntent);
					}
					pageCallback.onTitleReceived(title);
				}
			}
		});
		
		webView.setCommonWebViewListener(this);

		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While busy, touches are consumed (true is returned) so the WebView ignores them.
				if (!busy) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							touchDownY = event.getY();
							break;
						case MotionEvent.ACTION_UP:
							touchUpY = event.getY();
							// A vertical move over 50 px counts as a swipe. The first swipe adds
							// 120 (120 becomes 240, capped at 360), and the second pushes the
							// ceiling to 360. Later swipes only restart a stopped thread.
							if (taskState==0 && taskBar.isBarShown()) {
								float dValue = Math.abs(touchUpY - touchDownY);
								if (readingStarted && dValue > 50 && progress < 360) {
									if (swipeCount == 1) {
										progressLimit = Math.min(progressLimit + 120, 360);
									} else if (swipeCount == 2) {
										progressLimit = 360; //进度上限推到终点
									}
									// The thread exits at each ceiling, so it has to be restarted
									// once the ceiling is raised.
									if (!running) {
										startProgressThread();
									}
									swipeCount++;
								}
							}
							break;
					}
				}
				return busy;
			}
		});
	}

	@Override 
	public void onHrefNum(int count) {}

	//记录页面状态接口
	public void setListener(PageCallback listener) {
		this.pageCallback = listener;
	}

	public void finishFragment(CoinTaskFragment f) {
		// Removes the fragment from the static stack and finishes its activity.
		if (f != null) {
			fragmentStack.remove(f);
			f.activity.finish();
		}
	}

	@Override 
	public void onJsResult(String result) {}

	public void goBackOrFinish(boolean fromSlide) {
		// Does nothing while busy, reporting or ordering. The back key steps back through history
		// when it can; a slide or close always finishes, setting 101 or 102 as the result when the
		// refresh flags ask for it.
		if (!busy && !reporting && !ordering) {
			if (!fromSlide && canGoBack()) {
				// Marks the back navigation as user-driven so that onPageStarted tracks it.
				webView.setTouchByUser();
				webView.goBack();
			} else {
				if (refreshOnBack) {
					activity.setResult(101);
				} else if (refreshOnClose) {
					activity.setResult(102);
				}
				finishFragment(this);
			}
		}
	}

	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBackOrFinish(false);
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean handleOverrideUrlLoading(WebView view, String clickUrl) {
		// Only http/https and shop app scheme URLs are examined. Order matters because the markers contain one
		// another: "dbbackrefresh", "dbbackrootrefresh" and "dbbackroot" all contain "dbback", and
		// "dbbackrefreshex" contains "dbbackrefresh". The longer markers must be tested first.
		boolean handle = false;
		if (!StringUtils.isEmpty(clickUrl)
				&& (clickUrl.startsWith("http://") || clickUrl
						.startsWith("https://") || clickUrl.startsWith("tbopen://")
						|| clickUrl.startsWith("taobao://"))) {
			if (clickUrl.startsWith("tbopen://") || clickUrl.startsWith("taobao://")) {
				//淘宝跳转
				handle=true;
			} else if (clickUrl.contains("dbnewopen") || clickUrl.contains("dbnewopenbackrefresh")) {
				// Opens the URL in a new SurveyWebView under request 101, whose result codes
				// onActivityResult handles.
				Intent i = new Intent();
				i.setClass(activity, SurveyWebView.class);
				i.putExtra("url", clickUrl);
				startActivityForResult(i, 101);
				handle = true;
			} else if (clickUrl.contains("dbbackrefresh")) {
				Intent i = new Intent();
				// For the ex form, the URL is returned with its marker replaced, so the parent can
				// load it when it receives result 100.
				if (clickUrl.contains("dbbackrefreshex")) {
					i.putExtra("url", clickUrl.replace("dbbackrefreshex",
							"none"));
				}
				activity.setResult(100, i);
				finishFragment(this);
				handle = true;
			} else if (clickUrl.contains("dbbackrootrefresh")) {
				// With two or more fragments, the second-oldest one's activity sets result 100 for
				// the root; finishToRoot then finishes it along with every other fragment above
				// the root.
				if (fragmentStack.size() < 2) {
					finishFragment(this);
				} else {
					Activity parent = fragmentStack.get(1).activity;
					parent.setResult(100);
					finishToRoot();
				}
				handle = true;
			} else if (clickUrl.contains("dbbackroot")) {
				if (fragmentStack.size() == 1) {
					finishFragment(this);
				} else {
					finishToRoot();
				}
				handle = true;
			} else if (clickUrl.contains("dbback")) {
				finishFragment(this);
				handle = true;
			} else if (multiLevel) {
				// A different URL opens a child SurveyWebView under request 100; the same URL is
				// left to load in place.
				if (!clickUrl.equalsIgnoreCase(pageUrl)) {
					Bundle bundle = new Bundle();
					bundle.putString("title", StringUtils.isNotEmpty(pageTitle) ? pageTitle : "");
					bundle.putString("url", clickUrl);
					Intent intent = new Intent(activity, SurveyWebView.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 100);
					handle = true;
				}
			}
		}
		return handle;
	}

	public void finishToRoot() {
		// Pops and finishes every fragment but the bottom one; a stack of 3 pops 2.
		int sz = fragmentStack.size();
		for (int i = 0; i < sz - 1; ++i) {
			fragmentStack.pop().activity.finish();
		}
	}

	@Override
	public void onScrollInfo(String js) {
		try {
			// A missing scrollHeight gives 0; the timer starts only for tasks with no click depth.
			JSONObject jb = new JSONObject(js);
			int height = jb.optInt("scrollHeight");

			startTaskTimer(height);
			
			if (pageCallback != null) {
				pageCallback.onScrollHeight(height);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void applyTheme(boolean dayMode) {
		int bg = getResources().getColor(R.color.client_bg);
		rootView.setBackgroundColor(bg);
		loadingBar.setProgressDrawables(
				getResources().getDrawable(R.drawable.ym_progress_bar_states),
				ThemeManager.getInstance().ThemeColor[10].iValue, new ColorDrawable(bg));
		errorTipView.setBackgroundDrawable(ThemeManager.getTintedDrawable(getResources()
				.getDrawable(R.drawable.ym_h5_error_tips_bg), 0xffee423a));
	}

	public void refreshContent() {
		webView.refreshContent();
	}

	@Override
	public void onOrderResult(boolean status) {
		resultSet = true;
		// Sets RESULT_OK or RESULT_CANCELED with the shared result intent and marks the result as
		// set.
		activity.setResult(status ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent);
	}

	public void reloadPage() {
		// If nothing has loaded yet, pageUrl is loaded; otherwise the current page reloads.
		if (StringUtils.isEmpty(webView.getOriginalUrl())) {
			webView.loadUrl(pageUrl);
		} else {
			webView.reload();
		}
	}

	public boolean canGoBack() {
		// Pages opened as new pages always report false, so back finishes them.
		return !newPage && webView.canGoBack();
	}

	@Override
	public void onOrderStart() {
		// Blocks goBackOrFinish until onOrderCancel or onOrderDone.
		ordering = true;
	}

	@Override
	public void onOrderCancel() {
		ordering = false;
		if (!resultSet) {
			activity.setResult(Activity.RESULT_CANCELED, resultIntent);
		}
	}

	@Override
	public void onOrderDone() {
		ordering = false;
		if (!resultSet) {
			activity.setResult(Activity.RESULT_OK, resultIntent);
		}
	}

	@Override
	public void onOrderClosed() {
		refreshOnClose = true;
	}

	@Override
	public void onCloseRequest() {
		if (pageCallback != null) {
			pageCallback.onClose();
		} else {
			goBackOrFinish(true);
		}
	}

	//刷新金币显示
	public void refreshCoin() {
		// On success the balance shows as the title text "我的金币(n)"; coinPending is cleared right
		// away, not when the response arrives.
		com.fenneLin.bookstore.BookStoreApi.getInstance().requestBookCoin(new com.fenneLin.net.DataArrivalListener() {
			
			@Override
			public boolean OnNewDataArrived(int nid, int error, Object obj, Object... objss) {
				if(error == 0 && pageCallback != null) {
					String txt = String.format("我的金币(%s)", String.valueOf(obj));
					pageCallback.onTitleReceived(txt);
				}
				return true;
			}
		});
		coinPending = false;
	}

	//上报任务完成
	private void reportTask(MTaskItem taskItem, int simulate) {
		// The signature covers user id, port, device id, client version, timestamp and task id in
		// that order. The callback clears reporting, and on error 0 it lowers the task count,
		// marking the task complete at 0 or below before persisting it. In every case it passes
		// the text on, refreshes the coins, and advances the state.
		try {
			String timestamp=String.valueOf(System.currentTimeMillis());
			String params="" + InforSyn.getInstance().getUser().getUserId()
											+ MyApplication.httpPort + DisplayUtils.getDeviceId()
											+ DisplayUtils.getClientVersion() + timestamp + taskItem.getId();
			String sign = RequestSigner.sign(params);
			
			AdTaskRequest.reportTask(new AdTaskRequest.Callback() {
				@Override
				public boolean onResult(int nid, int error, Object obj, Object... objs) {
					try {
						reporting = false;
						if(error == 0) {
							taskItem.setTaskCount(taskItem.getTaskCount() - 1);
							if(taskItem.getTaskCount() <= 0) {
								taskItem.setComplete(1);
							}
							Config_v2.updateAdTask(taskItem);
						}
						final String js=(String)obj;
						if(pageCallback != null) {
							pageCallback.onCoinText(js);
						}
						refreshCoin();
						nextTaskState();
					} catch (Exception reportError) {
						reportError.printStackTrace();
					}
					return true;
				}
			}, sign, timestamp, taskItem.getId(), simulate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 comes from multi-level children, where OK reloads. Request 101 comes from
		// new-page children: 100 loads the returned URL or reloads, 101 reloads, and 102
		// refreshes. Request 107 returns from a task screen.
		webView.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				reloadPage();
			}
		} else if (requestCode == 101) {
			if (resultCode == 100) {
				if (data != null && data.getStringExtra("url") != null) {
					pageUrl = data.getStringExtra("url");
					webView.loadUrl(pageUrl);
				} else {
					webView.reload();
				}
			} else if (resultCode == 101) {
				webView.reload();
			} else if (resultCode == 102) {
				refreshContent();
			}
		} else {
			//金币任务
			try {
				if (requestCode == 107) {
					if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("taskMode", false)) {
						// After the finish effect, the task is reported with flag 1 for a click or
						// 2 otherwise, unless the child says it already reported, in which case
						// only the coins and state update.
						busy = true;
						finishTaskBar();
						rootView.postDelayed(new Runnable() {
							@Override
							public void run() {
								busy = false;
								if (!data.getBooleanExtra("report", false)) {
									boolean isClick = data.getBooleanExtra("click", false);
									reportTask(currentTask, isClick?1:2);
									reporting = true;
								} else {
									refreshCoin();
									nextTaskState();
								}
							}
						}, 500);
					}
				}
			} catch (Exception e) {}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is captured here because the view setup and callbacks all use it.
		activity = getActivity();

		try{
			if(activity instanceof CoinWebView) {
				coinActivity = (CoinWebView)activity;
			}
		}catch (Exception e) {}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (fragmentStack == null) {
			fragmentStack = new Stack<CoinTaskFragment>();
		}
		// Each new view pushes this fragment; onDestroy removes it.
		fragmentStack.push(this);

		taskDone = false;
		
		currentTask = AdTaskUtils.getCurrentTask();
		nextTask = AdTaskUtils.getNextTask();

		pageUrl = currentTask.getLinkUrl();
		pageTitle = currentTask.getName();

		// Markers are stripped before loading; the longer marker is checked first because it
		// contains the shorter one.
		if (pageUrl.contains("dbnewopenbackrefresh")) {
			refreshOnBack = true;
			newPage = true;
			pageUrl = pageUrl.replace("dbnewopenbackrefresh", "none");
		} else if (pageUrl.contains("dbnewopen")) {
			newPage = true;
			pageUrl = pageUrl.replace("dbnewopen", "none");
		}

		rootView = inflater.inflate(R.layout.ym_webview_fragment, null);
		initViews();
		applyTheme(true);
		
		jumpLevel = currentTask.getAdClickDeep();
		if(jumpLevel>2) jumpLevel = 2;
		
		readSeconds = currentTask.getAdDuration();

		// Initial interval before any reading starts; for example, 36 s gives 36 + 100 = 136. A
		// value of 1 or less, as with 0 s, falls back to 50.
		tickInterval = readSeconds + Math.round(readSeconds * 1.0f * 1000 / 360);
		if(tickInterval <= 1) {
			tickInterval = 50;
		}
		
		// The remark is a JSON array: the first element is the option type and the rest are coupon
		// keys. Malformed JSON leaves both empty.
		String opt = currentTask.getRemark();
		if(!TextUtils.isEmpty(opt)) {
			try {
				JSONArray ja = new JSONArray(opt);
				int size = ja.length();
				for(int i=0;i<size;++i) {
					if(i==0) {
						optionType = ja.getString(i);
					} else {
						couponKeys.add(ja.getString(i));
					}
				}
			} catch (Exception e) {}
		}
		
		if(!TextUtils.isEmpty(optionType) && couponKeys.size() > 0) {
			if("youhuiquan".equalsIgnoreCase(optionType)) {
				couponMode = true;
			}
		}
		
		adHost = getMainHost(pageUrl);
		// When login is required and the user is not logged in, the login flow runs instead of the
		// page load.
		if (pageUrl.contains("_needloginbeforemonthpay=1")
				&& !InforSyn.getInstance().isLogin(
						MyApplication.getInstance())) {
			webView.login(null, null);
		} else {
			webView.loadUrl(pageUrl);
		}

		// For click tasks, the bar appears 1 s after the load starts.
		if(jumpLevel>0) {
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					showTaskBar(true, true, currentTask.getName(), currentTask.getDescription(), 0);
				}
			}, 1000);
		}
		
		coinPending = true;
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the tick thread and removes every entry equal to this fragment from the static
		// stack.
		running = false;
		Iterator<CoinTaskFragment> iterator = fragmentStack.iterator();
		while (iterator.hasNext()) {
			CoinTaskFragment f = iterator.next();
			if (f == this) {
				iterator.remove();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Detaches the WebView from its parent before stopping and destroying it.
			ViewParent vp = webView.getParent();
			if (vp != null) {
				ViewGroup vg = (ViewGroup) vp;
				vg.removeView(webView);
			}
			webView.stopLoading();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearHistory();
			webView.clearView();
			webView.removeAllViews();
			webView.destroy();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes ticking and WebView timers, and refreshes the coin balance if a refresh is
		// pending.
		paused = false;
		try {
			webView.resumeTimers();
		} catch (Throwable t) {
		}
		if(coinPending) {
			refreshCoin();
		}
	}

	public CoinTaskFragment() {
	}

	private void showTip(boolean show, String title, String progTxt, long delay) {
		showTaskBar(show, true, title, progTxt, delay);
	}

	private void showTaskBar(boolean show, boolean shouldReset, String title, String progTxt, long delay) {
		// The bar style follows taskState, and its state is reset before any show or hide.
		updateTaskBarStyle();
		if(shouldReset) {
			taskBar.setProgress(0);
		}
		taskBar.resetState();
		if(show) {
			taskBar.setTaskText(title, progTxt);
			taskBar.showBar(true, delay);
		} else {
			taskBar.showBar(false, 0);
		}
	}
	
	//根据滚动高度启动阅读进度
	private void startTaskTimer(int offset) {
		// Runs only once for a state-0 task with no click depth; setting every jump flag keeps
		// both this method and checkStartReading from acting again.
		if(taskState!=0 || jumpLevel != 0 || firstJump || secondJump) {
			return;
		} else {
			firstJump = true;
			secondJump = true;
			tipShown = true;
			readingStarted=true;
		}
		// Minutes for the ${time} placeholder, at least 1: 90 s gives 1 and 150 s gives 2.
		int timer = currentTask.getAdDuration()/60;
		if(timer<1) {
			timer=1;
		}
		String hint = currentTask.getDescription().replace("${time}", String.valueOf(timer));
		showTaskBar(true, true, currentTask.getName(), hint, 0);

		tickInterval = Math.round(readSeconds * 1000 / 360.0f + 0.5f);
		progress = 0;

		// Same ceiling rule as startReading, but using the scroll height reported by the page.
		if (!(Math.abs(offset - (webView.getHeight() 
				+ webView.getScrollY())) < 201) && readSeconds > 5) {
			progressLimit = 120;
		} else {
			//如果手指处于底部，或需要显示时间小于5秒，直接跑完进度条
			progressLimit = 360;
		}

		swipeCount = 1;

		startProgressThread();
	}

	/**
	 * 根据任务状态设置进度条样式
	 */
	private void updateTaskBarStyle() {
		if(taskState == 0) {
			taskBar.setCoinMode(2);
			taskBar.setProgressBarBackground(1);
			taskBar.setCoinTextColor(0xffe35828);
			taskBar.setCoinText(currentTask.getCoinRewardCount() + "");
		} else if(taskState == 1) {
			taskBar.setCoinMode(5);
			taskBar.setProgressBarBackground(2);
			taskBar.setCoinText("");
		} else if(taskState == 2) {
			taskBar.setCoinMode(5);
			taskBar.setProgressBarBackground(2);
			taskBar.setCoinText(nextTask.getCoinRewardCount() + "");
		}
	}

	/**
	 * 更新任务状态
	 */
	private void nextTaskState() {
		// From state 0, a next task whose progress array has tt[0] > 0 moves to state 1 with a
		// "(tt[1]-tt[0]/tt[1])" title; otherwise it moves to state 2. Without a next task, the
		// state stays 1.
		if (taskState == 0) {
			taskState = 1;
			if (nextTask != null) {
				int[] tt = Config_v2.getAdTaskProgress();
				if (tt != null && tt[0] > 0) {
					String msg = nextTask.getName();
					if(StringUtils.isNotEmpty(msg))
						msg = msg.replace("${coin}", nextTask.getCoinRewardCount()+"");
					showTip(true, String.format("再赚一票(%d/%d)", tt[1] - tt[0], tt[1]), msg, 0);
				} else {
					taskState = 2;
					showTip(true, "恭喜完成全部任务", nextTask.getDescription(), 0);
				}
			} else {
				showTip(true, "再赚一票", "点击参与下一个任务继续赚大奖", 0);
			}
		} else if(taskState == 2) {
			// In state 2, after 1 s the code leaves task mode, closes the page, and sets taskDone;
			// busy is cleared only while the activity is still alive.
			busy = true;
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (activity!= null && !activity.isFinishing()) {
						busy = false;
						AdTaskUtils.setTaskMode(false);
						goBackOrFinish(true);
						taskDone = true;
					}
				}
			}, 1000);

		}
	}

	//取链接的主域名
	private String getMainHost(String url) {
		// Keeps the last two host labels, so a.b.example.com gives example.com and two-label hosts
		// stay unchanged. When parsing yields no host, the split throws and null is returned.
		String host;
		try {
			host = Uri.parse(url).getHost();
			String[] parts = host.split("\\.");
			if (parts.length > 2) {
				host = parts[parts.length - 2] + "." + parts[parts.length - 1];
			}
		} catch (Exception e) {
			e.printStackTrace();
			host = null;
		}
		return host;
	}

	//链接是否包含优惠券关键字
	private boolean matchesCouponKey(String url) {
		// Plain substring match against each key in turn; a null URL throws, which is caught, and
		// the method returns false.
		try {
			for(int i=0;i<couponKeys.size();i++) {
				if(url.contains(couponKeys.get(i))) {
					return true;
				}
			}
		} catch (Exception e) {}
		return false;
	}
}

/*
 * Runs a coin-reward task inside a WebView. The user leaves the start page by following a link,
 * browses up to maxDepth further pages and scrolls them, and a circular meter climbs toward 360
 * degrees; reaching 360 sends a signed reward request. The page callbacks, the page touch listener
 * and recomputeProgressTarget all raise the shared targetProgress. One background thread moves
 * progress toward it a degree at a time and, on arrival, picks the tip to show. Returning to the
 * start page rolls progress back unless the current click already finished, and the activity
 * result carries the task id only after the server accepts the reward.
 */
package com.fenneLin.activityComm;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.activityManager.BaseFragmentActivity;
import com.fenneLin.anim.Rotate3dAnimation;
import com.fenneLin.application.MyApplication;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.http.RequestSigner;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.CircleProgressView;
import com.fenneLin.views.CommonWebView;
import com.fenneLin.views.SkinProgressBar;
import com.person.reader.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Only the back button is routed through onClick; the other listeners are anonymous classes
 * created in setupWebView and initDragListener.
 */
public class GoldCoinTaskWebView_v2 extends BaseFragmentActivity implements View.OnClickListener {

    private AutoNightTextView titleTextView;

    private ImageView coinImageView;

    public TextView circleCoinText;

    public ImageView circleProgressImage;

    private View expandBgView;

    public RelativeLayout progressLayout;

    protected CommonWebView webView;

    protected SkinProgressBar progressBar;

    /**
     * Upper bound of the page-load bar, matching the 0–100 range that onProgressChanged reports.
     */
    protected int maxProgress = 100;

    public TextView errorText;

    public View expandLayout;

    public RelativeLayout circleLayout;

    public TextView tipsTitleView;

    public TextView tipsDesView;

    public CircleProgressView circleProgressView;

    protected AlignedTextView titleView;

    private View titleContainer;

    private View maskView;

    protected ImageView leftButton;

    protected ImageView rightButton;

    protected String url;

    /**
     * Final address after redirects. The probe thread in onCreate writes it and the UI thread
     * reads it 500 ms later, so it stays null if the probe failed or had not finished by then.
     */
    private String resolvedUrl;

    private int titleBarHeight;

    /**
     * Largest top margin for the floating panel: screen height minus the 62dp title bar height and
     * another 45dp.
     */
    private int maxDragTop;

    /**
     * Largest left margin: screen width minus the 342dp expanded panel width, so an expanded panel
     * at this margin ends at the right screen edge.
     */
    private int maxDragLeft;

    /**
     * Its negation is the smallest allowed left margin, so the panel may be pushed past the left
     * screen edge.
     */
    private int maxDragRight;

    /**
     * Finger position minus the panel's margins, captured on ACTION_DOWN, so a drag moves the
     * panel by the finger's motion without a jump.
     */
    private int dragOffsetX;

    private int dragOffsetY;

    /**
     * Time and raw position of ACTION_DOWN, used on ACTION_UP to tell a tap from a drag.
     */
    long touchDownTime = 0;

    float touchDownRawX = 0;

    float touchDownRawY = 0;

    /**
     * Number of pages counted after leaving the start page; readIntentExtras caps the intent value
     * at 2.
     */
    private int maxDepth = 2;

    /**
     * Clicks the task needs; it sets the length of clickAngles and, above 3, shrinks increment to
     * 10.
     */
    private int clickCount;

    /**
     * URL key of the start page; a page whose key matches (case-insensitively) counts as a return
     * to the start.
     */
    private String currentUrl;

    /**
     * Used only to derive sleepInterval; readIntentExtras raises any value below 15 to 15.
     */
    private int duration = 15;

    /**
     * Seconds to wait before a second page that keeps the first page's key is treated as a new
     * page.
     */
    private int delaySeconds = 6;

    /**
     * Milliseconds the progress thread sleeps between one-degree steps.
     */
    private int sleepInterval = 50;

    /**
     * Degrees the circle currently shows. The progress thread writes it, and onPageFinished resets
     * it on a return to the start page.
     */
    private float progress = 0;

    /**
     * Keeps the progress thread's loop alive. It is cleared when the target is reached or the
     * start page finishes loading, and callers start a new thread only while it is false.
     */
    private boolean progressRunning = false;

    /**
     * Volatile so the running loop's progressThread == this test sees a replacement thread.
     */
    private volatile Thread progressThread;

    /**
     * Degrees progress is heading for. Page starts add increment, scroll gestures add the scroll
     * steps, and recomputeProgressTarget sets or raises it.
     */
    private int targetProgress = 0;

    /**
     * Size of visitedUrls at the last recompute, so a repeated finish of the same set of pages
     * does not recompute again.
     */
    private int lastPageCount = 0;

    /**
     * Whether a vertical swipe on the page may add the next scroll step; it is true only when at
     * least 201px of page remained below the viewport at the last recompute.
     */
    private boolean isScrollable = false;

    /**
     * Set when the first page away from the start begins loading for the current click, and
     * cleared on return to the start.
     */
    private boolean pendingPage = false;

    /**
     * Ensures the second page start adds increment only once per click.
     */
    private boolean secondPageStarted = false;

    /**
     * Keys of pages finished since leaving the start page. As a set, reloading a page with the
     * same key does not grow it.
     */
    private Set<String> visitedUrls = new HashSet<>();

    /**
     * Number of scroll steps (0 to 3) for the current page, taken from the remaining page height
     * divided by 200.
     */
    private int splitMode = 0;

    /**
     * Index of the next scroll step, from 1 up to splitMode; a swipe uses it and then advances it.
     */
    private int scrollStep = 1;

    /**
     * Degrees added by scroll steps 1, 2 and 3; splitScrollSteps fills them.
     */
    private int scrollStep1;

    private int scrollStep2;

    private int scrollStep3;

    private float pageTouchDownY;

    private float pageTouchUpY;

    /**
     * Pixels of page left below the viewport at the last recompute.
     */
    private float pageDistance = 0;

    /**
     * Degree at which progress lands once every scroll step of the current page is used; the
     * progress thread compares against it to show the pick-an-ad hint.
     */
    private int lastTarget = 0;

    /**
     * Sent with the reward request and returned to the caller in finish; -1 when the intent lacks
     * it.
     */
    private int taskId;

    /**
     * Title for tips; readIntentExtras replaces it with the task title.
     */
    public String tipText = "进度条走满后可继续免费阅读";

    private int taskCoin;

    private String taskTitle;

    private String taskDescription;

    /**
     * True once the server accepted the reward or the intent says the task is complete. It keeps
     * the panel from reappearing and makes finish return RESULT_OK.
     */
    private boolean taskComplete = false;

    /**
     * True once progress reached the current click's angle or 360. It blocks the rollback on
     * returning to the start page and suppresses the scroll tip.
     */
    private boolean taskDone = false;

    /**
     * Goal angle for each click: entry i holds (i+1)*(360/clickCount), and the last entry is
     * forced to 360.
     */
    int[] clickAngles;

    /**
     * Degrees added when a new page starts loading; 30, or 10 when more than three clicks are
     * needed.
     */
    private int increment = 30;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The WebView gets the result before the superclass, using the same request and result
        // codes.
        webView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Must run after bindViews: initDragListener attaches to progressLayout, and the clients use
     * errorText, circleProgressView and leftButton.
     */
    protected void setupWebView() {
        progressBar = (SkinProgressBar) findViewById(R.id.webview_progress);
        progressBar.setMax(maxProgress);
        webView = (CommonWebView) findViewById(R.id.content_wv);
        initDragListener();
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from API 11, so pinch zoom stays enabled while the
        // on-screen zoom buttons are hidden.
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
        // The page client drives the task: page starts grant entry degrees, and page finishes
        // either reset on the start page or count a new page and recompute the target.
        webView.setWebViewClient(new CommonWebView.PageClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // With at most one page visited, scroll credit is switched off until
                // recomputeProgressTarget decides whether the new page is long enough.
                if (visitedUrls.size() <= 1) {
                    isScrollable = false;
                }
                if (currentUrl != null) {
                    String res = DisplayUtils.getUrlKey(url);
                    // Only navigation to a page other than the start page earns degrees.
                    if (!currentUrl.equalsIgnoreCase(res)) {
                        // First departure for this click: the click count rises, the panel
                        // collapses to the task text, and increment degrees are granted. With
                        // increment 30 and target 0, the target becomes 30.
                        if (!pendingPage && visitedUrls.size() == 0) {
                            currentClick++;
                            expandProgress(false, false);
                            pendingPage = true;
                            targetProgress += increment;
                            if (!progressRunning) {
                                startProgressThread();
                            }
                        } else if (!secondPageStarted && visitedUrls.size() == 1) {
                            secondPageStarted = true;
                            targetProgress += increment;
                            if (!progressRunning) {
                                startProgressThread();
                            }
                        }
                    }
                }
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String res = DisplayUtils.getUrlKey(url);
                // Back on the start page: counting stops, and any running progress thread exits
                // because progressRunning is now false.
                if (currentUrl != null && currentUrl.equalsIgnoreCase(res)) {
                    visitedUrls.clear();
                    progressRunning = false;
                    isScrollable = false;
                    errorText.setVisibility(View.GONE);
                    lastPageCount = 0;
                    // The panel reopens only if a page was left for this click and the reward is
                    // not yet accepted.
                    if (!taskComplete && pendingPage) {
                        showProgressPanel(true);
                    }
                    // The click was abandoned before its angle was reached, so the click count
                    // drops and progress snaps back to the previous click's angle. Example: with
                    // two clicks the angles are 180 and 360; quitting click 2 early returns the
                    // meter to 180.
                    if (!taskDone && pendingPage) {
                        currentClick--;
                        if (currentClick > 0) {
                            targetProgress = clickAngles[currentClick - 1];
                            progress = targetProgress;
                            circleProgressView.setProgress(progress);
                        } else {
                            targetProgress = 0;
                            progress = 0;
                            circleProgressView.setProgress(progress);
                            circleProgressView.setVisibility(View.INVISIBLE);
                        }
                    }
                    taskDone = false;
                    pendingPage = false;
                    secondPageStarted = false;
                } else {
                    // Any other finished page is recorded by key.
                    visitedUrls.add(res);
                    // A new page within the depth limit shows the scroll tip and recomputes the
                    // target for the page just finished.
                    if (visitedUrls.size() <= maxDepth && lastPageCount != visitedUrls.size()) {
                        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE && !taskDone) {
                            showTipAndExpand(true, false, tipText, "滑动页面浏览广告");
                        }
                        recomputeProgressTarget();
                    } else if (secondPageStarted && visitedUrls.size() == 1) {
                        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE && !taskDone) {
                            showTipAndExpand(true, false, tipText, "滑动页面浏览广告");
                        }
                        // After delaySeconds the WebView's current URL is added directly. This
                        // lets recomputeProgressTarget run for the second page when it is still
                        // the only recorded key.
                        leftButton.postDelayed(new Runnable() {
                            public void run() {
                                if (!isFinishing() && visitedUrls.size() == 1) {
                                    String curUrl = webView.getUrl();
                                    visitedUrls.add(curUrl);
                                    recomputeProgressTarget();
                                }
                            }
                        }, delaySeconds * 1000);
                    }
                }
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new CommonWebView.ChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        // Counts vertical swipes on the page as scroll steps.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pageTouchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        pageTouchUpY = event.getY();
                        // A step counts only when scrolling is allowed, steps remain, and the
                        // finger moved more than 50px vertically between down and up.
                        if (isScrollable && scrollStep <= splitMode && Math.abs(pageTouchUpY - pageTouchDownY) > 50) {
                            if (scrollStep == 1)
                                targetProgress += scrollStep1;
                            else if (scrollStep == 2)
                                targetProgress += scrollStep2;
                            else if (scrollStep == 3)
                                targetProgress += scrollStep3;
                            if (!progressRunning) {
                                startProgressThread();
                            }
                            scrollStep++;
                        }
                        break;
                }
                // Returning false leaves the touch to the WebView, so the page still scrolls.
                return false;
            }
        });
    }

    /**
     * Binds the views and sets their initial state. The circle starts at 0 and hidden until the
     * progress thread first shows it.
     */
    protected void bindViews() {
        titleTextView = (AutoNightTextView) findViewById(R.id.title_tv2);
        coinImageView = (ImageView) findViewById(R.id.coin_h5_iv);
        circleCoinText = (TextView) findViewById(R.id.circle_coin_tv);
        circleProgressImage = (ImageView) findViewById(R.id.circleProgress_iv);
        expandBgView = findViewById(R.id.progressBar_Expand_bg);
        expandBgView.setOnClickListener(this);
        titleContainer = findViewById(R.id.title_text_container);
        errorText = (TextView) findViewById(R.id.error_tv);
        errorText.setBackgroundDrawable(ThemeManager.getTintedDrawable(R.drawable.h5_error_tips_bg, 0xffee423a));
        progressLayout = (RelativeLayout) findViewById(R.id.progressBar_ll);
        circleProgressView = (CircleProgressView) findViewById(R.id.circleProgress);
        expandLayout = findViewById(R.id.progressBar_Expand_ll);
        circleLayout = (RelativeLayout) findViewById(R.id.circleProgress_ll);
        tipsTitleView = (TextView) findViewById(R.id.tips_title_tv);
        tipsDesView = (TextView) findViewById(R.id.tips_des_tv);
        titleView = (AlignedTextView) findViewById(R.id.title_tv);
        titleView.setStyleColorEnable(false);
        titleView.setTextAlign(2);
        maskView = findViewById(R.id.mask_bg);
        maskView.setVisibility(View.VISIBLE);
        leftButton = (ImageView) findViewById(R.id.toolbar_left_btn);
        leftButton.setOnClickListener(this);
        rightButton = (ImageView) findViewById(R.id.toolbar_right_btn);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.INVISIBLE);
        circleProgressView.setProgress(0);
        circleProgressView.setVisibility(View.INVISIBLE);
    }

    /**
     * Splits cc degrees into splitMode scroll steps that grow by a factor of 1.3. Without
     * move_down, increment is first taken off cc. With move_down, the large remainder goes to step
     * 1 so the first swipe adds the most; otherwise the remainder goes to the last step. If the
     * amount is 0 or less, the loops never run and the steps keep the zeros set by
     * recomputeProgressTarget.
     */
    private void splitScrollSteps(int cc, boolean move_down) {
        try {
            int mc = cc;
            if (!move_down) {
                mc -= increment;
            }
            int c = 0;
            int target = 0;
            if (splitMode == 1) {
                scrollStep1 = Math.max(mc, 0);
                scrollStep2 = 0;
                scrollStep3 = 0;
            } else if (splitMode == 2) {
                while (c < mc) {
                    // The smallest c with int(3.99c) >= mc is chosen. Example mc=40: c=10 gives
                    // 39, c=11 gives 43, so the steps are 11 and 29, ordered by move_down.
                    target = (int) (c + c * 1.3 + c * 1.3 * 1.3);
                    if (target >= mc) {
                        if (move_down) {
                            scrollStep2 = c;
                            scrollStep1 = mc - scrollStep2;
                        } else {
                            scrollStep1 = c;
                            scrollStep2 = mc - scrollStep1;
                        }
                        scrollStep3 = 0;
                        break;
                    }
                    c++;
                }
            } else if (splitMode == 3) {
                while (c < mc) {
                    // The factor is 6.187. Example mc=60: c=10 gives 61 >= 60. With move_down the
                    // steps are step3=10, step2=13 and step1=37; otherwise they are 10, 13 and 37
                    // in that order.
                    target = (int) (c + c * 1.3 + c * 1.3 * 1.3 + c * 1.3 * 1.3 * 1.3);
                    if (target >= mc) {
                        if (move_down) {
                            scrollStep3 = c;
                            scrollStep2 = (int) (scrollStep3 * 1.3);
                            scrollStep1 = mc - scrollStep2 - scrollStep3;
                        } else {
                            scrollStep1 = c;
                            scrollStep2 = (int) (scrollStep1 * 1.3);
                            scrollStep3 = mc - scrollStep1 - scrollStep2;
                        }
                        break;
                    }
                    c++;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * One-based index of the click in progress; clickAngles[currentClick - 1] is its goal angle,
     * so it must be at least 1 wherever that entry is read.
     */
    private int currentClick = 0;

    private void showTips(String title, String description) {
        tipsTitleView.setText(description);
        tipsDesView.setText(title);
    }

    /**
     * Showing the panel for the first time also fills in its backgrounds and coin count and docks
     * it 90dp from the top, with a left margin of screen width minus 342dp.
     */
    private void showProgressPanel(boolean ani) {
        if (progressLayout != null) {
            if (progressLayout.getVisibility() != View.VISIBLE) {
                progressLayout.setVisibility(View.VISIBLE);
                setExpandBackground();
                try {
                    RelativeLayout.LayoutParams linearLayout = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();
                    linearLayout.leftMargin = DisplayUtils.getScreenWidth(this) - DisplayUtils.dip2px(342);
                    linearLayout.topMargin = DisplayUtils.dip2px(90);
                } catch (Exception e) {
                }
            }
            if (ani)
                expandProgress(true, false);
        }
    }

    /**
     * Animates with change set to true, so the tips revert to the task title and description
     * first.
     */
    private void expandProgress(final boolean show, final boolean autohide) {
        animateExpand(show, autohide, true);
    }

    /**
     * Animates without change, so the tips passed in stay on screen.
     */
    private void showTipAndExpand(final boolean show, final boolean autohide, String title, String description) {
        showTips(title, description);
        animateExpand(show, autohide, false);
    }

    /**
     * Widens the tip strip from 62dp to 342dp, or narrows it back, over 500 ms.
     */
    private void animateExpand(final boolean show, final boolean autohide, final boolean change) {
        if (expandLayout != null) {
            if (change) {
                showTips(taskTitle, taskDescription);
            }
            // Nothing happens when the strip is already in the requested state; this also stops
            // repeated calls from replaying the animation.
            if (show && expandLayout.getVisibility() == View.VISIBLE || !show && expandLayout.getVisibility() == View.GONE) {
                return;
            }
            final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();
            // A panel dragged partly past the left edge is first slid back to its docked margin,
            // so the widened strip fits on screen.
            if (param.leftMargin < 0) {
                ValueAnimator valueAnimator_Y = ValueAnimator.ofInt(param.leftMargin, DisplayUtils.getScreenWidth(this) - DisplayUtils.dip2px(342));
                valueAnimator_Y.setDuration(500).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        param.leftMargin = (Integer) valueAnimator.getAnimatedValue();
                        progressLayout.setLayoutParams(param);
                    }
                });
                valueAnimator_Y.start();
            }
            expandLayout.setVisibility(View.VISIBLE);
            final int wIni = DisplayUtils.dip2px(62);
            final int wEnd = DisplayUtils.dip2px(342);
            // The animated value runs over dp offsets 0 to 280, and 62 + 280 = 342, the full
            // width.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 280);
            valueAnimator.setDuration(500).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator et) {
                    int width;
                    if (show) {
                        width = wIni + DisplayUtils.dip2px((Integer) et.getAnimatedValue());
                        if (width >= wEnd) {
                            width = wEnd;
                            // With autohide the strip collapses again 2 s after reaching full
                            // width.
                            if (autohide) {
                                expandLayout.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        expandProgress(false, false);
                                    }
                                }, 2000);
                            }
                        }
                    } else {
                        width = wEnd - DisplayUtils.dip2px((Integer) et.getAnimatedValue());
                        if (width <= wIni) {
                            width = wIni;
                            // The strip is hidden once it is fully narrowed, which lets the
                            // early-return test see it as collapsed.
                            expandLayout.setVisibility(View.GONE);
                        }
                    }
                    ViewGroup.LayoutParams params = expandLayout.getLayoutParams();
                    params.width = width;
                    expandLayout.setLayoutParams(params);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Reads the task from the intent and derives the click angles and timing. Example
     * clickCount=7: interval 51 gives 51, 102, …, 306, and the last entry becomes 360. It must run
     * after bindViews because it sets titleView.
     */
    private void readIntentExtras() {
        taskTitle = getIntent().getStringExtra("task_title");
        tipText = taskTitle;
        taskDescription = getIntent().getStringExtra("task_description");
        taskCoin = getIntent().getIntExtra("task_coin", 0);
        taskId = getIntent().getIntExtra("task_id", -1);
        taskComplete = getIntent().getBooleanExtra("task_complete", false);
        if (!TextUtils.isEmpty(taskTitle)) {
            titleView.setText(taskTitle);
        }
        clickCount = getIntent().getIntExtra("task_clickcount", 2);
        if (clickCount > 3) {
            increment = 10;
        }
        clickAngles = new int[clickCount];
        int interval = 360 / clickCount;
        for (int i = 0; i < clickCount; i++) {
            clickAngles[i] = (i + 1) * interval;
        }
        clickAngles[clickCount - 1] = 360;
        maxDepth = getIntent().getIntExtra("task_deep", 2);
        if (maxDepth > 2) {
            maxDepth = 2;
        }
        duration = getIntent().getIntExtra("task_duration", 10);
        if (duration < 15) {
            duration = 15;
        }
        // Example duration 15: 15 + round(15000 / 360) = 15 + 42 = 57 ms per degree, so a full
        // circle takes about 20.5 s.
        sleepInterval = duration + Math.round(duration * 1.0f * 1000 / 360);
        if (sleepInterval <= 1) {
            sleepInterval = 2000 / 40;
        }
    }

    /**
     * Makes the floating panel draggable within fixed bounds and treats a short tap on the circle
     * as a request to expand the tips.
     */
    private void initDragListener() {
        titleBarHeight = DisplayUtils.dip2px(62);
        maxDragTop = DisplayUtils.getScreenHeight(this) - titleBarHeight - DisplayUtils.dip2px(45);
        maxDragLeft = DisplayUtils.getScreenWidth(this) - DisplayUtils.dip2px(342);
        maxDragRight = DisplayUtils.getScreenWidth(this) - DisplayUtils.dip2px(115);
        progressLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                int rawX = (int) ev.getRawX();
                int rawY = (int) ev.getRawY();
                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownRawX = ev.getRawX();
                        touchDownRawY = ev.getRawY();
                        touchDownTime = System.currentTimeMillis();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // Storing the offset lets ACTION_MOVE compute new margins as raw position
                        // minus offset.
                        dragOffsetX = rawX - params.leftMargin;
                        dragOffsetY = rawY - params.topMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        int left = rawX - dragOffsetX;
                        int top = rawY - dragOffsetY;
                        // The margins are clamped horizontally to [-maxDragRight, maxDragLeft] and
                        // vertically to [0, maxDragTop].
                        if (left > maxDragLeft) {
                            left = maxDragLeft;
                        }
                        if (left < -maxDragRight) {
                            left = -maxDragRight;
                        }
                        if (top > maxDragTop) {
                            top = maxDragTop;
                        }
                        if (top < 0) {
                            top = 0;
                        }
                        layoutParams.leftMargin = left;
                        layoutParams.topMargin = top;
                        view.setLayoutParams(layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        long upTime = System.currentTimeMillis();
                        // A tap is under 5px of movement in each axis and under 300 ms, landing
                        // inside the circle.
                        if (Math.abs(ev.getRawX() - touchDownRawX) < 5 && Math.abs(ev.getRawY() - touchDownRawY) < 5 && (upTime - touchDownTime) < 300 && DisplayUtils.isPointInView(circleLayout, (int) ev.getRawX(), (int) ev.getRawY())) {
                            animateExpand(true, false, false);
                        }
                        break;
                }
                // All events are consumed, so the panel keeps receiving the whole gesture.
                return true;
            }
        });
    }

    /**
     * Applies the themed circle and strip backgrounds and shows the task's coin amount as text.
     */
    private void setExpandBackground() {
        circleProgressImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.progress_bg_v3, new int[0]));
        expandLayout.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.progressbar_expand_bg, new int[0]));
        String coinText = taskCoin + "";
        circleCoinText.setText(coinText);
        circleCoinText.setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the target for the page just finished. A page with less than 201px left below the
     * viewport gets its degrees at once. A longer page splits its degrees into scroll steps that
     * swipes unlock. It reads clickAngles[currentClick - 1], so the first departure must already
     * have raised currentClick.
     */
    private void recomputeProgressTarget() {
        splitMode = 0;
        scrollStep = 1;
        scrollStep1 = 0;
        scrollStep2 = 0;
        scrollStep3 = 0;
        lastPageCount = visitedUrls.size();
        // Content height times scale gives the page height in pixels; view height plus scrollY is
        // the bottom of the viewport.
        final float webHeight = webView.getContentHeight() * webView.getScale();
        final float webScrollHeight = webView.getHeight() + webView.getScrollY();
        pageDistance = Math.abs(webHeight - webScrollHeight);
        if (pageDistance < 201) {
            isScrollable = false;
            if (visitedUrls.size() > 1) {
                // On a second page the click's full angle is granted.
                targetProgress = clickAngles[currentClick - 1];
                lastTarget = targetProgress;
            } else if (maxDepth > 0) {
                if (currentClick - 1 > 0) {
                    // On a later click, the first page closes 1/maxDepth of the gap. Example:
                    // target 180, angle 360 and maxDepth 2 give 180 + 90 = 270.
                    targetProgress += (clickAngles[currentClick - 1] - targetProgress) / maxDepth;
                } else {
                    // On the first click the entry increment is taken back. Example: angle 180,
                    // maxDepth 2, increment 30 and target 30 give 30 + 90 - 30 = 90.
                    targetProgress += clickAngles[currentClick - 1] / maxDepth;
                    targetProgress -= increment;
                }
                lastTarget = targetProgress;
            }
            if (!progressRunning) {
                startProgressThread();
            }
        } else {
            isScrollable = true;
            // Example: 450px remaining gives 2 steps; any value from 201 up gives at least 1, and
            // the count is capped at 3.
            splitMode = (int) pageDistance / 200;
            if (splitMode > 3)
                splitMode = 3;
            // The share of page still unseen is clamped to [0.3, 1] and scales the first page's
            // scroll credit.
            float flag = pageDistance / webScrollHeight;
            if (flag < 0.3f)
                flag = 0.3f;
            if (flag > 1)
                flag = 1;
            // On the last allowed page the scroll steps cover the whole gap to the click's angle,
            // so the final swipe lands exactly on it.
            if (visitedUrls.size() == maxDepth) {
                lastTarget = clickAngles[currentClick - 1] - targetProgress;
                splitScrollSteps(lastTarget, true);
                lastTarget = clickAngles[currentClick - 1];
            } else {
                if (maxDepth > 0) {
                    // Example: flag 0.5, angle 180, target 30 and maxDepth 2 give int(0.5 × 150 /
                    // 2) = 37. With two steps the 7 degrees left after increment split into 2 and
                    // 5, and lastTarget becomes 30 + 37 - 30 = 37.
                    lastTarget = (int) (flag * (clickAngles[currentClick - 1] - targetProgress) / maxDepth);
                }
                splitScrollSteps(lastTarget, false);
                lastTarget = (int) (targetProgress + lastTarget - increment);
            }
        }
    }

    /**
     * 执行进度条变换线程
     */
    private void startProgressThread() {
        // Nothing starts when progress already meets the target. Callers check progressRunning
        // first because a running loop picks up later target increases by itself.
        if (progress >= targetProgress)
            return;
        progressRunning = true;
        circleProgressView.setVisibility(View.VISIBLE);
        progressThread = new Thread() {

            public void run() {
                // Each pass adds one degree, draws it and sleeps sleepInterval. The loop ends when
                // progressRunning clears or a newer thread replaces this one.
                do {
                    progress++;
                    if (progress >= targetProgress) {
                        progressRunning = false;
                        progress = targetProgress;
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
                                        // At 360 the reward is requested, and taskDone blocks the
                                        // rollback on return.
                                        if (progress >= 360) {
                                            submitTaskReward();
                                            taskDone = true;
                                        } else if (progress == clickAngles[currentClick - 1]) {
                                            showTipAndExpand(false, false, tipText, "完成了1次点击任务，返回重新开始");
                                            progressLayout.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (!isFinishing()) {
                                                        showTipAndExpand(true, false, tipText, "完成了1次点击任务，返回重新开始");
                                                    }
                                                }
                                            }, 1000);
                                            taskDone = true;
                                        } else {
                                            // Landing on the first page's scroll total, when a
                                            // second page is still allowed, prompts the user to
                                            // pick an ad to continue.
                                            int c = lastTarget;
                                            if (progress == c && maxDepth == 2 && visitedUrls.size() == 1) {
                                                showTipAndExpand(false, false, tipText, "选择广告点击继续浏览");
                                                progressLayout.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        if (!isFinishing()) {
                                                            showTipAndExpand(true, false, tipText, "选择广告点击继续浏览");
                                                        }
                                                    }
                                                }, 1000);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                    // setProgress is called from the worker thread on every step, including the
                    // final clamped value.
                    if (circleProgressView != null)
                        circleProgressView.setProgress(progress);

                    try {
                        Thread.sleep(sleepInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (progressRunning && progressThread == this);
            }
        };
        // The new thread is stored before it starts, so its own loop test compares against itself.
        progressThread.start();
    }

    /**
     * Sends the signed reward request. Success hides the panel, marks the task complete and shows
     * the returned message. Failure shows the error text only if the meter is still full and the
     * panel visible.
     */
    private void submitTaskReward() {
        try {
            String ts = String.valueOf(System.currentTimeMillis());
            // The signature covers the user id, port, device id, client version and timestamp, and
            // the same timestamp is sent with the request.
            String sign = RequestSigner.sign("" + InforSyn.getInstance().getUser().getUserId() + MyApplication.httpPort
                    + MyApplication.deviceId + DisplayUtils.getClientVersion() + ts);
            BookStoreDataHandler.getInstance().requestTaskCenterAward(new DataArrivalListener() {

                @Override
                public boolean OnNewDataArrived(int transid, int messageid, Object data, Object... extra) {
                    try {
                        // Message id 0 is the success path.
                        if (messageid == 0) {
                            hideProgressLayout();
                            if (data != null) {
                                String info = String.valueOf(data);
                                if (!TextUtils.isEmpty(info)) {
                                    // Other screens are flagged to reload, but only when the
                                    // server returned a non-empty message.
                                    PersonalCenterFragment.refreshOnResume = true;
                                    BookStoreTabFragment.sPendingReload = true;
                                    showCoinTip(info);
                                }
                            }
                            taskComplete = true;
                        } else {
                            if (progress >= 360 && progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
                                errorText.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                    }
                    return true;
                }
            }, sign, ts, taskId);
        } catch (Exception e) {
        }
    }

    /**
     * Fades in the coin, a black mask and the red message title, and fades out the toolbar. The
     * coin spins once in 3D.
     */
    private void startRevealAnimation() {
        coinImageView.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(coinImageView, "alpha", 0, 1).setDuration(800).start();
        maskView.setBackgroundColor(Color.parseColor("#000000"));
        ObjectAnimator.ofFloat(maskView, "alpha", 0, 1).setDuration(800).start();
        titleTextView.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(titleTextView, "alpha", 0, 1).setDuration(800).start();
        titleTextView.setThemeColors(Color.parseColor("#ff4d4d"), Color.parseColor("#ff4d4d"));
        ObjectAnimator.ofFloat(leftButton, "alpha", 1, 0).setDuration(200).start();
        ObjectAnimator.ofFloat(titleView, "alpha", 1, 0).setDuration(200).start();
        Drawable left1 = ThemeManager.getDrawable(R.drawable.toolbar_back, new int[]{0});
        leftButton.setImageDrawable(ThemeManager.getTintedDrawable(left1, Color.parseColor("#ff4d4d")));
        // A spin is started only when none is running; the field is cleared when the spin ends, so
        // overlapping spins never stack.
        if (rotateAnimation == null) {
            rotateAnimation = new Rotate3dAnimation(0, 360, coinImageView.getWidth() / 2, coinImageView.getHeight() / 2, 0f, true);
            rotateAnimation.setDuration(800);
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rotateAnimation = null;
                }
            });
            coinImageView.startAnimation(rotateAnimation);
        }
    }

    Rotate3dAnimation rotateAnimation = null;

    /**
     * Undoes startRevealAnimation's fades and restores the untinted back icon.
     */
    private void reverseRevealAnimation() {
        ObjectAnimator.ofFloat(titleTextView, "alpha", 1, 0).setDuration(800).start();
        ObjectAnimator.ofFloat(coinImageView, "alpha", 1, 0).setDuration(800).start();
        ObjectAnimator.ofFloat(maskView, "alpha", 1, 0).setDuration(800).start();
        ObjectAnimator.ofFloat(leftButton, "alpha", 0, 1).setDuration(800).start();
        ObjectAnimator.ofFloat(titleView, "alpha", 0, 1).setDuration(800).start();
        Drawable left1 = ThemeManager.getDrawable(R.drawable.toolbar_back, new int[]{0});
        leftButton.setImageDrawable(left1);
    }

    /**
     * The message shows for 3 s before the reveal reverses, unless the activity is finishing by
     * then.
     */
    public void showCoinTip(String coinTip) {
        startRevealAnimation();
        titleTextView.setText(coinTip);
        leftButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    reverseRevealAnimation();
                }
            }
        }, 3000);
    }

    /**
     * Binding comes first because setupWebView, applyTheme and readIntentExtras all use the bound
     * views. Loading is delayed 500 ms so the redirect probe can finish.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webhelp_task);
        bindViews();
        setupWebView();
        applyTheme();
        readIntentExtras();
        url = getIntent().getStringExtra("url");
        currentUrl = DisplayUtils.getUrlKey(url);
        // Probes the start URL off the UI thread to learn its final address after redirects; any
        // failure leaves resolvedUrl null.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    URL localURL = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) localURL.openConnection();
                    // Only the connect timeout is bounded at 450 ms, keeping the probe within the
                    // 500 ms load delay when the host is slow to answer.
                    conn.setConnectTimeout(450);
                    conn.getResponseCode();
                    resolvedUrl = conn.getURL().toString();
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
        }).start();
        // The start key is rebuilt from the resolved address, so onPageStarted and onPageFinished
        // recognise the start page after redirects.
        leftButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (resolvedUrl != null && resolvedUrl.length() > 0) {
                    currentUrl = DisplayUtils.getUrlKey(resolvedUrl);
                    webView.loadUrl(resolvedUrl);
                } else {
                    webView.loadUrl(url);
                }
                // The panel appears 1 s after loading starts, unless the task is already complete.
                if (!taskComplete) {
                    webView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                showProgressPanel(true);
                            }
                        }
                    }, 1000);
                }
            }
        }, 500);
    }

    /**
     * Back moves through the WebView history first and closes the activity only at the first page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The task id is returned only when the reward was accepted or the task arrived complete;
     * every other exit reports cancellation.
     */
    @Override
    public void finish() {
        if (taskComplete) {
            Intent intent = new Intent();
            intent.putExtra("taskid", taskId);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    /**
     * Only the back button reacts; other registered views fall through.
     */
    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            finish();
        }
    }

    /**
     * Themes the title bar and toolbar buttons, and picks the WebView background and load-bar
     * drawables for night or day mode.
     */
    @Override
    public void applyTheme() {
        titleContainer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
        titleView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
        Drawable rightBarBg = ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0});
        leftButton.setBackgroundDrawable(rightBarBg);
        Drawable left1 = ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]);
        leftButton.setImageDrawable(left1);
        Drawable right1 = ThemeManager.getDrawable(R.drawable.toolbar_more, new int[]{0});
        rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
        rightButton.setImageDrawable(right1);
        // Night mode uses dark backgrounds and the night progress drawable with the tint table;
        // day mode uses light backgrounds with the color table.
        if (Config.ReaderSec.iNightmode) {
            webView.setBackgroundColor(0xff282828);
            progressBar.setProgressDrawables(getResources().getDrawable(R.drawable.progress_bar_states_night),
                    ThemeManager.getInstance().ThemeTint[10].iValue, new ColorDrawable(0xff282828));
        } else {
            webView.setBackgroundColor(0xffededed);
            progressBar.setProgressDrawables(getResources().getDrawable(R.drawable.progress_bar_states),
                    ThemeManager.getInstance().ThemeColor[10].iValue, new ColorDrawable(0xffededed));
        }
    }

}

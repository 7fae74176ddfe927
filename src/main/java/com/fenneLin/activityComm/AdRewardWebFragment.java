/*
 * Hosts a web page for a reader screen and turns browsing the ads opened from it into a reward
 * claim. onNavigationStart records the starting host. onPageStarted and onPageFinished count the
 * other hosts visited, time the visit and, when the user returns to the starting host, settle the
 * outcome. The touch listener adds scroll segments, while background threads move progressAngle
 * toward progressTarget on a floating circle. A full circle, or in monitor mode a long enough
 * stay, posts a signed claim whose callback rewrites Config keys that the panel text later reads
 * back. A static instance stack, URL markers and activity result codes let nested pages close
 * themselves or refresh their root.
 */
package com.fenneLin.activityComm;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baiduoauth.QueryBundleParser;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.effects.CookieHelper;
import com.fenneLin.effects.QiniuUploader;
import com.fenneLin.effects.VipManager;
import com.fenneLin.entity.User;
import com.fenneLin.http.RequestSigner;
import com.fenneLin.json.JsonArrayWrapper;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.CommonWebView;
import com.fenneLin.views.SkinProgressBar;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

/**
 * Acts as the CommonWebView award and page listener and also as the upload result listener, so the
 * web page, the uploader and this fragment all work on the fields below. readerView is set only
 * when the host activity is a ReadH5WebView, and many steps here check it before doing anything.
 */
public class AdRewardWebFragment extends BaseFragment
        implements DataArrivalListener, CommonWebView.OnAwardListener, CommonWebView.CommonWebViewListener {
    /**
     * Shared by every instance. onCreateView pushes to it, closeFragment and onDestroy remove from
     * it, and the back-to-root URL markers walk it. Index 0 is therefore the oldest page still
     * alive.
     */
    private static Stack<AdRewardWebFragment> fragmentStack;
    protected CommonWebView webView;
    protected String title;
    protected String url;
    protected SkinProgressBar progressBar;
    /**
     * Set on the root page by the back-to-root refresh marker. onResume then reloads the URL taken
     * from the activity intent and clears the flag.
     */
    protected Boolean needReload = false;
    protected int maxProgress = 100;
    protected boolean showPageTitle = true;
    protected PageEventListener pageListener;
    protected long insertId;
    protected int insertType;
    /**
     * Set by reloadPage and by an OK result for request 100. The next onPageFinished for this.url
     * loads that URL once more and then clears the flag.
     */
    protected boolean reloadAfterResume = false;
    protected boolean openInNewPage = false;
    /**
     * True when the insertid argument is positive. onPageFinished appends the insert script once
     * and clears the flag, while lastScriptUrl lets the same URL receive the script again on a
     * later finish.
     */
    protected boolean injectScript = false;
    protected String lastScriptUrl = "";
    /**
     * Set when the opening URL carried a new-page marker. canGoBackInPage then reports false, so
     * Back closes the page instead of walking the WebView history.
     */
    protected boolean noBackHistory = false;
    protected boolean backRefreshResult = false;
    protected boolean closeResultSet = false;
    /**
     * While true, goBackOrClose ignores Back. markAwaiting sets it, and onResultOk or
     * onResultCancelled clear it.
     */
    protected boolean awaitingResult = false;
    /**
     * Once finishWithResult has run, the later OK and cancel callbacks stop overwriting the
     * activity result it set.
     */
    protected boolean resultSent = false;
    private Intent resultIntent = null;
    private boolean loadingMode = false;
    private boolean pageTracking = false;
    private boolean pageHidden = false;
    /**
     * Set when a claim is posted after the circle fills or after a monitor-mode return. The next
     * return to the starting host then clears the accumulated click and duration lists.
     */
    private boolean taskRewarded = false;
    /**
     * Headline shown while the circle is filling in non-monitor mode, paired with a scroll hint or
     * an ad-choice hint.
     */
    public String progressTip = "进度条走满后可继续免费阅读";
    private ReadH5WebView readerView;
    private long rewardTaskId;
    private int buttonHeight;
    private String uploadFileName;
    /**
     * Finger position minus the panel margins at ACTION_DOWN. ACTION_MOVE subtracts it again, so
     * the panel keeps the same grab point while it is dragged.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    private int maxDragTop;
    private int maxDragRight;
    private int maxDragLeft;
    private float touchDownY;
    private float touchUpY;
    private int adsCount;
    /**
     * Number of distinct hosts the user must reach, taken from condition.deep. calcRewardSegments
     * divides the circle by it, and at default 2 each host is worth about half the circle.
     */
    private int rewardDepth;
    /**
     * Required browsing time in seconds, from condition.duration. It sets progressIntervalMs,
     * replaces ${time} in panel titles and is compared with elapsedSeconds in monitor mode.
     */
    private int rewardDuration;
    /**
     * Wait after the first ad host before a second visit is counted automatically.
     * parseRewardConfig raises it to at least 10 seconds.
     */
    private int timeoutSeconds;
    private int scrollCount;
    /**
     * Sleep between one-degree steps of the circle. 360 steps at this interval take about
     * rewardDuration seconds.
     */
    private int progressIntervalMs;
    private int bookId;
    private int currentBookId;
    private int chapterId;
    private int currentChapterId;
    long touchDownTime = 0;
    float touchDownRawX = 0;
    float touchDownRawY = 0;
    /**
     * Switches onPageFinished to the coupon path, where reaching a detail page or a 90-second
     * timeout completes the reward instead of counting hosts.
     */
    public boolean couponClaimed = false;
    /**
     * rewardSegment1 to rewardSegment3 hold the degrees added on the first, second and third
     * qualifying scroll in non-monitor mode; allocateRewardSegments fills them. segmentRemainder
     * is set only in the single-segment case.
     */
    private int segmentRemainder;
    private int rewardSegment1;
    private int rewardSegment2;
    private int rewardSegment3;
    /**
     * Guards the coupon path so that a detail page and the timeout message cannot both start the
     * completion. onPageFinished clears it on return to the starting host.
     */
    private boolean rewardStarted = false;
    private boolean timeoutScheduled = false;
    public boolean interactiveGame = false;
    /**
     * Handler message codes. MSG_REWARD_TIMEOUT is posted 90 s after the first coupon-mode page
     * finishes on an ad host.
     */
    private final int MSG_HIDE_PANEL = 10000;
    private final int MSG_BOOKCIRCLE_TIP = MSG_HIDE_PANEL + 1;
    private final int MSG_LOGIN_TIP = MSG_HIDE_PANEL + 2;
    private final int MSG_REWARD_TIMEOUT = MSG_HIDE_PANEL + 9;
    private String sourceTag;
    /**
     * Uses the looper of the thread that constructs the fragment. The timeout case completes the
     * reward only if a detail page has not already done so and the activity is not finishing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_HIDE_PANEL:
                    showPanel(false, false);
                    break;
                case MSG_BOOKCIRCLE_TIP:
                    readerView.showBookCircleFloat();
                    break;
                case MSG_LOGIN_TIP:
                    readerView.showVirtualSuspFloat();
                    break;
                case MSG_REWARD_TIMEOUT:
                    if (!activity.isFinishing() && !rewardStarted) {
                        rewardStarted = true;
                        onProgressComplete();
                        startCompleteAnimation();
                    }
                    break;
            }
        }
    };
    /**
     * Array taken from params[4] of the last successful signed claim. getExtraInfoJson returns it
     * as text, or an empty string before any claim.
     */
    private JsonArrayWrapper extraInfo;

    /**
     * Computes the drag limits and installs the drag and tap listener on the floating panel. When
     * the ih5state argument is 1, it then switches to rewardMode 0, meaning a task must be run
     * before reading on.
     */
    private void initLayout() {
        buttonHeight = DisplayUtils.dip2px(62);
        // Example on a 1080 px wide screen at density 3: maxDragRight = 1080 - 1026 = 54 and
        // maxDragLeft = 1080 - 345 = 735, so during a drag leftMargin stays within [-735, 54].
        maxDragTop = DisplayUtils.getScreenHeight(activity) - buttonHeight - DisplayUtils.dip2px(45);
        maxDragRight = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dip2px(342);
        maxDragLeft = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dip2px(115);
        if (readerView != null) {
            readerView.progressBarLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    RelativeLayout.LayoutParams params;
                    int right, bottom;
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownRawX = event.getRawX();
                            touchDownRawY = event.getRawY();
                            touchDownTime = System.currentTimeMillis();
                            params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                            dragOffsetX = x - params.leftMargin;
                            dragOffsetY = y - params.topMargin;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                            // The new margins are the finger position minus the grab offset,
                            // clamped horizontally to [-maxDragLeft, maxDragRight] and vertically
                            // to [0, maxDragTop].
                            right = x - dragOffsetX;
                            bottom = y - dragOffsetY;
                            if (right > maxDragRight) right = maxDragRight;
                            if (right < -maxDragLeft) right = -maxDragLeft;
                            if (bottom > maxDragTop) bottom = maxDragTop;
                            if (bottom < 0) bottom = 0;
                            params.leftMargin = right;
                            params.topMargin = bottom;
                            v.setLayoutParams(params);
                            break;
                        case MotionEvent.ACTION_UP:
                            long elapsed = System.currentTimeMillis() - touchDownTime;
                            // A tap is a release within 5 px of the press on both axes and within
                            // 300 ms, landing inside circleProgressLayout. It expands the panel,
                            // auto-hiding only in monitor mode, and toggles the page's current
                            // task.
                            if (Math.abs(event.getRawX() - touchDownRawX) < 5 &&
                                    Math.abs(event.getRawY() - touchDownRawY) < 5 &&
                                    elapsed < 300 &&
                                    isPointInView(readerView.circleProgressLayout, (int) event.getRawX(), (int) event.getRawY())) {
                                boolean showTip = monitorMode == 1;
                                setPanelVisible(true, showTip, false);
                                toggleTask();
                            }
                            break;
                    }
                    // Returning true consumes every event of the gesture. The view's own touch
                    // handling is skipped, and the MOVE and UP events keep arriving here.
                    return true;
                }
            });
        }
        Bundle args = getArguments();
        if (args.getInt("ih5state", 0) == 1) {
            rewardMode = 0;
            // continue_read, default 1, becomes nextButtonState. refreshRewardIcons and
            // setPanelVisible then pick the coin-style or plain icons and texts from it.
            nextButtonState = Config.GetInt("continue_read", 1);
        }
    }

    /**
     * Monitor-mode start of the countdown once the user is deep enough into the ads. It records
     * the start time, shows a headline chosen by the coupon, game or plain mode, resets the circle
     * and sets the first target.
     */
    private void onProgressComplete() {
        String rewardDesc = Config.GetString("reward_desc", "继续免费读小说");
        // elapsedSeconds holds a start time in milliseconds here. onPageFinished turns it into
        // elapsed seconds when the user returns to the starting host.
        elapsedSeconds = System.currentTimeMillis();
        progressDone = true;
        hideHintWidth();
        // Drops any pending auto-hide so the panel shown below stays expanded.
        handler.removeMessages(MSG_HIDE_PANEL);
        String title;
        if (couponClaimed) {
            title = "领券成功/下单购买立省50%";
            showPanelWithText(true, true, title, rewardDesc);
        } else if (interactiveGame) {
            title = "领取成功/请尽快使用您的福利";
            showPanelWithText(true, true, title, rewardDesc);
        } else {
            title = "浏览并参与广告" + rewardDuration + "秒";
            showPanelWithText(true, true, title, rewardDesc);
        }
        // For a 15 s duration: 15000 / 360 = 41.67, plus 0.5 gives 42.17, which rounds to 42 ms,
        // so 360 steps take about 15.1 s.
        progressIntervalMs = Math.round(rewardDuration * 1000.0f / 360 + 0.5f);
        progressAngle = 0;
        // Within 200 px of the page bottom there is nothing left to scroll, so the target goes
        // straight to 360. Otherwise it stops at 120, and the touch listener later raises it to
        // 240 and then to 360.
        if (Math.abs(webView.getContentHeight() * webView.getScale() -
                (webView.getHeight() + webView.getScrollY())) < 201) {
            progressTarget = 360;
        } else {
            progressTarget = 120;
        }
        segmentIndex = 1;
        if (readerView != null) {
            readerView.circleProgressView.setProgress(0);
            readerView.circleProgressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the circle icon, the expanded background and the coin text from monitorMode,
     * rewardStage and nextButtonState. The drawable pairs match those set elsewhere for
     * completion, so stage 1 looks the same as a finished countdown.
     */
    private void refreshRewardIcons() {
        if (readerView == null) return;
        // Monitor mode: stage 0 shows the invite reward count when it is positive, stage 1 uses
        // the completion drawables, stage 2 shows the elapsed seconds and any other stage hides
        // the coin text.
        if (monitorMode == 1) {
            readerView.circleCoinText.setVisibility(View.VISIBLE);
            if (rewardStage == 0) {
                int extraReward = Config.GetInt("invite_extra_reward", 0);
                if (extraReward > 0) {
                    readerView.circleProgressIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.progress_bg_v2, new int[0]));
                    readerView.circleCoinText.setText(extraReward + "");
                } else {
                    readerView.circleProgressIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.progress_bg_v2_2, new int[0]));
                    readerView.circleCoinText.setVisibility(View.GONE);
                }
                readerView.progressExpandBgV1.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.progressbar_expand_bg_v2, new int[0]));
            } else if (rewardStage == 1) {
                readerView.circleProgressIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.progress_bg_v4, new int[0]));
                readerView.progressExpandBgV1.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.progressbar_expand_bg_v4, new int[0]));
                readerView.circleCoinText.setVisibility(View.GONE);
            } else if (rewardStage == 2) {
                readerView.circleProgressIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.progress_bg_v3, new int[0]));
                readerView.progressExpandBgV1.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.progressbar_expand_bg, new int[0]));
                if (rewardStage == 2) {
                    readerView.circleCoinText.setText(elapsedSeconds + "");
                } else {
                    readerView.circleCoinText.setText(rewardDuration + "");
                }
            } else {
                readerView.circleCoinText.setVisibility(View.GONE);
            }
        } else if (getNextButtonState() == 0) {
            readerView.circleProgressIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.progress_bg, new int[0]));
            readerView.progressExpandBgV1.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.progressbar_expand_bg, new int[0]));
            readerView.circleCoinText.setVisibility(View.GONE);
        } else {
            readerView.circleProgressIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.progress_bg_v2, new int[0]));
            readerView.progressExpandBgV1.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.progressbar_expand_bg_v2, new int[0]));
            String rewardText = Config.GetInt("invite_extra_reward", 0) + "";
            readerView.circleCoinText.setText(rewardText);
            readerView.circleCoinText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the panel back to its default spot, 90 dp from the top, with the left margin an
     * expanded 342 dp panel would use. It edits the current params object, and any exception, such
     * as a missing layout, is swallowed.
     */
    private void resetDragPosition() {
        try {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) readerView.progressBarLayout.getLayoutParams();
            params.leftMargin = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dip2px(342);
            params.topMargin = DisplayUtils.dip2px(90);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the whole floating panel and also collapses the text area, so the next show starts
     * from the narrow circle.
     */
    private void hideFloatPanel() {
        if (readerView != null && readerView.progressBarLayout != null) {
            readerView.progressBarLayout.setVisibility(View.GONE);
            hideHintWidth();
        }
    }

    /**
     * Collapses the text area to the 62 dp circle width at once, without animation.
     * setPanelVisible animates only when visibility differs from the request, so callers run this
     * first to make a following expand play again.
     */
    private void hideHintWidth() {
        readerView.progressExpandLayout.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = readerView.progressExpandLayout.getLayoutParams();
        params.width = DisplayUtils.dip2px(62);
        readerView.progressExpandLayout.setLayoutParams(params);
    }

    /**
     * Refreshes the "hascoin" setting that every claim sends as its coin amount. It stores -1 when
     * the request fails, and a result that does not parse leaves the old value in place.
     */
    private void refreshCoinCount() {
        BookStoreDataHandler.getInstance().fetchProductSetup(new DataArrivalListener() {
            @Override
            public boolean OnNewDataArrived(int requestCode, int resultCode, Object result, Object... params) {
                try {
                    if (resultCode == 0 && result != null) {
                        Config.PutInt("hascoin", Integer.valueOf(result.toString()));
                    } else {
                        Config.PutInt("hascoin", -1);
                    }
                } catch (Exception e) {
                }
                return true;
            }
        });
    }

    /**
     * Tells the page to show or hide its current task. With the dialog-with-continue-read setting
     * it waits 1 s and passes true; otherwise it passes false at once.
     */
    private void toggleTask() {
        if (Config.GetBoolean("taskondlgwithcontinueread", false)) {
            final boolean showTip = false;
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:toggleCurrentTask(true," + showTip + ")");
                }
            }, 1000);
        } else {
            webView.loadUrl("javascript:toggleCurrentTask(false,false)");
        }
    }

    /**
     * Non-monitor animation: a background thread adds one degree per progressIntervalMs until
     * progressAngle reaches progressTarget. On the UI thread it then either claims the reward at
     * 360 or prompts the user to pick another ad at the segment boundary.
     */
    private void startProgressAnimation() {
        // Does nothing in monitor mode, which uses startCompleteAnimation, and does nothing when
        // the target is already reached, so callers can raise progressTarget and call this freely.
        if (monitorMode == 1 || activity == null || progressAngle >= progressTarget) {
            return;
        }
        progressRunning = true;
        if (readerView != null && readerView.circleProgressView != null) {
            readerView.circleProgressView.setVisibility(View.VISIBLE);
        }
        new Thread() {
            @Override
            public void run() {
                do {
                    progressAngle++;
                    // Reaching the target stops the loop and snaps to it. Since progressAngle is a
                    // float stepped by 1, this also trims any overshoot after the target was
                    // lowered.
                    if (progressAngle >= progressTarget) {
                        progressRunning = false;
                        progressAngle = progressTarget;
                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (readerView == null) {
                                        return;
                                    }
                                    // A full circle with the panel visible is the reward
                                    // condition. Extra-reward mode consumes one of the remaining
                                    // extra_reward_count claims; otherwise the signed claim is
                                    // sent with the page count and duration.
                                    if (progressAngle >= 360 &&
                                            readerView.progressBarLayout != null && readerView.progressBarLayout.getVisibility() == View.VISIBLE) {
                                        int extraRewardCount = Config.GetInt("hascoin", -1);
                                        int totalReward = Config.GetInt("extra_reward_count", 0);
                                        if (rewardMode == 1 && totalReward > 0) {
                                            totalReward--;
                                            Config.PutInt("extra_reward_count", totalReward);
                                            // When the last extra claim is used, the reader's hint
                                            // is refreshed so it stops advertising extra rewards.
                                            if (totalReward <= 0 && readerView != null) {
                                                readerView.refreshRewardHint();
                                            }
                                            hideFloatPanel();
                                            reportRewardClaim(extraRewardCount, currentBookId, currentChapterId,
                                                    System.currentTimeMillis(), "额外金币奖励", visitedUrls.size() + "", rewardDuration + "", "1");
                                        } else {
                                            reportRewardClaimSigned(extraRewardCount, bookId, chapterId,
                                                    System.currentTimeMillis(), "闯关默认书名", visitedUrls.size() + "", rewardDuration + "", "1", sourceTag);
                                        }
                                        taskRewarded = true;
                                    } else if (readerView.progressBarLayout != null && readerView.progressBarLayout.getVisibility() == View.VISIBLE
                                            && progressAngle == segmentAngle && rewardDepth == 2 && visitedUrls.size() == 1) {
                                        int openCountInternal = Config.GetInt("reward_opend_count", 0);
                                        // Within the first three task openings the hint replays
                                        // the expand animation after 1 s; later ones only change
                                        // the text.
                                        if (openCountInternal <= 2) {
                                            showPanelDelayed(progressTip, "选择广告点击继续浏览");
                                        } else {
                                            setRewardTexts(progressTip, "选择广告点击继续浏览");
                                        }
                                    }
                                }
                            });
                        }
                    }
                    // Runs on every step, including the last one, so the circle shows the snapped
                    // value.
                    if (readerView != null && readerView.circleProgressView != null) {
                        readerView.circleProgressView.setProgress(progressAngle);
                    }
                    try {
                        Thread.sleep(progressIntervalMs);
                    } catch (Exception e) {
                    }
                } while (progressRunning);
            }
        }.start();
    }

    /**
     * Monitor-mode animation with the same stepping as startProgressAnimation. At 360 it marks
     * rewardEarned, shows the done panel, collapses it after 3 s and hides it 600 ms later. The
     * claim itself waits for the return to the starting host in onPageFinished.
     */
    private void startCompleteAnimation() {
        if (monitorMode != 1) return;
        progressRunning = true;
        new Thread() {
            @Override
            public void run() {
                do {
                    progressAngle++;
                    if (progressAngle >= progressTarget) {
                        progressRunning = false;
                        progressAngle = progressTarget;
                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (readerView != null && progressAngle >= 360 &&
                                            readerView.progressBarLayout != null && readerView.progressBarLayout.getVisibility() == View.VISIBLE) {
                                        readerView.circleProgressIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.progress_bg_v4, new int[0]));
                                        readerView.progressExpandBgV1.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.progressbar_expand_bg_v4, new int[0]));
                                        readerView.circleCoinText.setVisibility(View.GONE);
                                        String desc = Config.GetString("reward_desc", "继续免费读小说");
                                        String title = "返回阅读页继续免费读小说";
                                        setRewardTexts(title, desc);
                                        rewardEarned = true;
                                        setPanelVisible(true, false, false);
                                        rootView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showPanel(false, false);
                                                rootView.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        hideFloatPanel();
                                                    }
                                                }, 600);
                                            }
                                        }, 3000);
                                    }
                                }
                            });
                        }
                    }
                    if (readerView != null && readerView.circleProgressView != null) {
                        readerView.circleProgressView.setProgress(progressAngle);
                    }
                    try {
                        Thread.sleep(progressIntervalMs);
                    } catch (Exception e) {
                    }
                } while (progressRunning);
            }
        }.start();
    }

    /**
     * Runs when a new host is counted in non-monitor mode. It measures how much of the page is
     * left to scroll and either advances the circle at once or splits this host's share into up to
     * three scroll segments.
     */
    private void calcRewardSegments() {
        if (monitorMode == 1) return;
        // In extra-reward mode with claims left and a logged-in user, the panel is shown here,
        // since the normal first-page path leaves it to this mode.
        if (rewardMode == 1 && Config.GetInt("extra_reward_count", 0) > 0
                && InforSyn.getInstance().isLogin(getContext())) {
            showRewardPanel(false);
        }
        segmentCount = 0;
        segmentIndex = 1;
        rewardSegment1 = rewardSegment2 = rewardSegment3 = 0;
        // Remembering the page count stops onPageFinished from recalculating for later loads on
        // the same host.
        lastPageCount = visitedUrls.size();
        float contentHeight = webView.getContentHeight() * webView.getScale();
        float visibleBottom = webView.getHeight() + webView.getScrollY();
        scrollDistance = Math.abs(contentHeight - visibleBottom);
        // Example with depth 2 on the first host: the target gains 360 / 2 - 30 = 150, and with
        // the 30 added when the first ad page started, the circle fills to 180. From the second
        // host on, it goes straight to 360.
        if (scrollDistance < 201) {
            scrollEnabled = false;
            if (visitedUrls.size() > 1) {
                progressTarget = 360;
            } else {
                if (rewardDepth > 0) {
                    progressTarget += (int) ((360 / rewardDepth));
                    progressTarget -= 30;
                }
            }
            if (!progressRunning) {
                startProgressAnimation();
            }
        } else {
            scrollEnabled = true;
            // Each full 200 px still to scroll earns one segment, up to 3. Example: 500 px left
            // gives 2 segments.
            segmentCount = (int) scrollDistance / 200;
            if (segmentCount > 3) segmentCount = 3;
            // Example: 500 px left with a visible bottom of 1000 gives a ratio of 0.5. The clamp
            // keeps it between 0.3 and 1, so even short pages grant some share.
            float scrollRatio = scrollDistance / visibleBottom;
            if (scrollRatio < 0.3f) scrollRatio = 0.3f;
            if (scrollRatio > 1) scrollRatio = 1;
            // On the last required host, every degree still missing up to 360 goes to the scrolls,
            // so finishing them fills the circle.
            if (visitedUrls.size() == rewardDepth) {
                segmentAngle = 360 - progressTarget;
                allocateRewardSegments(segmentAngle, true);
            } else {
                if (rewardDepth > 0) {
                    // Example: ratio 0.5 with depth 2 gives 0.5 * 360 / 2 = 90 degrees for this
                    // host, and allocateRewardSegments then keeps 30 of them back.
                    segmentAngle = (int) ((scrollRatio * 360) / rewardDepth);
                }
                allocateRewardSegments(segmentAngle, false);
            }
        }
    }

    /**
     * Re-fetches user info, and once the account is a circle master it tells the personal-center
     * page, if one exists, to refresh its status.
     */
    private void refreshBookstoreState() {
        BookStoreApi.getInstance().requestUserInfo(new DataArrivalListener() {
            @Override
            public boolean OnNewDataArrived(int requestCode, int resultCode, Object result, Object... params) {
                if (VipManager.getInstance().getCircleMaster() == 1) {
                    PersonalCenterFragment fragment = PersonalCenterFragment.getInstance();
                    if (fragment != null) {
                        fragment.refreshUserStatus();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Shows the failure panel with the configured failure texts for 3 s, then resets to stage 0
     * with the default title and hides the panel. The reset is skipped when the activity is
     * finishing.
     */
    private void showRewardFailed() {
        if (readerView != null && readerView.progressBarLayout != null) {
            readerView.progressBarLayout.setVisibility(View.VISIBLE);
        }
        refreshRewardIcons();
        String title = Config.GetString("reward_fail_title", "参与广告未满足要求，请重试");
        String desc = Config.GetString("reward_fail_desc", "开启失败");
        showPanelWithText(true, true, title, desc);
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) return;
                rewardStage = 0;
                refreshRewardIcons();
                String descText = Config.GetString("reward_desc", "继续免费读小说");
                String titleText = replaceTimeTemplate(Config.GetString("reward_title", "浏览并参与页面中广告${time}秒以上"));
                setRewardTexts(titleText, descText);
                hideFloatPanel();
            }
        }, 3000);
    }

    /**
     * Extra-reward claim sent only for a logged-in user. The request carries a signature of the
     * user id, port, channel, device id and current time, together with that same time, so both
     * sides can check them.
     */
    private void reportRewardClaim(int coins, int bookId, int chapterId, long timestamp,
                                   String reason, String adCount, String duration, String status) {
        try {
            if (InforSyn.getInstance().isLogin(getContext()) == false) return;
            String timeStr = String.valueOf(System.currentTimeMillis());
            String raw = "" + InforSyn.getInstance().getUser().getUserId() + MyApplication.httpPort + DisplayUtils.getChannel() + DisplayUtils.getDeviceId() + timeStr;
            String encrypted = RequestSigner.sign(raw);
            BookStoreDataHandler.getInstance().requestExtraAdsAward(new DataArrivalListener() {
                @Override
                public boolean OnNewDataArrived(int requestCode, int resultCode, Object result, Object... params) {
                    try {
                        if (resultCode == 0 && result != null) {
                            // A success marks the personal center and the bookstore tab for
                            // refresh and shows the returned message as a coin gain.
                            PersonalCenterFragment.refreshOnResume = true;
                            BookStoreTabFragment.sPendingReload = true;
                            String msg = String.valueOf(result);
                            if (readerView != null) {
                                readerView.showCoinGain(true, msg);
                            }
                        } else if (resultCode == -7) {
                            refreshCoinCount();
                        }
                    } catch (Exception e) {
                    }
                    return true;
                }
            }, String.valueOf(bookId), chapterId, encrypted, timeStr, coins, adCount, duration, reason, adFlag ? 1 : 0, 1, status);
        } catch (Exception e) {
        }
    }

    /**
     * Main signed claim, used both for the default task and for reported reading ends. Its
     * callback decides whether the task counts as done, starts a new task when it does not, and
     * updates the next button, coin mode, hints and extra info from params.
     */
    private void reportRewardClaimSigned(int coins, int bookId, int chapterId, long timestamp,
                                         String reason, String adCount, String duration, String status, String extra) {
        try {
            String timeStr = String.valueOf(System.currentTimeMillis());
            long userId = InforSyn.getInstance().getUser().getUserId();
            // A user who is not logged in is signed with the local user id instead of the account
            // id.
            String raw = "" + (!InforSyn.getInstance().isLogin(getContext()) ? DisplayUtils.getLocalUserId() : userId)
                    + MyApplication.httpPort + DisplayUtils.getChannel() + DisplayUtils.getDeviceId() + timeStr;
            String encrypted = RequestSigner.sign(raw);
            BookStoreDataHandler.getInstance().requestAdsAward(new DataArrivalListener() {
                @Override
                public boolean OnNewDataArrived(int requestCode, int resultCode, Object result, Object... params) {
                    try {
                        if (resultCode == 0) {
                            int taskStatus;
                            // params[1] is the task status: non-zero counts as success, while zero
                            // with params[0] null, or zero during monitor stage 1, counts as
                            // failure.
                            if (params != null && params[1] != null) {
                                taskStatus = Integer.parseInt(params[1].toString());
                                if (taskStatus != 0) {
                                    // A success following a monitor-mode return shows the success
                                    // texts for 3 s. It counts the tip unless detection is FORCE,
                                    // then restores the default stored title and description so
                                    // the next visit starts clean.
                                    if (monitorMode == 1 && rewardStage == 1) {
                                        if (!detectMode.equalsIgnoreCase("FORCE")) {
                                            Config.PutInt("monitor_mode_tips_count",
                                                    Config.GetInt("monitor_mode_tips_count", 0) + 1);
                                        }
                                        if (readerView != null && readerView.progressBarLayout != null) {
                                            readerView.progressBarLayout.setVisibility(View.VISIBLE);
                                        }
                                        refreshRewardIcons();
                                        String title = Config.GetString("reward_title", "您可以继续免费读小说啦");
                                        String desc = Config.GetString("reward_desc", "开启成功");
                                        showPanelWithText(true, true, title, desc);
                                        rootView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (activity != null && !activity.isFinishing()) {
                                                    hideFloatPanel();
                                                    rewardStage = 0;
                                                    Config.PutString("reward_title", "浏览并参与页面中广告${time}秒以上");
                                                    Config.PutString("reward_desc", "继续免费读小说");
                                                }
                                            }
                                        }, 3000);
                                    } else {
                                        hideFloatPanel();
                                    }
                                    // Success switches to rewardMode 1 and stores the task status
                                    // with the time it was set.
                                    rewardMode = 1;
                                    Config.PutInt("task_status", 1);
                                    Config.PutLong("task_status_time", System.currentTimeMillis());
                                } else if (taskStatus == 0 && params[0] == null) {
                                    // Stage 2 makes refreshRewardIcons and replaceTimeTemplate
                                    // show elapsed seconds while the failure panel is up.
                                    if (monitorMode == 1 && rewardStage == 1) {
                                        rewardStage = 2;
                                        Config.PutString("reward_title", "浏览并参与页面中广告${time}秒以上");
                                        Config.PutString("reward_desc", "继续免费读小说");
                                        showRewardFailed();
                                    }
                                    Config.PutInt("task_status", 0);
                                    Config.PutLong("task_status_time", System.currentTimeMillis());
                                } else if (taskStatus == 0 && monitorMode == 1 && rewardStage == 1) {
                                    rewardStage = 2;
                                    Config.PutString("reward_title", "浏览并参与页面中广告${time}秒以上");
                                    Config.PutString("reward_desc", "继续免费读小说");
                                    showRewardFailed();
                                }
                            } else {
                                // Without a status in params, the claim is treated as done, so no
                                // new task is started below.
                                taskStatus = 1;
                            }
                            // params[3] sets the next-button state and mirrors it to the page.
                            // Outside monitor mode the icons are refreshed to match.
                            if (params != null && params[3] != null) {
                                if (Integer.parseInt(params[3].toString()) == 0) {
                                    nextButtonState = 0;
                                    webView.loadUrl("javascript:toggleNextButton(false)");
                                } else {
                                    nextButtonState = 1;
                                    webView.loadUrl("javascript:toggleNextButton(true)");
                                }
                                if (monitorMode != 1) {
                                    refreshRewardIcons();
                                }
                            }
                            // A zero status puts the fragment back in task mode, asks the page to
                            // start a task and counts one more opening in reward_opend_count.
                            if (taskStatus == 0) {
                                try {
                                    rewardMode = 0;
                                    webView.loadUrl("javascript:startTask()");
                                    Config.PutInt("reward_opend_count", Config.GetInt("reward_opend_count", 0) + 1);
                                } catch (Exception e) {
                                }
                            }
                            if (result != null) {
                                String msg = String.valueOf(result);
                                if (!TextUtils.isEmpty(msg)) {
                                    PersonalCenterFragment.refreshOnResume = true;
                                    BookStoreTabFragment.sPendingReload = true;
                                    // During monitor stage 1 the success panel above already
                                    // informs the user, so the coin toast is skipped.
                                    if (readerView != null && (monitorMode == 0 || rewardStage != 1)) {
                                        readerView.showCoinGain(true, msg);
                                    }
                                    if (params != null && params[2] != null) {
                                        int bonusCoins = Integer.parseInt(params[2].toString());
                                        if (bonusCoins > 0) {
                                            // The circle tip is shown at most once per calendar
                                            // day and only to a logged-in user. Positive bonus
                                            // coins are always added to the bookstore tab's read
                                            // state.
                                            if (!DisplayUtils.isToday(Config.GetLong("bookcircle_tips", 0))
                                                    && InforSyn.getInstance().isLogin(activity)) {
                                                Config.PutLong("bookcircle_tips", System.currentTimeMillis());
                                                handler.removeMessages(MSG_BOOKCIRCLE_TIP);
                                                Message tipMsg = new Message();
                                                tipMsg.what = MSG_BOOKCIRCLE_TIP;
                                                handler.sendMessage(tipMsg);
                                            }
                                            BookStoreTabFragment.sReadState = bonusCoins + BookStoreTabFragment.sReadState;
                                        }
                                    }
                                }
                            }
                            if (params != null && params[4] != null) {
                                extraInfo = (JsonArrayWrapper) params[4];
                            }
                            if (params != null && params[5] != null) {
                                // params[5] equal to 1 asks for login: a logged-out user gets the
                                // login float once a day and the icon on later calls, and the page
                                // switches to coin mode 0. Every other case uses mode 1.
                                if (Integer.parseInt(params[5].toString()) == 1) {
                                    if (!InforSyn.getInstance().isLogin(AdRewardWebFragment.this.getContext())) {
                                        if (!DisplayUtils.isToday(Config.GetLong("login_prompt", 0))) {
                                            handler.removeMessages(MSG_LOGIN_TIP);
                                            Message tipMsg = new Message();
                                            tipMsg.what = MSG_LOGIN_TIP;
                                            handler.sendMessage(tipMsg);
                                            Config.PutLong("login_prompt", System.currentTimeMillis());
                                        } else {
                                            readerView.showSuspIcon();
                                        }
                                        webView.loadUrl("javascript:switchCoinMode(0)");
                                    } else {
                                        webView.loadUrl("javascript:switchCoinMode(1)");
                                    }
                                } else {
                                    webView.loadUrl("javascript:switchCoinMode(1)");
                                }
                            } else {
                                webView.loadUrl("javascript:switchCoinMode(1)");
                            }
                            // The reader shows the extra-reward hint while claims remain, and
                            // refreshes it otherwise.
                            if (Config.GetInt("extra_reward_count", 0) > 0) {
                                if (readerView != null) {
                                    readerView.showRewardHint();
                                }
                            } else {
                                if (readerView != null) {
                                    readerView.refreshRewardHint();
                                }
                            }
                        } else {
                            // On a failed request, monitor stage 1 falls back to the failure
                            // panel. Otherwise an error label appears only when the circle was
                            // already full and visible.
                            if (resultCode == -7) {
                                refreshCoinCount();
                            }
                            if (monitorMode == 1 && rewardStage == 1) {
                                rewardStage = 2;
                                Config.PutString("reward_title", "浏览并参与页面中广告${time}秒以上");
                                Config.PutString("reward_desc", "继续免费读小说");
                                showRewardFailed();
                            } else if (progressAngle >= 360 && readerView != null &&
                                    readerView.progressBarLayout != null && readerView.progressBarLayout.getVisibility() == View.VISIBLE) {
                                readerView.errorText.setVisibility(View.VISIBLE);
                            }
                        }
                        // params[6] is passed back to the page's onReportEndSuccess even when the
                        // request failed.
                        if (params != null && params[6] != null) {
                            String portraitUrl = (String) params[6];
                            reportEndSuccess(portraitUrl);
                        }
                    } catch (Exception e) {
                    }
                    return true;
                }
            }, String.valueOf(bookId), chapterId, encrypted, timeStr, coins, adCount, duration, reason, adFlag ? 1 : 0, 1, status, extra);
        } catch (Exception e) {
        }
    }

    /**
     * Splits totalAngle across segmentCount scrolls, each part about 1.3 times the one before it.
     * Outside the last host 30 degrees are held back first. fromFront reverses the order so the
     * largest part comes first.
     */
    private void allocateRewardSegments(int totalAngle, boolean fromFront) {
        try {
            int remaining = totalAngle;
            if (!fromFront) {
                remaining -= 30;
            }
            // One segment receives everything that remains.
            if (segmentCount == 1) {
                rewardSegment1 = remaining;
                rewardSegment2 = 0;
                rewardSegment3 = 0;
                segmentRemainder = 0;
            } else if (segmentCount == 2) {
                // Finds the smallest i with 3.99 * i >= remaining. Example: 60 remaining gives i =
                // 16 (15 gives only 59.85), so the segments are 16 then 44, or 44 then 16 when
                // fromFront. If remaining is not positive, the loop never runs and the segments
                // stay at the zeros set by calcRewardSegments.
                for (int i = 0; i < remaining; i++) {
                    if (i + i * 1.3 + i * 1.6900000000000002 >= remaining) {
                        if (fromFront) {
                            rewardSegment2 = i;
                            rewardSegment1 = remaining - rewardSegment2;
                        } else {
                            rewardSegment1 = i;
                            rewardSegment2 = remaining - rewardSegment1;
                        }
                        rewardSegment3 = 0;
                        return;
                    }
                }
            } else if (segmentCount == 3) {
                // The sum of weights is 6.187. Example: 60 remaining gives i = 10, so the segments
                // are 10, 13 and 37, or 37, 13 and 10 when fromFront.
                for (int i = 0; i < remaining; i++) {
                    if (i + i * 1.3 + i * 1.6900000000000002 + 2.1970000000000005 * i >= remaining) {
                        if (fromFront) {
                            rewardSegment3 = i;
                            rewardSegment2 = (int) (rewardSegment3 * 1.3);
                            rewardSegment1 = remaining - rewardSegment2 - rewardSegment3;
                        } else {
                            rewardSegment1 = i;
                            rewardSegment2 = (int) (rewardSegment1 * 1.3);
                            rewardSegment3 = remaining - rewardSegment1 - rewardSegment2;
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // image upload begin
    private void uploadImageStream(String fileName, InputStream inputStream) {
        // The uploader reports back through OnNewDataArrived with this fragment as its listener,
        // and that callback resets the wait dialog shown next.
        QiniuUploader.getInstance().uploadFile(fileName, inputStream, AdRewardWebFragment.this);
        webView.ShowNetWaitDlg("正在上传图片");
    }

    /**
     * Upload result for data type 100. A response name is sent to the page, and a failure status
     * or an empty response shows a toast. The wait dialog is reset for every data type.
     */
    @Override
    public boolean OnNewDataArrived(int dataType, int status, Object response, Object... params) { // 图片上传的回调
        webView.resetWaitDlg();
        if (dataType == 100) {
            if (status == 0) {
                if (response != null) {
                    notifyUploadSuccess((String) response);
                } else {
                    Toast.makeText(activity, "上传图片失败", Toast.LENGTH_LONG).show();
                }
            } else
                Toast.makeText(activity, "上传图片失败", Toast.LENGTH_LONG).show();
        }
        return true;
    }
    // image upload end

    private void notifyUploadSuccess(String fileName) {
        // Passes the name returned by the uploader to the page's window.onItemUploadSuccess
        // handler.
        webView.loadUrl("javascript:window.onItemUploadSuccess('" + fileName + "')");
    }

    /**
     * Sets the panel's two text lines. Without a reader activity there are no views, and nothing
     * happens.
     */
    private void setRewardTexts(String title, String desc) {
        if (readerView != null) {
            readerView.tipsDesText.setText(desc);
            readerView.tipsTitleText.setText(title);
        }
    }

    /**
     * Example: with rewardDuration 15, "…${time}…" becomes "…15…". It also sets the coin text to
     * the elapsed seconds in stage 2 or to the duration otherwise, so every title refresh updates
     * the number too.
     */
    private String replaceTimeTemplate(String text) {
        if (text != null && text.length() > 0) {
            text = text.replace("${time}", rewardDuration + "");
        }
        if (readerView != null) {
            if (rewardStage == 2) {
                readerView.circleCoinText.setText(elapsedSeconds + "");
            } else {
                readerView.circleCoinText.setText(rewardDuration + "");
            }
        }
        return text;
    }

    /**
     * Expands or collapses the panel and reloads both text lines from Config first.
     */
    private void showPanel(final boolean show, final boolean autoHide) {
        setPanelVisible(show, autoHide, true);
    }

    /**
     * Uses the given texts instead of the stored ones, filling in ${time} only in monitor mode.
     */
    private void showPanelWithText(final boolean show, final boolean autoHide, final String title, final String desc) {
        String displayTitle = title;
        if (monitorMode == 1) {
            displayTitle = replaceTimeTemplate(title);
        }
        setRewardTexts(displayTitle, desc);
        setPanelVisible(show, autoHide, false);
    }

    /**
     * Animates the text area between 62 dp and 342 dp over 500 ms. updateContent first reloads the
     * texts from Config, with defaults depending on monitorMode and the next-button state.
     */
    private void setPanelVisible(final boolean show, final boolean autoHide, final boolean updateContent) {
        if (readerView == null || readerView.progressExpandLayout == null) return;
        if (updateContent) {
            String desc, title;
            if (monitorMode == 1) {
                desc = Config.GetString("reward_desc", "继续免费读小说");
                title = replaceTimeTemplate(Config.GetString("reward_title", "浏览并参与页面中广告${time}秒以上"));
            } else {
                desc = Config.GetString("reward_desc", "参与弹框广告/进度条走完再继续阅读");
                title = Config.GetString("reward_title", "休息一下");
                if (getNextButtonState() == 1) {
                    desc = Config.GetString("reward_desc", "参与弹框广告/进度条走完金币到手");
                    title = Config.GetString("reward_title", "金币来了");
                }
            }
            setRewardTexts(title, desc);
        }
        // Animates only when the visibility has to change, so a repeated show on an expanded
        // panel, or hide on a collapsed one, does nothing.
        if (show && readerView.progressExpandLayout.getVisibility() != View.VISIBLE || !show && readerView.progressExpandLayout.getVisibility() != View.GONE) {
            final int collapsedWidth = DisplayUtils.dip2px(62);
            final int expandedWidth = DisplayUtils.dip2px(342);
            final int duration = 500;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) readerView.progressBarLayout.getLayoutParams();
            // A panel dragged partly off the left edge slides back to the margin of a fully
            // expanded panel while the text area grows.
            if (params.leftMargin < 0) {
                ValueAnimator posAnim = ValueAnimator.ofInt(new int[]{params.leftMargin, DisplayUtils.getScreenWidth(activity) - DisplayUtils.dip2px(342)});
                posAnim.setDuration(duration).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        params.leftMargin = ((Integer) animation.getAnimatedValue()).intValue();
                        readerView.progressBarLayout.setLayoutParams(params);
                    }
                });
                posAnim.start();
            }
            readerView.progressExpandLayout.setVisibility(View.VISIBLE);
            // The animator runs from 0 to 280, used as dp, so 62 + 280 reaches exactly the 342 dp
            // expanded width.
            ValueAnimator widthAnim = ValueAnimator.ofInt(new int[]{0, 280});
            widthAnim.setDuration(duration).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int width;
                    if (show) {
                        width = collapsedWidth + DisplayUtils.dip2px(((Integer) animation.getAnimatedValue()).intValue());
                        if (width >= expandedWidth) {
                            width = expandedWidth;
                            // The hide message is scheduled once the width reaches full size.
                            // removeMessages leaves only the newest pending hide even if several
                            // final frames schedule one. The panel stays 5 s at monitor stage 0
                            // and 2 s otherwise.
                            if (autoHide) {
                                int delay = 2000;
                                if (monitorMode == 1 && rewardStage == 0) {
                                    delay = 5000;
                                }
                                handler.removeMessages(MSG_HIDE_PANEL);
                                Message msg = new Message();
                                msg.what = MSG_HIDE_PANEL;
                                handler.sendMessageDelayed(msg, delay);
                            }
                        }
                    } else {
                        width = expandedWidth - DisplayUtils.dip2px(((Integer) animation.getAnimatedValue()).intValue());
                        // On collapse the text area goes GONE at the narrow width, which is the
                        // state later show calls test for.
                        if (width <= collapsedWidth) {
                            width = collapsedWidth;
                            readerView.progressExpandLayout.setVisibility(View.GONE);
                        }
                    }
                    ViewGroup.LayoutParams wParams = readerView.progressExpandLayout.getLayoutParams();
                    wParams.width = width;
                    readerView.progressExpandLayout.setLayoutParams(wParams);
                }
            });
            widthAnim.start();
        }
    }

    /**
     * Monitor-mode outcome: 0 is waiting, 1 means the return counted and a claim is pending or
     * shown, and 2 means it failed.
     */
    private int rewardStage;

    /**
     * Either a start time in milliseconds or, after the return to the starting host, elapsed
     * seconds. It is reset to 0 once the outcome is settled.
     */
    private long elapsedSeconds;
    /**
     * Comma-separated counts of hosts visited on each trip away from the starting host.
     * buildAdStatsJson and onReportEnd send it, and a reported end or a rewarded return clears it.
     */
    private String adClickCounts;
    /**
     * Comma-separated seconds spent on each trip, built in step with adClickCounts.
     */
    private String adDurations;
    private boolean adFlag;
    /**
     * Read from monitor_mode in onCreateView. Value 1 selects the time-based countdown with a
     * claim on return, and other values use the scroll-driven circle.
     */
    private int monitorMode;
    /**
     * From condition.detectMode, default WEAK. FORCE requires the circle to complete, while other
     * values also accept a stay longer than rewardDuration.
     */
    private String detectMode;
    /**
     * firstPageLoaded and secondPageLoaded are set when navigation leaves the starting host for
     * the first and second time, and both are cleared on return.
     */
    private boolean firstPageLoaded;
    private boolean secondPageLoaded;
    private boolean tipShown;
    private boolean progressDone;
    /**
     * Host tails of the ad pages finished during the current trip. Being a set, reloads on one
     * host count once. The timeout path can also add a full URL to force a second entry.
     */
    private Set<String> visitedUrls;
    private float scrollDistance;
    private int segmentIndex;
    /**
     * Scroll segments available on the current host (0 to 3). segmentIndex is the next one to
     * award and starts at 1.
     */
    private int segmentCount;
    private boolean scrollEnabled;
    /**
     * Angle the animation threads climb toward. Page starts add 30, calcRewardSegments and scrolls
     * add more, and a return to the starting host resets it to 0.
     */
    private int progressTarget;
    private int segmentAngle;
    /**
     * Set when the monitor countdown completes. In FORCE mode it is the only way for the return to
     * count.
     */
    private boolean rewardEarned;
    private long pageStartTime;
    private long pageElapsed;
    /**
     * pageStartTime, pageElapsed and pageTiming add up the seconds spent across page loads on ad
     * hosts. The total is appended to adDurations on return.
     */
    private boolean pageTiming;
    private int lastPageCount;
    /**
     * Host tail of the page when navigation began. A finish on the same tail counts as a return
     * from the ads.
     */
    private String startHost;
    /**
     * 1 means the task is done and the panel stays idle, and 0 means a task is running and
     * progress is tracked. Claim results and ih5state switch it.
     */
    private int rewardMode;
    private int nextButtonState;
    private boolean readerInitDone;
    /**
     * Counts non-OK returns from request 107. The second such return still sends the claim.
     */
    private int retryCount;
    /**
     * Written by the animation threads and read on the UI thread to draw and test the circle, in
     * degrees from 0 to 360.
     */
    private float progressAngle;
    private boolean progressRunning;

    /**
     * Defaults before parseRewardConfig runs: depth 2, 15 s, 10 s timeout, 50 ms steps, WEAK
     * detection, rewardMode 1 and next button 1.
     */
    public AdRewardWebFragment() {
        rewardDepth = 2;
        rewardDuration = 15;
        timeoutSeconds = 10;
        progressIntervalMs = 50;
        detectMode = "WEAK";
        rewardStage = 0;
        elapsedSeconds = 0;
        adClickCounts = "";
        adDurations = "";
        monitorMode = 0;
        firstPageLoaded = false;
        secondPageLoaded = false;
        tipShown = false;
        progressDone = false;
        visitedUrls = new HashSet();
        scrollEnabled = false;
        pageElapsed = 0;
        pageTiming = false;
        lastPageCount = 0;
        rewardEarned = false;
        rewardMode = 1;
        nextButtonState = 1;
        readerInitDone = false;
        progressAngle = 0.0f;
        progressRunning = false;
        segmentIndex = 1;
        retryCount = 0;
    }

    /**
     * Makes the panel visible with fresh icons and the default position if it was hidden. With
     * autoHide true it also expands the texts, auto-hiding again only in monitor mode.
     */
    private void showRewardPanel(boolean autoHide) {
        if (readerView != null && readerView.progressBarLayout != null) {
            if (readerView.progressBarLayout.getVisibility() != View.VISIBLE) {
                readerView.progressBarLayout.setVisibility(View.VISIBLE);
                refreshRewardIcons();
                resetDragPosition();
            }
            if (autoHide) {
                showPanel(true, monitorMode == 1 ? true : false);
            }
        }
    }

    /**
     * Routes navigation by URL. Two app schemes are swallowed, non-web URLs go to default
     * handling, and the db markers open, close or refresh pages in the stack. With openInNewPage,
     * other URLs open in a new page.
     */
    @Override
    public boolean handleOverrideUrlLoading(WebView view, String url) {
        if (url != null && (url.startsWith("tbopen://") == true
                || url.startsWith("taobao://") == true)) {
            return true;
        }

        // Returning false for empty or non-http(s) URLs leaves them to the WebView's default
        // handling.
        if (StringUtils.isEmpty(url) == true || (!url.startsWith("http://")
                && !url.startsWith("https://"))) {
            return false;
        }

        // Markers are tested from the most specific down, because "dbback" is contained in the
        // back-refresh and back-root markers and would catch them first.
        if (url.contains("dbnewopen") == true
                || url.contains("dbnewopenbackrefresh") == true) {
            Intent intent = new Intent();
            intent.setClass(activity, SurveyWebView.class);
            intent.putExtra("url", url);
            startActivityForResult(intent, 101);
            return true;
        } else if (url.contains("dbbackrefresh") == true) { // 关闭页面回到入口页面并刷新
            url = url.replace("dbbackrefresh", "none");
            Intent intent = new Intent();
            intent.putExtra("url", url);
            activity.setResult(100, intent);
            closeFragment(AdRewardWebFragment.this);
            return true;
        } else if (url.contains("dbbackrootrefresh") == true) { // 回到根页面刷新
            if (fragmentStack.size() == 1) {
                closeFragment(AdRewardWebFragment.this);
            } else {
                fragmentStack.get(0).needReload = true;
                closeBackStackExceptRoot();
            }
            return true;
        } else if (url.contains("dbbackroot") == true) { // 回到入口页面关闭当前所有页面
            if (fragmentStack.size() == 1) {
                closeFragment(AdRewardWebFragment.this);
            } else {
                closeBackStackExceptRoot();
            }
            return true;
        } else if (url.contains("dbback") == true) {
            closeFragment(AdRewardWebFragment.this);
            return true;
        } else if (openInNewPage && !url.equalsIgnoreCase(this.url)) {
            Bundle bundle = new Bundle();
            bundle.putString("title", StringUtils.isNotEmpty(title) ? title : "");
            bundle.putString("url", url);
            Intent intent = new Intent(activity, SurveyWebView.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
            return true;
        }
        return false;
    }

    /**
     * Callbacks to the host screen: title changes, a back-state update after each page finish,
     * reading progress from the page and Back requests from it.
     */
    public interface PageEventListener {
        void onTitleChanged(String title);

        void onPageStateChanged(boolean canBack, String title);

        void onProgressChanged2(int value);

        void onBackRequested();
    }

    /**
     * Pages opened with a new-page marker report no history, so Back closes them.
     */
    public boolean canGoBackInPage() {
        return noBackHistory == true ? false : webView.canGoBack();
    }

    public void goBackInPage() {
        webView.goBack();
    }

    /**
     * Returns an empty string when no trip has been recorded. Example: counts "2,1", book 5 and
     * chapter 9 with durations "20,12" produce a JSON object holding those four values.
     */
    @Override
    public String buildAdStatsJson(int bookId, int chapterId) {
        if (!TextUtils.isEmpty(adClickCounts)) {
            StringBuilder sb = new StringBuilder();
            sb.append("{\n");
            sb.append("  \"adClickCounts\": \"").append(adClickCounts).append("\",\n");
            sb.append("  \"bookId\": ").append(bookId).append(",\n");
            sb.append("  \"chapterId\": ").append(chapterId).append(",\n");
            sb.append("  \"adDurations\": \"").append(adDurations).append("\"\n");
            sb.append("}");
            return sb.toString();
        }
        return "";
    }

    /**
     * Called when the page begins navigating away. It turns on tracking and fixes the host tail
     * that later finishes are compared with.
     */
    @Override
    public void onNavigationStart() {
        pageTracking = true;
        startHost = extractHostTail(webView.getUrl());
    }

    @Override
    public void onReadProgress(int value) {
        if (pageListener != null) {
            pageListener.onProgressChanged2(value);
        }
    }

    /**
     * Before any ad host is visited, a chapter change clears and hides the circle and notifies the
     * bookstore that reading began.
     */
    @Override
    public void onChapterChanged(int bookId, int chapterId, long chapterTitle) {
        currentBookId = bookId;
        currentChapterId = chapterId;
        if (visitedUrls.size() < 1) {
            if (readerView != null && readerView.circleProgressView != null) {
                readerView.circleProgressView.setProgress(0);
                readerView.circleProgressView.setVisibility(View.INVISIBLE);
            }
            BookStoreDataHandler.getInstance().requestBeginRead(String.valueOf(bookId), chapterId);
        }
        if (readerView != null) {
            readerView.errorText.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the accumulated trip lists with a signed claim when the stored coin amount is
     * positive. An empty or "undefined" title is replaced by the book name. Both lists are cleared
     * whether or not a claim was sent.
     */
    @Override
    public void onReportEnd(int bookId, int chapterId, long chapterTitle, String jsonArrayStr) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int extraRewardCount = Config.GetInt("hascoin", -1);
        if (extraRewardCount > 0) {
            try {
                if (TextUtils.isEmpty(jsonArrayStr) == false) {
                    if ("undefined".equalsIgnoreCase(jsonArrayStr)) {
                        jsonArrayStr = readerView.bookName;
                    }
                } else {
                    jsonArrayStr = readerView.bookName;
                }
            } catch (Exception e) {
            }
            reportRewardClaimSigned(extraRewardCount, bookId, chapterId, chapterTitle, jsonArrayStr, adClickCounts, adDurations, null, null);
        }
        adClickCounts = "";
        adDurations = "";
    }

    @Override
    public void onRecordProgress(String taskId, float progress) {
    }

    /**
     * Picks backgrounds and progress drawables for night or day mode. The loading layout uses an
     * indeterminate drawable in both modes.
     */
    @Override
    public void applyTheme(boolean saveTheme) {


        rootView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
        if (Config.ReaderSec.iNightmode) {
            webView.setBackgroundColor(0xff282828);

            if (loadingMode == false) {
                progressBar.setProgressDrawables(getResources().getDrawable(R.drawable.progress_bar_states_night), ThemeManager.getInstance().ThemeTint[10].iValue, new ColorDrawable(0xff282828));

            } else {
                progressBar.setIndeterminateDrawableEx((BitmapDrawable) ThemeManager.getDrawable(R.drawable.umeng_xp_loading, new int[0]));

            }

        } else {
            webView.setBackgroundColor(0xffededed);

            if (loadingMode == false) {
                progressBar.setProgressDrawables(getResources().getDrawable(R.drawable.progress_bar_states), ThemeManager.getInstance().ThemeColor[10].iValue, new ColorDrawable(0xffededed));
            } else {
                progressBar.setIndeterminateDrawableEx((BitmapDrawable) ThemeManager.getDrawable(R.drawable.umeng_xp_loading, new int[0]));
            }
        }
    }

    /**
     * Back always goes through goBackOrClose, which walks history first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrClose(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setPageListener(PageEventListener listener) {
        pageListener = listener;
    }

    @Override
    public void onSharePage(String shareJson) {
    }

    /**
     * forceClose skips history. Before closing, result 101 or 102 tells the opener to reload or
     * refresh its view, and these are the codes handled for request 101.
     */
    public void goBackOrClose(boolean forceClose) {
        if (awaitingResult) {
            return;
        }
        if (forceClose == false && canGoBackInPage() == true) {
            webView.goBack();
        } else {
            if (backRefreshResult) {
                activity.setResult(101);
            } else if (closeResultSet) {
                activity.setResult(102);
            }

            closeFragment(AdRewardWebFragment.this);
        }
    }

    /**
     * Removes the given instance from the shared stack and finishes the activity that hosts it,
     * not necessarily this one.
     */
    public void closeFragment(AdRewardWebFragment fragment) {
        if (fragment != null) {
            fragmentStack.remove(fragment);
            fragment.activity.finish();
        }
    }

    /**
     * Remembers the name the page asked for, and the image picked under request 203 is uploaded
     * under that name.
     */
    @Override
    public void openFileChooser(String fileName) {
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getContentIntent.setType("image/*");
        uploadFileName = fileName;
        startActivityForResult(Intent.createChooser(getContentIntent, "选择上传文件"), 203);
    }

    public void shareWebPage() {
        webView.loadUrl("javascript:" + OnlineParams.iWebShareJs);
    }

    /**
     * Reads bookId, chapterId and condition {ads, deep, duration, timeout, scroll, detectMode}.
     * Example: duration 15 gives round(41.67) = 42 ms steps. A missing key throws and is
     * swallowed, leaving the fields read before it already updated.
     */
    @Override
    public void parseRewardConfig(String jsonStr) {
        try {
            if (jsonStr != null && jsonStr.length() > 0) {
                JsonObject2 json = new JsonObject2(jsonStr);
                bookId = json.getInt("bookId");
                chapterId = json.getInt("chapterId");
                JsonObject2 conditionJson = json.getObject("condition");
                adsCount = conditionJson.getInt("ads");
                rewardDepth = conditionJson.getInt("deep");
                rewardDuration = conditionJson.getInt("duration");
                if (monitorMode == 1 && rewardStage == 0) {
                    String desc = Config.GetString("reward_desc", "继续免费读小说");
                    String title = Config.GetString("reward_title", "浏览并参与页面中广告${time}秒以上");
                    title = replaceTimeTemplate(title);
                    setRewardTexts(title, desc);
                }
                timeoutSeconds = conditionJson.getInt("timeout");
                if (timeoutSeconds < 10) {
                    timeoutSeconds = 10;
                }
                scrollCount = conditionJson.getInt("scroll");
                progressIntervalMs = Math.round(1.0f * rewardDuration * 1000.0f / 360.0f);
                // A duration of 0 would give 0 ms steps, so the default 50 ms is kept.
                if (progressIntervalMs <= 1) {
                    progressIntervalMs = 50;
                }
                detectMode = conditionJson.optString("detectMode", "WEAK");
            }
        } catch (Exception e) {
        }
    }

    public void refreshView() {
        webView.loadUrl("javascript:window.refreshView()");
    }

    @Override
    public void markAwaiting() {
        awaitingResult = true;
    }

    public void reloadPage() {
        webView.reload();
        reloadAfterResume = true;
    }

    public int getWebHeight() {
        return webView.getHeight();
    }

    /**
     * Asks the page to report the height of its first section element through the window.Client
     * bridge.
     */
    public void requestContentHeight() {
        webView.loadUrl("javascript:window.Client.getContentHeight(document.querySelector('section').offsetHeight);");
    }

    public void loadUrlScript(String code) {
        webView.loadUrl(code);
    }

    @Override
    public String getExtraInfoJson() {
        return extraInfo != null ? extraInfo.toString() : "";
    }

    /**
     * Loads a fixed page in a temporary WebView with storage enabled. After 2 s it rewrites that
     * site's cookies and local storage, reloads this page and destroys the temporary view.
     */
    @Override
    public void clearSiteData() {
        CommonWebView tmp = new CommonWebView(activity);
        tmp.getSettings().setAppCacheEnabled(true);
        tmp.getSettings().setDatabaseEnabled(true);
        tmp.getSettings().setDomStorageEnabled(true);
        tmp.loadUrl("http://boardy.huanqiu.com");
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearSiteCookies(tmp);
                reloadPage();
                tmp.destroy();
            }
        }, 2000);
    }

    /**
     * Reads the site's cookies, then removes every cookie in the manager. Each name=value pair is
     * set back for the site except names starting with the two prefixes, which are instead removed
     * from the page's localStorage. Pairs without '=' are dropped.
     */
    private static void clearSiteCookies(WebView wv) {
        try {
            String host = "http://boardy.huanqiu.com";
            String cookieStr = CookieManager.getInstance().getCookie(host);
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().removeSessionCookie();
            if (StringUtils.isNotEmpty(cookieStr)) {
                String[] cookies = cookieStr.split(";");
                for (String line : cookies) {
                    line = line.trim();
                    String[] kv = line.split("=");
                    if (kv.length > 1) {
                        String key = kv[0].trim();
                        if (key.startsWith("smuc") || key.startsWith("smub")) {
                            String script = "javascript:localStorage.removeItem('" + key + "')";
                            wv.loadUrl(script);
                        } else {
                            CookieManager.getInstance().setCookie(host, line);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getRewardMode() {
        return rewardMode;
    }

    @Override
    public int getNextButtonState() {
        return nextButtonState;
    }

    /**
     * 0 when the task dialog comes with continue-read, else 2.
     */
    @Override
    public int getDialogMode() {
        return Config.GetBoolean("taskondlgwithcontinueread", false) ? 0 : 2;
    }

    /**
     * OK and cancel from the page end the waiting state. They set the activity result only if
     * finishWithResult has not already done so.
     */
    @Override
    public void onResultOk() {
        awaitingResult = false;
        if (!resultSent) {
            activity.setResult(Activity.RESULT_OK, resultIntent);
        }
    }

    @Override
    public void finishWithResult(boolean success) {
        resultSent = true;
        activity.setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent);
    }

    @Override
    public void onResultCancelled() {
        awaitingResult = false;
        if (!resultSent) {
            activity.setResult(Activity.RESULT_CANCELED, resultIntent);
        }
    }

    @Override
    public void onCloseResult() {
        closeResultSet = true;
    }

    /**
     * With a host listener, Back is handed to it; otherwise the page closes without walking
     * history.
     */
    @Override
    public void handleBackPressed() {
        if (pageListener != null) {
            pageListener.onBackRequested();
        } else {
            goBackOrClose(true);
        }
    }

    @Override
    public void onHidden() {
        pageHidden = true;
    }

    /**
     * Returning to view collapses the panel texts.
     */
    @Override
    public void onShown() {
        pageHidden = false;
        showPanel(false, false);
    }

    @Override
    public void showRewardPanelNow() {
        showRewardPanel(true);
    }

    @Override
    public void setSourceTag(String tag) {
        this.sourceTag = tag;
    }

    /**
     * Runs once per fragment when the reader page reports ready. With ih5state 1, stored texts
     * left from a previous outcome are reset to the defaults for the current mode and the hidden
     * panel is prepared. A login prompt already shown today puts the page in coin mode 0.
     */
    @Override
    public void onReaderReady(String name) {
        if ("reader".equalsIgnoreCase(name)) {
            pageHidden = false;
            if (readerInitDone == false) {
                readerInitDone = true;
                Bundle args = getArguments();
                if (args.getInt("ih5state", 0) == 1) {
                    if (monitorMode == 1) {
                        String desc = Config.GetString("reward_desc", "继续免费读小说");
                        // Texts containing the success or failure words belong to a finished
                        // outcome, so the defaults are restored.
                        if (desc.contains("成功") || desc.contains("失败")) {
                            Config.PutString("reward_title", "浏览并参与页面中广告${time}秒以上");
                            Config.PutString("reward_desc", "继续免费读小说");
                        }
                    } else {
                        String rewardDesc = Config.GetString("reward_desc", "广告贡献点不足/点击参与广告可赚贡献点");
                        // A stored title still holding ${time} comes from monitor mode, so the
                        // non-monitor defaults are written instead.
                        if (rewardDesc.contains("${time}")) {
                            Config.PutString("reward_title", "免费看小说赚零钱");
                            Config.PutString("reward_desc", "广告贡献点不足/点击参与广告可赚贡献点");
                        }
                    }
                    if (readerView != null && readerView.progressBarLayout != null &&
                            readerView.progressBarLayout.getVisibility() != View.VISIBLE) {
                        refreshRewardIcons();
                        resetDragPosition();
                    }
                }
                if (Config.GetLong("login_prompt", 0) > 0 && InforSyn.getInstance().isLogin(MyApplication.getInstance()) == false) {
                    if (DisplayUtils.isToday(Config.GetLong("login_prompt", 0)) == true) {
                        readerView.showSuspIcon();
                        webView.loadUrl("javascript:switchCoinMode(0)");
                    }
                }
            }
        }
    }

    /**
     * In monitor mode the panel hides only while no outcome is on screen (stage 0), so a success
     * or failure panel stays up.
     */
    @Override
    public void onTaskCleared() {
        if (monitorMode == 1) {
            if (rewardStage == 0) {
                hideFloatPanel();
            }
        } else {
            hideFloatPanel();
        }
    }

    /**
     * In task mode, a hidden panel is shown again and the page's task is toggled.
     */
    @Override
    public void onResumeTask() {
        if (rewardMode == 0 && readerView.progressBarLayout.getVisibility() == View.GONE) {
            showRewardPanel(true);
            toggleTask();
        }
    }

    /**
     * The WebView sees every result first, then the request code decides: 107 and 118 claim after
     * a reward video or coin task, 100 to 102 reload or close, 203 uploads a picked image and 204
     * polls for circle-master status.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        webView.onActivityResult(requestCode, resultCode, data);

        // In task mode an OK result claims at once. The first non-OK result only raises
        // retryCount, and the second also claims.
        if (requestCode == 107) {
            if (getRewardMode() == 0) {
                if (resultCode == -1) {
                    rewardStage = 1;
                    retryCount = 0;
                    reportRewardClaimSigned(Config.GetInt("hascoin", -1), bookId, chapterId, System.currentTimeMillis(), "激励视频闯关默认", visitedUrls.size() + "", rewardDuration + "", "1", sourceTag);
                } else if (retryCount > 0) {
                    rewardStage = 1;
                    retryCount = 0;
                    reportRewardClaimSigned(Config.GetInt("hascoin", -1), bookId, chapterId, System.currentTimeMillis(), "激励视频闯关默认", visitedUrls.size() + "", rewardDuration + "", "1", sourceTag);
                } else {
                    retryCount++;
                }
            }
        } else if (requestCode == 118) {
            // The coin task reports completion through a static flag, which is consumed here
            // before claiming.
            if (CoinTaskFragment.taskDone == true) {
                CoinTaskFragment.taskDone = false;
                rewardStage = 1;
                retryCount = 0;
                reportRewardClaimSigned(Config.GetInt("hascoin", -1), bookId, chapterId, System.currentTimeMillis(), "激励视频闯关默认", visitedUrls.size() + "", rewardDuration + "", "1", sourceTag);
            }
        } else if (requestCode == 100) {
            // Result -1 is Activity.RESULT_OK, and the page is reloaded and reloaded once more
            // when it finishes.
            if (resultCode == -1) {
                webView.reload();
                reloadAfterResume = true;
            }
        } else if (requestCode == 101) {
            // Codes 100, 101 and 102 are those set by handleOverrideUrlLoading and goBackOrClose
            // in a child page: load the returned URL, reload, or call the page's refreshView.
            if (resultCode == 100) {
                if (data.getStringExtra("url") != null) {
                    url = data.getStringExtra("url");
                    webView.loadUrl(url);
                    needReload = false;
                }
            } else if (resultCode == 101) { // 返回上层页面需要刷新
                webView.reload();
                needReload = false;
            } else if (resultCode == 102) { // 返回上层页面需要刷新
                refreshView();
                needReload = false;
            }
        } else if (requestCode == 102) {
            // Answer to the login started for a login-gated URL: OK loads it, anything else closes
            // the page.
            if (resultCode == -1) {
                webView.loadUrl(url);
            } else {
                closeFragment(AdRewardWebFragment.this);
            }
        } else if (requestCode == 203) {
            // The picked image is streamed to the uploader, and the stream is closed after
            // uploadImageStream returns.
            if (resultCode == -1) {
                try {
                    final Uri uri = data.getData();
                    InputStream inputStream = getActivity().getContentResolver()
                            .openInputStream(uri);
                    uploadImageStream(uploadFileName, inputStream);
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 204) {
            // Checks once a second for 5 s. It keeps re-fetching user info until the account is a
            // circle master, then reloads and stops.
            CountDownTimer timer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long arg0) {
                    if (VipManager.getInstance().getCircleMaster() != 1) {
                        refreshBookstoreState();
                    } else {
                        reloadPage();
                        cancel();
                    }
                }

                @Override
                public void onFinish() {

                }
            };
            timer.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reader activity provides every floating view used here. Without it the panel code is
        // skipped.
        if (activity instanceof ReadH5WebView) {
            readerView = (ReadH5WebView) activity;
            adFlag = readerView.isTxt;
        }
        // Read once per view creation, so a change to monitor_mode applies to pages opened later.
        monitorMode = Config.GetInt("monitor_mode", 0);
        title = getArguments().getString("title");
        url = getArguments().getString("url");
        insertId = getArguments().getLong("insertid", 0);
        insertType = getArguments().getInt("inserttype", 0);
        openInNewPage = getArguments().getBoolean("opennew", false);
        rewardTaskId = getArguments().getLong("taskId", 0);
        loadingMode = getArguments().getBoolean("loading", false);

        if (getArguments().getBoolean("isInTaskCenter", false) == true) {
            MyApplication.isRecreating = true;
        }

        // The longer marker is tested first because it contains the shorter one. Both are replaced
        // in the URL and turn off history, and the refresh variant also asks for result 101 on
        // close.
        if (url.contains("dbnewopenbackrefresh") == true) {
            backRefreshResult = true;
            noBackHistory = true;
            url = url.replace("dbnewopenbackrefresh", "none");
        } else if (url.contains("dbnewopen") == true) {
            noBackHistory = true;
            url = url.replace("dbnewopen", "none");
        }
        // The stack is created lazily and shared, and this instance is pushed so the back markers
        // can find it.
        if (fragmentStack == null) {
            fragmentStack = new Stack<AdRewardWebFragment>();
        }
        fragmentStack.push(this);
        if (loadingMode) {
            rootView = inflater.inflate(R.layout.webview_loading, null);
        } else {
            rootView = inflater.inflate(R.layout.webview, null);

        }
        // initViews needs rootView, and applyTheme then needs the progress bar and WebView that
        // initViews finds.
        initViews();

        applyTheme(true);
        resetDragPosition();

        if (insertId > 0) {
            injectScript = true;
        } else {
            injectScript = false;
        }

        if (getArguments().getBoolean("sync_cookie", false)) {
            CookieHelper.syncCookies(activity);
        }
        // URLs with the login flag load only for a logged-in user. Otherwise login is started with
        // request 102, and onActivityResult loads or closes.
        if (url.contains("_needloginbeforemonthpay=1") == true) {
            if (InforSyn.getInstance().isLogin(activity) == false) {
                FileSynHelper.getInstance()
                        .login(AdRewardWebFragment.this, "all", 102);
            } else {
                webView.loadUrl(url);
            }
        } else {
            webView.loadUrl(url);
        }
        return rootView;
    }

    /**
     * Removes every stack entry that is this instance, in case closeFragment was never called.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Iterator<AdRewardWebFragment> iterator = fragmentStack.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == AdRewardWebFragment.this) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needReload == true) {
            url = activity.getIntent().getStringExtra("url");
            webView.loadUrl(url);
            needReload = false;
        }
    }

    /**
     * Finds the progress bar and WebView, sets up the drag panel, configures zoom and storage, and
     * installs the page, chrome, touch and long-press listeners that run the reward flow.
     */
    protected void initViews() {
        progressBar = (SkinProgressBar) rootView
                .findViewById(R.id.webview_progress);
        progressBar.setMax(maxProgress);

        webView = (CommonWebView) rootView.findViewById(R.id.content_wv);
        webView.setOnAwardListener(this);
        initLayout();
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Hides the zoom buttons where the API supports it and loads plugins on demand where that
        // setting exists.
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
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webView.setDrawingCacheEnabled(true);

        webView.setWebViewClient(new CommonWebView.PageClient() {


            // Each finish either closes a trip, when the host matches startHost, or advances one,
            // when it is an ad host. The progress bar, the insert script, the post-reload load and
            // the back-state callback are then handled for every page.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageTracking) {
                    String curHost = extractHostTail(url);
                    if (startHost != null && startHost.equalsIgnoreCase(curHost)) {
                        if (visitedUrls.size() > 0) {
                            // Example: visits of 2 hosts, then 1 host, make adClickCounts "2,1",
                            // and adDurations gains matching entries.
                            if (TextUtils.isEmpty(adClickCounts)) {
                                adClickCounts = String.valueOf(visitedUrls.size());
                            } else {
                                adClickCounts = adClickCounts + "," + visitedUrls.size();
                            }
                        }
                        if (pageTiming) {
                            // Seconds banked at earlier page starts plus those since the last
                            // start.
                            long totalSeconds = pageElapsed + ((System.currentTimeMillis() - pageStartTime) / 1000);
                            if (TextUtils.isEmpty(adDurations)) {
                                adDurations = totalSeconds + "";
                            } else {
                                adDurations = adDurations + "," + totalSeconds;
                            }
                        }
                        pageElapsed = 0;
                        progressRunning = false;
                        progressAngle = 0;
                        scrollEnabled = false;
                        if (readerView != null) {
                            readerView.circleProgressView.setProgress(0);
                            readerView.circleProgressView.setVisibility(View.INVISIBLE);
                            readerView.errorText.setVisibility(View.GONE);
                        }
                        progressTarget = 0;
                        lastPageCount = 0;
                        // With extra claims pending in rewardMode 1, the panel is hidden on
                        // return.
                        if (rewardMode == 1) {
                            int extraReward = Config.GetInt("extra_reward_count", 0);
                            if (extraReward > 0) {
                                hideFloatPanel();
                            }
                        } else if (firstPageLoaded && monitorMode == 1) {
                            if (elapsedSeconds > 0) {
                                // Example: start 1,000,000 ms and return at 1,020,000 ms gives 20
                                // s, which beats 15 s, so stage 1 outside FORCE mode.
                                elapsedSeconds = Math.abs(System.currentTimeMillis() - elapsedSeconds) / 1000;
                            }
                            if (!detectMode.equalsIgnoreCase("FORCE")) {
                                if (rewardEarned == true ||
                                        elapsedSeconds > rewardDuration) {
                                    rewardStage = 1;
                                } else {
                                    rewardStage = 2;
                                }
                            } else {
                                if (rewardEarned == true) {
                                    rewardStage = 1;
                                } else {
                                    rewardStage = 2;
                                }
                            }
                            if (rewardStage == 1) {
                                reportRewardClaimSigned(Config.GetInt("hascoin", -1), bookId, chapterId, System.currentTimeMillis(), "闯关默认书名", visitedUrls.size() + "", rewardDuration + "", "1", sourceTag);
                                taskRewarded = true;
                            } else if (rewardStage == 2) {
                                // A failure outside FORCE mode caps the tips counter one below the
                                // prompt count, so the panel shows again on the next trip.
                                if (!detectMode.equalsIgnoreCase("FORCE") &&
                                        Config.GetInt("monitor_mode_tips_count", 0) >= OnlineParams.iShowAdPromptCount) {
                                    Config.PutInt("monitor_mode_tips_count", OnlineParams.iShowAdPromptCount - 1);
                                }
                                if (readerView != null) {
                                    readerView.progressBarLayout.setVisibility(View.VISIBLE);
                                }
                                hideHintWidth();
                                refreshRewardIcons();
                                showRewardFailed();
                            }
                            elapsedSeconds = 0;
                        }
                        // Clears all per-trip state and any pending timeout so the next trip
                        // starts from zero.
                        firstPageLoaded = false;
                        secondPageLoaded = false;
                        tipShown = false;
                        progressDone = false;
                        pageTiming = false;
                        visitedUrls.clear();
                        rewardEarned = false;
                        if (taskRewarded) {
                            adClickCounts = "";
                            adDurations = "";
                            taskRewarded = false;
                        }
                        rewardStarted = false;
                        timeoutScheduled = false;
                        handler.removeMessages(MSG_REWARD_TIMEOUT);
                        couponClaimed = false;
                        interactiveGame = false;
                        if (readerView.toolbarRightBtn != null) {
                            readerView.toolbarRightBtn.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // Still on an ad host. Coupon mode waits for a detail page or the timeout,
                        // and the other modes count the host and update the panel hints.
                        if (readerView.toolbarRightBtn != null) {
                            readerView.toolbarRightBtn.setVisibility(View.VISIBLE);
                        }
                        if (couponClaimed) {
                            if (firstPageLoaded) {
                                if (!tipShown) {
                                    tipShown = true;
                                    String desc = Config.GetString("reward_desc", "继续免费读小说");
                                    String title = "挑选宝贝后进入详情页领取优惠券";
                                    hideHintWidth();
                                    handler.removeMessages(MSG_HIDE_PANEL);
                                    showPanelWithText(true, false, title, desc);
                                }
                                // Reaching a product detail page finishes the coupon countdown,
                                // once per trip.
                                if (isTmallDetailUrl(url) && !rewardStarted) {
                                    rewardStarted = true;
                                    onProgressComplete();
                                    startCompleteAnimation();
                                }
                                // Only the first ad page of a coupon trip schedules the 90 s
                                // fallback.
                                if (!timeoutScheduled) {
                                    timeoutScheduled = true;
                                    handler.removeMessages(MSG_REWARD_TIMEOUT);
                                    handler.sendEmptyMessageDelayed(MSG_REWARD_TIMEOUT, 90000);
                                }

                            }
                        } else {
                            visitedUrls.add(curHost);
                            pageTiming = true;
                            // Only a new host up to rewardDepth recalculates. lastPageCount stops
                            // repeat finishes on the same host from adding segments again.
                            if (visitedUrls.size() <= rewardDepth && lastPageCount != visitedUrls.size()) {
                                calcRewardSegments();
                            } else {
                                // If the user stays on the first host, after timeoutSeconds the
                                // current URL is added as a second entry so the circle can move
                                // on. It is skipped if the count changed meanwhile.
                                if (visitedUrls.size() == 1) {
                                    rootView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (visitedUrls.size() == 1) {
                                                visitedUrls.add(webView.getUrl());
                                                calcRewardSegments();
                                            }
                                        }
                                    }, timeoutSeconds * 1000);
                                }
                            }
                            // With the panel visible, monitor mode starts the countdown on the
                            // second host or shows a pick-an-ad hint on the first. Non-monitor
                            // mode shows the scroll hint, animated only within the first three
                            // task openings.
                            if (readerView != null && readerView.progressBarLayout != null && readerView.progressBarLayout.getVisibility() == View.VISIBLE) {
                                if (monitorMode == 1) {
                                    if (secondPageLoaded) {
                                        if (!progressDone) {
                                            onProgressComplete();
                                            startCompleteAnimation();
                                        }
                                    } else if (!tipShown) {
                                        tipShown = true;
                                        handler.removeMessages(MSG_HIDE_PANEL);
                                        hideHintWidth();
                                        String msg = "选择广告后点击查看详情";
                                        if (interactiveGame) {
                                            msg = "参与互动游戏领取福利";
                                        }
                                        showPanelWithText(true, false, msg, Config.GetString("reward_desc", "继续免费读小说"));
                                    }
                                } else {
                                    int openedCount = Config.GetInt("reward_opend_count", 0);
                                    if (openedCount <= 2) {
                                        showPanelWithText(true, false, progressTip, "滑动页面浏览广告");
                                    } else {
                                        setRewardTexts(progressTip, "滑动页面浏览广告");
                                    }
                                }
                            } else if (monitorMode == 1 && firstPageLoaded && !tipShown) {
                                // With the panel hidden, monitor mode still records a start time
                                // so the stay can be judged on return.
                                elapsedSeconds = System.currentTimeMillis();
                                tipShown = true;
                            }
                        }
                    }
                }
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                // Injects a script element whose source carries insertType, insertId and the port.
                // It runs again whenever the same URL finishes later.
                if (injectScript == true || url.equalsIgnoreCase(lastScriptUrl)) {
                    lastScriptUrl = url;
                    String script = "javascript:var el=document.createElement('script');el.src='"
                            + String.format("http://api.ads.example/api/js?type=%d&id=%d&product_id=%d",
                            insertType, insertId, MyApplication.httpPort) + "';document.body.appendChild(el);";
                    view.loadUrl(script);
                    injectScript = false;
                }
                // The load is posted after the current finish completes, and the flag is cleared
                // so it happens once.
                if (reloadAfterResume && url.equalsIgnoreCase(AdRewardWebFragment.this.url)) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(url);
                        }
                    });
                    reloadAfterResume = false;
                }
                if (pageListener != null) {
                    pageListener.onPageStateChanged(canGoBackInPage(), showPageTitle == true ? view.getTitle()
                            : "");
                }
            }

            // Banks time on the previous page and, when navigation leaves the starting host, marks
            // the first and second ad hosts and adds 30 degrees for each outside monitor mode.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (pageTiming) {
                    pageElapsed += (System.currentTimeMillis() - pageStartTime) / 1000;
                }
                if (visitedUrls.size() <= 1) {
                    scrollEnabled = false;
                }
                if (startHost != null) {
                    String currentHost = extractHostTail(url);
                    if (startHost.equalsIgnoreCase(currentHost) == false) {
                        // First departure from the starting host. The panel is hidden, or shown in
                        // task mode, depending on the dialog setting, monitor mode, how often the
                        // tip was shown and FORCE detection.
                        if (!firstPageLoaded && visitedUrls.size() == 0) {
                            if (Config.GetBoolean("taskondlgwithcontinueread", false) && !pageHidden) {
                                hideFloatPanel();
                            } else if (monitorMode == 1) {
                                if (Config.GetInt("monitor_mode_tips_count", 0) >= OnlineParams.iShowAdPromptCount) {
                                    if (!detectMode.equalsIgnoreCase("FORCE")) {
                                        hideFloatPanel();
                                    } else {
                                        if (rewardMode == 0) {
                                            readerView.progressBarLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    if (rewardMode == 0) {
                                        readerView.progressBarLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                if (rewardMode == 0) {
                                    readerView.progressBarLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            firstPageLoaded = true;
                            // Outside monitor mode the text collapses and 30 degrees are added, so
                            // leaving the starting host already moves the circle.
                            if (monitorMode != 1) {
                                showPanel(false, false);
                                progressTarget += 30;
                                if (!progressRunning) {
                                    startProgressAnimation();
                                }
                            }
                        } else if (!secondPageLoaded && visitedUrls.size() == 1) {
                            // Departure while one host is counted marks the second page and adds
                            // 30 more degrees outside monitor mode.
                            secondPageLoaded = true;
                            if (monitorMode != 1) {
                                progressTarget += 30;
                                if (!progressRunning) {
                                    startProgressAnimation();
                                }
                            }
                        }
                    }
                }
                pageStartTime = System.currentTimeMillis();
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            // Handles special schemes and the sign-in callback itself. Other URLs go to
            // handleOverrideUrlLoading, and only when that declines are they reported to the page
            // and passed to the default client.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("quest://")) {
                    AdRewardWebFragment.startDownloadService(activity, url);
                } else if (url.startsWith("market://")) {
                    openMarketUrl(activity, url);
                } else if (url.startsWith("http://sso.reader.example/post_signin") == true) {
                    // 授权回调，设置登录信息
                    Bundle bundle = QueryBundleParser.parseQuery(Uri.parse(url)
                            .getEncodedQuery());
                    // Builds the user from the callback query. Any parse failure stops before
                    // setUser, and the notifications below run either way.
                    try {
                        User u = new User();
                        u.setUserId(Long.parseLong(bundle.getString("user_id")));
                        u.setUserName(bundle.getString("username"));
                        u.setSessionKey(bundle.getString("ibk_sso_token"));
                        u.setGender(Integer.parseInt(bundle.getString("gender")));
                        u.setNickName(bundle.getString("display_name"));
                        u.setPortrait(bundle.getString("image_url"));
                        u.setProvider(bundle.getString("provider"));
                        InforSyn.getInstance().setUser(u);
                    } catch (Exception e) {
                    }
                    PersonalCenterFragment fragment = PersonalCenterFragment.getInstance();
                    if (fragment != null) {
                        //用户新账号登录
                        fragment.onLoginResult(true, false);
                    }
                    FileSynHelper.MLoginObserver observer = FileSynHelper
                            .getInstance().getLoginOvserver();
                    if (observer != null) {
                        observer.OnLogin(true);
                    }

                    // Going back leaves the callback URL out of the visible page.
                    webView.goBack();
                } else if (handleOverrideUrlLoading(view, url) == false) {
                    // A tracked navigation is reported to the page before it continues.
                    if (pageTracking) {
                        webView.report2Web();
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
        });
        // A given title fixes the page title and prepares a cancel result holding url, title and
        // taskId. Without one, web titles are shown as they arrive.
        if (StringUtils
                .isEmpty(title)) {
            showPageTitle = true;
        } else {
            showPageTitle = false;
            if (pageListener != null) {
                pageListener.onTitleChanged(title);
            }

            if (resultIntent == null) {
                resultIntent = new Intent();
                resultIntent.putExtra("url", url);
                resultIntent.putExtra("title", title);

                resultIntent.putExtra("taskId", rewardTaskId);

                activity.setResult(Activity.RESULT_CANCELED, resultIntent);
            }

        }
        webView.setWebChromeClient(new CommonWebView.ChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String webTitle) {
                // A web title also creates the default cancel result the first time, if none was
                // made at setup.
                if (showPageTitle == true && pageListener != null && StringUtils.isNotEmpty(webTitle)) {
                    if (resultIntent == null) {
                        resultIntent = new Intent();
                        resultIntent.putExtra("url", url);
                        resultIntent.putExtra("title", title);

                        resultIntent.putExtra("taskId", rewardTaskId);

                        activity.setResult(Activity.RESULT_CANCELED, resultIntent);
                    }
                    pageListener.onTitleChanged(webTitle);
                }
            }
        });
        webView.setCommonWebViewListener(this);
        // Uses vertical swipes longer than 50 px to advance the circle: in monitor mode only after
        // the countdown starts, and otherwise only while scroll segments remain for the current
        // host.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpY = event.getY();
                        if (monitorMode == 1) {
                            if (readerView != null && readerView.progressBarLayout != null && readerView.progressBarLayout.getVisibility() == View.VISIBLE) {
                                float scrollDistance = Math.abs(touchUpY - touchDownY);
                                // Monitor steps: the first swipe adds 120 (120 to 240), the second
                                // sets 360, and later swipes leave the target unchanged.
                                if (progressDone && scrollDistance > 50) {
                                    if (segmentIndex == 1) {
                                        progressTarget += 120;
                                    } else if (segmentIndex == 2) {
                                        progressTarget = 360;
                                    }
                                    if (!progressRunning) {
                                        startCompleteAnimation();
                                    }
                                    segmentIndex++;
                                }
                            }
                        } else {
                            // Each swipe adds the next segment's degrees until segmentCount are
                            // used.
                            if (scrollEnabled && segmentIndex <= segmentCount && Math.abs(touchUpY - touchDownY) > 50) {
                                if (segmentIndex == 1) {
                                    progressTarget += rewardSegment1;
                                } else if (segmentIndex == 2) {
                                    progressTarget += rewardSegment2;
                                } else if (segmentIndex == 3) {
                                    progressTarget += rewardSegment3;
                                }
                                if (!progressRunning) {
                                    startProgressAnimation();
                                }
                                segmentIndex++;
                            }
                        }
                        break;
                }
                // Returning false lets the WebView scroll and click as usual.
                return false;
            }
        });
        // A long press on an image opens a bottom dialog offering to save it. Other known hit
        // types are consumed without action, and unknown ones are left to the WebView.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView view = (WebView) v;
                final WebView.HitTestResult result = view.getHitTestResult();
                if (result == null) {
                    return false;
                }
                final int type = result.getType();
                if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
                    return false;
                }
                // 保存图片
                if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    final Dialog dialog = new Dialog(getContext(),
                            R.style.dialog_bottom_full);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);

                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.share_animation); // 添加动画

                    View layout = View.inflate(getContext(),
                            R.layout.dialog_title_content, null);
                    layout.setBackgroundDrawable(ThemeManager.getDrawable(
                            R.drawable.bottomdlg_bg, new int[0]));
                    window.setContentView(layout);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.show();

                    View divider = layout.findViewById(R.id.title_tv);
                    View contentTv = layout
                            .findViewById(R.id.content_tv);
                    divider.setVisibility(View.GONE);
                    contentTv.setVisibility(View.GONE);

                    View contentLayout = layout.findViewById(R.id.btngroup_ll);
                    contentLayout
                            .setBackgroundDrawable(ThemeManager.getDrawable(
                                    R.drawable.bottomdlg_btn_normal, new int[0]));

                    AutoNightTextView saveTv = (AutoNightTextView) layout
                            .findViewById(R.id.confirm_tv);
                    saveTv.setThemeColors(0xFF4C4C4C, 0xff888888);
                    saveTv.setText("保存图片");
                    saveTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            DisplayUtils.saveImage(getContext(),
                                    result.getExtra());

                        }
                    });

                    LinearLayout closeLayout = (LinearLayout) layout
                            .findViewById(R.id.btnclosegroup_ll);
                    closeLayout
                            .setBackgroundDrawable(ThemeManager.getDrawable(
                                    R.drawable.bottomdlg_btn_normal, new int[0]));

                    AutoNightTextView closeTv = (AutoNightTextView) layout
                            .findViewById(R.id.close_tv);
                    closeTv.setText("取消");
                    closeTv.setThemeColors(0xFF4C4C4C, 0xff888888);
                    closeTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });

                }
                return true;
            }
        });

    }

    /**
     * Screen coordinates against the measured size, with edges inclusive; a null view never
     * matches.
     */
    private boolean isPointInView(View v, int x, int y) {
        if (v == null) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + v.getMeasuredWidth();
        int bottom = top + v.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left && x <= right) {
            return true;
        }
        return false;
    }

    /**
     * Example: with 3 entries, 2 are popped and their activities finished, leaving the root.
     */
    public void closeBackStackExceptRoot() {
        int size = fragmentStack.size();
        for (int j = 0; j < size - 1; j++) {
            fragmentStack.pop().activity.finish();
        }
    }

    /**
     * Starts the download service for a quest link using its query fields, and returns false if
     * anything throws.
     */
    public static boolean startDownloadService(Context context, String url) {
        try {
            String query = "";
            int index = url.indexOf('?');
            // A '?' at the very end leaves an empty query.
            if (index != -1 && index < url.length() - 1) {
                query = url.substring(index + 1);
            }
            Bundle bundle = QueryBundleParser.parseQuery(query);
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("reporttype", bundle.getString("reporttype"));
            intent.putExtra("title", bundle.getString("name"));
            intent.putExtra("downurl", bundle.getString("url"));
            intent.putExtra("continuedown", false);
            intent.putExtra("path", ScreenUtils.storageRoot + "/.iBook_tmp123/apks/");
            intent.putExtra("istask", true);
            // A missing or non-numeric quest id throws NumberFormatException, which is caught, and
            // the service is not started.
            intent.putExtra("questid", Long.parseLong(bundle.getString("quest")));
            intent.putExtra("action", "app/install");
            intent.putExtra("app_package", bundle.getString("package"));
            intent.putExtra("app_class", bundle.getString("class"));
            intent.putExtra("app_action", bundle.getString("action"));
            context.startService(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens a store link in a new task, or shows a toast and returns false when no app can handle
     * it.
     */
    public static boolean openMarketUrl(Context context, String url) {

        try {
            Intent intentfds = new Intent(Intent.ACTION_VIEW);
            intentfds.setData(Uri.parse(url));
            intentfds.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentfds);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "~您手机上没有安装任何应用市场~", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Keeps the second and third labels of the host. Example: "a.b.c" gives "b.c", and a two-label
     * host is unchanged. A null host makes split throw inside the try, and null is returned.
     */
    private String extractHostTail(String url) {
        String domain = Uri.parse(url).getHost();
        try {
            String[] parts = domain.split("\\.");
            if (parts.length > 2) {
                domain = parts[1] + "." + parts[2];
            }
        } catch (Exception e) {
        }
        return domain;
    }

    /**
     * Collapses first and re-expands after 1 s, so the new texts arrive with a fresh animation.
     */
    private void showPanelDelayed(String title, String desc) {
        showPanelWithText(false, false, title, desc);
        readerView.progressBarLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    showPanelWithText(true, false, title, desc);
                }
            }
        }, 1000);
    }

    /**
     * True when the URL contains either of two product-detail path markers.
     */
    private boolean isTmallDetailUrl(String url) {
        try {
            return url.contains("detail.m.tmall") || url.contains("awp/core/detail");
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Hands the JSON from a claim callback to the page's onReportEndSuccess.
     */
    private void reportEndSuccess(String json) {
        try {
            webView.loadUrl("javascript:onReportEndSuccess(" + json + ")");
        } catch (Exception e) {
        }
    }

}

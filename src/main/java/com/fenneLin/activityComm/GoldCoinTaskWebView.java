/*
 * Hosts a web page for a coin-reward task. It loads the task URL, resolving redirects on a
 * background thread first, then watches page starts, page finishes and swipes to decide when to
 * show a draggable circular progress panel and how far its progress may run. The page client
 * counts distinct pages reached away from the start page; reaching the configured depth, or a
 * keyword-matching page in the coupon variant, calls beginTask and then runProgress. A worker
 * thread advances progress toward progressTarget and swipes raise that target; at 360 the UI
 * thread calls claimCoins, whose success shows a reward highlight and marks the task complete,
 * which finish reports to the caller.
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class GoldCoinTaskWebView extends BaseFragmentActivity
  implements View.OnClickListener
{
  /**
   * Vertical positions of a touch on the web view at down and up; their difference decides whether
   * the gesture counts as a swipe that raises progressTarget.
   */
  private float touchDownY;
  private float touchUpY;
  private AutoNightTextView highlightTitle;
  private ImageView coinIconView;
  private View maskView;
  private String taskTitle;
  private String taskDescription;
  private int taskCoin;
  private int taskId;
  private boolean taskComplete = false;
  private String remarkType;
  /**
   * Number of distinct pages beyond the start page that the flow expects; read from the intent in
   * onCreate and capped at 2 there.
   */
  private int taskDepth = 2;
  /**
   * Seconds the task page should be viewed, from the intent; replaces {$time} in tip text and
   * paces the progress thread in beginTask.
   */
  private int taskDuration;
  /**
   * Final address after redirects, written by the resolver thread in onCreate and read one second
   * later on the UI thread; stays null if resolution failed or had not finished by then.
   */
  private String resolvedUrl;
  /**
   * Key of the task's start page as given by DisplayUtils.getUrlKey; a finished page with this key
   * resets all task state in onPageFinished.
   */
  private String pageKey;
  protected CommonWebView webView;
  protected String url;
  protected SkinProgressBar progressBar;
  protected AlignedTextView titleView;
  protected ImageView leftButton;
  protected ImageView rightButton;
  protected int progressMax = 100;
  public View expandLayout;
  public View expandBackground;
  public TextView tipsTitleView;
  public TextView tipsDesView;
  public RelativeLayout progressLayout;
  public RelativeLayout circleLayout;
  public CircleProgressView circleProgress;
  public ImageView circleIcon;
  public TextView circleCoinView;
  public TextView errorView;
  /**
   * Finger position minus the panel's margins at touch down, so that during a move the panel keeps
   * its offset under the finger instead of jumping.
   */
  private int dragOffsetX;
  private int dragOffsetY;
  private View titleContainer;
  /**
   * Drag bounds set in initDrag: maxTop keeps the panel above the bottom, maxLeft is the
   * right-most left margin, and minLeft is the largest distance the panel may be pushed past the
   * left edge.
   */
  private int maxTop;
  private int maxLeft;
  private int minLeft;
  private int collapsedWidth;
  /**
   * Progress in steps out of 360, written by the worker thread and reset by onPageFinished;
   * reaching 360 triggers the coin claim.
   */
  private float progress = 0.0F;
  private boolean progressRunning = false;
  /**
   * Incremented by every runProgress call; a worker thread keeps looping only while its captured
   * generation still matches, so starting a new run ends any older thread.
   */
  private volatile int progressGeneration = 0;
  /**
   * Step at which the current run stops: 0 before a task starts, then 120 or 360 from beginTask,
   * raised by swipes up to 360.
   */
  private int progressTarget = 0;
  /**
   * Counts qualifying swipes after the tips are shown: the first adds 120 to the target, the
   * second lifts it to 360, and later ones leave it unchanged.
   */
  private int stage = 1;
  long touchDownTime = 0L;
  float touchDownX = 0.0F, dragStartY = 0.0f;
  /**
   * Page count recorded the last time it grew within taskDepth; used to tell a new page from a
   * repeat of the same count.
   */
  private int lastPageCount = 0;
  /**
   * pageStarted is set by the first navigation away from the start page, pagePreLoading by a later
   * start while one page is recorded, pageShowTips once beginTask has run, and pageLoading once
   * the first finished page has shown its prompt.
   */
  private boolean pageStarted = false;
  private boolean pagePreLoading = false;
  private boolean pageShowTips = false;
  private boolean pageLoading = false;
  /**
   * Seconds to wait before the current URL is added as a second page when only one page has been
   * recorded.
   */
  private int taskDelay = 6;
  public String tipText = "进度条走满后可继续免费阅读";
  /**
   * Milliseconds the worker thread sleeps between progress steps.
   */
  private int progressInterval = 50;
  /**
   * URL substrings from the task_remark extra after its first entry; any match in a URL counts as
   * a coupon page.
   */
  private List<String> remarkKeywords = new ArrayList();
  /**
   * Set in onCreate for the coupon variant; couponStart becomes true once a matching page has
   * started the progress, so it starts only once.
   */
  private boolean couponTask = false;
  private boolean couponStart = false;
  /**
   * Keys of pages finished away from the start page; a set, so reloading a page does not raise the
   * count.
   */
  private Set<String> loadedPages = new HashSet();
  /**
   * Non-null only while the coin spin runs; the end listener clears it so the next highlight can
   * spin again.
   */
  Rotate3dAnimation coinAnimation = null;

  /**
   * Fills the tips panel; the {$time} placeholder in the content becomes taskDuration, and null or
   * empty content is set unchanged.
   */
  private void setTips(String title, String content)
  {
    this.tipsTitleView.setText(title);
    if (!TextUtils.isEmpty(content))
      content = content.replace("{$time}", taskDuration + "");
    this.tipsDesView.setText(content);
  }

  /**
   * On first display the panel is placed with its left margin 342 dp short of the screen width and
   * 90 dp from the top; a failed cast or lookup is ignored and leaves the position as it was.
   * Expansion runs whenever autoExpand is set, even if the panel was already visible.
   */
  private void showPanel(boolean autoExpand)
  {
    if ((this.progressLayout != null))
    {
      if (this.progressLayout.getVisibility() != View.VISIBLE)
      {
        this.progressLayout.setVisibility(View.VISIBLE);
        showCoinIcon();
        try
        {
          RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)this.progressLayout.getLayoutParams();
          localLayoutParams.leftMargin = (DisplayUtils.getScreenWidth(this) - DisplayUtils.dip2px(342.0F));
          localLayoutParams.topMargin = DisplayUtils.dip2px(90.0F);
        }
        catch (Exception localException)
        {
        }
      }
      if (autoExpand)
        expandPanel(true, false);
    }
  }

  /**
   * Expands or collapses with the tips reset to the task title and description, unlike showTips,
   * which supplies its own text.
   */
  private void expandPanel(boolean show, boolean hidePanel)
  {
    slidePanel(show, hidePanel, true);
  }

  private void showTips(boolean show, boolean hidePanel, String title, String content)
  {
    setTips(title, content);
    slidePanel(show, hidePanel, false);
  }

  /**
   * Animates the tips area open or closed. It returns early when expandLayout already has the
   * requested visibility, so repeated calls do not restart the animation.
   */
  private void slidePanel(final boolean show, final boolean hidePanel, boolean expand)
  {
    if ((this.expandLayout == null))
      return;
    if (expand)
      setTips(taskTitle, taskDescription);
    if (((show) && (this.expandLayout.getVisibility() == View.VISIBLE)) || ((!show) && (this.expandLayout.getVisibility() == View.GONE)))
      return;
    final RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)this.progressLayout.getLayoutParams();
    ValueAnimator localValueAnimator;
    // Slide the panel back on screen when it was dragged off the left edge
    if (localLayoutParams.leftMargin < 0)
    {
      // Only a drag can make the left margin negative; this animates it back over 500 ms to the
      // same resting position that showPanel uses.
      localValueAnimator = ValueAnimator.ofInt(new int[] { localLayoutParams.leftMargin, DisplayUtils.getScreenWidth(this) - DisplayUtils.dip2px(342.0F) });
      localValueAnimator.setDuration(500L).addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
      {
        public void onAnimationUpdate(ValueAnimator animation)
        {
          localLayoutParams.leftMargin = ((Integer)animation.getAnimatedValue()).intValue();
          GoldCoinTaskWebView.this.progressLayout.setLayoutParams(localLayoutParams);
        }
      });
      localValueAnimator.start();
    }
    expandLayout.setVisibility(View.VISIBLE);
    final int minWidth = DisplayUtils.dip2px(62.0F);
    final int maxWidth = DisplayUtils.dip2px(342.0F);
    // The animated value runs from 0 to 280 dp. Opening gives a width of 62 dp plus the value, so
    // it reaches 62 + 280 = 342 dp; closing subtracts the value from 342 dp and hides the layout
    // once it is down to 62 dp.
    localValueAnimator = ValueAnimator.ofInt(new int[] { 0, 280 });
    localValueAnimator.setDuration(500L).addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      public void onAnimationUpdate(ValueAnimator animation)
      {
        int width;
        if (show)
        {
          width = minWidth + DisplayUtils.dip2px((float)((Integer)animation.getAnimatedValue()).intValue());
          if (width >= maxWidth)
          {
            width = maxWidth;
            // With hidePanel set, the tips collapse again two seconds after reaching full width.
            if (hidePanel)
              GoldCoinTaskWebView.this.expandLayout.postDelayed(new Runnable()
              {
                public void run()
                {
                  GoldCoinTaskWebView.this.expandPanel(false, false);
                }
              }
              , 2000L);
          }
        }
        else
        {
          width = maxWidth - DisplayUtils.dip2px((float)((Integer)animation.getAnimatedValue()).intValue());
          if (width <= minWidth)
          {
            width = minWidth;
            GoldCoinTaskWebView.this.expandLayout.setVisibility(View.GONE);
          }
        }
        ViewGroup.LayoutParams localLayoutParams = GoldCoinTaskWebView.this.expandLayout.getLayoutParams();
        localLayoutParams.width = width;
        GoldCoinTaskWebView.this.expandLayout.setLayoutParams(localLayoutParams);
      }
    }
    );
    localValueAnimator.start();
  }

  /**
   * Returns true on the first keyword contained in the URL; any exception thrown during the scan,
   * such as from a null URL, yields false.
   */
  private boolean matchesRemark(String url)
  {
    try
    {
      for (int i = 0; i < remarkKeywords.size(); i++)
        if (url.contains((CharSequence)remarkKeywords.get(i)))
          return true;
    }
    catch (Exception e)
    {
    }
    return false;
  }

  /**
   * Computes the drag bounds from screen size. For example, on a 1080 px wide screen at density 3,
   * 342 dp is 1026 px and 115 dp is 345 px, so the left margin is clamped to the range −735 to 54.
   */
  private void initDrag()
  {
    collapsedWidth = DisplayUtils.dip2px(62.0F);
    maxTop = (DisplayUtils.getScreenHeight(this) - collapsedWidth - DisplayUtils.dip2px(45.0F));
    maxLeft = (DisplayUtils.getScreenWidth(this) - DisplayUtils.dip2px(342.0F));
    minLeft = (DisplayUtils.getScreenWidth(this) - DisplayUtils.dip2px(115.0F));
    progressLayout.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        int rawX = (int)event.getRawX();
        int rawY = (int)event.getRawY();
        long elapsed;
        // The masked action codes are the MotionEvent constants for down (0), move (2) and up (1).
        switch (event.getAction() & 0xFF)
        {
        case 0:
          touchDownX = event.getRawX();
          dragStartY = event.getRawY();
          touchDownTime = System.currentTimeMillis();
          RelativeLayout.LayoutParams downParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
          dragOffsetX = (rawX - downParams.leftMargin);
          dragOffsetY = (rawY - downParams.topMargin);
          break;
        case 2:
          RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
          int left = rawX - dragOffsetX;
          int top = rawY - dragOffsetY;
          if (left > maxLeft)
            left = maxLeft;
          if (left < -minLeft)
            left = -minLeft;
          if (top > maxTop)
            top = maxTop;
          if (top < 0)
            top = 0;
          localLayoutParams.leftMargin = left;
          localLayoutParams.topMargin = top;
          v.setLayoutParams(localLayoutParams);
          break;
        case 1:
          // A short tap on the circle opens the tips panel
          elapsed = System.currentTimeMillis() - touchDownTime;
          // A tap means under 5 px of travel on both axes within 300 ms and landing inside the
          // circle; slidePanel is called with expand false, so whatever tips text was last set
          // stays.
          if ((Math.abs(event.getRawX() - touchDownX) < 5.0F) && (Math.abs(event.getRawY() - dragStartY) < 5.0F) && (elapsed < 300L))
            if (DisplayUtils.isPointInView(circleLayout, (int)event.getRawX(), (int)event.getRawY()))
              slidePanel(true, false, false);
        }
        // Consuming every event is what lets this view receive the move and up events that follow
        // a down.
        return true;
      }
    });
  }

  /**
   * Applies the themed circle and expand backgrounds and writes the task's coin amount into the
   * circle.
   */
  private void showCoinIcon()
  {
    this.circleIcon.setImageDrawable(com.fenneLin.utils.ThemeManager.getDrawable(R.drawable.progress_bg_v2, new int[0]));
    this.expandLayout.setBackgroundDrawable(com.fenneLin.utils.ThemeManager.getDrawable(R.drawable.progressbar_expand_bg_v2, new int[0]));
    String str = "" + this.taskCoin;
    this.circleCoinView.setText(str);
    this.circleCoinView.setVisibility(View.VISIBLE);
  }

  private void hidePanel()
  {
    if ((this.progressLayout != null))
      this.progressLayout.setVisibility(View.GONE);
  }

  /**
   * Shows the duration tips (coupon wording for the coupon variant) and prepares a fresh run;
   * runProgress must follow to actually advance it.
   */
  private void beginTask()
  {
    this.pageShowTips = true;
    String adTip = "浏览并参与广告" + taskDuration + "秒可获得金币";
    String tipContent = this.couponTask ? "领券成功/下单购买立省50%" : adTip;
    showTips(true, false, tipText, tipContent);
    // One full circle is 360 steps, so the step interval is the duration divided over them: 18 s
    // gives 18000 / 360 + 0.5 = 50.5, rounded to 51 ms, or about 18.4 s for the circle.
    this.progressInterval = Math.round(taskDuration * 1000.0f / 360.0f + 0.5f);
    this.progress = 0.0f;
    // Distance from the current scroll position to the bottom of the page
    float distance = Math.abs(this.webView.getContentHeight() * this.webView.getScale() - (this.webView.getHeight() + this.webView.getScrollY()));
    // Far from the bottom (201 px or more) with a duration over 5 s, only a third of the circle
    // runs until swipes raise the target; otherwise the full circle runs. For example, content
    // 3000 px at scale 1, view 1800 px and scrollY 0 give a distance of 1200, so the target is
    // 120.
    if (!(distance < 201.0F) && (taskDuration > 5))
      this.progressTarget = 120;
    else
      this.progressTarget = 360;
    this.stage = 1;
    this.circleProgress.setProgress(0.0f);
    this.circleProgress.setVisibility(View.VISIBLE);
  }

  /**
   * Runs progress on a new thread, one step per progressInterval ms. The do-while always takes at
   * least one step; on reaching the target it clamps progress and stops, and it posts the claim
   * only when the full 360 was reached and the panel is still visible.
   */
  private void runProgress()
  {
    this.progressRunning = true;
    final int generation = ++this.progressGeneration;
    new Thread()
    {
      public void run()
      {
        do
        {
          progress += 1.0f;
          if (progress >= progressTarget)
          {
            GoldCoinTaskWebView.this.progressRunning = false;
            progress = progressTarget;
            if (!isFinishing())
              runOnUiThread(new Runnable()
              {
                public void run()
                {
                  // The condition is checked again on the UI thread because onPageFinished may
                  // have reset progress or hidden the panel after the post.
                  if ((progress >= 360.0F) && (progressLayout != null) && (progressLayout.getVisibility() == View.VISIBLE))
                    claimCoins();
                }
              });
          }
          if (circleProgress != null)
            circleProgress.setProgress(progress);
          try
          {
            Thread.sleep(progressInterval);
          }
          catch (Exception localException1)
          {
          }
        }
        while (progressRunning && (generation == progressGeneration));
      }
    }
    .start();
  }

  /**
   * Signs the concatenation of user id, client version, channel, device id, timestamp and task id,
   * then requests the award with that signature, timestamp and task id. A result of 0 hides the
   * panel, shows any non-empty reward text and marks the task complete; any other result shows the
   * error view if progress is still full. Exceptions are swallowed on both sides.
   */
  private void claimCoins()
  {
    try
    {
      String timestamp = String.valueOf(System.currentTimeMillis());
      String signature = RequestSigner.sign("" + InforSyn.getInstance().getUser().getUserId() + DisplayUtils.getClientVersion() + DisplayUtils.getChannel() + DisplayUtils.getDeviceId() + timestamp + taskId);
      BookStoreDataHandler.getInstance().requestTaskCenterAward(new DataArrivalListener()
      {
        public boolean OnNewDataArrived(int type, int result, Object data, Object... args)
        {
          try
          {
            if (result == 0)
            {
              hidePanel();
              if (data != null)
              {
                String str = String.valueOf(data);
                if (!TextUtils.isEmpty(str))
                {
                  // Sets static flags on two other fragment classes before showing the reward.
                  PersonalCenterFragment.refreshOnResume = true;
                  BookStoreTabFragment.sPendingReload = true;
                  showCoinReward(str);
                }
              }
              taskComplete = true;
            }
            else if ((progress >= 360.0F) && (progressLayout != null) && (progressLayout.getVisibility() == View.VISIBLE))
            {
              errorView.setVisibility(View.VISIBLE);
            }
          }
          catch (Exception localException)
          {
          }
          return true;
        }
      }
      , signature, timestamp, taskId);
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Fades in the coin icon, a black mask and the red reward title over 800 ms, while the back
   * button and title fade out over 200 ms and the back icon is tinted red. The coin spins about
   * its centre only if no spin is already running.
   */
  private void highlightCoin()
  {
    coinIconView.setVisibility(View.VISIBLE);
    ObjectAnimator.ofFloat(coinIconView, "alpha", new float[] { 0.0F, 1.0F }).setDuration(800L).start();
    maskView.setBackgroundColor(Color.parseColor("#000000"));
    ObjectAnimator.ofFloat(maskView, "alpha", new float[] { 0.0F, 1.0F }).setDuration(800L).start();
    highlightTitle.setVisibility(View.VISIBLE);
    ObjectAnimator.ofFloat(highlightTitle, "alpha", new float[] { 0.0F, 1.0F }).setDuration(800L).start();
    highlightTitle.setThemeColors(Color.parseColor("#ff4d4d"), Color.parseColor("#ff4d4d"));
    ObjectAnimator.ofFloat(leftButton, "alpha", new float[] { 1.0F, 0.0F }).setDuration(200L).start();
    ObjectAnimator.ofFloat(titleView, "alpha", new float[] { 1.0F, 0.0F }).setDuration(200L).start();
    Drawable localDrawable = com.fenneLin.utils.ThemeManager.getTintedDrawable(com.fenneLin.utils.ThemeManager.getDrawable(R.drawable.toolbar_back, new int[] { 0 }), Color.parseColor("#ff4d4d"));
    this.leftButton.setImageDrawable(localDrawable);
    if (this.coinAnimation == null)
    {
      this.coinAnimation = new Rotate3dAnimation(0.0F, 360.0F, this.coinIconView.getWidth() / 2, this.coinIconView.getHeight() / 2, 0.0F, true);
      this.coinAnimation.setDuration(800L);
      this.coinAnimation.setAnimationListener(new Animation.AnimationListener()
      {
        public void onAnimationEnd(Animation animation)
        {
          coinAnimation = null;
        }

        public void onAnimationRepeat(Animation animation)
        {
        }

        public void onAnimationStart(Animation animation)
        {
        }
      });
      this.coinIconView.startAnimation(this.coinAnimation);
    }
  }

  /**
   * Reverses highlightCoin over 800 ms and restores the untinted back icon.
   */
  private void resetHighlight()
  {
    ObjectAnimator.ofFloat(highlightTitle, "alpha", new float[] { 1.0F, 0.0F }).setDuration(800L).start();
    ObjectAnimator.ofFloat(coinIconView, "alpha", new float[] { 1.0F, 0.0F }).setDuration(800L).start();
    ObjectAnimator.ofFloat(maskView, "alpha", new float[] { 1.0F, 0.0F }).setDuration(800L).start();
    ObjectAnimator.ofFloat(leftButton, "alpha", new float[] { 0.0F, 1.0F }).setDuration(800L).start();
    ObjectAnimator.ofFloat(titleView, "alpha", new float[] { 0.0F, 1.0F }).setDuration(800L).start();
    leftButton.setImageDrawable(com.fenneLin.utils.ThemeManager.getDrawable(R.drawable.toolbar_back, new int[] { 0 }));
  }

  /**
   * Passes the result to the web view before the base activity handles it.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    this.webView.onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Night mode chooses the night progress drawable, a tint from ThemeTint and a darker web view
   * and track background; day mode uses the day drawable, a tint from ThemeColor and a lighter
   * background.
   */
  @Override
  public void applyTheme()
  {
    this.titleContainer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[] { 0 }));
    this.titleView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
    this.leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[] { 0 }));
    this.leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
    this.rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[] { 0 }));
    this.rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_more, new int[] { 0 }));
    if (Config.ReaderSec.iNightmode)
    {
      this.webView.setBackgroundColor(-14145496);
      this.progressBar.setProgressDrawables(getResources().getDrawable(R.drawable.progress_bar_states_night), ThemeManager.getInstance().ThemeTint[10].iValue, new ColorDrawable(-14145496));
    }
    else
    {
      this.webView.setBackgroundColor(-1184275);
      this.progressBar.setProgressDrawables(getResources().getDrawable(R.drawable.progress_bar_states), ThemeManager.getInstance().ThemeColor[10].iValue, new ColorDrawable(-1184275));
    }
  }

  /**
   * Shows the reward highlight with the given text and undoes it after three seconds unless the
   * activity is finishing.
   */
  public void showCoinReward(String rewardText)
  {
    highlightCoin();
    highlightTitle.setText(rewardText);
    leftButton.postDelayed(new Runnable()
    {
      public void run()
      {
        if (!isFinishing())
          resetHighlight();
      }
    }
    , 3000L);
  }

  /**
   * Must run before initWebView and applyTheme, which use these fields. The mask starts visible,
   * the right button invisible, and the circle progress hidden until beginTask.
   */
  protected void bindViews()
  {
    this.highlightTitle = ((AutoNightTextView)findViewById(R.id.title_tv2));
    this.coinIconView = ((ImageView)findViewById(R.id.coin_h5_iv));
    this.circleCoinView = ((TextView)findViewById(R.id.circle_coin_tv));
    this.circleIcon = ((ImageView)findViewById(R.id.circleProgress_iv));
    this.expandBackground = findViewById(R.id.progressBar_Expand_bg);
    this.expandBackground.setOnClickListener(this);
    this.titleContainer = findViewById(R.id.title_text_container);
    this.errorView = ((TextView)findViewById(R.id.error_tv));
    this.errorView.setBackgroundDrawable(com.fenneLin.utils.ThemeManager.getTintedDrawable(R.drawable.h5_error_tips_bg, -1162694));
    this.progressLayout = ((RelativeLayout)findViewById(R.id.progressBar_ll));
    this.circleProgress = ((CircleProgressView)findViewById(R.id.circleProgress));
    this.expandLayout = findViewById(R.id.progressBar_Expand_ll);
    this.circleLayout = ((RelativeLayout)findViewById(R.id.circleProgress_ll));
    this.tipsTitleView = ((TextView)findViewById(R.id.tips_title_tv));
    this.tipsDesView = ((TextView)findViewById(R.id.tips_des_tv));
    this.titleView = ((AlignedTextView)findViewById(R.id.title_tv));
    this.titleView.setStyleColorEnable(false);
    this.titleView.setTextAlign(2);
    this.maskView = findViewById(R.id.mask_bg);
    this.maskView.setVisibility(View.VISIBLE);
    this.leftButton = ((ImageView)findViewById(R.id.toolbar_left_btn));
    this.leftButton.setOnClickListener(this);
    this.rightButton = ((ImageView)findViewById(R.id.toolbar_right_btn));
    this.rightButton.setOnClickListener(this);
    this.rightButton.setVisibility(View.INVISIBLE);
    this.circleProgress.setProgress(0.0f);
    this.circleProgress.setVisibility(View.INVISIBLE);
  }

  /**
   * Runs after bindViews, because initDrag attaches its listener to progressLayout.
   */
  protected void initWebView()
  {
    this.progressBar = ((SkinProgressBar)findViewById(R.id.webview_progress));
    this.progressBar.setMax(this.progressMax);
    this.webView = ((CommonWebView)findViewById(R.id.content_wv));
    initDrag();
    this.webView.getSettings().setUseWideViewPort(true);
    this.webView.getSettings().setLoadWithOverviewMode(true);
    this.webView.getSettings().setSaveFormData(true);
    this.webView.getSettings().setSavePassword(true);
    this.webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    this.webView.getSettings().setSupportZoom(true);
    this.webView.getSettings().setBuiltInZoomControls(true);
    // setDisplayZoomControls exists from API 11 and hides the on-screen zoom buttons while pinch
    // zoom stays enabled.
    if (Build.VERSION.SDK_INT >= 11)
      this.webView.getSettings().setDisplayZoomControls(false);
    if (Build.VERSION.SDK_INT > 8)
      this.webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
    this.webView.getSettings().setAppCacheEnabled(true);
    this.webView.getSettings().setDatabaseEnabled(true);
    this.webView.getSettings().setDomStorageEnabled(true);
    this.webView.setLongClickable(true);
    this.webView.setScrollbarFadingEnabled(true);
    this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    this.webView.setDrawingCacheEnabled(true);
    this.webView.setWebViewClient(new CommonWebView.PageClient()
    {
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        // URLs with these two custom schemes are reported as handled so the web view does not load
        // them; all others are left to the base client.
        return (url.startsWith("tbopen://")) || (url.startsWith("taobao://")) || (super.shouldOverrideUrlLoading(view, url));
      }

      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
        // Only navigations away from the start page matter here. In the coupon case, a keyword
        // page collapses the tips until its progress starts. Otherwise the first such start with
        // no pages recorded collapses them and sets pageStarted, and a later start with exactly
        // one page recorded sets pagePreLoading.
        if (pageKey != null)
        {
          String str = DisplayUtils.getUrlKey(url);
          if (!pageKey.equalsIgnoreCase(str))
          {
            if (couponTask)
            {
              if ((matchesRemark(url)) && (!couponStart))
                expandPanel(false, false);
            }
            else if ((!GoldCoinTaskWebView.this.pageStarted) && (loadedPages.size() == 0))
            {
              expandPanel(false, false);
              GoldCoinTaskWebView.this.pageStarted = true;
            }
            else if ((!GoldCoinTaskWebView.this.pagePreLoading) && (loadedPages.size() == 1))
            {
              GoldCoinTaskWebView.this.pagePreLoading = true;
            }
          }
        }
        progressBar.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
      }

      public void onPageFinished(WebView view, String url)
      {
        String str = DisplayUtils.getUrlKey(url);
        // The start-page check uses pageKey, which onCreate may re-key to the resolved URL before
        // loading.
        if ((pageKey != null) && (pageKey.equalsIgnoreCase(str)))
        {
          // Back on the task's start page: reset the task state
          loadedPages.clear();
          progressRunning = false;
          progress = 0.0f;
          circleProgress.setProgress(0.0f);
          errorView.setVisibility(View.GONE);
          circleProgress.setVisibility(View.INVISIBLE);
          progressTarget = 0;
          lastPageCount = 0;
          // The panel comes back expanded only if the user had left the start page during this
          // visit and the task still pays coins.
          if ((!taskComplete) && (taskCoin > 0) && (pageStarted))
            showPanel(true);
          pageStarted = false;
          pagePreLoading = false;
          pageShowTips = false;
          pageLoading = false;
        }
        else
        {
          // Records the finished page; the count grows only for a key not seen before.
          loadedPages.add(str);
          // A count that is new and within taskDepth is remembered. When the count is still 1 but
          // did not grow, for example after a reload, the current URL is added as a second entry
          // after taskDelay seconds if nothing else has been added by then.
          if ((loadedPages.size() <= taskDepth) && (lastPageCount != loadedPages.size()))
          {
            lastPageCount = loadedPages.size();
          }
          else if (loadedPages.size() == 1)
          {
            leftButton.postDelayed(new Runnable()
            {
              public void run()
              {
                if ((!isFinishing()) && (loadedPages.size() == 1))
                  loadedPages.add(webView.getUrl());
              }
            }
            , taskDelay * 1000);
          }
          // Decides when progress starts while the panel is visible. Coupon tasks start once, on
          // the first keyword page. Otherwise the first finished page prompts the user to choose
          // an ad when taskDepth is above 1, or starts at once for depth 1; once pagePreLoading is
          // set, the next finished page starts progress if it has not started yet.
          if ((progressLayout != null) && (progressLayout.getVisibility() == View.VISIBLE))
          {
            if (couponTask)
            {
              if ((matchesRemark(url)) && (!couponStart))
              {
                couponStart = true;
                beginTask();
                runProgress();
              }
            }
            else if (pagePreLoading)
            {
              if ((!pageShowTips) && (taskDepth > 1))
              {
                beginTask();
                runProgress();
              }
            }
            else if (!pageLoading)
            {
              pageLoading = true;
              if (taskDepth > 1)
                showTips(true, false, tipText, "选择广告后点击查看详情");
              else
              {
                beginTask();
                runProgress();
              }
            }
          }
        }
        progressBar.setVisibility(View.GONE);
        super.onPageFinished(view, url);
      }
    }
    );
    this.webView.setWebChromeClient(new CommonWebView.ChromeClient()
    {
      // An empty body here means the web page title is not put in the toolbar, which keeps the
      // task title set in onCreate.
      public void onReceivedTitle(WebView view, String title)
      {
      }

      public void onProgressChanged(WebView view, int newProgress)
      {
        progressBar.setProgress(newProgress);
        super.onProgressChanged(view, newProgress);
      }
    }
    );
    this.webView.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        // Returns false so the web view still scrolls normally; this listener only observes down
        // and up.
        switch (event.getAction())
        {
        case 0:
          touchDownY = event.getY();
          break;
        case 1:
          touchUpY = event.getY();
          if ((progressLayout != null) && (progressLayout.getVisibility() == View.VISIBLE))
          {
            float f = Math.abs(touchUpY - touchDownY);
            // Scrolling the page lets the progress advance further
            if ((pageShowTips) && (f > 50.0F))
            {
              // A vertical swipe over 50 px after the tips appear raises the target. For example,
              // a start target of 120 becomes 240 on the first swipe and 360 on the second; the
              // thread restarts only if the previous run had stopped.
              if (stage == 1)
                progressTarget = Math.min(progressTarget + 120, 360);
              else if (stage == 2)
                progressTarget = 360;
              if (!progressRunning)
                runProgress();
              ++GoldCoinTaskWebView.this.stage;
            }
          }
          break;
        }
        return false;
      }
    });
  }

  public void finish()
  {
    // Reports success with the task id only when the claim succeeded during this visit or the
    // intent marked the task complete; otherwise it sets result code 0.
    if (taskComplete)
    {
      Intent localIntent = new Intent();
      localIntent.putExtra("taskid", taskId);
      setResult(-1, localIntent);
    }
    else
    {
      setResult(0);
    }
    super.finish();
  }

  public void onClick(View v)
  {
    // Only the left button closes the screen; the right button is registered but ignored here.
    if (v == leftButton)
      finish();
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.webhelp_task);
    bindViews();
    initWebView();
    applyTheme();
    this.taskTitle = getIntent().getStringExtra("task_title");
    // The tips title shown by beginTask becomes the task title, replacing the default text.
    this.tipText = taskTitle;
    this.taskDescription = getIntent().getStringExtra("task_description");
    this.taskCoin = getIntent().getIntExtra("task_coin", 0);
    this.taskId = getIntent().getIntExtra("task_id", -1);
    this.taskComplete = getIntent().getBooleanExtra("task_complete", false);
    if (!TextUtils.isEmpty(taskTitle))
      titleView.setText(taskTitle);
    this.taskDepth = getIntent().getIntExtra("task_deep", 2);
    if (taskDepth > 2)
      taskDepth = 2;
    this.taskDuration = getIntent().getIntExtra("task_duration", 0);
    // Provisional interval; beginTask recalculates it. For example, 18 s gives 18 + round(50) = 68
    // ms, and a duration of 0 gives 0, which falls back to 50 ms.
    this.progressInterval = (taskDuration + Math.round(1.0f * taskDuration * 1000.0f / 360.0f));
    if (this.progressInterval <= 1)
      progressInterval = 50;
    String str = getIntent().getStringExtra("task_remark");
    if (!TextUtils.isEmpty(str))
      try
      {
        // First entry is the remark type, the rest are URL keywords
        JSONArray localJSONArray = new JSONArray(str);
        for (int i = 0; i < localJSONArray.length(); i++)
        {
          if (i == 0)
          {
            this.remarkType = localJSONArray.getString(i);
            continue;
          }
          this.remarkKeywords.add(localJSONArray.getString(i));
        }
      }
      catch (Exception localException)
      {
      }
    // The coupon variant needs the first remark entry to equal the literal below, ignoring case,
    // plus at least one keyword.
    if ((!TextUtils.isEmpty(remarkType)) && (remarkKeywords.size() > 0) && ("youhuiquan".equalsIgnoreCase(remarkType)))
      this.couponTask = true;
    this.url = getIntent().getStringExtra("url");
    this.pageKey = DisplayUtils.getUrlKey(url);
    // Follow redirects to learn the final URL of the task page
    new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          HttpURLConnection localHttpURLConnection = (HttpURLConnection)new URL(url).openConnection();
          localHttpURLConnection.setConnectTimeout(1000);
          localHttpURLConnection.getResponseCode();
          resolvedUrl = localHttpURLConnection.getURL().toString();
          localHttpURLConnection.disconnect();
        }
        catch (Exception localException)
        {
        }
      }
    }
    ).start();
    // Loading waits one second for the resolver. If it produced an address, pageKey is re-keyed to
    // it and that address loads; otherwise the original URL loads. The panel appears a second
    // later for an uncompleted task that pays coins.
    leftButton.postDelayed(new Runnable()
    {
      public void run()
      {
        if ((resolvedUrl != null) && (resolvedUrl.length() > 0))
        {
          pageKey = DisplayUtils.getUrlKey(resolvedUrl);
          webView.loadUrl(resolvedUrl);
        }
        else
        {
          webView.loadUrl(url);
        }
        if ((!taskComplete) && (taskCoin > 0))
          webView.postDelayed(new Runnable()
          {
            public void run()
            {
              if (!isFinishing())
                showPanel(true);
            }
          }
          , 1000L);
      }
    }
    , 1000L);
  }

  /**
   * Back walks the web history first and closes the screen only when there is no page to return
   * to.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      if (webView.canGoBack())
      {
        webView.goBack();
        return true;
      }
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}

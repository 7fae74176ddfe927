/*
 * Runs a daily sign-in screen with a header that collapses as the list scrolls. onCreate measures
 * the header, themes the views, then either starts a login (request code 100) or, if already
 * logged in, places the list fragment and sends three requests whose replies come back through
 * OnNewDataArrived. onActivityResult repeats the fragment-and-request steps after a successful
 * login and closes the screen otherwise. onResume adds a spacer row of headerHeight to the
 * fragment's pull-to-refresh list and registers this activity as its scroll listener. onScroll
 * then moves headLayout and backviewLayout with negative padding so the sign strip slides away.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseFragmentActivity;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import java.util.HashMap;

public class Activity_SignIn extends BaseFragmentActivity implements View.OnClickListener, AbsListView.OnScrollListener,DataArrivalListener{
    private ImageView backButton,rightButton;
	private AlignedTextView titleView;
	private TextView pointView, exchangeView;
	/**
	 * Last total read from a type 100115 reply and shown in pointView; it keeps its previous value
	 * when a reply carries no result.
	 */
	private long points = 0;
	
	/**
	 * Stays null until addSignInFragment runs, and onResume wires the list only once it is set.
	 */
	private ItemListFragment signInFragment;
	
	/**
	 * Stays null until onResume takes the fragment's list, so the spacer header and scroll
	 * listener are added at most once.
	 */
	private PullToRefreshListView listView = null;
	private LinearLayout backviewLayout;
	private ImageView backviewImage;
	
	private RelativeLayout headLayout;
	private LinearLayout signWrap;
	private AutoNightTextView cardValueView;
	private AutoNightTextView useButton;
	private AutoNightTextView cardTitleView;
	private AutoNightTextView cardDesView;
	
	/**
	 * Equals headHeight plus indicatorHeight. It sizes both the background image and the list's
	 * spacer row, so the two line up.
	 */
	private int headerHeight;
	private int headHeight;
	/**
	 * Measured height of the sign strip, which is how far the header collapses while scrolling.
	 */
	private int  signHeight;
	private int indicatorHeight;
	
	/**
	 * Sent to GetMultAdd and also appended to the card description text.
	 */
	private String bookShareVersion = "0.1";
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_signin_layout);
	    backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
	    backButton.setOnClickListener(this);
	    rightButton = (ImageView) findViewById(R.id.toolbar_right_btn);
	    rightButton.setVisibility(View.INVISIBLE);
	    titleView = (AlignedTextView) findViewById(R.id.title_tv);
	    titleView.setStyleColorEnable(false);
	    titleView.setTextAlign(2);
	    titleView.setText("阅赚红包");
	    pointView = (TextView) findViewById(R.id.point_tv);
	    exchangeView = (TextView) findViewById(R.id.exchange_tv);
	    exchangeView.setOnClickListener(this);
	    
	    headLayout = (RelativeLayout) findViewById(R.id.head_Rl);
	    signWrap = (LinearLayout) findViewById(R.id.sign_wrap);
	    
	    backviewLayout = (LinearLayout) findViewById(R.id.backview_ll);
	    backviewImage = (ImageView) findViewById(R.id.backview_iv);
	    
	    cardValueView = (AutoNightTextView) findViewById(R.id.cardValue);
	    cardValueView.setText("1.0");
	    
	    useButton = (AutoNightTextView) findViewById(R.id.useButton);
	    useButton.setText("立即\n使用>");
	    
	    cardTitleView = (AutoNightTextView) findViewById(R.id.cardTitle);
	    cardTitleView.setText("红包增幅卡");
	    
	    cardDesView = (AutoNightTextView) findViewById(R.id.cardDes);
	    cardDesView.setText("签到成功 +"+bookShareVersion+"卡");
	    
	    // The views have not been laid out yet in onCreate, so getHeight would be 0; measureView
	    // fills getMeasuredHeight instead.
	    PullToRefreshListView.measureView(signWrap);
	    signHeight = signWrap.getMeasuredHeight();
	    
	    PullToRefreshListView.measureView(headLayout);
	    headHeight = headLayout.getMeasuredHeight();
	    indicatorHeight = getResources().getDimensionPixelSize(R.dimen.progress_indicator);
	    headerHeight = headHeight+indicatorHeight;
	    // Makes the background image exactly as tall as the header plus indicator, matching the
	    // spacer row added in onResume.
	    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) backviewImage.getLayoutParams();
	    params.height = headerHeight;
	    backviewImage.setLayoutParams(params);
	    // Must run after every findViewById above, because applyTheme dereferences these views.
	    applyTheme();
	    
		// Runs last so every view a reply updates already exists.
		checkLoginAndLoad();
	}
	
	private void checkLoginAndLoad()
    {
    	// When not logged in, the login result returns to onActivityResult with request code 100,
    	// which then does the else-branch work.
    	if (InforSyn.getInstance().isLogin(this) == false) {
			FileSynHelper.getInstance().login(this, "all", 100);
		} else {
			addSignInFragment();
			
			// Each of these three requests reports back to this activity through OnNewDataArrived.
			BookStoreApi.getInstance().requestDailySignin(this);
			BookShareAPI.getInstance().GetMultAdd(bookShareVersion,this);
			BookShareAPI.getInstance().GetMultQuery(this);
		}
    }
	
	private void addSignInFragment()
    {
    	signInFragment = new ItemListFragment();
		signInFragment.setArguments(getIntent().getExtras());
		// This is also called from onActivityResult, which can run after state was saved; allowing
		// state loss avoids the IllegalStateException a plain commit would throw there.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, signInFragment).commitAllowingStateLoss();
    }
	
	@Override
	public boolean OnNewDataArrived(int dataType, int ErrorCode, Object result, Object... UiContext)
	{
		// Replies that arrive after the screen is closing are dropped but still reported as
		// handled.
		if(isFinishing())
		{
			return true;
		}
		if(dataType == 100115)
		{
			// Error codes 0 and 1 both count as success. setResult and onPointsChanged run even
			// when the result is null, so the caller still learns a sign-in happened.
			if(ErrorCode == 0||ErrorCode == 1)
			{
				String amount = null;
				if(result != null)
				{
					HashMap<String, Object> map = (HashMap<String, Object>) result;
					amount = map.get("amount")+"";
					points = (Integer) map.get("total");
					pointView.setText("当前积分 : "+points);
				}
				DisplayUtils.onPointsChanged();
				setResult(RESULT_OK);
			}
		}
		else if(dataType==95){
		    // The card value is replaced only on error code 0; otherwise it keeps "1.0".
		    if(result != null&&ErrorCode==0)
        	{
        		String name = (String) result;
        		cardValueView.setText(name);
        		
        	}
		}else if(dataType==96){
		    if(result != null)
        	{
        		String name = (String) result;
        		// On success the version is appended, e.g. name "X" gives "X  +0.1卡"; on any other
        		// code the text is shown as sent.
        		if(ErrorCode==0){
        		    cardDesView.setText(name+"  +"+bookShareVersion+"卡");
        		}else{
        		    cardDesView.setText(name);
        		}
        			
        	}
		}
		return true;
	}
	
	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[0]));
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
		pointView.setTextColor(ThemeManager.getInstance().ThemeColor[7].iValue);
		exchangeView.setTextColor(ThemeManager.getInstance().ThemeColor[7].iValue);
		titleView.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);

		GradientDrawable shape = new GradientDrawable();
		shape.setStroke(DisplayUtils.dip2px(1.0F), ThemeManager.getInstance().ThemeColor[7].iValue);
		shape.setColor(0);
		shape.setCornerRadius(DisplayUtils.dip2px(15.0F));
		exchangeView.setBackgroundDrawable(shape);
		exchangeView.setPadding(DisplayUtils.dip2px(15.0F), exchangeView.getPaddingTop(), DisplayUtils.dip2px(15.0F), exchangeView.getPaddingBottom());
		backviewImage.setImageDrawable(ThemeManager.getDrawable(R.drawable.bg_yunshuku_title, new int[]{0}));
		
		
		cardValueView.setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue, ThemeManager.getInstance().ThemeTint[2].iValue);
		 
		 useButton.setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue, ThemeManager.getInstance().ThemeTint[2].iValue);
		 
		 cardTitleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue, ThemeManager.getInstance().ThemeTint[2].iValue);
		 cardDesView.setThemeColors(ThemeManager.getInstance().ThemeColor[3].iValue, ThemeManager.getInstance().ThemeTint[3].iValue);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the request code passed to login in checkLoginAndLoad.
		if(requestCode==100)
		{
			if(resultCode == RESULT_OK)
			{
				addSignInFragment();
				// Called directly so the list wiring in onResume is tried again now that a
				// fragment exists.
				onResume();
				
				BookStoreApi.getInstance().requestDailySignin(this);
				BookShareAPI.getInstance().GetMultAdd(bookShareVersion,this);
				BookShareAPI.getInstance().GetMultQuery(this);
			}
			else 
			{
				// Closes the screen when login did not return RESULT_OK.
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) 
	{
		if(v==backButton)
		{
			finish();
		}else if(v == exchangeView)
		{
			Intent intent = new Intent(Activity_SignIn.this,ShoppingMallWebView.class);
			ActivityNavigator.getInstance().startActivity(intent);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        if(signInFragment!=null&&listView==null){
            listView=signInFragment.getRefreshListView();
            LinearLayout headerView=new LinearLayout(this);
            headerView.setBackgroundColor(-R.attr.item_count);
            // The spacer has headerHeight, so the first real item starts below the header that is
            // drawn over the list.
            headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,headerHeight));
            // Index 0 puts the spacer ahead of any other header, so child 0 in onScroll is the
            // spacer while it is visible.
            listView.addHeaderViewAt(headerView,0);
            listView.setOnScrollListener((AbsListView.OnScrollListener)this);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Once the spacer row has scrolled off, both layouts are held fully collapsed by
        // signHeight. The height checks skip redundant padding changes on each scroll event.
        if(firstVisibleItem>0){
            if(backviewLayout.getHeight()!=headerHeight-signHeight){
                backviewLayout.setPadding(0, 0, 0, -signHeight);
                backviewLayout.invalidate();
            }
            if(headLayout.getHeight()!=0){
                headLayout.setPadding(0, -signHeight, 0, 0);
                headLayout.invalidate();
            }
        }else if(firstVisibleItem==0&&view.getChildAt(0)!=null){
            View firstVisibleItemView = view.getChildAt(0);
            // Holds the spacer row's bottom edge, which shows how far the header has scrolled.
            int top = firstVisibleItemView.getBottom();
            // With headerHeight 300 and signHeight 100: bottom 320 gives padding 0 (expanded),
            // bottom 180 gives -100 (collapsed), and bottom 250 falls to the else branch with
            // padding -50.
            if(top>=headerHeight){
                if(backviewLayout.getHeight()!=headerHeight){
                    backviewLayout.setPadding(0, 0, 0, 0);
                    backviewLayout.invalidate();
                }
                if(headLayout.getHeight()!=headHeight){
                    headLayout.setPadding(0, 0, 0, 0);
                    headLayout.invalidate();
                }
            }else if(top<=headerHeight-signHeight){
                if(backviewLayout.getHeight()!=headerHeight-signHeight){
                    backviewLayout.setPadding(0, 0, 0, -signHeight);
                    backviewLayout.invalidate();
                }
                if(headLayout.getHeight()!=0){
                    headLayout.setPadding(0, -signHeight, 0, 0);
                    headLayout.invalidate();
                }
            }else{
                // Between the two limits, the padding follows the spacer exactly, so the strip
                // slides in step with the list.
                backviewLayout.setPadding(0, 0, 0, top-headerHeight);
                backviewLayout.invalidate();
                
                headLayout.setPadding(0, top-headerHeight, 0, 0);
                headLayout.invalidate();
            }
        }
        
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}

/*
 * Shows a "guess you like" list of recommended books for the book id, sign and exclusion string
 * passed in. Those three values come from the saved state when the activity is recreated, and
 * otherwise from the launching intent under the same keys. onSaveInstanceState writes them back.
 * onCreate builds the title bar and a pull-to-refresh list backed by an empty view, then requests
 * recommendations. The result arrives in OnNewDataArrived, which prepends a header entry and fills
 * the list or switches the empty view to a status. Tapping the empty view resends the same
 * request.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookStoreAdapter;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import java.util.List;

public class activity_BookRecommend extends BaseActivity implements OnClickListener,DataArrivalListener{

	private PullToRefreshListView listView;
	private ImageView leftBtn,rightBtn;
	private AlignedTextView titleTxt;
	private NetRequestEmptyView empty_view;
	/**
	 * These three values are the request parameters. They are kept across recreation so a restored
	 * activity asks for the same recommendations.
	 */
	private long recommend_bookid;
	private int recommend_sign;
	private String exclude_sign;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putLong("default_intent_key", recommend_bookid);
		outState.putInt("default_intent_key2", recommend_sign);
		outState.putString("default_intent_key3", exclude_sign);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over the intent. Both paths use the same defaults: book id
		// 0 and sign 3.
		if(savedInstanceState!=null)
		{
			recommend_bookid = savedInstanceState.getLong("default_intent_key",0);
			recommend_sign = savedInstanceState.getInt("default_intent_key2",3);
			exclude_sign = savedInstanceState.getString("default_intent_key3");
		}
		else
		{
			Intent intent = getIntent();
			recommend_bookid = intent.getLongExtra("default_intent_key",0);
			recommend_sign = intent.getIntExtra("default_intent_key2",3);
			exclude_sign = intent.getStringExtra("default_intent_key3");
		}
		setContentView(R.layout.activity_bookrecommend);
		titleTxt = ((AlignedTextView)findViewById(R.id.title_tv));
		titleTxt.setTextAlign(2);
		titleTxt.setOnClickListener(this);
		titleTxt.setText("猜你喜欢");
		
		leftBtn = (ImageView)findViewById(R.id.toolbar_left_btn);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageView)findViewById(R.id.toolbar_right_btn);
		rightBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.INVISIBLE);

        listView = (PullToRefreshListView)findViewById(R.id.listview);
		listView.setDivider(null);
		empty_view = (NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
		empty_view.setRetryListener(this);
		// The list shows empty_view in its place while it has no rows to display.
		listView.setEmptyView(empty_view);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A row tap is passed on to the row view's own click handling.
				view.performClick();
			}
		});
		applyTheme();
		// Passing this as the listener routes the reply to OnNewDataArrived.
		BookStoreApi.getInstance().requestCategoryRecommendsDefault(recommend_bookid, recommend_sign,exclude_sign,0,this);
	}

	@Override
    public boolean OnNewDataArrived(int nId, int errorCode, Object data, Object... params)
    {
        // Only request id 100113 is handled. True is returned for every id, including ones that
        // are ignored here.
        if(nId==100113)
        {
        	if(errorCode==0)
        	{
        		List<MBookStoreStyle> bookmetas = (List<MBookStoreStyle>)data;
        		// A null or empty list sets loading state 0, while a nonzero errorCode sets state
        		// 2.
        		if(bookmetas!=null&&bookmetas.size()>0)
        		{
        			// header row shown above the recommended books
        			MBookStoreStyle style = new MBookStoreStyle();
        			style.styleType = 24;
        			style.title = "你可能还喜欢这些书";
        			style.styleId = -1;
        			style.subStyleType = 5;
        			// The header is inserted at index 0 of the received list itself, so the
        			// adapter gets the header followed by the books.
        			bookmetas.add(0, style);
        			showRecommendations(bookmetas);
        		}
        		else
        			empty_view.setLoadingState(0, new String[0]);
        	}
        	else
        		empty_view.setLoadingState(2, new String[0]);
        }
        return true;
    }
	
	private void showRecommendations(List<MBookStoreStyle> bookmetas)
	{
		// On later results, such as after a retry, the existing adapter is refilled instead of a
		// new one being created.
		BookStoreAdapter adapter = (BookStoreAdapter)listView.getInnerAdapter();
		if(adapter!=null)
		{
			adapter.replaceItems(bookmetas);
			adapter.notifyDataSetChanged();
		}
		else
		{
			AdapterHost adapter_host = new AdapterHost(this,bookmetas);
			adapter = new BookStoreAdapter(adapter_host);
			listView.setAdapter(adapter);
		}
	}
	
	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		leftBtn.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
		leftBtn.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		titleTxt.setThemeColors(ThemeManager.getInstance().ThemeColor[0],ThemeManager.getInstance().ThemeTint[0]);

		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are matched by view reference. The title, the right button and any other view
		// fall through with no effect.
		if(v==leftBtn)
		{
			finish();
		}
		else if(v==empty_view)
		{
			// Resends the request with the original parameters and puts the empty view into
			// loading state 1 until the reply arrives.
			BookStoreApi.getInstance().requestCategoryRecommendsDefault(recommend_bookid, recommend_sign,exclude_sign,0,this);
			empty_view.setLoadingState(1, new String[0]);
		}
	}
}

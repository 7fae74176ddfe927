/*
 * Shows another user's reading circle as a list. A header row is built first, then the circle's
 * lead reading list is fetched, and after that a paged list of what circle members are reading.
 * loadFirstPage asks BookStoreDataHandler for data type 576. Its reply in OnNewDataArrived always
 * goes on to loadNextPage, whose replies come back as type 573. appendStyles adds each page to the
 * one BookStoreAdapter that setupAdapter installs. offset, noMoreData and footerAdded are shared
 * by the data callback, the scroll listener and onRefresh, and together they decide when the next
 * page is requested.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookStoreAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.Refreshable;
import com.fenneLin.views.SmallBarListView;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

public class OthersBookCircleActivity extends BaseActivity implements View.OnClickListener, DataArrivalListener,
		PullToRefreshListView.OnRefreshListener {
	private NetRequestEmptyView emptyView;
	
	private SmallBarListView listView;
	/**
	 * Paging offset sent with requestInviteeProgress; it stays 0 until the first non-empty 573
	 * page, which is how that page is recognised as the first.
	 */
	private int offset = 0;
	
	private View listBackground;
	private ViewGroup rootContainer;
	
	private ImageView leftButton, rightButton;
	private ViewGroup titleContainer;
	private AlignedTextView titleText;
	private View backView;
	private View headerView;
	private String headerUrl;
	
	private View footerView;
	
	public long userId;
	public int bookCircleId = -1;
	public int fromSource;
	
	/**
	 * True while footerView is attached to the list, so the scroll listener adds it only once;
	 * hideFooter(true) clears it.
	 */
	private boolean footerAdded = false;
	
	/**
	 * Set when a 573 reply is empty, null or failed; nothing shown resets it, so paging stops for
	 * the life of the activity.
	 */
	private boolean noMoreData = false;
	public String bookCircleTitle;
	
	@Override
	public boolean OnNewDataArrived(int dataType, int errorCode, Object data, Object... in) {
		// Reply to loadNextPage. finishRefresh runs first so the refresh state ends on every
		// outcome, including errors.
		if (dataType == 573) {
			listView.finishRefresh();
			if (errorCode == 0) {
				if (data != null) {
					ArrayList<BookMeta.MBookStoreStyle> styles = (ArrayList<BookMeta.MBookStoreStyle>) data;
					int size = styles.size();
					if (size > 0) {
						// A page shorter than 20 is taken as the end of the data, so its last row
						// is flagged isLast; full pages leave the flag to a later page.
						if (size < 20) {
							styles.get(size-1).isLast = 1;
						}
						if (offset == 0) {
							appendStyles(styles, true);
						}
						else {
							appendStyles(styles, false);
						}
						
						// The next offset is the offset echoed in in[0] plus the page size: a
						// request at 20 that returns rows sets offset to 40. It is only advanced
						// when rows arrived.
						offset = Integer.parseInt(in[0].toString()) + 20;
					}
					else {
						hideFooter(true);
						noMoreData = true;
						Toast.makeText(OthersBookCircleActivity.this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
					}
				}
				else {
					hideFooter(true);
					noMoreData = true;
					Toast.makeText(OthersBookCircleActivity.this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
				}
				
			}
			else {
				// A failed request ends paging the same way as an empty page, but shows no toast.
				hideFooter(true);
				noMoreData = true;
			}
		}
		else if (dataType == 576) {
			listView.finishRefresh();
			if (errorCode == 0) {
                if (data != null) {
                    ArrayList<BookMeta.MBookStoreStyle> circleStyles = (ArrayList<BookMeta.MBookStoreStyle>) data;
                    if (circleStyles.size() > 0)
                    {
                		listView.setSelectionBottom(true);
                		BookStoreAdapter adapter = (BookStoreAdapter)listView.getInnerAdapter();
                		BookMeta.MBookStoreStyle bookStoreStyle = new BookMeta.MBookStoreStyle();
                        bookStoreStyle.styleType = 54;
                        bookStoreStyle.title = "圈主领读书单";
                        bookStoreStyle.displayMode = 1;
                        // A section-title row (styleType 54) is put in front of the circle rows so
                        // that they appear under their own heading.
                        circleStyles.add(0, bookStoreStyle);
                		adapter.appendItems(circleStyles, true);
                		adapter.notifyDataSetChanged();
                    }
                }
            }
			// Member paging starts here whether or not the circle request succeeded, so the order
			// is always 576 first and 573 pages after it.
			loadNextPage();
		}
		return true;
	}

	@Override
	public void applyTheme() {
		if (headerView != null) {
			listView.setBackViewDrawable(ThemeManager.getDrawable(R.drawable.top_bg, 0));
		}
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
 		titleContainer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, 0));
 		leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));
 		leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
 		rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_voice));
 		rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
		
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
		Refreshable.RefreshHelper.refreshListView(listView);
		
		emptyView.setLoadingDrawable();
		
		// In night mode the root uses the themed client background; otherwise it uses a fixed
		// light grey.
		if (Config.ReaderSec.iNightmode)
			rootContainer.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		else {
			rootContainer.setBackgroundColor(Color.parseColor("#f1f1f1"));
		}
		listBackground.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		titleText.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		
	}

	@Override
	public void onClick(View v) {
		// Only the toolbar back button is handled; checkTrial(false) runs before finish, as it
		// does for the back key in onKeyDown.
		if (v == leftButton) {
			if (MainSlidingActivity.getInstance() != null) {
				MainSlidingActivity.getInstance().checkTrial(false);
			}
			finish();
		}
	}

	@Override
	public void onRefresh(int direction) {
		try {
            // Only direction 1 loads more; once noMoreData is set, the refresh is ended at once
            // with a toast instead.
            if (direction == 1) {
                if (!noMoreData)
                    loadNextPage();
                else {
                    listView.finishRefresh();
                    Toast.makeText(OthersBookCircleActivity.this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
                }
            }
		}
		catch (Exception e) {
			
		}
	}
	
	/**
	 * remove detaches the footer and clears footerAdded; otherwise it is only set to GONE. That
	 * GONE state is what the scroll listener needs to see before it loads again.
	 */
	private void hideFooter(boolean remove) {
		if (footerView != null) {
			if (remove) {
				listView.removeFooterView(footerView);
				footerAdded = false;
			}
			else {
				footerView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Y of the list's first child, recorded while item 0 is at the top, used to keep backView
	 * aligned once item 1 reaches the top.
	 */
	private float scrollOffsetY = 0;
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.othersbookcircle);
		
		titleText = (AlignedTextView)findViewById(R.id.other_search_title_tv);
		titleText.setStyleColorEnable(false);
		titleText.setTextAlign(2);
		listBackground = findViewById(R.id.listviewbg);
		rootContainer = (ViewGroup)findViewById(R.id.root_container);
		titleContainer = (ViewGroup)findViewById(R.id.title_text_container);	
		// Posted so that it runs after layout, when getHeight is real. A height of 0 is skipped;
		// otherwise 20dp is added for the translucent status bar.
		if (DisplayUtils.translucentStatusBar) {
			titleContainer.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						int titleHeight = titleContainer.getHeight();
						if (titleHeight > 0) {
							ViewGroup.LayoutParams lp = titleContainer.getLayoutParams();
							lp.height = titleHeight + DisplayUtils.dip2px(20);
							titleContainer.setLayoutParams(lp);
						}
					}
					catch (Exception e) {
						
					}
				}
			});
		}
		listView = (SmallBarListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row clicks are passed to the row view's own click handling.
				view.performClick();
			}
		});
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
		listView.setonRefreshListener(this);
		listView.setPullDownEnable(false);
		listView.setPullUpEnable(false);
		listView.setClipToPadding(false);
		
		emptyView = (NetRequestEmptyView)findViewById(R.id.netrequest_emptyview);
		emptyView.setOnClickListener(this);
		
		listView.setEmptyView(emptyView);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only when scrolling stops with the last row visible.
				if (scrollState == 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
					try {
						if (!noMoreData) {
							// Removing before adding keeps the footer from being attached twice;
							// false makes it non-selectable.
							if (!footerAdded && footerView != null) {
						        listView.removeFooterView(footerView);
						        listView.addFooterView(footerView, null, false);
						        footerAdded = true;
						    }
						    // A GONE footer means no request is pending, because appendStyles
						    // hides it after each page. Showing it here blocks a second load until
						    // the current page arrives.
						    if (footerView != null && footerView.getVisibility() == View.GONE) {
						        footerView.setVisibility(View.VISIBLE);
						        listView.setSelection(listView.getCount() - 1);
						        listView.setSelectionBottom(false);
						        // The 150 ms delay lets the footer appear and the list scroll to
						        // it before the request goes out.
						        listView.postDelayed(new Runnable() {
						            @Override
						            public void run() {
						            	loadNextPage();
						            }
						        }, 150);
						    }
						}
						else {
							listView.finishRefresh();
	                        Toast.makeText(OthersBookCircleActivity.this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
						}
					}
					catch (Exception e) {
						
					}

				} 
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try {
					// backView follows the first row's Y while item 0 or 1 is at the top.
					// Exceptions, such as having no child at 0, are ignored.
					if (firstVisibleItem == 0) {
						backView.setY(view.getChildAt(0).getY());
						scrollOffsetY = view.getChildAt(0).getY();
					}
					else if (firstVisibleItem == 1)
						backView.setY(scrollOffsetY + view.getChildAt(0).getY());
				}
				catch (Exception e) {
					
				}
			
			}
		});
		
		footerView = LayoutInflater.from(this).inflate(R.layout.auto_loading_tips, null);
		TextView footerTipTv = (TextView)footerView.findViewById(R.id.my_foot_tipsTextView);
		footerTipTv.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		
		backView = findViewById(R.id.backview_ll);
		ImageView backViewImg = (ImageView)findViewById(R.id.backview_iv);
		listView.setBackView(backView, backViewImg);
		
		headerView = LayoutInflater.from(this).inflate(R.layout.top_special_headerview, null);
		listView.setHeaderView(headerView);
		
		leftButton = (ImageView)findViewById(R.id.toolbar_left_btn);
 		leftButton.setOnClickListener(this);
 		rightButton = (ImageView)findViewById(R.id.toolbar_right_btn);
 		rightButton.setOnClickListener(this);
 		rightButton.setVisibility(View.INVISIBLE);
 		
 		View searchPanel = findViewById(R.id.cutomer_search_panel);
        searchPanel.setVisibility(View.GONE);
        
 		applyTheme();
		
 		// The "userid" extra must be a decimal string; parseLong throws on a missing or
 		// non-numeric value.
 		userId = Long.parseLong(getIntent().getStringExtra("userid"));
 		bookCircleTitle = getIntent().getStringExtra("bookcircle_title");
 		headerUrl = getIntent().getStringExtra("header_url");
 		bookCircleId = getIntent().getIntExtra("id", -1);
 		fromSource = getIntent().getIntExtra("from", 0);
 		// Source 2 sets the is_trial_svip flag and asks MainSlidingActivity for a timeout of 5 ×
 		// 60 × 1000 = 300000 ms.
 		if (fromSource == 2) {
 			Config.PutBoolean("is_trial_svip", true);
 			if (MainSlidingActivity.getInstance() != null)
 				MainSlidingActivity.getInstance().scheduleTimeout(5 * 60 * 1000);
 		}
 		if (!TextUtils.isEmpty(bookCircleTitle)) {
 			titleText.setVisibility(View.VISIBLE);
 			titleText.setText(bookCircleTitle);
 		}
 		
 		setupAdapter();
 		
 		loadFirstPage();
	}
    
    /**
     * Adds one page of member rows. With no adapter it also builds the header and section rows; on
     * the first page it adds the "members reading" title; on later pages it clears isLast on the
     * previous last row. hideFooter(false) runs first so the scroll listener can trigger the next
     * load.
     */
    private void appendStyles(List<BookMeta.MBookStoreStyle> styles, boolean isFirst) {
    	BookStoreAdapter adapter = (BookStoreAdapter)listView.getInnerAdapter();
    	hideFooter(false);
    	if (adapter == null) {
    		listView.setSelectionBottom(true);
    		
    		BookMeta.MBookStoreStyle bookStoreStyle = new BookMeta.MBookStoreStyle();
            bookStoreStyle.styleType = 53;
            bookStoreStyle.id = userId;
            bookStoreStyle.from = fromSource;
            if (!TextUtils.isEmpty(headerUrl)) {
            	bookStoreStyle.displayMode = 1;
            	bookStoreStyle.imageUrl = headerUrl;
            }
            styles.add(0, bookStoreStyle);
            
    		BookMeta.MBookStoreStyle bookStoreStyle2 = new BookMeta.MBookStoreStyle();
    		bookStoreStyle2.styleType = 54;
            bookStoreStyle2.title = "圈友正在阅读";
            styles.add(1, bookStoreStyle2);
    		
    		adapter = new BookStoreAdapter(new AdapterHost(OthersBookCircleActivity.this, styles));
            listView.setAdapter(adapter);
    	}
    	else {
    		// isFirst is true when offset was still 0, which puts the section title above the
    		// first member page only.
    		if (isFirst) {
    			listView.setSelectionBottom(true);
    			BookMeta.MBookStoreStyle bookStoreStyle2 = new BookMeta.MBookStoreStyle();
        		bookStoreStyle2.styleType = 54;
                bookStoreStyle2.title = "圈友正在阅读";
                styles.add(0, bookStoreStyle2);
                
    			adapter.appendItems(styles, true);
    		}
    		else {
    			try {
    				// the previously last item is no longer the end of the list
        			if (styles != null && styles.size() > 0 && styles.get(0).styleType != 24)
        				((BookMeta.MBookStoreStyle) adapter.host.items.get(adapter.host.items.size() - 1)).isLast = 0;
        			
        		}
        		catch (Exception e) {
        			
        		}
        		
        		adapter.appendItems(styles, true);
    		}
    		adapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Requests member rows starting at the current offset; the reply comes back as type 573.
     */
    public void loadNextPage() {
		BookStoreDataHandler.getInstance().requestInviteeProgress(offset, userId, this);
	}
	
	/**
	 * Requests the circle's own list; the reply comes back as type 576.
	 */
	public void loadFirstPage() {
		BookStoreDataHandler.getInstance().requestReadProgressCircle(userId, this);
	}
	
	/**
	 * Installs the adapter with only the header row (styleType 53) before any data arrives;
	 * headerUrl adds an image through displayMode 1.
	 */
	private void setupAdapter() {
		listView.finishRefresh();
		
    	ArrayList<BookMeta.MBookStoreStyle> styles = new ArrayList<BookMeta.MBookStoreStyle>();
    	
    		BookMeta.MBookStoreStyle bookStoreStyle = new BookMeta.MBookStoreStyle();
            bookStoreStyle.styleType = 53;
            bookStoreStyle.id = userId;
            bookStoreStyle.from = fromSource;
            if (!TextUtils.isEmpty(headerUrl)) {
            	bookStoreStyle.displayMode = 1;
            	bookStoreStyle.imageUrl = headerUrl;
            }
            styles.add(0, bookStoreStyle);
            BookStoreAdapter adapter = new BookStoreAdapter(new AdapterHost(OthersBookCircleActivity.this, styles));
            listView.setAdapter(adapter);
	}
    
    private ResultCallback resultCallback;
    
    public void setResultCallback(ResultCallback resultCallback) {
    	this.resultCallback = resultCallback;
	}
    
    /**
     * Notified by onActivityResult for request 1023.
     */
    public interface ResultCallback {
    	public void onResult(boolean result);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The callback fires only on RESULT_OK but is cleared for any result, so it runs at most
		// once per registration.
		if (requestCode == 1023) {
			if (resultCode == RESULT_OK) {
				if (resultCallback != null) {
					resultCallback.onResult(true);
				}
			}
			resultCallback = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MainSlidingActivity.getInstance() != null) {
				MainSlidingActivity.getInstance().checkTrial(false);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}

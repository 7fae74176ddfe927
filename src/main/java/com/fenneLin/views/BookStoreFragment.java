/*
 * Shows a pull-to-refresh book store list whose pages come from BookStoreDataHandler and are drawn
 * by BookStoreAdapter. setStyles is the entry point: it resets paging, reads masterUserId from
 * Config and calls loadFirstPage. A positive masterUserId switches requests, responses and paging
 * to invitee progress; otherwise store items come first and later pages are free subjects.
 * Responses come back through OnNewDataArrived, which hands lists to applyStyles to build the
 * adapter or to replace or append its items. Reaching the last row at idle, or onRefresh with
 * direction 1, asks for the next page at pageOffset. The flags footerAdded and noMoreData and the
 * field bottomStyle decide whether another page is requested.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityComm.BookStoreTabFragment;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookStoreAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

public class BookStoreFragment extends RelativeLayout implements View.OnClickListener, DataArrivalListener, PullToRefreshListView.OnRefreshListener
{
	private SmallBarListView listView=null;
	private NetRequestEmptyView emptyView;
	/**
	 * Last style of a non-master first page when its moreFlag is 1. It is taken out of the list
	 * and its subjectId drives free-subject paging. Null stops non-master paging.
	 */
	private MBookStoreStyle bottomStyle;
    private View footerView=null;
    /**
     * Y of the top child, recorded while row 0 is the first visible row. It keeps backView aligned
     * once row 1 becomes first.
     */
    private float scrollOffset=0;
	/**
	 * True while footerView is attached to the list. hideFooter(true) clears it so the next bottom
	 * scroll attaches the footer again.
	 */
	private boolean footerAdded=false;
	/**
	 * Read only in master mode. Set when a 573 response is empty or fails, and cleared by
	 * setStyles.
	 */
	private boolean noMoreData=false;
	private long masterUserId;
	/**
	 * List handed in by setStyles. In master mode applyStyles builds the shown list inside it.
	 */
	ArrayList<MBookStoreStyle> styles=new ArrayList<MBookStoreStyle>();
	/**
	 * Offset for the next page request. It is reset to 0 by loadFirstPage and otherwise set to the
	 * echoed offset plus 20, so a response for offset 20 leaves 40.
	 */
	private int pageOffset=0;
	private View listBgView;
	private View backView;
	private View headerView;
	public BookStoreFragment(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public BookStoreFragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}
	
	public BookStoreFragment(Context context)
	{
		super(context);
		initView(context);
	}
	
	private void initView(Context context)
	{
		View bgView = LayoutInflater.from(context).inflate(R.layout.pulllistviewandbg, null);
		listView = (SmallBarListView)bgView.findViewById(R.id.listView);
		setBackgroundColor(Color.parseColor("#f1f1f1"));
		listBgView = bgView.findViewById(R.id.listviewbg);
		listBgView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		backView = bgView.findViewById(R.id.backview_ll);
		ImageView backIv =(ImageView)bgView.findViewById(R.id.backview_iv);
		// backView is moved by the onScroll handler below so it tracks the list's first row.
		listView.setBackView(backView, backIv);
		listView.setBackViewDrawable(ThemeManager.getDrawable(R.drawable.top_bg, 0));
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Forwards the list click to the row view itself, so each row's own click listener
				// handles the tap.
				view.performClick();
			}
		});
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.auto_loading_tips, null);
	    ((TextView)footerView.findViewById(R.id.my_foot_tipsTextView)).setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
        listView.setOnScrollListener(
					new AbsListView.OnScrollListener()
					{

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState)
						{
							if (SCROLL_STATE_IDLE == scrollState)
							{
								// Acts only when scrolling stops with the last adapter position,
								// footer included, on screen.
								if (view.getLastVisiblePosition() == (view.getCount() - 1))
								{
									try
									{
										if (masterUserId > 0)
										{
											if (!noMoreData)
											{
												// The footer is removed before it is added, so it is
												// never attached twice. addFooterView with false
												// makes it unselectable.
												if (!footerAdded&&footerView!=null)
												{
													listView.removeFooterView(footerView);
													listView.addFooterView(footerView, null, false);
													footerAdded = true;
												}
	
												// A GONE footer means no page request is pending.
												// applyStyles hides it again after data arrives, so
												// further idle scrolls while it is visible do not
												// send duplicate requests.
												if (footerView != null &&footerView.getVisibility() == View.GONE)
												{
													footerView.setVisibility(View.VISIBLE);
													listView.setSelection(listView.getCount() - 1);
													 listView.setSelectionBottom(false);
													 // The request is posted 150 ms after the footer is
													 // shown and the selection is moved to the last row.
													 listView.postDelayed(new Runnable() {
														
														@Override
														public void run() {
															BookStoreDataHandler.getInstance().requestInviteeProgress(pageOffset, masterUserId, BookStoreFragment.this);
														}
													},150);
												}
											}
											else
											{
												listView.finishRefresh();
												Toast.makeText(getContext(), "~没有更多数据~", Toast.LENGTH_SHORT).show();
											}
										}
										else
										{
											// Non-master paging continues only while the first
											// page ended with a moreFlag 1 style, kept in
											// bottomStyle.
											if (bottomStyle != null&&bottomStyle.moreFlag==1)
											{
												if (!footerAdded&&footerView!=null)
												{
													listView.removeFooterView(footerView);
													listView.addFooterView(footerView, null, false);
													footerAdded = true;
												}
	
												if (footerView != null &&footerView.getVisibility() == View.GONE)
												{
													footerView.setVisibility(View.VISIBLE);
													listView.setSelection(listView.getCount() - 1);
													 listView.setSelectionBottom(false);
													listView.postDelayed(new Runnable() {
														
														@Override
														public void run() {
															// bottomStyle is checked again because a response
															// handled during the 150 ms delay can null it.
															if(bottomStyle!=null)
															{
																BookStoreDataHandler.getInstance().requestFreeSubjects(bottomStyle.subjectId, pageOffset, 20, BookStoreFragment.this);
															}
														}
													}, 150);
												}
											}
											else
											{
												listView.finishRefresh();
												Toast.makeText(getContext(), "~没有更多数据~", Toast.LENGTH_SHORT).show();
											}
										}
									}
									catch (Exception e)
									{
									}
								}
							}
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount)
						{
							try
							{
								// When row 0 is first visible, backView follows the top child and
								// its Y is saved. When row 1 is first, the saved Y is added.
								// Example: the child is at -30, so backView is at -30; later row 1
								// is first with its child at -10, so backView is at -40. Deeper
								// positions leave backView where it is.
								if (firstVisibleItem == 0)
								{
									backView.setY(view.getChildAt(0).getY());
									scrollOffset=view.getChildAt(0).getY();
								}
								else if (firstVisibleItem == 1)
								{
									backView.setY(scrollOffset + view.getChildAt(0).getY());
								}
							}
							catch (Exception e)
							{
							}
						}
					});
		
        // Pull-down refresh is on and pull-up is off, so pages load mainly through the scroll
        // listener above.
        listView.setonRefreshListener(this);
		listView.setPullDownEnable(true);
		listView.setPullUpEnable(false);
        listView.setClipToPadding(false);
        listView.enableHeader();
		headerView=LayoutInflater.from(getContext()).inflate(R.layout.top_special_headerview, null);
		listView.setHeaderView(headerView);
		addView(bgView,new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		emptyView= (NetRequestEmptyView) LayoutInflater.from(context).inflate(R.layout.netrequest_emptyview, null);
		addView(emptyView,new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		// The list shows emptyView while it has no items, and a tap on it retries through onClick.
		listView.setEmptyView(emptyView);
		emptyView.setOnClickListener(this);
	}
	
	/**
	 * Builds the adapter on the first page, or updates the existing one. A full refresh replaces
	 * its items; otherwise the page is appended.
	 */
	private void applyStyles(List<MBookStoreStyle> styles,boolean refresh)
	{
		BookStoreAdapter adapter = (BookStoreAdapter) listView.getInnerAdapter();
		// The footer is only hidden, not removed, so the scroll listener treats the request as
		// finished and may ask again.
		hideFooter(false);
		if (adapter == null)
		{
			listView.setSelectionBottom(true);
			// A trailing moreFlag 1 style is moved out of the list into bottomStyle, so it is not
			// drawn as a row.
			if(styles!=null && styles.size()>0)
			{
				int size=styles.size();
				MBookStoreStyle lastStyle=styles.get(size-1);
				if(lastStyle.moreFlag==1)
				{
					bottomStyle=lastStyle;
					styles.remove(size-1);
				}
			}
			MBookStoreStyle	style = new MBookStoreStyle();
		    style.styleType = 52;
		    // In master mode a styleType 52 row goes first in this.styles, a 54 title row is
		    // appended, then the new page. Example: this.styles [A,B] with page [C,D] becomes
		    // [52,A,B,54,C,D].
		    if(masterUserId>0)
		    {
		    	if(this.styles==null)
				{
					this.styles=new ArrayList<MBookStoreStyle>();
				}
		    	this.styles.add(0,style);
		    	MBookStoreStyle fstStyle = new MBookStoreStyle();
		    	fstStyle.styleType = 54;
		    	fstStyle.title = "圈友正在阅读";
		    	this.styles.add(fstStyle);
		    	this.styles.addAll(styles);
		    	styles=this.styles;
		    }
		    else
		    {
		    	// Outside master mode the caller's list itself gets the 52 row at its front.
		    	styles.add(0,style);
		    }
			adapter =new BookStoreAdapter( new AdapterHost(getContext(),styles));
			listView.setAdapter(adapter);
		}
		else
		{
			if (refresh)
			{
				listView.setSelectionBottom(true);
				// bottomStyle is cleared first, so a refreshed page that does not end in a
				// moreFlag 1 style stops further non-master paging.
				bottomStyle=null;
				if(styles!=null && styles.size()>0)
				{
					int size=styles.size();
					MBookStoreStyle lastStyle=styles.get(size-1);
					if(lastStyle.moreFlag==1)
					{
						bottomStyle=lastStyle;
						styles.remove(size-1);
					}
				}
				MBookStoreStyle	style = new MBookStoreStyle();
			    style.styleType = 52;
			    if(masterUserId>0)
			    {
			    	if(this.styles==null)
					{
						this.styles=new ArrayList<MBookStoreStyle>();
					}
			    	this.styles.add(0,style);
			    	MBookStoreStyle fstStyle = new MBookStoreStyle();
			    	fstStyle.styleType = 54;
			    	fstStyle.title = "圈友正在阅读";
			    	this.styles.add(fstStyle);
			    	this.styles.addAll(styles);
			    	styles=this.styles;
			    }
			    else
			    {
			    	styles.add(0,style);
			    }
			    adapter.replaceItems(styles);
			}
			else
			{
				try
				{
					// Unless the page starts with styleType 24, the current last row loses its
					// positionType before the new page is appended. Any exception here is ignored and
					// the append still happens.
					if (styles != null && styles.size() >0 && styles.get(0).styleType != 24)
					{
						((MBookStoreStyle) adapter.host.items.get(adapter.host.items.size() - 1)).positionType = 0;
					}
				}
				catch (Exception e)
				{
				}

				adapter.appendItems(styles, true);
			}
			// Runs for both the replace and append paths so the list redraws.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * With remove true the footer is detached and footerAdded is cleared. With false it stays
	 * attached but GONE, which the scroll listener reads as ready for another request.
	 */
	private void hideFooter(boolean remove)
	{
		if (footerView != null)
		{
			if (remove)
			{
				listView.removeFooterView(footerView);
				footerAdded = false;
			}
			else
			{
				footerView.setVisibility(View.GONE);
			}
		}
	}
	
	private void loadFirstPage()
	{
		// Each first-page load restarts paging at offset 0.
		pageOffset=0;
		if(masterUserId>0)
		{
			BookStoreDataHandler.getInstance().requestInviteeProgress(pageOffset, masterUserId, this);
		}
		else
		{
			BookStoreDataHandler.getInstance().requestStoreItems(OnlineParams.iQuanziSubjectNum, 10, true, true, false, 1, this);
		}
	}

	/**
	 * With no adapter yet, a list holding at least the 52 row is shown instead of the empty view.
	 * If an adapter exists, the end-of-data toast is shown instead.
	 */
	private void showEmptyItem()
	{
		try
		{	
			BookStoreAdapter adapter = (BookStoreAdapter) listView.getInnerAdapter();
			if(adapter==null)
			{	
				MBookStoreStyle	style = new MBookStoreStyle();
			    style.styleType = 52;
			    if(styles==null)
			    {
			    	styles=new ArrayList<BookMeta.MBookStoreStyle>();
			    }
			    styles.add(0,style);
			    adapter = new BookStoreAdapter(new AdapterHost(getContext(),styles));
				listView.setAdapter(adapter);
			}
			else
			{
				Toast.makeText(getContext(), "~没有更多数据~", Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception e)
		{}
	}
	
	/**
	 * Dispatches on requestType together with the mode: 562 for non-master pages, below -100 for
	 * non-master first pages or refreshes, and 573 for master pages. Responses that match neither
	 * are ignored, and true is returned in every case.
	 */
	@Override
	public boolean OnNewDataArrived(int requestType, int errCode, Object dataInfo,
			Object... pvParams)
	{
		if(requestType==562&&masterUserId<1)
		{
			listView.finishRefresh();
			if (errCode==0)
			{
				if(dataInfo!=null)
				{
					ArrayList<MBookStoreStyle> lstBookStoreStyle = (ArrayList<MBookStoreStyle>) dataInfo;
					applyStyles(lstBookStoreStyle, false);
					if (lstBookStoreStyle.size() > 0)
					{
						// pvParams[0] holds the offset the response answered, so "20" leads to a
						// next offset of 40.
						pageOffset = Integer.parseInt(pvParams[0].toString()) + 20;
					}
					else
					{
						// An empty page removes the footer and nulls bottomStyle, so neither
						// scrolling nor onRefresh requests more.
						hideFooter(true);
						bottomStyle=null;
						Toast.makeText(getContext(), "~没有更多数据~", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					hideFooter(true);
					bottomStyle=null;
					Toast.makeText(getContext(), "~没有更多数据~", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				hideFooter(true);
				bottomStyle=null;
				Toast.makeText(getContext(), "~没有更多数据~", Toast.LENGTH_SHORT).show();
			}
		}
		else if(requestType<-100&&masterUserId<1)
		{
			listView.finishRefresh();
			// A MIN_VALUE errCode puts the empty view in loading state 0 before any adapter
			// exists. Other non-zero codes use state 2.
			if (errCode == Integer.MIN_VALUE)
			{
				BookStoreAdapter adapter = (BookStoreAdapter) listView.getInnerAdapter();
				if (adapter == null)
				{
					emptyView.setLoadingState(0);
				}
				else
				{
					Toast.makeText(getContext(), "~没有更多数据~", Toast.LENGTH_SHORT).show();
				}
			}
			else if (errCode==0)
			{
				applyStyles((List<MBookStoreStyle>) dataInfo,true);
			}
			else
			{
				BookStoreAdapter adapter = (BookStoreAdapter) listView.getInnerAdapter();
				if (adapter == null)
				{
					emptyView.setLoadingState(2);
				}
			}
		}
		else if(requestType==573&&masterUserId>0)
		{
			listView.finishRefresh();
			if(errCode==0)
			{
				if(dataInfo!=null)
				{
					ArrayList<MBookStoreStyle> styles=(ArrayList<BookMeta.MBookStoreStyle>) dataInfo;
					int size=styles.size();
					if(size>0)
					{
						// a short page marks its last item as the end of the list
						if(size<20)
						{
							styles.get(size-1).positionType=1;
						}
						// pageOffset is still 0 only for the first master page, which replaces the
						// items; later pages append.
						if(pageOffset==0)
						{
							applyStyles(styles, true);
						}
						else
						{
							applyStyles(styles, false);
						}
						pageOffset = Integer.parseInt(pvParams[0].toString()) + 20;
					}
					else
					{
						hideFooter(true);
						// noMoreData stops all further master requests until setStyles runs again.
						noMoreData=true;
						Toast.makeText(getContext(), "~没有更多数据~", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					hideFooter(true);
					noMoreData=true;
					showEmptyItem();
				}
			}
			else
			{
				hideFooter(true);
				noMoreData=true;
				showEmptyItem();
			}
		}
		return true;
	}
	
	/**
	 * Re-reads themed drawables. In night mode the whole view gets the clientbg drawable;
	 * otherwise it uses the flat background color.
	 */
	public void applyTheme()
	{
		if(headerView!=null)
		{
			listView.setBackViewDrawable(ThemeManager.getDrawable(R.drawable.top_bg, 0));
		}
		listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, 0));
		Refreshable.RefreshHelper.refreshListView(listView);
		emptyView.setLoadingDrawable();
		if(Config.ReaderSec.iNightmode)
		{
			setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		}
		else
		{
			setBackgroundColor(Color.parseColor("#f1f1f1"));
		}
		listBgView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
	}

	@Override
	public void onRefresh(int refreshDirection)
	{
		// Direction 1 makes the same next-page requests as the scroll listener, but without the
		// footer.
		if(refreshDirection==1)
		{
			 try
	            {
		            if(masterUserId>0)
		            {
		            	if(!noMoreData)
		            	{
		            		BookStoreDataHandler.getInstance().requestInviteeProgress(pageOffset, masterUserId, this);
		            	}
		            	else
		            	{
		            		listView.finishRefresh();
		            		Toast.makeText(getContext(), "~没有更多数据~", Toast.LENGTH_SHORT).show();
		            	}
		            }
		            else
		            {		            
			            if(bottomStyle!=null&&bottomStyle.moreFlag==1)
			            {
							BookStoreDataHandler.getInstance().requestFreeSubjects(bottomStyle.subjectId, pageOffset, 20, BookStoreFragment.this);
			            }
			            else
			            {
			                listView.finishRefresh();
							Toast.makeText(getContext(), "~没有更多数据~", Toast.LENGTH_SHORT).show();
			            }
		            }
		        }
		        catch (Exception e)
		        {
		        }
		}
		else if(refreshDirection==0)
		{
			BookStoreTabFragment instance=BookStoreTabFragment.getInstance();
			if(instance!=null)
			{
				 // Direction 0 delegates to the tab container and ends the refresh animation after
				 // 1500 ms, whatever the result.
				 instance.refreshCurrent(); 
			}
			listView.postDelayed(new Runnable() {
				
				@Override
				public void run()
				{
					listView.finishRefresh();
				}
			}, 1500);
			
		}
	}
	
	public void setStyles(ArrayList<MBookStoreStyle> list)
	{
		// The order matters. Flags and masterUserId must be set before loadFirstPage branches on
		// them, and clearing the adapter lets the first response build a fresh one in applyStyles.
		noMoreData=false;
		styles=list;
		masterUserId=Config.GetLong("masterUserId", 0);
		listView.setAdapter(null);
		loadFirstPage();
	}

	public SmallBarListView getListView()
    {
    	return listView;
    }
	
	@Override
	public void onClick(View v)
	{
		if(v==emptyView)
		{
			// A tap on the empty view retries. In master mode it refetches the read-progress list,
			// prepends a 54 header row with moreFlag 1 when the list is non-empty, and restarts
			// through setStyles. That call passes null when dataInfo is null.
			if(masterUserId>0)
			{
				BookStoreDataHandler.getInstance().requestReadProgressCircle(masterUserId, new DataArrivalListener() {
					
					@Override
					public boolean OnNewDataArrived(int requestType, int errCode, Object dataInfo,
							Object... pvParams)
					{
						ArrayList<MBookStoreStyle> lstBookStoreStyle=null;
						if(dataInfo!=null)
						{
							lstBookStoreStyle = (ArrayList<MBookStoreStyle>) dataInfo;
							if(lstBookStoreStyle.size()>0)
							{
								 MBookStoreStyle style = new MBookStoreStyle();
					             style.styleType = 54;
					             style.title = "圈主领读书单";
					             style.moreFlag=1;
				             	 lstBookStoreStyle.add(0, style);
							}
						}
						setStyles(lstBookStoreStyle);
						return true;
					}
				});
				emptyView.setLoadingState(1);
			}
			else
			{
				loadFirstPage();
				emptyView.setLoadingState(1);
			}
		}
	}
}

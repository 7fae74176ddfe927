/*
 * Runs a book search screen with two lists: bookList shows hot styles and recommended books (or
 * paged subject styles when a master user id is stored), and resultList shows keyword search
 * results. A search starts from the intent's keyword, the editor's search action or a voice
 * result, goes through searchKeyword or searchByBookShare, and comes back through
 * OnNewDataArrived. OnNewDataArrived branches on status and then on type code, filling adapters,
 * hiding or removing loading footers and setting the empty view's state. Scroll listeners on both
 * lists ask for the next page when the last row is reached, using counters, offsets and flags that
 * the callbacks update. A static instance points at the live activity from onCreate until it is
 * finishing or destroyed.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.adapter.BookStoreAdapter;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.voice.VoiceInput;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BookStoreStyleBaseFragment;
import com.fenneLin.views.InnerNotScrollListView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.RoundRectLayout;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the toolbar buttons and empty view, as the callback for every
 * network request made here, and as the refresh listener of bookList.
 */
public class Activity_SearchAll extends BaseActivity implements OnClickListener,DataArrivalListener, PullToRefreshListView.OnRefreshListener
{
	private AutoNightImageView searchIcon,clearIcon;
	private RoundRectLayout searchPanel;
	private EditText searchEdit;
	private ImageView backButton,voiceButton;
	private PullToRefreshListView resultList;
	private NetRequestEmptyView emptyView;
	/**
	 * Backing list of resultList's BookBarAdapter, which is built over this same list, so
	 * appending to it and notifying shows new rows. resetSearchState clears it for each new
	 * search.
	 */
	private List<Object> resultItems=new ArrayList<Object>();
	/**
	 * Both footers are inflated from the same loading-tips layout. A footer that is VISIBLE marks
	 * a page request in flight, and the scroll listeners only request again once it is GONE.
	 */
	private View resultFooterView, bookFooterView,hotHeadView,searchHeaderLayout;
	/**
	 * Built lazily by addSearchHeader and reused across searches.
	 */
	View headerView;
	/**
	 * Number of type 79 rows loaded for the current search. Zero means the first page, which
	 * decides between the empty view and a toast on failure.
	 */
	private int styleCount=0;
	/**
	 * firstLoad stays true until a type 28 success first has content to show, and only then are
	 * bookList and its header texts made visible.
	 */
	private boolean bookLoading=false,listLoading=false,headerLoading=false,firstLoad=true;
	/**
	 * pickMode 0 returns the tapped book to the caller and finishes; any other value opens the
	 * book detail screen. bookLoadedCount counts type 100108 rows and, while zero, makes the next
	 * page insert a title row.
	 */
	private int pickMode=1,bookLoadedCount=0;
	/**
	 * footerAdded is one flag read and written by both footer helpers and both scroll listeners.
	 * noMoreData stops resultList paging. useStoreApi picks BookStoreApi over BookShareAPI for
	 * paging and retry.
	 */
	private boolean footerAdded=false,noMoreData=false,useStoreApi=true;
	/**
	 * Offset for the next requestFreeSubjects call. loadSubjectPage resets it to 0, and each
	 * non-empty type 562 page moves it forward by 20.
	 */
	private int pageOffset=0;
	private PullToRefreshListView bookList;
	private List<BookMeta.Keyword> hotItems;
	private InnerNotScrollListView hotStyleList;
	private AutoNightTextView hotTitleView;
	private TextView switchView;
	private BookStoreAdapter hotStyleAdapter;
	private String keyword;
	/**
	 * The trailing style flagged loadMoreFlag==1 that is cut from a subject page. Its subjectId
	 * drives further paging, and null ends paging.
	 */
	private BookMeta.MBookStoreStyle loadMoreStyle;
	/**
	 * Read from Config under "masterUserId" with default 0. A positive value selects the
	 * subject-page path, and anything else selects hot styles plus recommendations.
	 */
	private long userId;
	/**
	 * Set in onCreate and cleared in onDestroy, or earlier in onPause when finishing, so
	 * getInstance can return null.
	 */
	private static Activity_SearchAll instance;
	/**
	 * Wraps the SearchBookHolder used for recommended books. The item click handler reads tapped
	 * books from it.
	 */
	private AdapterWrapper bookAdapter;
	public static Activity_SearchAll getInstance()
	{
		return instance;
	}

	/**
	 * On the first type 437 result, creates the adapter over the given list. Later results replace
	 * the items of the existing adapter instead of building a new one.
	 */
	private void bindHotStyles(List<BookMeta.MBookStoreStyle> result)
	{
		hotStyleAdapter=(BookStoreAdapter) hotStyleList.getAdapter();
		if(hotStyleAdapter==null)
		{
			hotStyleAdapter=new BookStoreAdapter(new AdapterHost(this, result));
			hotStyleList.setAdapter(hotStyleAdapter);

		}else
		{
			hotStyleAdapter.replaceItems(result);
			hotStyleAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Passing true detaches the footer and clears footerAdded, so the scroll listener adds it
	 * again next time. Passing false only hides it, which allows the next bottom-of-list request.
	 */
	private void updateBookFooter(boolean removeFooter)
	{
		if(bookFooterView!=null)
		{
			if(removeFooter)
			{
				bookList.removeFooterView(bookFooterView);
				footerAdded=false;
			}else
				bookFooterView.setVisibility(View.GONE);
		}
	}

	/**
	 * Same contract as updateBookFooter, for resultList and resultFooterView.
	 */
	private void updateListFooter(boolean removeFooter)
	{
		if(resultFooterView!=null)
		{
			if(removeFooter)
			{
				resultList.removeFooterView(resultFooterView);
				footerAdded=false;
			}
			else
				resultFooterView.setVisibility(View.GONE);
		}
	}

	/**
	 * Restarts subject paging from offset 0 and asks for a page of 10 store items. The result
	 * arrives through OnNewDataArrived.
	 */
	private void loadSubjectPage()
	{
		pageOffset=0;
		BookStoreDataHandler.getInstance().requestStoreItems(OnlineParams.iQuanziSubjectNum, 10,true, true, false, 1, this);
	}

	/**
	 * Keeps exactly one copy of the header on resultList: an existing header is removed before it
	 * is re-added. It is added as not selectable.
	 */
	private void addSearchHeader()
	{
		if(headerView==null)
		{
			headerView= LayoutInflater.from(this).inflate(R.layout.search_item_header, null);
			((ImageView)headerView.findViewById(R.id.right_add)).setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.add, ThemeManager.getInstance().ThemeColor[10].iValue));
			headerView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// The flag is cleared before searching so later paging and retries also go to
					// BookShareAPI.
					useStoreApi=false;
					resultList.removeHeaderView(headerView);
					searchByBookShare();
				}
			});
		}else
		{
			resultList.removeHeaderView(headerView);
		}
		resultList.addHeaderView(headerView,null,false);
	}

	/**
	 * Starts a fresh 20-item BookShareAPI search for the current keyword field.
	 */
	private void searchByBookShare()
	{
		resetSearchState();
		BookShareAPI.getInstance().SearchMatchTypeBookList(keyword, 0, true, 20, this);
	}

	/**
	 * Brings the screen back to a loading state before any search. It hides bookList, shows the
	 * empty view in state 1, zeroes the counters and flags, clears resultItems and hides the
	 * keyboard.
	 */
	private void resetSearchState()
	{
		bookList.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		styleCount=0;headerLoading=false;
		bookLoadedCount=0;
		bookLoading=false;listLoading=false;footerAdded=false;noMoreData=false;
		resultItems.clear();
		InputMethodManager inputManager=(InputMethodManager)getSystemService (Context.INPUT_METHOD_SERVICE);
		if(inputManager!=null)
			inputManager.hideSoftInputFromWindow (searchEdit.getWindowToken(),0);
		// Detaching the adapter makes the first page of the next search build a new
		// BookBarAdapter, because getInnerAdapter then returns null.
		resultList.setAdapter(null);
		emptyView.setLoadingState(1);
	}

	/**
	 * Hides the footer so paging can fire again. It then either builds a BookBarAdapter over
	 * resultItems or notifies the existing one, which already shares that list.
	 */
	private void setupResultAdapter()
	{
		BookBarAdapter barAdapter=(BookBarAdapter) resultList.getInnerAdapter();
		updateListFooter(false);
		if(barAdapter==null)
		{
			resultList.setSelectionBottom(true);
			AdapterHost host=new AdapterHost(this, resultItems);
			barAdapter=new BookBarAdapter(host);
			resultList.setAdapter(barAdapter);
		}else
		{
			barAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Used by the type 100108 branch, with the same build-or-notify rule over resultItems.
	 */
	private void refreshResultAdapter()
	{
		BookBarAdapter barAdapter=(BookBarAdapter) resultList.getInnerAdapter();
		updateListFooter(false);
		if(barAdapter==null)
		{
			resultList.setSelectionBottom(true);
			AdapterHost host=new AdapterHost(this, resultItems);
			barAdapter=new BookBarAdapter(host);
			resultList.setAdapter(barAdapter);
		}else
		{
			barAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A null or empty list changes nothing. Otherwise the rows are appended to the existing
	 * wrapper's data, or a new SearchBookHolder wrapped with the lv_top_item layout is installed.
	 */
	private void showBookResults(List<BookMeta.MBookSimpleInfo> items)
	{
		if(items!=null && items.size()>0)
		{
			bookAdapter=(AdapterWrapper) bookList.getInnerAdapter();
			updateBookFooter(false);
			if(bookAdapter!=null)
			{
				bookAdapter.itemAdapter.data.addAll(items);
				bookAdapter.notifyDataSetChanged();
			}else
			{
				bookList.setSelectionBottom(true);
				SearchBookHolder bsh=new SearchBookHolder(this, items);
				bookAdapter=new AdapterWrapper(bsh,R.layout.lv_top_item);
				bookList.setAdapter(bookAdapter);
				bookAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Three cases: there is no adapter yet, clearOldData replaces the items, or a page is
	 * appended. In the first two, a trailing style with loadMoreFlag==1 is cut and kept as
	 * loadMoreStyle. For example, five styles whose last is flagged show four, and the fifth
	 * drives paging.
	 */
	private void showStyleResults(List<BookMeta.MBookStoreStyle> items,boolean clearOldData)
	{
		BookStoreAdapter adapter=(BookStoreAdapter) bookList.getInnerAdapter();
		updateBookFooter(false);
		if(adapter==null)
		{
			bookList.setSelectionBottom(true);
			if(items!=null && items.size()>0)
			{
				int count=items.size();
				BookMeta.MBookStoreStyle style=items.get(count-1);
				if(style.loadMoreFlag==1)
				{
					loadMoreStyle=style;
					// This removes from the caller's list, which also becomes the adapter's list.
					items.remove(count-1);
				}
			}
			adapter=new BookStoreAdapter(new AdapterHost(this, items));
			bookList.setAdapter(adapter);
		}else
		{
			if(clearOldData)
			{
				bookList.setSelectionBottom(true);
				if(items!=null && items.size()>0)
				{
					int count=items.size();
					BookMeta.MBookStoreStyle style=items.get(count-1);
					if(style.loadMoreFlag==1)
					{
						loadMoreStyle=style;
						items.remove(count-1);
					}
				}
				adapter.replaceItems(items);
			}else
			{
				try
				{
					if(items!=null&& items.size()>0)
					{
						// When the first new style is not type 24, the current last style's
						// styleItems is set to 0 before appending. An empty host list or a failed
						// cast is swallowed and the append still runs.
						if(items.get(0).styleType!=24)
						{
							BookMeta.MBookStoreStyle stylepostion=(BookMeta.MBookStoreStyle) adapter.host.items.get(adapter.host.items.size()-1);
							stylepostion.styleItems=0;
						}
					}
				} catch (Exception e){}
				adapter.appendItems(items,true);
			}
			// Only the existing-adapter paths notify here; a freshly set adapter needs no notify.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Status 0 is success, Integer.MIN_VALUE is handled on its own, and any other status is
	 * treated as failure. Type codes pick the list: 437 and 28 fill the hot and recommendation
	 * areas, 562 and types below -100 fill subject styles, and 100108 and 79 fill resultList. It
	 * returns true in every case.
	 */
	@Override
	public boolean OnNewDataArrived(int type, int status, Object result, Object... params)
	{
		if(status==0)
		{
			if(type==437)
			{
				if(result!=null)
				{
					try
					{
						// A result that fails the cast is dropped, leaving the hot list as it was.
						bindHotStyles((ArrayList<BookMeta.MBookStoreStyle>)result);
					} catch (Exception e)
					{
					}
				}
			}else if(type==28)
			{
				updateBookFooter(false);
				bookList.finishRefresh();
				if(status==0)
					showBookResults((List<BookMeta.MBookSimpleInfo>) result);
				// bookList, the switch text and the hot title are revealed only once, when hot
				// styles exist or this page has books. If neither holds, the empty view goes to
				// state 2.
				if(firstLoad)
				{
					if((hotStyleAdapter!=null && hotStyleAdapter.getCount()>0) || (result!=null && ((List<BookMeta.MBookSimpleInfo>)result).size()>0))
					{
						emptyView.setVisibility(View.GONE);
						bookList.setVisibility(View.VISIBLE);
						switchView.setVisibility(View.VISIBLE);
						hotTitleView.setVisibility(View.VISIBLE);
						firstLoad=false;
					}else
						emptyView.setLoadingState(2);
				}
			}
			else if(type==562)
			{
				bookList.finishRefresh();
				if(result!=null)
				{
					ArrayList<BookMeta.MBookStoreStyle> bsList=(ArrayList<BookMeta.MBookStoreStyle>) result;
					showStyleResults(bsList,false);
					if(bsList.size()>0)
						pageOffset=Integer.parseInt(params[0].toString())+20;
					else
					{
						// An empty page removes the footer and clears loadMoreStyle, so onRefresh
						// and the scroll listener stop asking.
						updateBookFooter(true);
						loadMoreStyle=null;
						Toast.makeText(this,"~没有更多数据~", Toast.LENGTH_SHORT).show();
					}
				}else
				{
					updateBookFooter(true);
					loadMoreStyle=null;
					Toast.makeText(this,"~没有更多数据~", Toast.LENGTH_SHORT).show();
				}
			}
			else if(type<-100)
			{
				bookList.finishRefresh();
				emptyView.setVisibility(View.GONE);
				// Any type below -100 replaces the whole style list with the new page.
				showStyleResults((List<BookMeta.MBookStoreStyle>)result,true);
			}
			else if(type==100108)
			{
				List<BookMeta.MBookSearchItem> books=(List<BookMeta.MBookSearchItem>) result;
				if(books.size()>0)
				{
					try
					{
						// A page shorter than 20 is the last one. For example, 7 books set
						// noMoreData and give the seventh book position 2.
						if(books.size()<20)
						{
							noMoreData=true;
							books.get(books.size()-1).position=2;
						}
					} catch (Exception e) {}
					// Only the first page gets a header row of style 36 at index 0, ahead of the
					// books.
					if(bookLoadedCount==0)
					{
						BookShareMeta.MbookBarStyle_0Item titleItem=new BookShareMeta.MbookBarStyle_0Item();
						titleItem.iStyle=36;
						resultItems.add(0,titleItem);
						resultItems.addAll(books);
						bookLoadedCount+=books.size();
						refreshResultAdapter();
					}else
					{
						resultItems.addAll(books);
						bookLoadedCount+=books.size();
						refreshResultAdapter();
					}
				}
				else
				{
					// An empty page ends paging by removing the footer.
					noMoreData=true;
					updateListFooter(true);
				}
			}
			else if(type==79)
			{
				List<BookShareMeta.MbookBarStyle_3Item> barBooks=(List<BookShareMeta.MbookBarStyle_3Item>) result;
				if(barBooks!=null && barBooks.size()>0)
				{
					try
					{
						// Same short-page rule as type 100108, marking iPosition 2 on the last
						// item.
						if(barBooks.size()<20)
						{
							noMoreData=true;
							barBooks.get(barBooks.size()-1).iPosition=2;
						}
					} catch (Exception e) {}
					if(styleCount==0)
					{
						resultItems.addAll(barBooks);
						styleCount+=barBooks.size();
						setupResultAdapter();
					}else
					{
						resultItems.addAll(barBooks);
						styleCount+=barBooks.size();
						setupResultAdapter();
					}
				} else
				{
					noMoreData=true;
					updateListFooter(true);
				}
			}
		}else if(status==Integer.MIN_VALUE)
		{
			// For a later page this status ends paging with a toast. On the first page it shows
			// the layout that switches to the BookShare search and sets the empty view to state 0.
			if(type==100108)
			{
				if(bookLoadedCount>0)
				{
					noMoreData=true;
					updateListFooter(true);
					Toast.makeText(this,"没有更多书籍",Toast.LENGTH_SHORT).show();
				}else
				{
					searchHeaderLayout.setVisibility(View.VISIBLE);
					emptyView.setLoadingState(0);
				}
			}else if(type==79)
			{
				if(styleCount>0)
				{
					noMoreData=true;
					updateListFooter(true);
					Toast.makeText(this,"没有更多书籍",Toast.LENGTH_SHORT).show();
				}else
				{
					emptyView.setLoadingState(0);
				}
			}
			else if(type<-100)
			{
				// With no adapter yet, the empty view shows state 0; otherwise only a toast
				// appears.
				bookList.finishRefresh();
				BookStoreAdapter adapter=(BookStoreAdapter) bookList.getInnerAdapter();
				if(adapter==null)
					emptyView.setLoadingState(0);
				else
					Toast.makeText(this,"~没有更多数据~", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			// For these failures, state 2 is the one the empty view's click handler treats as
			// retryable.
			if(type==28)
			{
				updateBookFooter(false);
				emptyView.setLoadingState(2);
			}else if(type==100108)
			{
				if(bookLoadedCount>0)
				{
					updateListFooter(true);
					Toast.makeText(this,"加载书籍失败",Toast.LENGTH_SHORT).show();
				}
				else
					emptyView.setLoadingState(2);
			}else if(type==79)
			{
				if(styleCount>0) Toast.makeText(this,"加载书籍失败",Toast.LENGTH_SHORT).show();
				else emptyView.setLoadingState(2);
			}
			else if(type<-100)
			{
				bookList.finishRefresh();
				BookStoreAdapter adapter=(BookStoreAdapter) bookList.getInnerAdapter();
				// Only a failure before any subject page was shown reaches the empty view.
				if(adapter==null)
					emptyView.setLoadingState(2);
			}else if(type==562)
			{
				// A failed 562 page ends subject paging the same way an empty page does.
				bookList.finishRefresh();
				updateBookFooter(true);
				loadMoreStyle=null;
				Toast.makeText(this,"~没有更多数据~", Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	/**
	 * Must run after onCreate has assigned every view it touches, which is why onCreate calls it
	 * late.
	 */
	@Override
	public void applyTheme()
	{
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[]{0}));
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		searchPanel.setColors(134217728, -2144128205);
		searchEdit.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		searchEdit.setHintTextColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[0].iValue, 80));
		searchIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookstore_titlebar_search, new int[0]));
		backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
		backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		voiceButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_voice, new int[0]));
		voiceButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		resultList.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		resultList.setDivider(null);
		bookList.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		hotTitleView.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
		switchView.setTextColor(ThemeManager.getInstance().ThemeColor[2].iValue);
	}

	/**
	 * Only refreshType 1 acts. With a user id it pages the remembered subject from pageOffset, and
	 * without one it asks for more recommendations. Any exception is swallowed.
	 */
	@Override
	public void onRefresh(int refreshType)
	{
		try
		{
			if(refreshType==1)
			{
				if(userId>0)
				{
					if(loadMoreStyle!=null && loadMoreStyle.loadMoreFlag==1)
					{
						BookStoreDataHandler.getInstance().requestFreeSubjects(loadMoreStyle.subjectId, pageOffset,20, this);
					}else
					{
						resultList.finishRefresh();
						Toast.makeText(this,"~没有更多数据~", Toast.LENGTH_SHORT).show();
					}
				}else
				{
					BookStoreDataHandler.getInstance().requestRecommendBooks(17, false,20, this);
				}
			}
		}catch(Exception e){}
	}

	/**
	 * Source 0 queries BookShareAPI and any other value queries BookStoreApi, each asking for 10
	 * items.
	 */
	public void searchWithSource(int source)
	{
		if(source==0)
			BookShareAPI.getInstance().SearchMatchTypeBookList(keyword, 0, false, 10, this);
		else
			BookStoreApi.getInstance().requestMixQuery(keyword, 0, false, 10, this);
	}
	
	/**
	 * useStoreApi is set before resetting so that paging and retry use BookStoreApi. The header
	 * offering the BookShare search is then put back on resultList.
	 */
	private void searchKeyword(String key)
	{
		useStoreApi=true;
		resetSearchState();
		addSearchHeader();
		BookStoreApi.getInstance().requestMixQuery(key, 0, true, 20, this);
	}

	/**
	 * Request code 1 matches the VoiceInput.startRecognition call in onClick. Only the first
	 * recognition result is used, and an empty string is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK && requestCode==1)
		{
			ArrayList<String> results=data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if(results!=null && results.size()>0)
			{
				String key=results.get(0);
				if(key.length()>0)
				{
					searchKeyword(key);
				}
			}
		}
	}

	/**
	 * The empty view retries what is on screen. While bookList is visible it reloads that list by
	 * the userId path. Otherwise it only reruns a non-empty keyword search with the last used API,
	 * and only when the empty view is in state 2.
	 */
	@Override
	public void onClick(View v)
	{
		if(v==backButton)
			finish();
		else if(v==voiceButton)
		{
			// Request code 1 is the one onActivityResult accepts.
			VoiceInput.startRecognition(this, 1);
		}else if(v==emptyView)
		{
			if(bookList.getVisibility()==View.VISIBLE)
			{
				if(userId>0) loadSubjectPage();
				else
				{
					BookStoreDataHandler.getInstance().getFreeSubject(17L,this);
					BookStoreDataHandler.getInstance().requestRecommendBooks(17, true,20, this);
				}
			}
			else
			{
				if (emptyView.getLoadingState() == 2)
				{
					if(!TextUtils.isEmpty(keyword))
					{
						if(useStoreApi) searchKeyword(keyword);
						else searchByBookShare();
					}
				}
			}
		}
	}

	/**
	 * The instance built with a context and list serves as the item source. createHolder makes a
	 * bare instance per row view, whose view fields bindData then fills.
	 */
	public class SearchBookHolder extends BaseItemAdapter
	{
		private AutoNightTextView titleView,dynamicView,statusView,authorView;
		private AlignedTextView descView;
		private AutoNightImageView thumbView;

		public SearchBookHolder()
		{
			super(null, null);
		}

		public SearchBookHolder(Context c,List<?> values)
		{
			super(c, values);
		}

		@Override
		public BaseItemAdapter createHolder(View v, int position)
		{
			SearchBookHolder holder = new SearchBookHolder();
			holder.thumbView=(AutoNightImageView) v.findViewById(R.id.thumb_iv);
			// Each new row starts with the default cover until the loader replaces it.
			holder.thumbView.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{0}));
			holder.titleView = (AutoNightTextView) v.findViewById(R.id.title_tv);
			holder.dynamicView=(AutoNightTextView) v.findViewById(R.id.dynamic_tv);
			holder.descView = (AlignedTextView) v.findViewById(R.id.desc_tv);
			holder.statusView = (AutoNightTextView) v.findViewById(R.id.status_tv);
			holder.authorView = (AutoNightTextView) v.findViewById(R.id.author_tv);
			holder.titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
			holder.descView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			holder.statusView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			holder.authorView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			holder.dynamicView.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
			v.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
			// Padding is 12 dp left and right and 13 dp top and bottom, in pixels for the device
			// density.
			v.setPadding(DisplayUtils.dip2px(12), DisplayUtils.dip2px(13), DisplayUtils.dip2px(12), DisplayUtils.dip2px(13));
			return holder;
		}

		@Override
		public void bindData(int position,Object item)
		{
			BookMeta.MBookSimpleInfo bookInfo=(BookMeta.MBookSimpleInfo)item;
			// The cover URL is put in the tag_first tag before loadImage is given the view.
			thumbView.setTag(R.id.tag_first, bookInfo.coverUrl);
			ImageLoader2.getInstance().loadImage(thumbView, false);
			titleView.setText(bookInfo.name);
			descView.setText(bookInfo.intro);
			dynamicView.setText(bookInfo.clickCount+"人在看");
			// The text shown is chosen by priority: recommendComment first, then comment, each
			// labelled and coloured with theme color 2. With neither, the row shows author and
			// status split by a thin line.
			if(StringUtils.isEmpty(bookInfo.recommendComment))
			{
				if(StringUtils.isEmpty(bookInfo.comment))
				{
					authorView.setText(bookInfo.author);
					statusView.setText(bookInfo.status);
					GradientDrawable grayline=new GradientDrawable();
					grayline.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80));
					// The divider is 1 dp wide and 2 dp shorter than the status text height, drawn
					// to the right of the status.
					grayline.setSize(DisplayUtils.dip2px(1), (int) statusView.getTextSize()-DisplayUtils.dip2px(2));
					statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, grayline, null);
					statusView.setThemeColors(ThemeManager.getInstance().ThemeColor[3],ThemeManager.getInstance().ThemeTint[3]);
					authorView.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
				}else
				{
					statusView.setText("点评:");
					statusView.setThemeColors(ThemeManager.getInstance().ThemeColor[2],ThemeManager.getInstance().ThemeTint[2]);
					authorView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
					authorView.setText(bookInfo.comment);
					// This clears any divider left from an earlier bind of the same row view.
					statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			}else
			{
				statusView.setText("点评:");
				statusView.setThemeColors(ThemeManager.getInstance().ThemeColor[2],ThemeManager.getInstance().ThemeTint[2]);
				authorView.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
				authorView.setText(bookInfo.recommendComment);
				statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
	}

	/**
	 * Reads the user id and keyword, wires both lists and their footers, applies the theme, and
	 * then starts the first load. That load is a delayed search when a keyword was passed;
	 * otherwise it is the subject page or recommendations, depending on userId.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		userId=Config.GetLong("masterUserId", 0);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_searchall);
		keyword=getIntent().getStringExtra("keyword");
		bookList=(PullToRefreshListView) findViewById(R.id.lv_top);
		bookFooterView=LayoutInflater.from(this).inflate(R.layout.auto_loading_tips, null);
		((TextView)bookFooterView.findViewById(R.id.my_foot_tipsTextView)).setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		resultFooterView=LayoutInflater.from(this).inflate(R.layout.auto_loading_tips, null);
		((TextView)resultFooterView.findViewById(R.id.my_foot_tipsTextView)).setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		hotHeadView=LayoutInflater.from(this).inflate(R.layout.search_hot_headview, null);
		backButton=(ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		voiceButton=(ImageView) findViewById(R.id.toolbar_right_btn);
		voiceButton.setOnClickListener(this);
		// The button stays wired for voice input but starts hidden.
		voiceButton.setVisibility(View.INVISIBLE);
		searchPanel=(RoundRectLayout) findViewById(R.id.cutomer_search_panel);
		searchEdit=(EditText) findViewById(R.id.cutomer_go_search_et);
		searchEdit.setHint("书名/作者/关键词");
		searchEdit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Makes the field take focus and the keyboard only after the user taps it.
				searchEdit.setFocusable(true);
				searchEdit.setFocusableInTouchMode(true);
			}
		});
		searchEdit.setSelectAllOnFocus(true);
		searchIcon=(AutoNightImageView) findViewById(R.id.cutomer_search_iv);
		clearIcon=(AutoNightImageView) findViewById(R.id.search_clear_iv);
		clearIcon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(searchEdit!=null)
				{
					searchEdit.setText("");
					clearIcon.setVisibility(View.GONE);
				}
			}
		});
		searchHeaderLayout=findViewById(R.id.searchheaderll);
		searchHeaderLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				useStoreApi=false;
				searchHeaderLayout.setVisibility(View.GONE);
				searchByBookShare();
				// Any exception from removing the result list header is swallowed.
				try
				{
					resultList.removeHeaderView(headerView);
				} catch (Exception e) {}
			}
		});
		((ImageView)searchHeaderLayout.findViewById(R.id.right_add)).setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.add, ThemeManager.getInstance().ThemeColor[10].iValue));
		switchView=(TextView) hotHeadView.findViewById(R.id.switch_tv2);
		hotTitleView=(AutoNightTextView) hotHeadView.findViewById(R.id.hotbooks_title_tv);
		// The title's leading bar is w pixels wide and as tall as the title's text, in theme color
		// 4.
		int w=DisplayUtils.dip2px(3);
		GradientDrawable gd=ThemeManager.createShapeDrawable(ThemeManager.getInstance().ThemeColor[4].iValue, new Object[]{Integer.valueOf(ThemeManager.getInstance().ThemeColor[4].iValue), Float.valueOf(w/2.0f)});
		gd.setSize(w,(int)hotTitleView.getTextSize());
		hotTitleView.setCompoundDrawablesWithIntrinsicBounds(gd, null, null, null);
		bookList.setonRefreshListener(this);
		// Both pull gestures are off, so bookList pages only through the scroll listener below.
		bookList.setPullDownEnable(false);
		bookList.setPullUpEnable(false);
		bookList.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Paging starts only when scrolling stops with the last row visible. The footer is
				// added once, and a request is made only if the footer was hidden.
				if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					if (view.getLastVisiblePosition() == view.getCount() - 1)
					{
						try
						{
							if(userId>0)
							{
								if(loadMoreStyle!=null && loadMoreStyle.loadMoreFlag==1)
								{
									if (!footerAdded && bookFooterView!=null)
									{
										bookList.removeFooterView(bookFooterView);
										bookList.addFooterView(bookFooterView, null, false);
										footerAdded=true;
									}
									if (bookFooterView!=null && bookFooterView.getVisibility()==View.GONE)
									{
										bookFooterView.setVisibility(View.VISIBLE);
										bookList.setSelection(bookList.getCount() - 1);
										bookList.setSelectionBottom(false);
										bookList.postDelayed(new Runnable()
										{
											@Override
											public void run()
											{
												// loadMoreStyle is checked again because a response
												// during the 150 ms delay may have cleared it.
												if(loadMoreStyle!=null)
													BookStoreDataHandler.getInstance().requestFreeSubjects(loadMoreStyle.subjectId, pageOffset,20, Activity_SearchAll.this);
											}
										}, 150);
									}
								}else
								{
									bookList.finishRefresh();
									Toast.makeText(Activity_SearchAll.this,"~没有更多数据~", Toast.LENGTH_SHORT).show();
								}
							}else
							{
								if (!footerAdded && bookFooterView!=null)
								{
									bookList.removeFooterView(bookFooterView);
									bookList.addFooterView(bookFooterView, null, false);
									footerAdded=true;
								}
								if (bookFooterView!=null && bookFooterView.getVisibility()==View.GONE)
								{
									bookFooterView.setVisibility(View.VISIBLE);
									bookList.setSelection(bookList.getCount() - 1);
									bookList.setSelectionBottom(false);
									bookList.postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											BookStoreDataHandler.getInstance().requestRecommendBooks(17, false,20, Activity_SearchAll.this);
										}
									}, 100);
								}
							}
						}catch(Exception e){}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
			{
			}
		});
		bookList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> listView, View v,int position, long id)
			{
				// With a user id the list shows styles, and each row handles its own click.
				if(userId>0)
				{
					v.performClick();
					return;
				}
				BookMeta.MBookSimpleInfo bookDetailedInfo = (BookMeta.MBookSimpleInfo)bookAdapter.getItem(position);
				// A mode of 0 hands the book back to the caller as a Parcelable result and
				// finishes.
				if(pickMode==0)
				{
					Intent inten = new Intent();
					inten.putExtra("bookinfo", (android.os.Parcelable) bookDetailedInfo);
					setResult(Activity.RESULT_OK, inten);
					finish();
				}else
				{
					Bundle bundle = new Bundle();
					bundle.putParcelable("bookinfo", bookDetailedInfo);
					ActivityNavigator.getInstance().startActivity(Ydx_BsBookDetail_v2.class, bundle);
				}
			}});
		hotStyleList=(InnerNotScrollListView) hotHeadView.findViewById(R.id.lv_top_v2);
		hotStyleList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> listView, View v,
									int position, long id)
			{
				BookMeta.MBookStoreStyle style=(BookMeta.MBookStoreStyle) hotStyleAdapter.getItem(position);
				// This opens the first content of the chosen style. A style with no sub styles
				// would throw.
				BookStoreStyleBaseFragment.openStyle(Activity_SearchAll.this,style.subStyles.get(0),Integer.MAX_VALUE);
			}
		});
		resultList=(PullToRefreshListView) findViewById(R.id.listview);
		emptyView=(NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
		emptyView.setRetryListener(this);
		emptyView.setLoadingState(1,"正在加载数据");
		emptyView.setVisibility(View.VISIBLE);
		// resultList shows the empty view while it has no rows, and the view's click goes to
		// onClick.
		resultList.setEmptyView(emptyView);
		resultList.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					if (view.getLastVisiblePosition() == view.getCount() - 1)
					{
						try
						{
							// Unlike bookList, this list keeps paging until noMoreData is set. The
							// deferred request uses the keyword field and the API chosen by
							// useStoreApi.
							if(!noMoreData)
							{
								if (!footerAdded && resultFooterView!=null)
								{
									resultList.removeFooterView(resultFooterView);
									resultList.addFooterView(resultFooterView, null, false);
									footerAdded=true;
								}
								if (resultFooterView!=null && resultFooterView.getVisibility()==View.GONE)
								{
									resultFooterView.setVisibility(View.VISIBLE);
									resultList.setSelection(resultList.getCount() - 1);
									resultList.setSelectionBottom(false);
									resultList.postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											if(!TextUtils.isEmpty(keyword))
											{
												if(useStoreApi)
													BookStoreApi.getInstance().requestMixQuery(keyword, 0, false, 20, Activity_SearchAll.this);
												else
													BookShareAPI.getInstance().SearchMatchTypeBookList(keyword, 0, false,20, Activity_SearchAll.this);
											}
										}
									}, 100);
								}
							}else
							{
								// At the end of results, reaching the bottom hides the footer and
								// shows a toast.
								resultFooterView.setVisibility(View.GONE);
								resultList.finishRefresh();
								Toast.makeText(Activity_SearchAll.this,"~没有更多数据~", Toast.LENGTH_SHORT).show();
							}
						}catch(Exception e){}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
			{
			}
		});
		resultList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> listView, View v,
									int position, long id)
			{
				// Rows handle their own clicks.
				v.performClick();
			}
		});
		// Only users without an id get the hot-styles header and the free-subject request.
		if(userId<=0)
		{
			bookList.addHeaderView(hotHeadView);
			BookStoreDataHandler.getInstance().getFreeSubject(17L,this);
		}
		applyTheme();
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v,int actionId, KeyEvent event)
			{
				boolean handled = false;
				// Reacts to the keyboard's search action or an Enter key event. For Enter, only
				// ACTION_UP runs the search, so one press searches once while both events are
				// consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH  || event!=null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER)
				{
					// event can be read here because, when the action is not search, the first
					// condition already required a non-null event.
					if(actionId == EditorInfo.IME_ACTION_SEARCH || event.getAction()==KeyEvent.ACTION_UP)
					{
						// Saving the text in keyword lets paging and retry reuse it.
						keyword=searchEdit.getText().toString();
						if(StringUtils.hasText(keyword))
						{
							searchKeyword(keyword);
						}else
							Toast.makeText(Activity_SearchAll.this,"请输入搜索关键词",Toast.LENGTH_SHORT).show();
					}
					handled = true;
				}
				return handled;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence arg0, int start, int before,int count)
			{
				// Shows the clear icon only while the field has text.
				try
				{
					if (clearIcon!=null && searchEdit!=null)
					{
						if (TextUtils.isEmpty(searchEdit.getText().toString()))
						{
							clearIcon.setVisibility(View.GONE);
						}else
						{
							clearIcon.setVisibility(View.VISIBLE);
						}
					}
				}catch(Exception e){}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		// A passed keyword fills the field, and its search is posted to run 200 ms later.
		if(StringUtils.hasText(keyword))
			searchEdit.setText(keyword);
		if(StringUtils.hasText(keyword))
		{
			searchEdit.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					searchKeyword(keyword);
				}
			}, 200);
		}else if(userId>0)
			loadSubjectPage();
		else
			BookStoreDataHandler.getInstance().requestRecommendBooks(17,true,20, this);
		// Adjusts the title container for the status bar.
		DisplayUtils.fitStatusBar(findViewById(R.id.title_text_container));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		instance = null;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Clears the reference as soon as the activity is finishing, before onDestroy runs.
		if (isFinishing())
			instance = null;
	}
}

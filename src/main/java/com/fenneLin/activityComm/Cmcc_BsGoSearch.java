/*
 * Runs the bookstore search screen, which shows a block of hot keyword tags above a list of
 * recommended books and opens a search results screen. onCreate builds the views and calls
 * loadBooks, which asks BookStoreDataHandler for keywords and books. Answers come back through
 * OnNewDataArrived: type 405 goes to layoutTags and type 28 goes to setBooks and the empty-view
 * switch. Typed text, tag taps, voice results and a passed-in keyword all reach search(), which
 * starts Activity_SearchAll for request 2; an OK result from it is handed back to this screen's
 * caller. The from field decides whether tapping a listed book returns it to the caller or opens
 * its detail page.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.adapter.AdapterWrapper;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.search.SearchHistory;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.InnerNotScrollListView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.OverScrollView;
import com.fenneLin.views.RoundRectLayout;
import com.fenneLin.voice.VoiceInput;
import com.person.reader.R;

import common.base.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 书城下的搜索界面
 */
public class Cmcc_BsGoSearch extends BookstoreCmccBase implements OverScrollView.OverScrollListener{
	private AutoNightImageView searchIcon;
	private EditText searchEdit;
	private TextView hotWordTv,switchTv,switchTv2;
	private RoundRectLayout searchPanel;
	private RelativeLayout tagContainer;
	private InnerNotScrollListView topList; 
	private OverScrollView scrollView;
	private AutoNightTextView hotBooksTitle;
	private LayoutAnimationController layoutAnimation;
	private AdapterWrapper adapter;
	private List<BookMeta.Keyword> bookTags;
	/**
	 * offset is the start index of the next hot-keyword request, and shownCount is how many tags
	 * the last layoutTags call actually placed, so "switch" moves on by exactly what was visible
	 * (offset 0 with 12 tags shown gives the next request offset 12).
	 */
	private int offset=0,shownCount=0;
	private NetRequestEmptyView emptyView;
	private Random random;
	/**
	 * Stays true until a recommended-books answer arrives while tags or books are present; until
	 * then the empty view covers the content.
	 */
	private boolean firstLoad=true;
	private int from=1;//0,选中书籍返回给调用方;其他,打开书籍详情

	/**
	 * 搜索
	 * @param keyword
	 */
	private void search(String keyword){
		// The keyword is put into the edit box even when it came from a tag, voice or passed-in
		// keyword, so the box always shows what was searched.
		SearchHistory.add(0, keyword);
        searchEdit.setText(keyword);
        searchEdit.setSelection(searchEdit.length());
		Intent intent=new Intent(Cmcc_BsGoSearch.this, Activity_SearchAll.class);
		intent.putExtra("keyword", keyword);
		// Request code 2 is matched in onActivityResult, which forwards the result and finishes
		// this screen.
		startActivityForResult(intent, 2);
	}
	
	/**
	 * 设置榜首
	 * @param books
	 */
	private void setBooks(List<BookMeta.MBookSimpleInfo> books){
		// A null or empty list is ignored, so whatever books were shown before stay on screen.
		if(books!=null&&books.size()>0){
			adapter=(AdapterWrapper) topList.getAdapter() ;
			if(adapter!=null){
				// The existing adapter's backing list is replaced in place, which keeps the
				// adapter field valid for the item click listener.
				List<BookMeta.MBookSimpleInfo> infos =(List<BookMeta.MBookSimpleInfo>) adapter.itemAdapter.data;
				infos.clear();
				infos.addAll(books);
				adapter.notifyDataSetChanged();
			}else{
				SearchResultAdapter searchAdapter = new SearchResultAdapter(Cmcc_BsGoSearch.this, books);
				adapter=new AdapterWrapper(searchAdapter, R.layout.lv_top_item);
				topList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 设置热词
	 * @param tags
	 */
	private void layoutTags(List<BookMeta.Keyword> tags){
		// Saved even when null, so onConfigurationChanged can lay the same tags out again without
		// a new request.
		this.bookTags=tags;
		if(tags!=null){
			int size=tags.size();
			if(size>0){
				shownCount=0;
				BookMeta.Keyword tag;
				TextView textView;
				int portrait=getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT?1:0;
				tagContainer.removeAllViews();
				// lineStart is the left margin for the next tag, lineW the width used so far in
				// the current row, boxW the screen width minus both side margins, boxH the row
				// height, lineCount the current row index and beginIndex the first tag index of
				// that row.
				int padding=DisplayUtils.dip2px(Cmcc_BsGoSearch.this, 10f),verticalPadding=DisplayUtils.dip2px(3f),hMargin=DisplayUtils.dip2px(Cmcc_BsGoSearch.this, 20f),vMargin=DisplayUtils.dip2px(Cmcc_BsGoSearch.this, 10f),lineStart=hMargin,lineW=lineStart,boxW=getResources().getDisplayMetrics().widthPixels-hMargin*2,boxH=0,lineCount=0,beginIndex=0,itemW;
				// Row height depends only on the tablet flag: 44dp on tablets and 40dp otherwise,
				// in both orientations.
				if(portrait==1){
					if(DisplayUtils.isTablet){
						boxH=DisplayUtils.dip2px(Cmcc_BsGoSearch.this, 44f);
					}else{
						boxH=DisplayUtils.dip2px(Cmcc_BsGoSearch.this, 40f);
					}
				}else{
					if(DisplayUtils.isTablet){						
						boxH=DisplayUtils.dip2px(Cmcc_BsGoSearch.this, 44f);
					}else{
						boxH=DisplayUtils.dip2px(Cmcc_BsGoSearch.this, 40f);
					}
				}
				for (int i = 0; i < size; i++) {
					tag=tags.get(i);
					textView = new TextView(Cmcc_BsGoSearch.this);
					textView.setSingleLine(true);
		            textView.setClickable(true);
		            textView.setOnClickListener(this);
		            textView.setGravity(Gravity.CENTER);
		            // Adds 0, 1 or 2 to the bookstore_tag_bg id, so this relies on the three
		            // background drawables having consecutive resource ids.
		            textView.setBackgroundResource(R.drawable.bookstore_tag_bg+random.nextInt(10000)%3);
		            textView.setPadding(padding, verticalPadding, padding, verticalPadding);
		            textView.setText(tag.keyword);
		            if(Config.ReaderSec.iNightmode)textView.setTextColor(0xffdcdcdc);
		            else textView.setTextColor(Color.WHITE);
		            textView.setTextSize(14);
		            RelativeLayout.LayoutParams mParams=new RelativeLayout.LayoutParams(
		            		RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		            // Width is the text measured at the paint's current size, rounded up, plus
		            // both side paddings; the text size set just above must come first for this to
		            // match what is drawn.
		            itemW=(int) Math.ceil(textView.getPaint().measureText(tag.keyword))+2*padding;
		            // The tag fits on the current row, so it goes at lineStart and the next start
		            // moves past it plus a gap (vMargin serves as the horizontal gap): with lineW
		            // 40 and itemW 200 the next start is 250 when vMargin is 10.
		            if(lineW+itemW<=boxW){
		            	mParams.leftMargin=lineStart;
		            	mParams.topMargin=boxH*lineCount;
		            	lineStart=lineW+itemW+vMargin;
		            	lineW=lineStart;
		            }else{
		            	// The row is full, so its tags are spread to both edges before a new row
		            	// starts; this needs at least two tags in the row, and child indices equal
		            	// tag indices because the container was cleared and filled in order.
		            	if(i-1-beginIndex>0){//填充两端
		            		// Example: hMargin 40, boxW 1000, lineStart 900, tags 0 to 3 in the
		            		// row (i is 4): delta is (80+1000-900)/3 = 60, tag 1 moves 60, tag 2
		            		// moves 120 and tag 3 is pinned to the right edge.
		            		int delta=(hMargin*2+boxW-lineStart)/(i-1-beginIndex);
		            		if(delta>0){
		            			for (int j = beginIndex+1; j < i-1; j++) {
									RelativeLayout.LayoutParams mParams2=(android.widget.RelativeLayout.LayoutParams) tagContainer.getChildAt(j).getLayoutParams();
									mParams2.leftMargin+=delta*(j-beginIndex);
								}
		            			RelativeLayout.LayoutParams mParams2=(android.widget.RelativeLayout.LayoutParams) tagContainer.getChildAt(i-1).getLayoutParams();
		            			mParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		            			mParams2.rightMargin=hMargin;
		            		}
		            	}
		            	// The current tag opens the next row at the left margin, one row height
		            	// lower.
		            	lineCount++;
		            	beginIndex=i;
		            	mParams.leftMargin=hMargin;
		            	mParams.topMargin=boxH*lineCount;
		            	lineStart=itemW+hMargin+vMargin;
		            	lineW=lineStart;
		            }
		            // At most four rows (0 to 3) are kept; the tag that would open a fifth row is
		            // neither added nor counted, so shownCount counts only visible tags.
		            if(lineCount>3){
		            	break;
		            }
		            shownCount++;
		            tagContainer.addView(textView, mParams);
				}
				// The animation is set on every layout so a new batch or a rotation replays it.
				tagContainer.setLayoutAnimation(layoutAnimation);
				tagContainer.requestLayout();
			}
		}
	}
	
	/**
	 * 加载热搜和推荐书
	 * @param init
	 */
	private void loadBooks(boolean init){
		// A fresh load starts the keywords at 0, and any other load moves past the tags that were
		// just visible.
		if(init){
			offset=0;
		}else{
			offset+=shownCount;
		}
		BookStoreDataHandler.getInstance().requestHotKeywords(offset, Cmcc_BsGoSearch.this);
		// Both requests go out together; their answers come back separately through
		// OnNewDataArrived.
		BookStoreDataHandler.getInstance().requestRecommendBooks(17, init, 10, Cmcc_BsGoSearch.this);
	}

	@Override
	public boolean OnNewDataArrived(int datatype, int offset,
			Object targetObject, Object... userObjects) {
		switch (datatype) {
		case 405:
			layoutTags((List<BookMeta.Keyword>) targetObject);
			break;
		case 28:{
			// Any recommended-books answer ends the pull-to-refresh state.
			scrollView.setRefreshStatus(OverScrollView.STATE_DONE);
			// Only an answer for offset 0 replaces the book list; other offsets leave it
			// unchanged.
			if(offset==0){
				setBooks((List<BookMeta.MBookSimpleInfo>) targetObject);
			}
			if(firstLoad){
				// Content is shown if an earlier keyword answer left tags or this answer has
				// books; if the keywords have not arrived yet and the books are empty, the empty
				// view goes to state 2.
				if((bookTags!=null&&bookTags.size()>0)||((List<BookMeta.MBookSimpleInfo>) targetObject)!=null&&(((List<BookMeta.MBookSimpleInfo>) targetObject).size()>0)){
					emptyView.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
					firstLoad=false;
				}else{
					this.emptyView.setLoadingState(2);
				}
			}
			break;
		}
		default:
			break;
		}
		return true;
	}

	@Override
	public void applyTitleTheme()
	{
		findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0}));
		getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg, new int[]{0}));
		searchPanel.setColors(0x08000000, 0x80333333);
		searchEdit.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		searchEdit.setHintTextColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[0].iValue, 80));
		searchIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookstore_titlebar_search, new int[0]));
		leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
		leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_voice, new int[0]));
		rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		// The voice button is themed but kept invisible; INVISIBLE still keeps its space in the
		// toolbar.
		rightButton.setVisibility(View.INVISIBLE);
		hotWordTv.setTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);
		switchTv.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		switchTv2.setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		topList.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[]{0}));
		hotBooksTitle.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
	}

	@Override
	public boolean onLeftButtonClick(final View v){
		// Clicks the superclass did not handle are sent here; switchTv must be checked before the
		// general TextView branch, or tapping it would search for its own label.
		if (!super.onLeftButtonClick(v)){
			if(v==searchIcon){
				String key=searchEdit.getText().toString();
				if(StringUtils.isNotEmpty(key)){
					search(key);
				}else{
					Toast.makeText(Cmcc_BsGoSearch.this, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
				}
			}else if(v==rightButton){
				// Request code 1 is matched in onActivityResult, which takes the first recognition
				// result.
				VoiceInput.startRecognition(Cmcc_BsGoSearch.this, 1);
			}else if(v==switchTv){
				loadBooks(false);
			}else if (v instanceof TextView) {
				search(((TextView)v).getText().toString());
			}else if (v==emptyView) {
				loadBooks(true);
			}
		}
		return true;
	}

	public void openWirelessSettings(){
		// Loads the next keyword batch, the same as the switch button does.
		loadBooks(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			if(requestCode==1){
				ArrayList<String>  voices=data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (voices!=null&&voices.size()>0) {
					String query=voices.get(0);
					// An empty first result is dropped, so no blank search is started.
					if(query.length()>0){
						search(query);
					}
				}
			}else if (requestCode==2) {
				// The search screen's result, for example a chosen book, is passed to whoever
				// opened this screen, and this screen closes.
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Posted so the layout runs after the configuration change is applied, when getResources()
		// reports the new screen width; it reuses the saved tags without a new request.
		tagContainer.post(new Runnable() {

			@Override
			public void run() {
				layoutTags(bookTags);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmcc_bsgosearch);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Each tag fades in and slides down from one own height above over 100 ms, with each child
		// starting 0.2 of that duration after the one before.
		AnimationSet mSet=new AnimationSet(true);
        Animation mAlphaAnimation=new AlphaAnimation(0, 1);
        mAlphaAnimation.setDuration(100);
        mSet.addAnimation(mAlphaAnimation);
        Animation mTranslateAnimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0f);
        mTranslateAnimation.setDuration(100);
        mSet.addAnimation(mTranslateAnimation);
        layoutAnimation=new LayoutAnimationController(mSet, 0.2f);
        final String transferKeyword=getIntent().getStringExtra("transfersearchkey");
        // Defaults to 1, which opens book details; only 0 returns the tapped book to the caller.
        from=getIntent().getIntExtra("from", 1);
        random=new Random();
		searchPanel=(RoundRectLayout) findViewById(R.id.cutomer_search_panel);
		searchEdit=(EditText) findViewById(R.id.cutomer_go_search_et);
		searchEdit.setSelectAllOnFocus(true);
		searchIcon=(AutoNightImageView) findViewById(R.id.cutomer_search_iv);
		hotWordTv=(TextView) findViewById(R.id.hot_word_tv);
		int length=DisplayUtils.dip2px(3f);
		GradientDrawable bg=ThemeManager.createShapeDrawable(ThemeManager.getInstance().ThemeColor[4].iValue, new Object[]{ThemeManager.getInstance().ThemeColor[4].iValue,length/2f});
		bg.setSize(length, (int) hotWordTv.getTextSize());
		hotWordTv.setCompoundDrawablesWithIntrinsicBounds(bg, null, null, null);
		switchTv=(TextView) findViewById(R.id.switch_tv);
		switchTv2=(TextView) findViewById(R.id.switch_tv2);
		tagContainer=(RelativeLayout) findViewById(R.id.load_tag);
		hotBooksTitle=(AutoNightTextView) findViewById(R.id.hotbooks_title_tv);
		hotBooksTitle.setCompoundDrawablesWithIntrinsicBounds(bg, null, null, null);
		topList=(InnerNotScrollListView) findViewById(R.id.lv_top);
		topList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter field is the one set in setBooks, so the list positions match the
				// current books.
				BookMeta.MBookSimpleInfo mBookSimpleInfo = (BookMeta.MBookSimpleInfo) adapter.getItem(position);
				if(from==0){
					Intent intent=new Intent();
					intent.putExtra("bookinfo", (android.os.Parcelable) mBookSimpleInfo);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}else{
					Bundle bundle = new Bundle();
		            bundle.putParcelable("bookinfo", mBookSimpleInfo);
		            ActivityNavigator.getInstance().startActivity(Ydx_BsBookDetail_v2.class, bundle);
				}
			}
		});
		scrollView=(OverScrollView) findViewById(R.id.OverScroll);
		scrollView.setPreRefreshTips("下拉刷新换一批");
		scrollView.setOverScrollListener(this);
		scrollView.setAutoRefreshing(false);
		emptyView=(NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
		// Loading state 1 is shown and the scroll view is hidden until the first useful data
		// arrives in OnNewDataArrived.
		emptyView.setLoadingState(1, "正在加载数据");
		emptyView.setRetryListener(this);
		emptyView.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		initToolbar();
		loadBooks(true);
		if (StringUtils.isNotEmpty(transferKeyword)) {
			// The passed-in keyword is searched after a 200 ms delay.
			searchEdit.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					search(transferKeyword);
				}
			}, 200);
		}
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean res=false;
				// Handles both the keyboard's search action and a hardware Enter key; for Enter
				// only ACTION_UP searches, so one press searches once, but both events are
				// consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH || event.getAction() == KeyEvent.ACTION_UP) {
						String key=searchEdit.getText().toString();
						if(StringUtils.isNotEmpty(key)){
							search(key);
						}else{
							Toast.makeText(Cmcc_BsGoSearch.this, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
						}
					}
					res=true;
				}
				return res;
			}
		});
		DisplayUtils.fitStatusBar(findViewById(R.id.title_text_container));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * BaseItemAdapter is used in holder style here: createHolder builds a new instance that only
	 * holds one row's views, and bindData fills them.
	 */
	public class SearchResultAdapter extends BaseItemAdapter {
        
        private AutoNightImageView thumbIv;
        private AutoNightTextView titleTv,statusTv,authorTv,dynamicTv;
        private AlignedTextView descTv;

		public SearchResultAdapter(Context context, List<?> list) {
			super(context, list);
		}
        
		/**
		 * Used only by createHolder to make holder instances with no context or data.
		 */
		public SearchResultAdapter() {
			super(null, null);
		}

		@Override
		public BaseItemAdapter createHolder(View view, int position) {
			SearchResultAdapter b = new SearchResultAdapter();
			b.thumbIv=(AutoNightImageView) view.findViewById(R.id.thumb_iv);
			b.thumbIv.setImageDrawable(ThemeManager.getDrawable(R.drawable.def_thumb, new int[]{0}));
			b.titleTv=(AutoNightTextView) view.findViewById(R.id.title_tv);
			b.dynamicTv=(AutoNightTextView) view.findViewById(R.id.dynamic_tv);
			b.descTv=(AlignedTextView) view.findViewById(R.id.desc_tv);
			b.statusTv=(AutoNightTextView) view.findViewById(R.id.status_tv);
			b.authorTv=(AutoNightTextView) view.findViewById(R.id.author_tv);
			b.titleTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
			b.descTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			b.statusTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			b.authorTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
			b.dynamicTv.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
			view.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.style_divider, new int[]{0}));
			view.setPadding(DisplayUtils.dip2px(12f), DisplayUtils.dip2px(13f), DisplayUtils.dip2px(12f),DisplayUtils.dip2px(13f));
			return b;
		}

		@Override
		public void bindData(int i, Object object) {
			BookMeta.MBookSimpleInfo mBookSimpleInfo = (BookMeta.MBookSimpleInfo) object;
			// The cover URL goes in the view tag and the image loader is given only the view.
			thumbIv.setTag(R.id.tag_first, mBookSimpleInfo.coverUrl);
			ImageLoader2.getInstance().loadImage(thumbIv, false);
			titleTv.setText(mBookSimpleInfo.name);
			descTv.setText(mBookSimpleInfo.intro);
			dynamicTv.setText(mBookSimpleInfo.clickCount+"人在看");
			// A recommendation comment takes priority, then an ordinary comment, and only if both
			// are empty are the author and status shown with a thin divider drawable; each branch
			// resets colors and drawables because rows are reused.
			if(StringUtils.isEmpty(mBookSimpleInfo.recommendComment)){
				if(StringUtils.isEmpty(mBookSimpleInfo.comment)){
					authorTv.setText(mBookSimpleInfo.author);
					statusTv.setText(mBookSimpleInfo.status);
					GradientDrawable drawable = new GradientDrawable();
					drawable.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 80));
					drawable.setSize(DisplayUtils.dip2px(1f),(int)statusTv.getTextSize()-DisplayUtils.dip2px(2f));
					statusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
					statusTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
					authorTv.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
				}else{
					statusTv.setText("点评:");
					statusTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
					authorTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
					authorTv.setText(mBookSimpleInfo.comment);
					statusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			}else{
				statusTv.setText("点评:");
				statusTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
				authorTv.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
				authorTv.setText(mBookSimpleInfo.recommendComment);
				statusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
	}
}

/*
 * Shows bookstore search results for a keyword, search type and source mode read from the
 * launching intent. It sends each query through BookStoreApi with this activity as the callback.
 * Replies come back in OnNewDataArrived, which creates or extends the list adapter, or shows a
 * no-result message or tip. Typed or spoken keywords start this activity class again through
 * ActivityNavigator, and onNewIntent resets the list and searches again when the instance is
 * reused. When the source mode is 0, tapping a result returns that book to the caller instead of
 * opening it.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.adapter.AdapterHost;
import com.fenneLin.adapter.BookBarAdapter;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.search.SearchHistory;
import com.fenneLin.voice.VoiceInput;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.RoundRectLayout;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Cmcc_BsSearchResult extends BookstoreCmccBase implements PullToRefreshListView.OnRefreshListener {
    /**
     * Read from the "default_intent_key2" extra, default 0, and passed unchanged to every query.
     */
    int searchType;
    String keyword = null;
    int pendingRequest = -1;
    private RoundRectLayout searchPanel = null;
    private EditText searchInput = null;
    private AutoNightImageView searchIcon = null;
    PullToRefreshListView listView = null;
    private NetRequestEmptyView emptyView = null;
    /**
     * Read from the "from" extra, default 1. Value 0 puts the screen in book-picking mode, and
     * startSearch forwards the value so follow-up searches keep the same mode.
     */
    private int fromSource;
    /**
     * Opens the share-topic screen with 122 under "default_intent_key". Callers post it on the
     * list view rather than running it inline.
     */
    private Runnable shareTopicAction = new Runnable() {
        @Override
        public void run() {
            Bundle data = new Bundle();
            data.putInt("default_intent_key", 122);
            ActivityNavigator.getInstance().startActivity(Activity_StarShareTopic_SmallBar.class, data);
        }
    };
    // Closes activities one at a time until only one is left, then opens the main screen on tab 2.
    private Runnable returnToMainAction = new Runnable() {
        @Override
        public void run() {
            // Re-posting after each close runs every close as a separate message instead of a
            // tight loop. For example, with 3 activities: close and post, close and post, then at
            // 1 the main screen opens. The remaining top activity supplies the context and is then
            // finished.
            if (ActivityNavigator.getInstance().getActivityCount() > 1) {
                ActivityNavigator.getInstance().finishTopActivity();
                Cmcc_BsSearchResult.this.listView.post(Cmcc_BsSearchResult.this.returnToMainAction);
                return;
            }
            Activity activity = ActivityNavigator.getInstance().getTopActivity();
            Intent it = new Intent(activity, MainSlidingActivity.class);
            it.setFlags(268435456);
            it.putExtra("currenttab", 2);
            activity.startActivity(it);
            activity.finish();
        }
    };

    /**
     * Puts the key at the front of the search history and mirrors it into the input with the
     * cursor at the end before launching the search.
     */
    private void startSearch(String key) {
        SearchHistory.add(0, key);
        this.searchInput.setText(key);
        this.searchInput.setSelection(this.searchInput.length());
        Intent it = new Intent(this, Cmcc_BsSearchResult.class);
        it.putExtra("default_intent_key", key);
        it.putExtra("from", this.fromSource);
        ActivityNavigator.getInstance().startActivity(it);
    }

    /**
     * A null or empty batch changes nothing. The first batch builds the adapter around the list
     * itself, and later batches are appended to the adapter's host items. While the total is 5 or
     * fewer, a tip footer is added under the results.
     */
    private void addSearchResults(List<BookMeta.MBookSearchItem> list) {
        if (list != null && list.size() > 0) {
            BookBarAdapter adapter = (BookBarAdapter) this.listView.getInnerAdapter();
            if (adapter == null) {
                adapter = new BookBarAdapter(new AdapterHost(this, list));
                this.listView.setAdapter(adapter);
            } else {
                adapter.host.items.addAll(list);
                adapter.notifyDataSetChanged();
            }
            if (adapter.getCount() <= 5) {
                showNoResultTip(false);
            }
        }
    }

    private void requestSearch(boolean more) {
        // Page argument is always 0. The reply arrives asynchronously in OnNewDataArrived because
        // this activity is passed as the callback.
        BookStoreApi.getInstance().requestMixQuery(this.keyword, this.searchType, more, 0, this);
    }

    /**
     * With true, the empty view switches to state 3, which onLeftButtonClick uses to route a tap
     * on it to the share-topic or main screen. With false, a themed text footer is built instead.
     */
    private void showNoResultTip(boolean bigPan) {
        if (bigPan) {
            this.emptyView.setLoadingState(3, "您要找的书要么太冷、要么是我们太无能~~\n去试试万能的书吧求书>>");
            return;
        }
        AutoNightTextView tip = new AutoNightTextView(this);
        tip.setTextSize(2, 18.0f);
        tip.setThemeColors(ThemeManager.getInstance().ThemeColor[10].iValue, ThemeManager.getInstance().ThemeTint[10].iValue);
        tip.setText("去试试书吧求书>>");
        tip.setPadding(DisplayUtils.dip2px(12.0f), DisplayUtils.dip2px(15.0f), DisplayUtils.dip2px(12.0f), DisplayUtils.dip2px(15.0f));
        tip.setGravity(1);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainSlidingActivity.getInstance() != null) {
                    Cmcc_BsSearchResult.this.listView.post(Cmcc_BsSearchResult.this.shareTopicAction);
                } else {
                    Cmcc_BsSearchResult.this.listView.post(Cmcc_BsSearchResult.this.returnToMainAction);
                }
            }
        });
        // Added as non-selectable, so the row itself is not a list item; only its own click
        // listener reacts.
        this.listView.addFooterView(tip, null, false);
    }

    @Override
    public boolean OnNewDataArrived(int communicationType, int completeStatus, Object obj, Object... otherArgs) {
        // The refresh indicator is stopped for every reply, including types this screen ignores.
        this.listView.finishRefresh();
        if (communicationType == 100108) {
            // Integer.MIN_VALUE with nothing loaded shows the no-result message; with results
            // already shown, it only shows a no-more-data toast.
            if (completeStatus == Integer.MIN_VALUE) {
                if (this.listView.getInnerAdapter() == null) {
                    showNoResultTip(true);
                } else {
                    Toast.makeText(this, "~没有更多数据~", 0).show();
                }
            } else if (completeStatus != 0) {
                if (this.listView.getInnerAdapter() == null) {
                    showNoResultTip(true);
                }
            } else {
                // Status 0 means obj holds the list of search items.
                addSearchResults((List) obj);
            }
        }
        return true;
    }

    @Override
    public void applyTitleTheme() {
        // These two panel colors are fixed, while the text and hint follow theme color 0, the hint
        // at alpha 80. The base class is applied last.
        this.searchPanel.setColors(134217728, -2144128205);
        this.searchInput.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
        this.searchInput.setHintTextColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[0].iValue, 80));
        this.searchIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.bookstore_titlebar_search, new int[0]));
        this.leftButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
        this.leftButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
        this.rightButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_voice, new int[0]));
        this.rightButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
        super.applyTitleTheme();
    }

    @Override
    public void onRefresh(int type) {
        // Pull-to-refresh asks with more=false, but the adapter is not cleared, so any returned
        // items are appended to the current list.
        requestSearch(false);
    }

    @Override
    public boolean onLeftButtonClick(View v) {
        // The base class handles the click first; only when it returns false are the empty view
        // and right button checked here. True is returned in all cases.
        if (!super.onLeftButtonClick(v)) {
            if (v == this.emptyView) {
                // State 3 is the no-result message set by showNoResultTip(true), and state 2
                // retries the search with more=true.
                if (this.emptyView.getLoadingState() == 3) {
                    if (MainSlidingActivity.getInstance() != null) {
                        this.listView.post(this.shareTopicAction);
                    } else {
                        this.listView.post(this.returnToMainAction);
                    }
                } else if (this.emptyView.getLoadingState() == 2) {
                    requestSearch(true);
                }
            } else if (v == this.rightButton) {
                // Request code 1 is the one onActivityResult matches.
                VoiceInput.startRecognition(this, 1);
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first recognized phrase is used, and only if it is non-empty. The base class
        // still receives every result.
        if (resultCode == -1 && requestCode == 1) {
            ArrayList<String> word = data.getStringArrayListExtra("android.speech.extra.RESULTS");
            if (word != null && word.size() > 0) {
                String wordWord = word.get(0);
                if (wordWord.length() > 0) {
                    startSearch(wordWord);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null or empty keyword leaves the input blank, but the search at the end of onCreate is
        // still sent.
        this.keyword = getIntent().getStringExtra("default_intent_key");
        this.searchType = getIntent().getIntExtra("default_intent_key2", 0);
        this.fromSource = getIntent().getIntExtra("from", 1);
        setContentView(R.layout.cmcc_bssearchresult);
        getWindow().setSoftInputMode(34);
        this.searchPanel = (RoundRectLayout) findViewById(R.id.cutomer_search_panel);
        this.searchInput = (EditText) findViewById(R.id.cutomer_go_search_et);
        // Selecting all on focus makes new typing replace the previous keyword.
        this.searchInput.setSelectAllOnFocus(true);
        this.searchIcon = (AutoNightImageView) findViewById(R.id.cutomer_search_iv);
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent evt) {
                // When actionId is 3 the event can be null, so the actionId test must come first
                // to avoid dereferencing evt. For key code 66, only an event with action 1
                // searches, but every matching event is consumed.
                if (actionId == 3 || (evt != null && evt.getKeyCode() == 66)) {
                    if (actionId == 3 || evt.getAction() == 1) {
                        String key = Cmcc_BsSearchResult.this.searchInput.getText().toString();
                        if (StringUtils.isNotEmpty(key)) {
                            Cmcc_BsSearchResult.this.startSearch(key);
                        } else {
                            // Empty input shows a prompt instead of searching.
                            Toast.makeText(Cmcc_BsSearchResult.this, "请输入搜索关键词", 0).show();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        this.listView = (PullToRefreshListView) findViewById(R.id.listView);
        this.listView.setDivider(null);
        this.listView.setDividerHeight(0);
        this.listView.setSelector(ThemeManager.getDrawable(R.drawable.listselector, new int[0]));
        this.listView.setonRefreshListener(this);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opened for picking a book: hand the chosen item back to the caller.
                if (Cmcc_BsSearchResult.this.fromSource == 0) {
                    BookBarAdapter adapter = (BookBarAdapter) Cmcc_BsSearchResult.this.listView.getInnerAdapter();
                    // With no adapter yet, the tap is ignored and the screen stays open. Otherwise
                    // the item is returned under "bookinfo" with result -1, and the screen closes.
                    if (adapter != null) {
                        BookMeta.MBookSearchItem meta = (BookMeta.MBookSearchItem) adapter.getItem(position);
                        Intent result = new Intent();
                        result.putExtra("bookinfo", (android.os.Parcelable) meta);
                        Cmcc_BsSearchResult.this.setResult(-1, result);
                        Cmcc_BsSearchResult.this.finish();
                        return;
                    }
                    return;
                }
                // Outside picking mode, the tap is passed on to the row view's own click handling.
                view.performClick();
            }
        });
        this.emptyView = (NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
        this.emptyView.setLoadingTitle("正在搜索书籍");
        // This activity is the retry listener, and onLeftButtonClick tells these taps apart by
        // comparing v with emptyView.
        this.emptyView.setRetryListener(this);
        // The empty view stands in for the list until an adapter with items is set.
        this.listView.setEmptyView(this.emptyView);
        initToolbar();
        if (StringUtils.isNotEmpty(this.keyword)) {
            this.searchInput.setText(this.keyword);
        }
        // The first load uses more=true, the same as a retry.
        requestSearch(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent reads below see the new extras. Clearing the adapter makes
        // the next reply build a fresh one and lets the empty view show while loading.
        setIntent(intent);
        this.keyword = getIntent().getStringExtra("default_intent_key");
        this.searchType = getIntent().getIntExtra("default_intent_key2", 0);
        this.fromSource = getIntent().getIntExtra("from", 1);
        this.listView.setAdapter(null);
        requestSearch(true);
    }
}

/*
 * Shows the bookstore home section that holds a six-book reading shelf grid, a web page embedded
 * above it and a focus strip held in a child view. initViews sets up the web page, the header and
 * the grid, then asks BookStoreDataHandler for shelf data and focus data, with this view as the
 * listener. OnNewDataArrived fills the static shelfItems list and shows or hides the grid; it also
 * starts a chain of chapter-list requests through requestBookDetail and the handler, one book per
 * reply. On a background thread it writes read records for online books. addBookToShelf, the
 * move-to-front methods and the grid adapter all work on the same static list, whose front entry
 * is the most recent book.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.activityComm.Activity_StarShareLocalBookDetail;
import com.fenneLin.activityComm.BookShelfActivity;
import com.fenneLin.activityComm.BookStoreTabFragment;
import com.fenneLin.activityComm.MainSlidingActivity;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.record.ReadRecordManager;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for the shelf and focus replies from BookStoreDataHandler and keeps the shelf grid in
 * step with the static shelfItems list.
 */
public class BookStoreStyle_52_Fragment extends BookStoreStyleBaseFragment implements DataArrivalListener{
    /**
     * Shared by every instance and by the static addBookToShelf; the adapter reads it directly, so
     * changes show only after notifyDataSetChanged or a later redraw.
     */
    public static List<BookShelfItem> shelfItems = new ArrayList<BookShelfItem>();
    private LinearLayout bookstoreLayout;
    private NoScrollGridView gridView;
    public ShelfAdapter adapter;
    private View spaceView;
    private RelativeLayout spaceViewLayout;
    private CommonWebView circleWebView;
    private LinearLayout shelfLayout,bookCircleLayout;
    private TextView shelfTextView,bookCircleTitle;
    private ImageView shelfImageView,addImageView,addImageView2;
    /**
     * Message code that the chapter-list callback uses to hand a reply back to the handler.
     */
    private final int saveMessageWhat = 10010;
    /**
     * Position in shelfItems of the book whose chapter list is being fetched; the handler moves it
     * forward one book per reply.
     */
    private int index;
    /**
     * Built on the looper of the thread that builds this view, so chapter-list replies from the
     * network callback are handled on that thread, in order.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A reply for the book at index: save its chapter list, record its chapter count,
                // then request the next book.
                case saveMessageWhat:
                    //保存章节目录
                    if(msg.obj != null){
                        // msg.obj holds the data object passed to the chapter-list callback.
                        BookMeta.MOnlineBookDetailInfo info = (BookMeta.MOnlineBookDetailInfo)msg.obj;
                        if(info.contents != null && info.contents.size() > 0){
                            // Only online books (iOnlineType above 0) get their contents saved;
                            // local books just take the chapter count.
                            if(shelfItems.get(index).iOnlineType > 0){
                                // Characters * \ / ? in the book name become underscores before
                                // the name is used to save the contents, e.g. "A/B?" is saved as
                                // "A_B_".
                                Config.SaveOnlineContents(shelfItems.get(index).iName.replaceAll("[*\\\\/?]", "_"), info.contents,info.chapterCount,
                                        shelfItems.get(index).iBookId,4,3);
                            }
                        }
                        // A reply with contents but no chapter list still updates the chapter
                        // count shown for this book.
                        if(null != info){
                            shelfItems.get(index).iCharpterCount = info.chapterCount;
                        }
                    }
                    // The chain stops after the last book; with three books, replies come for
                    // index 0, 1 and 2, and no request follows the third reply. A null reply still
                    // moves the chain on.
                    if(index < shelfItems.size() - 1){
                        index++;
                        requestBookDetail();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Child view found in initViews; focus-list replies (command 578) are passed to it.
     */
    private BookStoreStyle_58_Fragment focusView;
    /**
     * Cell padding in pixels, applied to every grid cell in getView: 12dp on the sides and 13dp at
     * the top and bottom.
     */
    int horizontalPadding = DisplayUtils.dip2px(12.0F);
    int verticalPadding = DisplayUtils.dip2px(13.0F);

    public BookStoreStyle_52_Fragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookStoreStyle_52_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookStoreStyle_52_Fragment(Context context) {
        super(context);
    }

    /**
     * 将书籍放到书城书架的最前面，书架最多保留6本
     * @param item 更新的书架书籍
     */
    public static void addBookToShelf(BookShelfItem item) {
        // Online books (iOnlineType above 0) are matched by iBookId, ignoring case; local books
        // are matched by the database id iId.
        int neededIndex = -1;
        int len = shelfItems.size();
        if (len > 0) {
            String bookId = item.iBookId;
            int onlineType = item.iOnlineType;
            long id = item.iId;
            // Needs a non-null iBookId on online items, because equalsIgnoreCase is called on it.
            if (onlineType > 0) {
                for (int i = 0; i < len; i++) {
                    if (bookId.equalsIgnoreCase(shelfItems.get(i).iBookId)) {
                        neededIndex = i;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < len; i++) {
                    if (id == shelfItems.get(i).iId) {
                        neededIndex = i;
                        break;
                    }
                }
            }
            // A book already on the shelf only moves to the front, so the count stays the same and
            // no duplicate is added.
            if (neededIndex >= 0) {
                BookShelfItem tmp = shelfItems.remove(neededIndex);
                shelfItems.add(0, tmp);
            } else {  //不存在的书
                // A new book makes room only when the list holds exactly six: the last entry goes.
                // For example [A,B,C,D,E,F] plus G gives [G,A,B,C,D,E]; with five books G is
                // simply added in front, giving six.
                if(len == 6){
                    shelfItems.remove(5);
                    shelfItems.add(0, item);
                }else{
                    shelfItems.add(0, item);
                }
            }
        } else {
            shelfItems.add(0, item);
        }
        // Tells the tab fragment, if one exists, to refilter its books with a null filter after
        // the shelf order changes.
        if(BookStoreTabFragment.getInstance() != null){
            BookStoreTabFragment.getInstance().filterBooks(null);
        }
    }

    /**
     * Case-insensitive match on iBookId; used while filling the shelf with online books so that
     * one already taken from local storage is not added twice.
     */
    private boolean containsBook(String bookId) {
        int len;
        boolean hasFound = false;
        len = shelfItems.size();
        for (int i = 0; i < len; i++) {
            if (bookId.equalsIgnoreCase(shelfItems.get(i).iBookId)) {
                hasFound = true;
                break;
            }
        }
        return hasFound;
    }

    /**
     * Requests the chapter list for the book at index; iBookId must parse as a long, or parseLong
     * throws before any request is made.
     */
    private void requestBookDetail(){
        BookStoreApi.getInstance().requestChapterList(Long.parseLong(shelfItems.get(index).iBookId), 1, false, true, new DataArrivalListener() {
            @Override
            public boolean OnNewDataArrived(int command, int result, Object data, Object... obj) {
                // Only command 100002 is passed to the handler; any other command sends no
                // message, so the chain does not move on from that reply.
                if (command == 100002) {
                    Message msg = new Message();
                    msg.what = saveMessageWhat;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
                return true;
            }
        });
    }

    /**
     * Handles the two replies this view asked for. Command 575 carries a list of BookShelfItem and
     * rebuilds the shelf; command 578 carries the focus books for focusView. A non-zero result or
     * null data for 575 hides the shelf area.
     */
    @Override
    public boolean OnNewDataArrived(int command, int result, Object data,
            Object... obj) {
        if(command == 575){
            if(result == 0){
                if (data != null) {
                    // A logged-in user's shelf is the server list as it arrives, with no cap
                    // applied here.
                    if(InforSyn.getInstance().isLogin(getContext())){
                        shelfItems = (ArrayList<BookShelfItem>) data;
                    }else{
                        // Without a login, local books from Config.getAllBooks come first, and
                        // online books only fill the gaps.
                        ArrayList<BookShelfItem> bookShelfItems = new ArrayList<BookShelfItem>();
                        Config.getAllBooks(bookShelfItems,new ArrayList<BookShelfItem>(),null);
                        if(bookShelfItems.size() > 0){
                            shelfItems.clear();
                            //获取本地书
                            shelfItems.addAll(bookShelfItems);
                            // Online books are added only to top up to six. With four local books
                            // and online data [X, a book already shown, Y, Z], X and Y are added,
                            // the duplicate is skipped and the loop stops at six before reaching
                            // Z. Local books are all kept, even if there are more than six.
                            if(shelfItems.size() < 6){
                                //获取线上书籍
                                ArrayList<BookShelfItem> books = (ArrayList<BookShelfItem>) data;
                                int len = books.size();
                                if (len > 0) {
                                    for (int i = 0; i < len; i++) {
                                        if(books.get(i) != null){
                                            if(!containsBook(books.get(i).iBookId)){
                                                shelfItems.add(books.get(i));
                                            }
                                        }
                                        // Checked after each item, so the list never grows past
                                        // six in this loop once it is reached.
                                        if(shelfItems.size() >= 6){
                                            break;
                                        }
                                    }
                                }
                            }
                        }else{
                            shelfItems = (ArrayList<BookShelfItem>) data;
                        }
                    }
                    // The grid, the spacer and its layout are shown or hidden together, based only
                    // on whether the list is empty.
                    if(shelfItems.size() > 0){
                        gridView.setVisibility(View.VISIBLE);
                        spaceView.setVisibility(View.VISIBLE);
                        spaceViewLayout.setVisibility(View.VISIBLE);
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                        // Starts the chapter-list chain at the current index; refreshShelfState
                        // sets index to 0 before it asks for new shelf data.
                        requestBookDetail();
                        /** 插入阅读记录 */
                        final List<BookShelfItem> items = new ArrayList<BookShelfItem>(shelfItems);
                        // Works on a copy of the list so that later changes to shelfItems don't
                        // change which entries the loop walks. The BookShelfItem objects are
                        // shared, so iId values set here show on the shelf entries themselves.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Walks from the last book to the first. It only writes records
                                // for online books that don't come from the recommendation source
                                // (iSource 1).
                                for(int i = items.size() - 1;i >= 0;i --){
                                    if(items.get(i).iOnlineType > 0 && items.get(i).iSource != 1){
                                        BookMeta.MOnlineBookDetailInfo info = new BookMeta.MOnlineBookDetailInfo();
                                        info.chapterCount = items.get(i).iCharpterCount;
                                        info.lastUpdateTime = items.get(i).iLastUpdateTime;
                                        info.intro = items.get(i).intro;
                                        info.name = items.get(i).iName;
                                        info.bookId = Long.parseLong(items.get(i).iBookId);
                                        info.coverPath = items.get(i).iCoverPath;
                                        info.onlineType = items.get(i).iOnlineType;
                                        info.status = items.get(i).iStatus;
                                        ReadRecordManager.ReadRecordParams params = new ReadRecordManager.ReadRecordParams();
                                        params.pendingUpload = false;
                                        params.keepPosition = false;
                                        params.maxChapter = Integer.MAX_VALUE;
                                        params.chapterIndex = items.get(i).iCurrentCharpter;
                                        params.fileType = 5;

                                        params.filePath = items.get(i).iFileFullName;
                                        try {
                                            // If iReadPercent does not parse as a number,
                                            // readPercent keeps its default value and the record
                                            // is still written.
                                            params.readPercent = Double.parseDouble(items.get(i).iReadPercent);
                                        }catch (Exception e){
                                        }
                                        params.bookStore = info.onlineType;
                                        params.sizeText = "在线阅读";

                                        // A negative first argument is passed together with the
                                        // params and the info; the returned array decides whether
                                        // the item takes a new id.
                                        long[] ret = Config.AddReadRecord(-1L, params, info);
                                        // Both a -10 reply and any non-negative reply store ret[2]
                                        // as the item's iId; other negative replies leave iId
                                        // unchanged.
                                        if(ret[0] == -10L){
                                            items.get(i).iId = ret[2];
                                        }else if(ret[0] >= 0){
                                            items.get(i).iId = ret[2];
                                        }
                                    }
                                }
                            }
                        }).start();
                    }else{
                        gridView.setVisibility(View.GONE);
                        spaceView.setVisibility(View.GONE);
                        spaceViewLayout.setVisibility(View.GONE);
                    }
                }else{
                    gridView.setVisibility(View.GONE);
                    spaceView.setVisibility(View.GONE);
                    spaceViewLayout.setVisibility(View.GONE);
                }
            }else{
                gridView.setVisibility(View.GONE);
                spaceView.setVisibility(View.GONE);
                spaceViewLayout.setVisibility(View.GONE);
            }
        }else if(command == 578){
            // Wraps the focus books in a style object as its books list; null data still reaches
            // focusView, as a null style.
            if (data != null) {
                @SuppressWarnings("unchecked")
                ArrayList books = (ArrayList) data;
                BookMeta.MBookStoreStyle style = new BookMeta.MBookStoreStyle();
                style.books = books;
                focusView.onItemChanged(style, 0);
            }else{
                focusView.onItemChanged(null, 0);
            }
        }
        return true;
    }

    /**
     * Sets up the web page, the shelf header and the grid, then sends both data requests. The
     * requests go last because their replies use gridView, adapter and focusView.
     */
    @Override
    public void initViews() {
        bookstoreLayout = (LinearLayout) findViewById(R.id.bookstorell);

        spaceView = (View) findViewById(R.id.space_view);
        spaceViewLayout = (RelativeLayout) findViewById(R.id.space_view_rl);
        // The web page height follows the screen width less a 20dp margin. For example, on a
        // 1080px-wide screen where dip2px(20) is 60, the height is (int)(1.0666667 * 1020) = 1088.
        int wvHeight = (int) (1.0666667F * (DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(20.0F)));
        circleWebView = (CommonWebView) findViewById(R.id.webview_circleoffriends);
        circleWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wvHeight));

        circleWebView.getSettings().setUseWideViewPort(true);
        circleWebView.getSettings().setLoadWithOverviewMode(true);
        circleWebView.getSettings().setSaveFormData(true);
        circleWebView.getSettings().setSavePassword(true);
        circleWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        circleWebView.getSettings().setSupportZoom(true);
        circleWebView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){// 3.0+
            circleWebView.getSettings().setDisplayZoomControls(false);// 隐藏缩放按钮
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            circleWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
        if(Build.VERSION.SDK_INT >= 21){// 5.0+
            circleWebView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_ALWAYS_ALLOW );
        }
        // Text zoom is held at 100 percent so the page text does not follow the system font scale.
        circleWebView.getSettings().setTextZoom(100);

        circleWebView.getSettings().setAppCacheEnabled(true);
        circleWebView.getSettings().setDatabaseEnabled(true);
        circleWebView.getSettings().setDomStorageEnabled(true);
        circleWebView.setLongClickable(true);
        circleWebView.setScrollbarFadingEnabled(true);
        circleWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        circleWebView.setDrawingCacheEnabled(true);
        // A transparent background, plus a zero-alpha background drawable when one exists, lets
        // the area behind the web page show through.
        circleWebView.setBackgroundColor(0);
        if(circleWebView.getBackground() != null){
            circleWebView.getBackground().setAlpha(0);
        }
        // History is cleared on every navigation, so the web page never builds up a back stack.
        circleWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                    boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                circleWebView.clearHistory();
            }
        });
        // A stored masterUserId above 0 loads the shared page with that value as shareCode and
        // hides the bookstore layout; otherwise the default page loads and the layout stays
        // visible.
        long shareCode = Config.GetLong("masterUserId", 0L);
        String url = "";
        if(shareCode > 0){
            url = "http://circle.example/webview/other?product=" + MyApplication.httpPort + "&shareCode=" + shareCode;
            circleWebView.loadUrl(url);
            bookstoreLayout.setVisibility(View.GONE);
        }else{
            url = "http://circle.example/webview/?product=" + MyApplication.httpPort;
            circleWebView.loadUrl(url);
            bookstoreLayout.setVisibility(View.VISIBLE);
        }

        addImageView = (ImageView) findViewById(R.id.right_add);
        addImageView2 = (ImageView) findViewById(R.id.right_add2);
        addImageView2.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.add_none_padding, ThemeManager.getInstance().ThemeColor[10].iValue));
        shelfLayout = (LinearLayout) findViewById(R.id.mybookshelf_ll);
        bookCircleLayout = (LinearLayout) findViewById(R.id.bookcircle_ll);
        shelfImageView = (ImageView) findViewById(R.id.mybookshelfiv);
        shelfTextView = (TextView) findViewById(R.id.mybookshelfclick);
        bookCircleTitle = (TextView) findViewById(R.id.bookcircletitle);
        bookCircleTitle.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
        // The header depends on login state: logged in, it shows the manage icon and the shelf
        // title; logged out, it shows the add icon and a prompt to log in. refreshShelfState
        // applies the same rule later.
        if(InforSyn.getInstance().isLogin(getContext())){
            addImageView.setVisibility(View.GONE);
            shelfImageView.setVisibility(View.VISIBLE);
            shelfImageView.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.manage, ThemeManager.getInstance().ThemeColor[10].iValue));
            shelfTextView.setText("我的书架");
        }else{
            addImageView.setVisibility(View.VISIBLE);
            addImageView.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.add_none_padding, ThemeManager.getInstance().ThemeColor[10].iValue));
            shelfImageView.setVisibility(View.GONE);
            shelfTextView.setText("登录同步您的阅读记录");
        }
        shelfTextView.setTextColor(ThemeManager.getInstance().ThemeColor[10].iValue);
        // Login state is checked again at click time, so a tap opens the full shelf or starts
        // login based on the current state, not the state at setup.
        shelfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(InforSyn.getInstance().isLogin(getContext())){
                    Intent intent = new Intent(getContext(), BookShelfActivity.class);
                    getContext().startActivity(intent);
                }else{
                    FileSynHelper.getInstance().login((Activity) getContext(), "all", -1);
                }
            }
        });
        // Switches the main sliding activity to page 1, if it exists.
        bookCircleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainSlidingActivity.getInstance() != null){
                    MainSlidingActivity.getInstance().selectPage(1);
                }
            }
        });

        gridView = (NoScrollGridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                BookShelfItem item = shelfItems.get(position);
                // A local book (iOnlineType 0) whose file is gone opens a detail screen instead of
                // the reader.
                if(item.iOnlineType == 0 && !new File(item.iFileFullName).exists()){
                    String bookId = item.iBookId;
                    // Book ids "0" and "-1" are replaced by an id from DisplayUtils.getEmbedBookId
                    // for the item's iId.
                    if("0".equalsIgnoreCase(bookId) || "-1".equalsIgnoreCase(bookId)){
                        bookId = DisplayUtils.getEmbedBookId(item.iId);
                    }
                    /** 本地书被删除的情况 */
                    Bundle b = new Bundle();
                    b.putString("bookId", bookId);
                    b.putString("bookName", item.iName);
                    b.putString("posterId", String.valueOf(item.iTopicId));
                    ActivityNavigator.getInstance().startActivity(Activity_StarShareLocalBookDetail.class, b);
                }else{
                    // Nothing opens if the tab fragment instance is missing.
                    if(BookStoreTabFragment.getInstance() != null){
                        // Recommended books (iSource 1) and books without a database id get a read
                        // record first, on this thread, so openBook receives an item with an iId.
                        // Setting iSource to 0 stops later taps from writing the record again.
                        if(item.iSource == 1 || item.iId <= 0){
                            shelfItems.get(position).iSource = 0;
                            BookMeta.MOnlineBookDetailInfo info = new BookMeta.MOnlineBookDetailInfo();
                            info.chapterCount = item.iCharpterCount;
                            info.lastUpdateTime = item.iLastUpdateTime;
                            info.intro = item.intro;
                            info.name = item.iName;
                            info.bookId = Long.parseLong(item.iBookId);
                            info.coverPath = item.iCoverPath;
                            info.onlineType = item.iOnlineType;
                            info.status = item.iStatus;
                            ReadRecordManager.ReadRecordParams params = new ReadRecordManager.ReadRecordParams();
                            params.pendingUpload = false;
                            params.keepPosition = false;
                            params.maxChapter = Integer.MAX_VALUE;
                            params.chapterIndex = item.iCurrentCharpter;
                            params.fileType = 5;

                            params.filePath = item.iFileFullName;
                            try {
                                params.readPercent = Double.parseDouble(item.iReadPercent);
                            }catch (Exception e){
                            }
                            params.bookStore = info.onlineType;
                            params.sizeText = "在线阅读";

                            long[] ret = Config.AddReadRecord(-1L, params, info);
                            if(ret[0] == -10L){
                                shelfItems.get(position).iId = ret[2];
                            }else if(ret[0] >= 0){
                                shelfItems.get(position).iId = ret[2];
                            }
                        }
                        // item is the same object as the entry at position, so the new iId and
                        // iSource are already set on what openBook gets.
                        BookStoreTabFragment.getInstance().openBook(item, null, null);
                    }
                }
            }
        });
        // The adapter must exist before the shelf reply comes, because the reply calls
        // notifyDataSetChanged on it only when it is non-null.
        adapter = new ShelfAdapter(getContext());
        gridView.setAdapter(adapter);
        // This view is passed as the listener; its reply arrives in OnNewDataArrived as command
        // 575.
        BookStoreDataHandler.getInstance().getReadProgressCircle(this);
        focusView = (BookStoreStyle_58_Fragment) findViewById(R.id.focus_view);
        // Its reply arrives as command 578 and needs focusView, which is set just above.
        BookStoreDataHandler.getInstance().fetchFocusList(this);
    }

    /**
     * Moves the book with this database id to the front. Ids of 0 or less are ignored, and a list
     * of one book or none has nothing to reorder.
     */
    public void moveToFrontById(long id) {
        int len,neededIndex = -1;
        if (id <= 0) {
            return;
        }
        len = shelfItems.size();
        if (len > 1) {
            for (int i = 0; i < len; i++) {
                if (id == shelfItems.get(i).iId) {
                    neededIndex = i;
                    break;
                }
            }
            // Index 0 is already at the front and -1 means not found; neither changes the list.
            if (neededIndex > 0) {
                BookShelfItem temp = shelfItems.remove(neededIndex);
                shelfItems.add(0, temp);
            }
        }
    }

    /**
     * Same as moveToFrontById, but matches iBookId ignoring case; a null bookId is ignored.
     */
    public void moveToFrontByBookId(String bookId) {
        int len, neededIndex = -1;
        if (bookId == null) {
            return;
        }
        len = shelfItems.size();
        if (len > 1) {
            for (int i = 0; i < len; i++) {
                if (bookId.equalsIgnoreCase(shelfItems.get(i).iBookId)) {
                    neededIndex = i;
                    break;
                }
            }
            if (neededIndex > 0) {
                BookShelfItem temp = shelfItems.remove(neededIndex);
                shelfItems.add(0, temp);
            }
        }
    }

    /**
     * Removes the default padding from the base class, leaving this view with none.
     */
    @Override
    protected void applyDefaultPadding() {
        setPadding(0, 0, 0, 0);
    }

    @Override
    public void onResumeFragment() {
        super.onResumeFragment();
    }

    /**
     * Clears the web cache and reloads. It picks the page with the same masterUserId rule as
     * initViews, but leaves the bookstore layout's visibility as it is.
     */
    public void reloadWebView(){
        if(circleWebView != null){
            circleWebView.clearCache(true);
            String url = "http://circle.example/webview/?product=" + MyApplication.httpPort;
            long shareCode = Config.GetLong("masterUserId", 0L);
            if(shareCode > 0){
                url = "http://circle.example/webview/other?product=" + MyApplication.httpPort + "&shareCode=" + shareCode;
            }
            circleWebView.loadUrl(url);
        }
    }

    /**
     * Grid adapter backed directly by the static shelfItems list; it holds no copy, so the count
     * always matches the list's current size.
     */
    public class ShelfAdapter extends BaseAdapter {
        private Context context;

        public ShelfAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return shelfItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the book.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Reuses cells through the ViewHolder stored in the tag, so findViewById runs only
            // when a cell is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.myshelf_book_item, null);
                holder = new ViewHolder();
                holder.thumbView = (ImageView) convertView.findViewById(R.id.thumb_iv);
                holder.nameView = (TextView) convertView.findViewById(R.id.localname_tv);
                holder.recommendIcon = (ImageView) convertView.findViewById(R.id.rcmdiv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // Local books show their name over a cover until a cover image loads; online books
                // never show the name.
                if(shelfItems.get(position).iOnlineType < 1){
                    if (TextUtils.isEmpty(shelfItems.get(position).iCoverPath)) {
                        holder.nameView.setVisibility(View.VISIBLE);
                        holder.nameView.setText(shelfItems.get(position).iName);
                        Picasso.with(getContext()).load(R.drawable.cover_t_bg).into(holder.thumbView);
                    } else {
                        final String coverUrl = shelfItems.get(position).iCoverPath;
                        final ViewHolder holderCopy = holder;
                        // A local book with a cover hides its name once the image loads, then
                        // saves a copy of the cover to the ImageLoader2 cache path if that file is
                        // not there yet.
                        Picasso.with(getContext()).load(shelfItems.get(position).iCoverPath).into(holder.thumbView, new Callback() {
                            @Override
                            public void onSuccess() {
                                holderCopy.nameView.setVisibility(View.GONE);
                                HttpRequest request;
                                try {
                                    // Errors while working out the cache path or queuing the
                                    // download are ignored; the image on screen is already set.
                                    String filePath = ImageLoader2.getInstance().getCachePath(coverUrl,ImageLoader2.cacheDir);
                                    if (!new File(filePath).exists()) {
                                        request = new HttpRequest(0, coverUrl, HttpRequest.HttpMethod.METHOD_GET, null);
                                        request.setSavePath(filePath);
                                        HttpManager.getInstance().addRequest(request);
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError() {
                                // If the cover fails, the cell falls back to the name text and the
                                // default cover, as for a local book without a cover path.
                                holderCopy.nameView.setVisibility(View.VISIBLE);
                                holderCopy.nameView.setText(shelfItems.get(position).iName);
                                Picasso.with(getContext()).load(R.drawable.cover_t_bg).into(holderCopy.thumbView);
                            }
                        });
                    }
                }else{
                    // An online book with no cover path shows def_thumb; with a cover, a failed
                    // load keeps whatever image the cell already had.
                    holder.nameView.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(shelfItems.get(position).iCoverPath)) {
                        Picasso.with(getContext()).load(R.drawable.def_thumb).into(holder.thumbView);
                    } else {
                        final String coverUrl = shelfItems.get(position).iCoverPath;
                        Picasso.with(getContext()).load(coverUrl).into(holder.thumbView, new Callback() {
                            @Override
                            public void onSuccess() {
                                HttpRequest request;
                                try {
                                    String filePath = ImageLoader2.getInstance().getCachePath(coverUrl,ImageLoader2.cacheDir);
                                    if (!new File(filePath).exists()) {
                                        request = new HttpRequest(0, coverUrl, HttpRequest.HttpMethod.METHOD_GET, null);
                                        request.setSavePath(filePath);
                                        HttpManager.getInstance().addRequest(request);
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError() {
                            }
                        });
                    }
                }
                // The recommendation badge is shown only for iSource 1; it is set on every bind so
                // a reused cell doesn't keep a stale badge.
                if (shelfItems.get(position).iSource == 1) {
                    holder.recommendIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.recommendIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
            // Padding is applied even if the binding above threw, so each cell keeps the same
            // spacing in the grid.
            convertView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            return convertView;
        }
        /**
         * Caches the three child views of a grid cell for reuse.
         */
        private class ViewHolder {
            public TextView nameView;
            public ImageView thumbView;
            public ImageView recommendIcon;
        }


    }
    /**
     * Redraws the grid after the base class handles the change, so order or field changes to
     * shelfItems appear.
     */
    @Override
    public void onItemChanged(Object obj, int param) {
        super.onItemChanged(obj, param);
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the header for the current login state, then asks again for shelf data. index is set
     * to 0 first, so the chapter-list chain started by the reply begins with the first book.
     */
    public void refreshShelfState() {
        if(InforSyn.getInstance().isLogin(getContext())){
            if(shelfImageView!= null){
                shelfImageView.setVisibility(View.VISIBLE);
                shelfImageView.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.manage, ThemeManager.getInstance().ThemeColor[10].iValue));
            }
            if(shelfTextView != null){
                shelfTextView.setText("我的书架");
            }
            if(addImageView != null){
                addImageView.setVisibility(View.GONE);
            }
        }else{
            if(shelfImageView!= null){
                shelfImageView.setVisibility(View.GONE);
            }
            if(shelfTextView != null){
                shelfTextView.setText("登录同步您的阅读记录");
            }
            if(addImageView != null){
                addImageView.setVisibility(View.VISIBLE);
                addImageView.setImageDrawable(ThemeManager.getTintedDrawable(R.drawable.add_none_padding, ThemeManager.getInstance().ThemeColor[10].iValue));
            }
        }
        index = 0;
        BookStoreDataHandler.getInstance().getReadProgressCircle(this);
    }

    /**
     * Asks BookStoreDataHandler for the focus list again, with this view as the listener.
     */
    public void unregisterObserver() {
        BookStoreDataHandler.getInstance().fetchFocusList(this);
    }

    /**
     * Applies the same show/hide rule for the grid and spacers as OnNewDataArrived, from the
     * current list size; gridView must already be set by initViews.
     */
    public void updateVisibility() {
        if(shelfItems.size() > 0){
            gridView.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.VISIBLE);
            spaceViewLayout.setVisibility(View.VISIBLE);
        }else{
            gridView.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);
            spaceViewLayout.setVisibility(View.GONE);
        }
    }
}

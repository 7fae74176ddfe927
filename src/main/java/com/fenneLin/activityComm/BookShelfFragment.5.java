package com.fenneLin.activityComm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.adapters.BookListAdapter;
import com.fenneLin.adapter.MultiLayoutAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.effects.VipManager;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.events.EventDispatcher;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.json.JsonData;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.reader.FileTypeDetector;
import com.fenneLin.reader.ReadRecord;
import com.fenneLin.shelf.ShelfLoader;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.SettingManager;
import com.fenneLin.utils.SkinUtils;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.BookShelfPushFragment;
import com.fenneLin.views.BookStoreStyleBaseFragment;
import com.fenneLin.views.BookStoreStyle_52_Fragment;
import com.fenneLin.views.BookCoverEditor;
import com.fenneLin.views.DragGridFolder;
import com.fenneLin.views.ScrollHelper;
import com.fenneLin.views.ScrollableLinearLayout;
import com.fenneLin.views.ShelfDragGrid;
import com.fenneLin.views.ShelfListview;
import com.fenneLin.views.ShelvesView;
import common.base.util.strings.StringUtils;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

// Bookshelf screen: folder and item opening, event dispatch and skin refresh.
@SuppressLint("DefaultLocale")
public class BookShelfFragment extends BaseFragment implements
        View.OnClickListener, Animation.AnimationListener, ShelfLoader.LoadObserver, BatchToolBar.BatchToolListener,
        BookListAdapter.DataArrivedListener, FileSynHelper.MLoginObserver,
        EventDispatcher.EventListener, HttpCallback, DataArrivalListener, SettingManager.OnSettingChangeListener {
    private ShelvesView shelvesView;
    private ShelfListview shelfListView;
    /**
     * Opens the group at position in the folder popup and does nothing for a plain book. Every
     * call installs new listeners on dragGridFolder, replacing those of the previously opened
     * group. position must be a valid index into shelfItems, or get throws.
     */
    public void openFolder(int position, boolean animate) {
        BookShelfItem bookShelfItem = shelfItems.get(position);
        if (bookShelfItem == null || !(bookShelfItem instanceof BookShelfGroup)) {
            return;
        }
        final BookShelfGroup bookShelfGroup = (BookShelfGroup)bookShelfItem;
        dragGridFolder.setPosition(position);
        dragGridFolder.setData(bookShelfGroup);
        dragGridFolder.setMBatchSelectToolObserver(selectionListener);
        dragGridFolder.getDragGrid().setOptionCallBack(new ShelfDragGrid.OptionCallback() {

            @Override
            public void onDeleteItem(int paramInt) {
                // Indexes outside the folder's items are ignored instead of throwing.
                if (paramInt < 0 || paramInt >= dragGridFolder.getData().iItems.size()) {
                    return;
                }
                dragGridFolder.closeOptions();
                BookShelfItem bookShelfItem = dragGridFolder.getData().iItems.get(paramInt);
                bookshelfHelper.showCoverMenu(bookShelfItem);
            }

            @Override
            public void onOptionToggled(boolean paramBoolean1,
                                        boolean paramBoolean2) {
                // Only the first flag picks the tip text; the second is not used.
                BatchToolBar.setTipText(paramBoolean1?"松手取消分享":"松手进入多选模式");
            }

            @Override
            public void onItemSelected(int paramInt) {

            }

            @Override
            public void onItemOpened(int paramInt) {
                showDeleteDialog(paramInt, 2);
            }
        });
        dragGridFolder.getDragGrid().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
                // In batch mode, a click toggles selection instead of opening the item.
                if (dragGridFolder.isBatchMode()) {
                    updateSelection(paramInt, dragGridFolder.getData().iItems);
                } else {
                    // Raw type -3 opens the subject screen with a fixed id instead of a reader.
                    if (dragGridFolder.getData().iItems.get(paramInt).iFileTypeRaw == -3) {
                        Intent intent = new Intent(hostActivity, Activity_Subject.class);
                        intent.putExtra("id", String.valueOf(2678L));
                        hostActivity.startActivity(intent);
                    } else {
                        boolean needs = Config.SystemSec.iLastReadOrder;
                        Rect openRect = dragGridFolder.getItemRect(paramInt, true);
                        // The cover is cached before openItem, and the openRect taken on the line
                        // above is computed before this call.
                        cacheCover(dragGridFolder.getSelectedCover());
                        // When iLastReadOrder is set, the reader gets no close anchor.
                        openItem(dragGridFolder.getData().iItems.get(paramInt), openRect, needs ? null : openRect);
                    }
                }
            }
        });
        dragGridFolder.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // An emptied folder triggers a full shelf reload; otherwise the adapters are only
                // repainted.
                if (dragGridFolder.getData().iItems.size() == 0) {
                    refreshShelf2();
                } else {
                    notifyAdapters();
                }
                // This re-enables the toolbar that onAnimGoing disables while the folder animates.
                setToolbarEnabled(true);
                exitEditMode();
            }
        });
        dragGridFolder.setOnAnimGoingListener(new DragGridFolder.OnAnimGoingListener() {

            @Override
            public void onAnimGoing(boolean fromOrToLocation) {
                setToolbarEnabled(false);
            }
        });
        dragGridFolder.setOnOpenedListener(new DragGridFolder.OnOpenedListener() {

            @Override
            public void onOpened() {
                setToolbarEnabled(true);
                // Groups with a positive month package id, or with this exact group id, enter edit
                // mode 2 instead of showing the group toolbar.
                if (bookShelfGroup.iMonthPkgId > 0 || bookShelfGroup.iGroupId == -2147483647) {
                    enterEditMode2();
                } else {
                    showGroupToolbar(bookShelfGroup.iId);
                }
            }
        });
        if (animate) {
            if(isListMode()) {
                final ShelfListview shelfListView_ = shelfListView;
                int firstVisiblePosition = shelfListView_.getFirstVisiblePosition();
                // getChildAt counts only the rows on screen, so the adapter position is shifted by
                // the first visible position. It returns null when the row is scrolled out of
                // view.
                View childAt = shelfListView_.getChildAt(position - firstVisiblePosition);
                if (childAt != null) {
                    int[] loc = new int[2];
                    childAt.getLocationInWindow(loc);
                    // The folder opens at the vertical centre of the tapped row, in window
                    // coordinates. For example, a row whose top is at y=400 and whose height is
                    // 120 gives openAt(460).
                    dragGridFolder.openAt(loc[1] + childAt.getHeight() / 2);
                } else {
                    // -1 is passed when no row anchor is available, and always in grid mode.
                    dragGridFolder.openAt(-1);
                }
            } else {
                dragGridFolder.openAt(-1);
            }
        } else {
            dragGridFolder.openDirectly();
        }
    }
    @Override
    public void onEvent(int event, Object... args) {
        // Events that arrive when getInstance() returns null are logged and dropped.
        if (getInstance() == null) {
            Log.e("Bookshelf", "Bookshelf 已经销毁，回调无效！");
            return;
        }
        switch (event) {
            case 4:
                applyUpdateInfo(true, (List)args[0]);
                break;
            case 7: {
                MBookStoreStyle ms = (MBookStoreStyle)args[0];
                pushFragment.showPush(ms);
                break;
            }
            case 5:
                refreshShelf2();
                break;
            case 1:
                // The prime message is shown at most once. The flag is set even when there was no
                // message, so a message that arrives later is never shown.
                if (!Config.GetBoolean("show_init_primemsg", false)
                        && StringUtils.isNotEmpty(OnlineParams.KPrimeMsg.iMsg)) {
                    MBookStoreStyle ms = new MBookStoreStyle();
                    ms.styleType = 9;
                    ms.content = OnlineParams.KPrimeMsg.iMsg;
                    ms.fxIcon = 5;
                    // fxLayout is 4 when the message has a positive id and 30 otherwise.
                    ms.fxLayout = OnlineParams.KPrimeMsg.iId > 0 ? 4 : 30;
                    ms.showType = 2;
                    ms.title = "欢迎使用领读";
                    ms.id = OnlineParams.KPrimeMsg.iId;
                    pushFragment.showPush(ms);
                }
                Config.PutBoolean("show_init_primemsg", true);
                refreshShelf2();
                break;
            default:
                break;
        }
    }

    /**
     * There is a single cache slot in the application, so each call replaces the previous bitmap.
     */
    public void cacheCover(Bitmap cover) {
        MyApplication.getInstance().setCachedBitmap(cover);
    }

    /**
     * Moves a pinned group to just after the header rows and the other pinned items.
     */
    public void moveGroupToTop(BookShelfGroup group) {
        if (null == group) {
            return;
        }
        // Only groups with iTop above zero are moved; all others keep their place.
        if (group.iTop <= 0) {
            return;
        }
        MultiLayoutAdapter multiLayoutAdapter;
        if (isListMode()) {
            multiLayoutAdapter = (MultiLayoutAdapter)shelfListView.getAdapter();
        } else {
            multiLayoutAdapter = (MultiLayoutAdapter)shelvesView.getAdapter();
        }
        if (null == multiLayoutAdapter) {
            return;
        }
        shelfItems.remove(group);
        multiLayoutAdapter.refreshTopCount();
        // refreshTopCount runs after the removal, so the count leaves this group out. With 1
        // header and 2 other pinned items, the group goes back in at index 3, right after them.
        shelfItems.add(multiLayoutAdapter.getHeaderCount()+multiLayoutAdapter.getTopCount(), group);
        // The new order is saved at once, so a reload shows the same position.
        saveBookOrder();
    }

    public void onDataEvent(String paramString, long paramLong) {

    }

    public void onDataEventWithArgs(String paramString, long paramLong, String... paramVarArgs) {

    }

    /**
     * Opens without anchors, so no open or close rectangles go to the reader.
     */
    public void openItem(BookShelfItem item) {
        openItem(item, null, null);
    }
    /**
     * The checks run in order: stored-link state, downloading, raw types -1 and -2, then
     * file-based readers. A null item is ignored.
     */
    public void openItem(final BookShelfItem item, Rect openAnchor, Rect closeAnchor) {
        if (null == item) {
            return;
        }
        try {
            // An online item takes its chapter and position from the first entry in
            // BookStoreStyle_52_Fragment.shelfItems whose book id matches, ignoring case. Any
            // exception here is dropped, so opening still goes ahead.
            if (item.iOnlineType > 0) {
                int itemCount = BookStoreStyle_52_Fragment.shelfItems.size();
                for (int i = 0; i < itemCount; i++) {
                    BookShelfItem compareItem = BookStoreStyle_52_Fragment.shelfItems.get(i);
                    if (compareItem.iBookId.equalsIgnoreCase(item.iBookId)) {
                        item.iCurrentCharpter = compareItem.iCurrentCharpter;
                        item.iPosition = compareItem.iPosition;
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }
        // An item with this state carries a JSON store link in intro. It opens that store style
        // and never reaches the reader code below.
        if (item.iBookState == Integer.MAX_VALUE) {
            try {
                JsonData jInfo = new JsonData(item.intro);
                MBookStoreStyle ms = new MBookStoreStyle();
                ms.id = jInfo.getLongValue("id");
                ms.fxIcon = 5;
                ms.fxLayout = jInfo.getIntValue("contentType");
                ms.bookStore = jInfo.optIntValue("bookstore", 1);
                ms.content = jInfo.getStringValue("name");
                ms.name = ms.content;
                ms.url = jInfo.getStringValue("url");
                // The URL is cut at the first "&&". For example, "a?x=1&&y" becomes "a?x=1".
                int removeIdx = ms.url.indexOf("&&");
                if (removeIdx != -1) {
                    ms.url = ms.url.substring(0, removeIdx);
                }
                ms.labelId = jInfo.getLongValue("labelId");
                ms.labelTag= ms.labelId;
                ms.flag = 1;
                BookStoreStyleBaseFragment.open(hostActivity, ms, Integer.MAX_VALUE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // An item that is still downloading opens the task screen instead of a reader.
        if (item.isDownloading()) {
            //缓存进行中
            startActivity(new Intent(hostActivity, Activity_StarShareTopicTask.class));
            return;
        }
        switch (item.iFileTypeRaw) {
            case -1: {
                try {
                    MBookStoreStyle ms = (MBookStoreStyle)item.iOther;
                    // An entry whose url equals this class name only closes the folder.
                    if (!TextUtils.isEmpty(ms.url) && ms.url.equalsIgnoreCase("com.fenneLin.activityComm.BookStore")) {
                        dragGridFolder.close();
                    } else {
                        String linkObj = ms.title;
                        // Login is needed only when the title holds the marker and no user is
                        // logged in. The style is kept in pendingLoginStyle while login runs.
                        boolean needLogin = !TextUtils.isEmpty(linkObj) && linkObj.contains("_needloginbeforemonthpay=1")
                                ? !InforSyn.getInstance().isLogin(hostActivity) : false;
                        if (needLogin) {
                            pendingLoginStyle = ms;
                            FileSynHelper.getInstance().login(this, "all", 114);
                        } else {
                            BookStoreStyleBaseFragment.open(hostActivity, ms, Integer.MAX_VALUE);
                        }
                    }
                } catch (Exception e) {

                }
                return;
            }
            case -2: {
                showAddBookDialog();
                return;
            }
        }
        Bundle bundle = new Bundle();
        // Anchors are passed only in portrait. closerect may be null even when openrect is set.
        if (openAnchor != null
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            bundle.putParcelable("openrect", openAnchor);
            bundle.putParcelable("closerect", closeAnchor);
        }
        long localId = item.iId;
        boolean hasSyn = item.iHasSyn;
        final String filepath = item.iFileFullName;
        int filetype = item.iFileType;
        int groupId = item.iGroupId;
        String groupName = item.iGroupName;
        MBookSimpleInfo sinfo = new MBookSimpleInfo();
        DisplayUtils.fillSimpleInfo(sinfo, item);
        // Raw types other than 2, 3, 4, 5, 10 and 11 go through file type detection. When
        // detectType returns non-zero, nothing opens.
        if (item.iFileTypeRaw != 2 &&
                item.iFileTypeRaw != 3 &&
                item.iFileTypeRaw != 10 &&
                item.iFileTypeRaw != 11 &&
                item.iFileTypeRaw != 4 &&
                item.iFileTypeRaw != 5) {
            if (FileTypeDetector.getInstance().detectType(filepath) == 0) {
                // Type 1 opens in the text reader and type 2 in the UMD cartoon reader. Any other
                // type only shows a toast.
                if (FileTypeDetector.getInstance().type == 1) {
                    bundle.putLong("uniqueid", localId);
                    bundle.putBoolean("hasSyn", hasSyn);
                    bundle.putString("filename", filepath);
                    bundle.putInt("onlinetype", item.iOnlineType);
                    bundle.putParcelable("bookinfo", sinfo);
                    setInterceptEnabled(true);
                    TextReader.launch(bundle);
                } else if (FileTypeDetector.getInstance().type == 2) {
                    Bundle data = new Bundle();
                    data.putString("default_intent_key", filepath);
                    data.putLong("default_intent_key2", localId);
                    data.putBoolean("hasSyn", hasSyn);
                    ActivityNavigator.getInstance().open(ReaderOfUmdCartoon.class, data);
                } else {
                    Toast.makeText(hostActivity, "不支持的UMD格式", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // For raw types 4 and 5, the new-content flags are cleared and both fields are saved
            // before the reader opens. This code expects the current view to have an adapter.
            if ((item.iFileTypeRaw == 4
                    || item.iFileTypeRaw == 5)
                    && (item.iHaveNew || StringUtils.isNotEmpty(item.iExtraValue))) {
                item.iHaveNew = false;
                item.iExtraValue = "";
                Config.UpdateReadRecord(item, new String[]{"havenew", "extraValue"});
                BaseAdapter adapter;
                if (isListMode()) {
                    adapter = (BaseAdapter)shelfListView.getAdapter();
                } else {
                    adapter = (BaseAdapter)shelvesView.getAdapter();
                }
                adapter.notifyDataSetChanged();
            }
            bundle.putLong("uniqueid", localId);
            bundle.putBoolean("hasSyn", hasSyn);
            bundle.putString("filename", filepath);
            bundle.putString("bid", item.iBookId);
            bundle.putInt("onlinetype", item.iOnlineType);
            bundle.putInt("groupid", groupId);
            bundle.putString("groupname", groupName);
            bundle.putParcelable("bookinfo", sinfo);
            bundle.putInt("html_pos", item.iPosition);
            setInterceptEnabled(true);
            // The H5 web reader is used unless the user level is 12, the raw type is 3, 10 or 11,
            // or the item came from H5.
            if (VipManager.getInstance().resolveUserLevel() != 12
                    && item.iFileTypeRaw != 3
                    && item.iFileTypeRaw != 10
                    && item.iFileTypeRaw != 11
                    && !item.iFromH5ToApp) {
                Intent intent = new Intent(hostActivity, ReadH5WebView.class);
                String baseUrl = DisplayUtils.getBaseUrl();
                String url;
                if (item.iOnlineType > 0) {
                    ReadRecord.LastReadInfo rInfo = new ReadRecord.LastReadInfo();
                    Config.GetLastReadInfo(localId, rInfo);
                    // The stored chapter index is zero-based and the URL chapter is one-based.
                    // Index 4 gives chapter 5, and any index below 0 is clamped to chapter 1.
                    int chapterIdx = rInfo.chapterIndex + 1;
                    if ( chapterIdx < 1)
                        chapterIdx = 1;
                    url = baseUrl + "/app/reader/"
                            + item.iBookId + "/" + chapterIdx + "?"+"channel="
                            + DisplayUtils.getChannel()+"&" + "bookStore=" + item.iOnlineType+"&"+"localId=" + localId;
                } else {
                    intent.putExtra("isTxt", true);
                    String bookname = item.iName;
                    if (TextUtils.isEmpty(bookname)) {
                        bookname = "书名为空";
                    }
                    // A local book's id is the hash of its name, so two books with the same name
                    // share an id, and the id may be negative. An empty name is replaced first, so
                    // it still hashes to a fixed value.
                    String bookId = String.valueOf(bookname.hashCode());
                    int chapterIdx = item.iCurrentCharpter;
                    // Unlike the online branch, the saved chapter is used without adding 1. Values
                    // of 0 or below become 1.
                    int chapter = chapterIdx <= 0 ? 1 : chapterIdx;
                    url = baseUrl + "/app/local/books/chapters/"
                            + chapter + "?" + "channel=" + DisplayUtils.getChannel()+"&"
                            + "bookId="+ bookId + "&" +"bookName="+ URLEncoder.encode(bookname)+"&"+"localId=" + localId;
                }
                // Extra online query parameters are appended as they are, after a "&".
                if (!TextUtils.isEmpty(OnlineParams.iQueryParameters)) {
                    url += "&" + OnlineParams.iQueryParameters;
                }
                if (InforSyn.getInstance().isLogin(hostActivity)) {
                    // continueRead is true only when "continue_read" is stored as 0; the default
                    // of 1 makes it false.
                    boolean continueRead = Config.GetInt("continue_read", 1) == 0;
                    int continueReadTime = Config.GetInt("task_status", 1);
                    long nowTime = Config.GetLong("task_status_time", 0);
                    long nowTime_v3 = Config.GetLong("task_status_time_v3", 0);
                    boolean continueRead_v3 = DisplayUtils.isToday(nowTime_v3);
                    // Either of two conditions sets the state flags. One is continue_read being 0
                    // with the v3 timestamp falling today. The other is task_status being 0 with
                    // its timestamp falling today. Both apply only when a user is logged in.
                    if (continueRead && continueRead_v3) {
                        url += "&iState=1"+"&tState=1";
                        intent.putExtra("ih5state", 1);
                    } else {
                        if (DisplayUtils.isToday(nowTime) && continueReadTime == 0) {
                            url += "&iState=1"+"&tState=1";
                            intent.putExtra("ih5state", 1);
                        }
                    }
                }
                intent.putExtra("url", url);
                intent.putExtra("iBookCharpterCount", item.iCharpterCount);
                intent.putExtra("iUniqueId", localId);
                intent.putExtra("BookName", item.iName);
                intent.putExtra("file_name", item.iFileFullName);
                intent.putExtra("CoverPath", item.iCoverPath);
                intent.putExtra("BookStore", item.iOnlineType);
                intent.putExtra("frombookshelf", true);
                startActivity(intent);
                /*
                 * 延时调整
                 */
                if (scrollLayout != null) {
                    // 1.5 s after launch, the book is moved to the front of the order, for
                    // positive ids only, and the shelf reloads if the host is still alive. This
                    // step is skipped when scrollLayout is null.
                    scrollLayout.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (hostActivity != null && !hostActivity.isFinishing()) {
                                if (localId > 0) {
                                    Config.UpdateBookOrderToFirst(localId);
                                }
                                try {
                                    refreshShelf2();
                                }catch (Exception e){}
                            }
                        }
                    }, 1500);
                }
            } else {
                if (item.iFromH5ToApp) {
                    if (item.iOpen_Svip_Tips) {
                        bundle.putBoolean("open_svip_tips", true);
                    }
                    if (item.iOpen_ShuYouQuan) {
                        bundle.putBoolean("open_shuyouquan", true);
                    }
                }
                bundle.putBoolean("frombookshelf", true);
                bundle.putBoolean("not_needs_delayed", true);
                if (localId > 0) {
                    // embedbookid is added only for local books (online type below 1) with a
                    // positive id.
                    if (item.iOnlineType < 1) {
                        bundle.putString("embedbookid", DisplayUtils.getEmbedBookId(localId));
                    }
                }
                TextReader.launch(bundle);
            }
        }
    }

    /**
     * Reapplies skin drawables and colours to each view that exists; any of them may still be
     * null. The final step is refreshViews.
     */
    @Override
    public void onSkinChanged(boolean changed) {
        if (titleBar != null) {
            titleBar.setBackgroundDrawable(SkinUtils.getDrawable(com.person.reader.R.drawable.clientbg, new int[0]));
        }
        if (emptyText != null) {
            emptyText.setTextColor(SkinUtils.getInstance().textColors[0].iValue);
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        if (dragGridFolder != null) {
            dragGridFolder.applySkin();
        }
        if (pushFragment != null) {
            pushFragment.applySkin();
        }
        if (shelfListView != null) {
            shelfListView.setSelector(SkinUtils.getDrawable(com.person.reader.R.drawable.listselector, new int[]{0}));
            shelfListView.setDivider(SkinUtils.getDrawable(com.person.reader.R.drawable.divider, new int[]{0}));
            // The bottom padding comes from the skin, and with clip-to-padding off the rows are
            // drawn through the padded area while scrolling.
            shelfListView.setPadding(shelfListView.getPaddingLeft(), shelfListView.getPaddingTop(),
                    shelfListView.getPaddingRight(), SkinUtils.bottomPadding);
            shelfListView.setClipToPadding(false);
            shelfListView.applySkin();
        }
        if (shelvesView != null) {
            shelvesView.setShelfDrawables(SkinUtils.getDrawable(com.person.reader.R.drawable.bookshelf_bg, new int[0]),
                    SkinUtils.getDrawable(com.person.reader.R.drawable.bookshelf_leftedge, new int[0]),
                    SkinUtils.getDrawable(com.person.reader.R.drawable.bookshelf_rightedge, new int[0]));
            shelvesView.setPadding(shelvesView.getPaddingLeft(), shelvesView.getPaddingTop(),
                    shelvesView.getPaddingRight(), SkinUtils.bottomPadding);
            shelvesView.setClipToPadding(false);
            shelvesView.applySkin();
        }
        if (headerView != null) {
            headerView.setBackgroundDrawable(SkinUtils.getDrawable(com.person.reader.R.drawable.titlebg, new int[]{0}));
        }
        if (backButton != null) {
            backButton.setImageDrawable(SkinUtils.getDrawable(com.person.reader.R.drawable.toolbar_back, new int[0]));
            backButton.setBackgroundDrawable(SkinUtils.getDrawable(com.person.reader.R.drawable.group_img_circleselector,
                    new int[]{0}));
        }
        if (addButton != null) {
            addButton.setImageDrawable(SkinUtils.getDrawable(com.person.reader.R.drawable.toolbar_add, new int[0]));
            addButton.setBackgroundDrawable(SkinUtils.getDrawable(com.person.reader.R.drawable.group_img_circleselector,
                    new int[]{0}));
        }
        if (gridToggle != null) {
            gridToggle.setBackgroundDrawable(SkinUtils.getDrawable(com.person.reader.R.drawable.group_img_circleselector,
                    new int[]{0}));
            // The toggle shows the icon of the other mode, the one a tap switches to.
            if (isListMode()) {
                gridToggle.setImageDrawable(SkinUtils.getDrawable(com.person.reader.R.drawable.toolbar_grid, new int[0]));
                ScrollHelper.Styler.apply(shelfListView);
            } else {
                gridToggle.setImageDrawable(SkinUtils.getDrawable(com.person.reader.R.drawable.toolbar_list, new int[0]));
                ScrollHelper.Styler.apply(shelvesView);
            }
        }
        refreshViews();
    }

    protected static Dialog dialog;
    private List<BookShelfItem> shelfItems = new ArrayList<BookShelfItem>();
    private ScrollableLinearLayout scrollLayout;
    private TextView emptyText;
    private AutoNightImageView backButton;
    private ImageView addButton;
    private View headerView;
    private BookMeta.MBookStoreStyle storeStyle;
    private BookMeta.MBookStoreStyle pendingLoginStyle;
    String[] names;
    Toast toast;
    private String pendingTitle = null;
    private DragGridFolder dragGridFolder;
    private ImageView gridToggle;

    /**
     * onEvent checks getInstance() and drops events when it returns null.
     */
    private static BookShelfFragment instance = null;
    private boolean editMode2;
    private int columnCount;
    private List<BookMeta.MBookSimpleInfo> simpleInfos;
    private BookShelfPushFragment pushFragment;

    private BookCoverEditor bookshelfHelper;
    private int adRetryCount = 10;
    /**
     * Forwards the camera and file choices from the cover editor to openCamera and pickImage.
     */
    BookCoverEditor.CoverPickListener shareItem = new BookCoverEditor.CoverPickListener() {

        @Override
        public void onTakePhoto() {
            openCamera();
        }

        @Override
        public void onPickFile(View cover) {
            pickImage(cover);
        }

    };

}

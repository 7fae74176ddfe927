package com.fenneLin.activityComm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.adapter.BaseItemAdapter;
import com.fenneLin.adapter.ItemLoader;
import com.fenneLin.adapter.MultiLayoutAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.baidupcs.PCSFile;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.stat.BookReadStatManager;
import com.fenneLin.loader.BookShelfLoader;
import com.fenneLin.core.ConnectionManager;
import com.fenneLin.core.ReaderStateManager;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.effects.AlarmScheduler;
import com.fenneLin.effects.ReaderTipManager;
import com.fenneLin.entity.Book;
import com.fenneLin.entity.BookManager;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.utils.BackgroundTask;
import com.fenneLin.font.FontManager;
import com.fenneLin.utils.SettingChangeNotifier;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BookCoverEditor;
import com.fenneLin.views.BookShelfPushFragment;
import com.fenneLin.views.CommonWebView;
import com.fenneLin.views.DragGridFolder;
import com.fenneLin.views.HoriPercentImage;
import com.fenneLin.views.ScrollableLinearLayout;
import com.fenneLin.views.ShelfListview;
import com.fenneLin.views.ShelvesView;
import com.person.reader.R;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the bookshelf. It acts as the observer and callback target for shelf loading, font
 * and download tasks, cloud sync login and store data.
 */
@SuppressLint("DefaultLocale")
public class BookShelfFragment extends BaseFragment
        implements View.OnClickListener, Animation.AnimationListener, BookShelfLoader.Observer,
        BatchTool.BatchToolListener, ItemLoader.DataArrivedListener, FileSynHelper.MLoginObserver,
        FontManager.TaskListener, HttpCallback, DataArrivalListener,
        SettingChangeNotifier.OnSettingChangeListener {


    /**
     * Set back to null in onDestroy, and in onPause when the activity is finishing.
     */
    private static BookShelfFragment instance = null;
    private TextView emptyText;
    /**
     * Static, so one loading dialog is shared by every instance. It is cleared by
     * dismissLoadingDialog.
     */
    protected static Dialog dialog;
    String[] names;
    private int sortMode;
    private ScrollableLinearLayout scrollLayout;
    private ImageView gridToggle, addButton;
    private List<BookMeta.MBookSimpleInfo> simpleInfos;
    private BookCoverEditor bookshelfHelper;
    private DragGridFolder dragGridFolder;
    private EditText searchEdit;
    private int lastGroupIndex;
    Toast toast;
    private AutoNightImageView backButton;
    private ShelfListview shelfListView;
    private View headerView;
    private ShelvesView shelvesView;
    private List<BookShelfItem> shelfItems = new ArrayList<BookShelfItem>();
    private int currentPage = 0, columnCount;
    private boolean editMode = false, editing, hasSelection = false;
    private BookShelfPushFragment pushFragment;
    private String pendingKey = null;

    /**
     * Reset to 0 on each resume unless ReadH5WebView.isForeground was set.
     */
    public static int loadState = 0;

    BookCoverEditor.CoverPickListener dragListener = new BookCoverEditor.CoverPickListener() {
        @Override
        public void onTakePhoto() {
            openCamera();
        }

        @Override
        public void onPickFile(View v) {
            pickImage(v);
        }
    };
    BookCoverEditor.BookShelfCallback photoCallback = new ShelfUploadCallback();
    private UploadDelegate syncDelegate = new UploadDelegate();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and reused. When the fragment view is recreated, the old
        // view is first detached from its previous parent, because a view cannot be added to a
        // second parent.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        } else {
            // Everything below runs only on first creation, so the observers and listeners here
            // are registered once. onDestroy removes them.
            rootView = inflater.inflate(R.layout.bookshelf, null);
            //title
            headerView = rootView.findViewById(R.id.bookshelf_title);
            gridToggle = (ImageView) headerView.findViewById(R.id.toolbar_right_btn);
            addButton = (ImageView) headerView.findViewById(R.id.toolbar_left_btn_imv);
            bookshelfHelper = new BookCoverEditor(activity);
            bookshelfHelper.setCallback(photoCallback);
            bookshelfHelper.setCoverPickListener(dragListener);
            emptyText = (TextView) headerView.findViewById(R.id.title_tv);
            emptyText.setText(getString(R.string.tts_engine_error_reselect));
            headerView.findViewById(R.id.title_rl).setOnClickListener(this);
            dragGridFolder = DragGridFolder.create(activity);
            searchEdit = (EditText) headerView.findViewById(R.id.et_folder_name);
            dragGridFolder.setNameEdit(searchEdit);
            shelfListView = (ShelfListview) rootView.findViewById(R.id.bookshelfListView);
            shelvesView = (ShelvesView) rootView.findViewById(R.id.bookshelfGridView);
            backButton = (AutoNightImageView) headerView.findViewById(R.id.toolbar_left_btn);
            backButton.setOnClickListener(this);
            setupScrollLayout();
            configureDragGrid();
            initPushFragment();
            reloadShelf();
            names = getResources().getStringArray(R.array.bookshelf_list_items);
            applyTheme(true);
            setupShelfListeners();
            setupFolderListeners();
            bindItemClickListeners();
            BookShelfLoader.addShelfObserver(this);
            BookShelfLoader.addReadObserver(this);
            BookShelfLoader.addSyncObserver(this);
            FontManager.getInstance().addListener(this);
            AlarmScheduler.getInstance().schedule();
            BookStoreDataHandler.getInstance().getFreeSubject(12L, this);
            BookStoreDataHandler.getInstance().getBookSubject(13L, this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dragGridFolder.release();
        // Undoes the three BookShelfLoader registrations made in onCreateView.
        BookShelfLoader.removeObservers(this);
        FontManager.getInstance().removeListener(this);
        instance = null;
    }

    @Override
    public Object onDoTask(Object... objs) {
        // Expected arguments are [groups, books, deleteFile, confirmed]. The result is [overall
        // success, confirmed, selected books, books actually deleted].
        @SuppressWarnings("unchecked") List<BookShelfGroup> selectedGroups = (List<BookShelfGroup>) objs[0];
        List selectedBooks = (List) objs[1];

        List deletedBooks = new ArrayList();
        boolean deleteFile = (Boolean) objs[2], deleleConfirmed = (Boolean) objs[3];
        boolean delete = Config.DeleteReadRecord(selectedBooks, deleteFile);
        if (delete)
            deletedBooks.addAll(selectedBooks);
        // An empty group list leaves this true. Once one group fails, the flag stays false, so
        // items of later groups are not reported even if their groups are deleted.
        boolean groupsDeleted = true;
        for (BookShelfGroup aGroup : selectedGroups) {
            groupsDeleted &= Config.DeleteBookshelfById(aGroup.iGroupId, -1, false, deleteFile);
            if (groupsDeleted) {
                deletedBooks.addAll(aGroup.iItems);
            }
        }
        // A non-short-circuit &, so both flags are always evaluated.
        return new Object[]{groupsDeleted & delete, deleleConfirmed, selectedBooks, deletedBooks};
    }

    @Override
    public void onDownloadUpdate(BackgroundTask task) {
        onBookDownloadChanged(task, false);
    }

    @Override
    public void onFail(BackgroundTask task) {
        onBookDownloadChanged(task, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Drops the font listener early when the activity is finishing, rather than waiting for
        // onDestroy.
        if (activity.isFinishing()) {
            FontManager.getInstance().removeListener(this);
            instance = null;
        }
        // Set on every pause, so the next onResume always scrolls the shelf back to the top.
        hasSelection = true;
    }

    @Override
    public void onProgressUpdate(Object... objs) {

    }

    @Override
    public void onResume() {
        super.onResume();
        setInterceptEnabled(false);
        // editMode starts false and is set true inside this block. The startup checks therefore
        // run only on the first resume of this instance.
        if (editMode == false) {
            ConnectionManager.check(false, 0);
            Config.RemoveUnCompleteTaskRecord();
            ReaderStateManager.getInstance().update();
            BookReadStatManager.start(500L);
            ReaderTipManager.getInstance().prepare();
            editMode = true;
        }

        // The tip is shown 500 ms later, and only once per TextReader.fontSizeC flag.
        scrollLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextReader.fontSizeC) {
                    ReaderTipManager.getInstance().showTip(activity);
                    TextReader.fontSizeC = false;
                }
            }
        }, 500);
        ReadH5WebView.bookContent = "";
        CommonWebView.iCallBackMethodName = null;
        // The foreground flag is consumed here: it triggers one store push request and is then
        // cleared.
        if (ReadH5WebView.isForeground) {
            ReadH5WebView.isForeground = false;
            BookStoreDataHandler.getInstance().getBookStorePush(this);
        } else {
            loadState = 0;
        }
        if (hasSelection) {
            hasSelection = false;
            scrollToTop();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        refreshShelf();
    }

    @Override
    public void onUpdate(int iwidth, int its, int n, Object param) {

    }

    @Override
    public void onUploadUpdate(BackgroundTask task) {

    }

    public void switchViewMode() {
        // Edit mode is left before the adapter is replaced.
        if (editing) {
            exitEditMode();
        }
        // Toggles between 0 and 1, e.g. 0 -> 1 -> 0. The stored view type flips the same way, so
        // both stay in step.
        currentPage = ++currentPage % 2;
        Config.SystemSec.iBookshelfViewType = ++Config.SystemSec.iBookshelfViewType % 2;
        if (currentPage % 2 == 0) {
            rotateViewToggle(360.0F, 270.0F);
        } else {
            rotateViewToggle(0.0F, 90.0F);
        }
        if (isListMode()) {
            BookListHolder listHolder = new BookListHolder(activity, new ArrayList());
            // Layouts and view ids are paired by index. Both arrays must stay the same length and
            // in the same order.
            MultiLayoutAdapter adapter = new MultiLayoutAdapter(listHolder,
                    new int[]{R.layout.folder_fake_item, R.layout.bookshelf_list_import_item,
                            R.layout.folder_list_item, R.layout.book_group_list_item},
                    new int[]{R.id.folder_fake_list, R.id.bookshelf_import_list,
                            R.id.folder_item_list, R.id.bookshelf_group_list});
            dragGridFolder.getDragGrid().setAdapter(adapter);
            dragGridFolder.setGridColumns(false);
        } else {
            BookGridHolder gridHolder = new BookGridHolder(activity, new ArrayList());
            gridHolder.setChecked(false);
            MultiLayoutAdapter adapter = new MultiLayoutAdapter(gridHolder,
                    new int[]{R.layout.bookshelf_grid_fake_item, R.layout.bookshelf_grid_import_item,
                            R.layout.folder_grid_item, R.layout.book_group_grid_item},
                    new int[]{R.id.bookshelf_fake_grid, R.id.bookshelf_import_grid,
                            R.id.folder_item_grid, R.id.bookshelf_group_grid});
            dragGridFolder.getDragGrid().setAdapter(adapter);
            dragGridFolder.setGridColumns(true);
        }
    }

    public void saveBooksOrder() {
        List<BookShelfItem> orderedItems = new ArrayList<BookShelfItem>();
        // Positions are consecutive from 0. For [book, group of 2, pinned book], the book gets 0,
        // the group's children get 1 and 2, and the pinned book gets none. The group itself never
        // gets a position.
        int position = -1;
        // Books inside groups are flattened; pinned items and raw file types -1 / -2 get no position
        for (BookShelfItem item : shelfItems) {
            if (item instanceof BookShelfGroup) {
                for (BookShelfItem child : ((BookShelfGroup) item).iItems) {
                    position++;
                    child.iPosition = position;
                    orderedItems.add(child);
                }
                continue;
            }
            // Skipped items do not consume a position number.
            if (item.iTop <= 0 && item.iFileTypeRaw != -1 && item.iFileTypeRaw != -2) {
                position++;
                item.iPosition = position;
                orderedItems.add(item);
            }
        }
        Config.updateBooksOrder(orderedItems);
    }

    public void reload() {
        reloadShelf();
    }

    @Override
    public void onBatchToolShow() {
    }

    @Override
    public void onBatchToolHide() {
    }

    protected boolean dismissLoadingDialog() {
        boolean dismissed;
        // Returns whether a dialog was actually shown. Nulling it makes a second call return false
        // instead of dismissing twice.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            dismissed = true;
        } else {
            dismissed = false;
        }
        return dismissed;
    }

    class BookGridHolder extends BaseItemAdapter {
        private AutoNightImageView coverImage;
        private ImageView bottomBar;
        private AlignedTextView nameView;
        private ImageView checkIcon;
        private TextView countView, groupNameText;
        public long itemId;
        private HoriPercentImage progressBar;
        private AutoNightTextView monthPkgText;
        private ImageView topFlagIcon;
        private View groupCover;
        private View backView;
        private AutoNightImageView disableImageView;
        private AutoNightTextView downloadPercentText;
        /**
         * -1 after the two-argument constructor and 1 after the no-argument one. In createHolder,
         * only 0 or 1 change the new holder's checked state.
         */
        private int boundPosition = -1;
        int viewId;
        // 书架分组

        private RelativeLayout[] cellLayouts = new RelativeLayout[4];

        private ImageView[] coverViews = new ImageView[4];

        private AlignedTextView[] groupNames = new AlignedTextView[4];
        private HoriPercentImage[] groupProgress = new HoriPercentImage[4];
        private AutoNightImageView[] disableImageViews = new AutoNightImageView[4];
        private AutoNightTextView[] groupPercents = new AutoNightTextView[4];
        private int coverWidth, coverHeight;

        /**
         * Per-view holder constructor. It has no context or list and reads the cover size from the
         * fragment's resources.
         */
        public BookGridHolder() {
            super(null, null);
            boundPosition = 1;
            coverWidth = BookShelfFragment.this.getResources().getDimensionPixelSize(R.dimen.bookshelf_grid_cover_width);
            coverHeight = BookShelfFragment.this.getResources().getDimensionPixelSize(R.dimen.bookshelf_grid_cover_height);

        }

        public BookGridHolder(Context context, List bookList) {
            super(context, bookList);
        }

        @Override
        public BaseItemAdapter createHolder(View convertView, int type) {
            BookGridHolder holder = new BookGridHolder();

            if (boundPosition == 0) {
                holder.setChecked(false);
            } else if (boundPosition == 1) {
                holder.setChecked(true);
            }
            holder.viewId = convertView.getId();
            if (holder.viewId == R.id.bookshelf_group_grid) {
                // The four cells are top-left, top-right, bottom-left and bottom-right, at indexes
                // 0 to 3. The per-cell arrays are sized 4 to match.
                holder.cellLayouts[0] = (RelativeLayout) convertView.findViewById(R.id.layout_lt);
                holder.cellLayouts[1] = (RelativeLayout) convertView.findViewById(R.id.layout_rt);
                holder.cellLayouts[2] = (RelativeLayout) convertView.findViewById(R.id.layout_lb);
                holder.cellLayouts[3] = (RelativeLayout) convertView.findViewById(R.id.layout_rb);
                for (int i = 0; i < 4; i++) {
                    holder.coverViews[i] = (ImageView) holder.cellLayouts[i].findViewById(R.id.cover);
                    holder.groupNames[i] = (AlignedTextView) holder.cellLayouts[i].findViewById(R.id.name);
                    holder.groupNames[i].setTextAlign(2);
                    holder.groupNames[i].setLineSpacing(4);
                    holder.groupProgress[i] = (HoriPercentImage) holder.cellLayouts[i].findViewById(R.id.percent_iv);
                    // 分组cover还需要一个禁用
                    holder.disableImageViews[i] = (AutoNightImageView) holder.cellLayouts[i].findViewById(R.id.disable_iv);
                    holder.groupPercents[i] = (AutoNightTextView) holder.cellLayouts[i].findViewById(R.id.percent_tv);
                }

                holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_type);

                holder.groupNameText = (TextView) convertView.findViewById(R.id.name_tv);
                holder.groupCover = convertView.findViewById(R.id.layout_cover);
                holder.backView = convertView.findViewById(R.id.backview);
                holder.topFlagIcon = (ImageView) convertView.findViewById(R.id.topflag_iv);
                holder.monthPkgText = (AutoNightTextView) convertView.findViewById(R.id.remainday_tv);

            } else if (holder.viewId == R.id.bookshelf_import_grid || holder.viewId == R.id.bookshelf_fake_grid) {
                holder.coverImage = (AutoNightImageView) convertView.findViewById(R.id.cover);
                holder.bottomBar = (ImageView) convertView.findViewById(R.id.cover_conner);
                // Only the fake grid item gets countView and checkIcon. For import grid views they
                // stay null.
                if (holder.viewId == R.id.bookshelf_fake_grid) {
                    holder.countView = (TextView) convertView.findViewById(R.id.recommendTv);
                    holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_type);
                }
            } else {
                // Any other view id, including the folder grid item, is treated as a single-book
                // cell.
                holder.groupCover = convertView.findViewById(R.id.layout_cover);
                holder.backView = convertView.findViewById(R.id.backview);
                holder.coverImage = (AutoNightImageView) convertView.findViewById(R.id.cover);
                holder.nameView = (AlignedTextView) convertView.findViewById(R.id.name);
                holder.nameView.setMaxLines(3);
                holder.nameView.setAutoAligned(true);
                holder.nameView.setLineSpacing(4);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_type);
                holder.bottomBar = (ImageView) convertView.findViewById(R.id.cover_conner);
                holder.progressBar = (HoriPercentImage) convertView.findViewById(R.id.percent_iv);
                holder.topFlagIcon = (ImageView) convertView.findViewById(R.id.topflag_iv);
                holder.countView = (TextView) convertView.findViewById(R.id.recommendTv);

                holder.disableImageView = (AutoNightImageView) convertView.findViewById(R.id.disable_iv);
                holder.downloadPercentText = (AutoNightTextView) convertView.findViewById(R.id.percent_tv);
            }
            return holder;
        }
    }

    class UploadDelegate implements FileSynHelper.FileSynDelegate {
        private Book book;

        private void showConfirmDialog(final Book book, boolean overwrite) {
            // When the remote file already exists, the upload waits for confirmation. Only resId 0
            // starts it; any other click just closes the dialog.
            if (overwrite) {
                final DialogBuilder builder = DialogBuilder.create(activity, true);
                builder.setMessage("您要上传的书籍已存在，坚持上传则会覆盖原书籍")
                        .setButtons("覆盖上传", "取消", new String[0]).setBackgroundColor(0x66000000)
                        .setCancelable(true).setOnClickListener(new DialogBuilder.DialogClickListener() {

                    @Override
                    public void onClick(int resId) {
                        builder.getDialog().dismiss();
                        if (resId == 0)
                            FileSynHelper.getInstance().uploadBooks(true, book);
                    }
                });
            } else {
                FileSynHelper.getInstance().uploadBooks(true, book);
            }
        }

        public void setBook(Book book) {
            this.book = book;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onDeleteFinish(boolean success, List<FileSynHelper.BookSynTask> tasks) {
        }

        @Override
        public void onGetFileInfoFinish(String path, List<PCSFile> yuns) {
            // Only the reply for the pending book's remote path is handled, compared
            // case-insensitively. Replies for other paths are ignored.
            if (book != null && book.getRemoteFullPath().equalsIgnoreCase(path)) {
                dismissLoadingDialog();
                // A non-null remote file list means the book already exists in cloud storage.
                if (yuns != null)
                    showConfirmDialog(book, true);
                else
                    showConfirmDialog(book, false);
                // Cleared so that later file-info replies no longer match.
                book = null;
                // Removal is posted to run 100 ms later instead of inside this callback.
                scrollLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileSynHelper.getInstance().removeDelegate(syncDelegate);
                    }
                }, 100);
            }
        }

        @Override
        public void onGetUserStorageInfo(long iUsedBytes, long iTotalBytes) {
        }

        @Override
        public void onGetYunBooksFinish(boolean success, List<FileSynHelper.BookSynTask> tasks) {
        }

        @Override
        public void onMakeDirFinish(boolean success, Object path) {
        }

        @Override
        public void onSearchFilesFinish(boolean success, List<FileSynHelper.BookSynTask> tasks) {
        }

        @Override
        public void onSynFail(FileSynHelper.BookSynTask data) {
        }

        @Override
        public void onSynFilish(FileSynHelper.BookSynTask data) {
        }

        @Override
        public void onUpdateProgress(FileSynHelper.BookSynTask data) {
        }
    }

    class ShelfUploadCallback extends BookCoverEditor.BookShelfCallback {
        BookShelfItem pendingItem;

        @Override
        public void onShelfChanged() {
            refreshData();
        }

        @Override
        public void onItemAction(int action, BookShelfItem item) {
            handleInvalidBook(action, item);
        }

        @Override
        public void onDownloadRequest(long t1, String t2, String t3, int t4, int t5) {
        }

        @Override
        public void onItemSelected(BookShelfItem value) {
            // After a login redirect the item is passed back as null, so the one saved before
            // login is used.
            if (value == null && pendingItem != null) {
                value = pendingItem;
            }
            if (FileSynHelper.getInstance().isLogin(activity)) {
                // Final copy needed by the dialog's click listener.
                final BookShelfItem target = value;
                DialogBuilder.create(activity, true).setMessage("即将上传“" + value.iName + "”到“云书库、默认上传”目录下。本功能支持秒传，无需消耗流量1秒完成上传。").setButtons("开始上传", null, new String[0])
                        .setButtonColors(-1, 0xFFDCDCDC).setBackgroundColor(0x66000000).setOnClickListener(new DialogBuilder.DialogClickListener() {

                    @Override
                    public void onClick(int resId) {
                        FileSynHelper.BookSynTask task = new FileSynHelper.BookSynTask(
                                FileSynHelper.BookSynTask.UPLOAD_BOOK_TASK,
                                BookManager.createUploadBookFromMap(target, null));
                        task.isCompareType = true;
                        // If an upload for the same book is already queued, only a toast is shown.
                        if (FontManager.getInstance().containsTask(new BackgroundTask(-10, 11, 0, task))) {
                            Toast.makeText(MyApplication.getInstance(), "书籍文件已在上传中",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // The loading dialog is dismissed in
                            // UploadDelegate.onGetFileInfoFinish once the remote file check
                            // returns.
                            showLoading(new String[]{"准备上传书籍..."});
                            FileSynHelper.getInstance().addDelegate(syncDelegate);
                            syncDelegate.setBook(task.book);
                            FileSynHelper.getInstance().getFileInfo(task.book.getRemoteFullPath());
                        }

                    }
                });
            } else {
                // 跳登录
                pendingItem = value;
                // The item is kept so the upload can resume once login completes.
                FileSynHelper.getInstance().addBaiduYunLoginOvserver(BookShelfFragment.this);
                FileSynHelper.getInstance().loginBaiduYun(activity, false);
            }
        }

        @Override
        public void onNameEdited(String name) {
            searchBook(name);
        }
    }


}

package com.fenneLin.activityComm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.adapter.MultiLayoutAdapter;
import com.fenneLin.adapters.ShelfItemAdapter;
import com.fenneLin.app.CoverMatcher;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.BottomDialog;
import com.fenneLin.dialog.DialogBuilder;
import com.fenneLin.dialog.DialogFactory;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.font.FontManager;
import com.fenneLin.fonts.FontTask;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.sync.SyncObserver;
import com.fenneLin.utils.TaskRunner;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.BookCoverEditor;
import com.fenneLin.views.BookShelfPushFragment;
import com.fenneLin.views.BookStoreStyleBaseFragment;
import com.fenneLin.views.DragGridFolder;
import com.fenneLin.views.InterceptRelativeLayout;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.ScrollableLinearLayout;
import com.fenneLin.views.ShelfListview;
import com.fenneLin.views.ShelvesView;
import com.person.reader.R;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class BookShelfFragment extends BaseFragment
        implements View.OnClickListener, Animation.AnimationListener,
        CoverMatcher.Listener, BatchToolBar.OnActionListener, ShelfItemAdapter.Callback,
        FileSynHelper.MLoginObserver, FontManager.Listener, DataArrivalListener, SyncObserver,
        TaskRunner.Callback
{
    Toast toast;

    private ShelvesView shelvesView;
    private ShelfListview shelfListView;

    private ScrollableLinearLayout scrollLayout;

    private int sortMode;

    private static BookShelfFragment instance = null;

    private List<BookShelfItem> shelfItems = new ArrayList<BookShelfItem>();
    private List<BookShelfItem> allBooks = new ArrayList<BookShelfItem>();
    private List<BookShelfItem> otherBooks = new ArrayList<BookShelfItem>();

    private int currentPage = 0;

    private String filterText = "";
    private boolean hasCurrentGroup = false;
    private boolean hasSelection=false;
    private DragGridFolder dragGridFolder;
    private BookShelfPushFragment pushFragment;

    private List<BookShelfItem> bookItems;
    private List<BookMeta.MBookSimpleInfo> simpleInfos;
    private boolean editMode2;

    String[] names;

    private String lastReadBook = null;

    /**
     * Reloads the data and, if a folder is open, rebinds it only when the item at its old position
     * is still a group with the same id. Otherwise the folder is closed, edit mode ends and the
     * toolbar comes back.
     */
    public void refreshShelf2() {
        reloadBooks();
        refreshAdapters();
        if (dragGridFolder != null && dragGridFolder.isShowing()) {
            int pos = dragGridFolder.getPosition();
            // The reload may have shrunk or reordered shelfItems, so the old position is
            // bounds-checked before use.
            if (shelfItems.size() > pos && pos >= 0) {
                BookShelfItem item = shelfItems.get(pos);
                if (dragGridFolder.getData() != null && item instanceof BookShelfGroup && item.iGroupId == dragGridFolder.getData().iGroupId) {
                    dragGridFolder.setData((BookShelfGroup) item);
                    dragGridFolder.refresh();
                    return;
                }
            }
            dragGridFolder.dismiss(false);
            exitEditMode();
            setToolbarEnabled(true);
        }
    }

    public boolean isListMode() {
        return Config.SystemSec.iBookshelfViewType == 0;
    }

    BookCoverEditor.CoverPickListener dragListener = new BookCoverEditor.CoverPickListener() {

        @Override
        public void onCoverClick(View view) {
            pickImage(view);
        }

        @Override
        public void onCameraRequest() {
            openCamera();
        }
    };

    private BookCoverEditor bookshelfHelper;

    private List<BookShelfItem> pendingItems = new ArrayList<BookShelfItem>();

    @Override
    public boolean isViewReady() {
        return container != null;
    }

    private ImageView gridToggle;
    private AutoNightImageView backButton;

    protected static Dialog dialog;
    private int columnCount;
    private BookMeta.MBookStoreStyle pendingLoginStyle;

    protected void showProgressDialog(String... hint) {
        if (dialog == null && !activity.isFinishing()) {
            if (hint.length <= 0) {
                dialog = DialogFactory.showProgress(activity);
            } else {
                dialog = DialogFactory.showProgress(activity, hint[0], new Object[0]);
            }
        }
    }

    /**
     * Keys are consumed by default. MENU passes through only when a folder view exists and is not
     * showing. BACK first refreshes an editing folder, then closes a showing one, then dismisses
     * popups, and finishes the activity only when no popup was open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (dragGridFolder != null && !dragGridFolder.isShowing()) {
                    handled = false;
                }
                break;
            case KeyEvent.KEYCODE_BACK: {
                if (dragGridFolder != null && dragGridFolder.isShowing()) {
                    if (dragGridFolder.isEditing()) {
                        dragGridFolder.refresh();
                    } else {
                        dragGridFolder.close();
                    }
                } else if (!dismissPopups()) {
                    activity.finish();
                }
                break;
            }
            default:
                break;
        }
        return handled;
    }

    /**
     * Builds and shows the bottom sheet for moving the checked items into a group. Returns false,
     * with no dialog, when nothing movable is checked. dragGridFolder must be non-null, because
     * line 259 reads it even when isInGroup is false.
     */
    boolean showMoveToGroupDialog(final List<BookShelfItem> selectedItems,final boolean isInGroup) {
       final List<BookShelfGroup> selectedGroup = new ArrayList<BookShelfGroup>();
       if(!isInGroup)
       for(BookShelfItem item:selectedItems){
           // Groups are only gathered at top level. Month-package groups (iMonthPkgId > 0) and the
           // group with id Integer.MIN_VALUE + 1 are never moved.
           if(item instanceof BookShelfGroup && item.iCheckType == R.drawable.selected_pin && item.iMonthPkgId<=0 && item.iGroupId!=-2147483647)
               selectedGroup.add((BookShelfGroup) item);
       }
       final List<BookShelfItem> selectedBooks = new ArrayList<BookShelfItem>();
        for(BookShelfItem item:selectedItems){
            if(!(item instanceof BookShelfGroup) && item.iCheckType == R.drawable.selected_pin)
                selectedBooks.add(item);
        }

        if(selectedBooks.isEmpty() && selectedGroup.isEmpty())
            return false;
        int insertPosition=0;
        // Inside a folder, the new group goes at the shelf index of the open folder's entry.
        // selectedItems.get(0) cannot be empty here, because isInGroup leaves selectedGroup empty,
        // so selectedBooks passed the check above.
        if(isInGroup){
            for(int i=0;i<shelfItems.size();i++){
                if(selectedItems.get(0).iGroupId == shelfItems.get(i).iGroupId){
                    insertPosition=i;
                    break;
                }
            }
        }
        else{
            for(int i=0;i<shelfItems.size();i++){
                BookShelfItem item = shelfItems.get(i);
                if(item.iCheckType == R.drawable.selected_pin && item.iMonthPkgId<=0 && item.iGroupId!=-2147483647){
                    insertPosition = i;
                    break;
                }
            }
        }
        // Index 0 holds the result of createNewGroup(), and the click handler treats position 0 as
        // "new group". The real targets are copies, and they skip the open folder, the
        // Integer.MIN_VALUE and MIN_VALUE + 1 ids, and month-package groups.
        final List<BookShelfGroup> groups = new ArrayList<BookShelfGroup>();
        groups.add(createNewGroup());
        for (BookShelfItem item : shelfItems) {
            if (item instanceof BookShelfGroup) {
                BookShelfGroup group = (BookShelfGroup) item;
                if ((isInGroup && dragGridFolder.getData() != null && dragGridFolder.getData().iGroupId == group.iGroupId) || group.iGroupId == Integer.MIN_VALUE || group.iGroupId == -2147483647 || group.iMonthPkgId > 0)
                    continue;
                groups.add(group.copy());
            }
        }

        final int insertIndex = insertPosition;
        BottomDialog tDialog=new BottomDialog(activity,R.layout.dlg_choosegroup_entry);
        tDialog.setBackground(ThemeManager.getDrawable(R.drawable.dlg_bottombg));
        tDialog.setAnimations(R.anim.translate_in_from_bottom,R.anim.translate_out_to_bottom);
        tDialog.setPosition(Gravity.BOTTOM,0,activity.getWindow().getDecorView().findViewById(android.R.id.content).getHeight(),true);
        tDialog.setDimColor(0x66000000);
        final BottomDialog dialog = tDialog;
        final GridView grid = (GridView) dialog.findViewById(R.id.bookGroupGridView);
        NetRequestEmptyView noData = ((NetRequestEmptyView)dialog.findViewById(R.id.netrequest_emptyview));
        grid.setEmptyView(noData);
        noData.setMode(1, new String[0]);
        // With 6 or more entries, the adapter is attached 400 ms later, posted through
        // scrollLayout, so the grid fills after the sheet has appeared.
        if (groups.size() >= 6) {
            scrollLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GroupPickerAdapter adapter = new GroupPickerAdapter(activity, groups);
                    // Entry 0 of both arrays is 0, so view type 0 has no layout mapped.
                    MultiLayoutAdapter mlAdapter = new MultiLayoutAdapter(adapter, new int[] { 0, R.layout.bookshelf_grid_import_item,
                            R.layout.bookshelf_grid_item, R.layout.book_group_grid_item }, new int[] { 0, R.id.bookshelf_import_grid,
                            R.id.bookshelf_item_grid, R.id.bookshelf_group_grid });
                    grid.setAdapter(mlAdapter);
                }
            }, 400);
        }
        else{
            GroupPickerAdapter adapter = new GroupPickerAdapter(activity, groups);
            MultiLayoutAdapter mlAdapter = new MultiLayoutAdapter(adapter, new int[] { 0, R.layout.bookshelf_grid_import_item,
                    R.layout.bookshelf_grid_item, R.layout.book_group_grid_item }, new int[] { 0, R.id.bookshelf_import_grid,
                    R.id.bookshelf_item_grid, R.id.bookshelf_group_grid });
            grid.setAdapter(mlAdapter);
        }
        final BookShelfGroup currentGroup=dragGridFolder.getData();
        TextView title=(TextView)dialog.findViewById(R.id.bf_tv);
        if(!isInGroup)
            title.setVisibility(View.GONE);
        else{
            title.setTextColor(ThemeManager.getCurrentTheme().colors[4].iValue);
            title.setText("我的书架");
            title.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getTintedDrawable(R.drawable.toolbar_bookshelf,ThemeManager.getCurrentTheme().colors[4].iValue), null, null, null);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moving to the top-level shelf uses a throwaway group with id
                    // Integer.MAX_VALUE that holds every shelf item. It is emptied afterwards so
                    // it keeps no references to the shelf items.
                    BookShelfGroup group = new BookShelfGroup();
                    group.iGroupId = Integer.MAX_VALUE;
                    group.iItems.addAll(shelfItems);
                    moveItemsBetweenGroups(group, currentGroup, isInGroup, selectedBooks, selectedGroup);
                    group.iItems.clear();
                    dialog.dismiss();
                }
            });
        }
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // If creating the group fails, the dialog stays open and only a toast is
                    // shown. On success, the group is inserted into shelfItems before the move.
                    BookShelfGroup group = Config.addDefaultBookShelf();
                    if (group != null) {
                        shelfItems.add(insertIndex, group);
                        moveItemsBetweenGroups(group, currentGroup, isInGroup, selectedBooks, selectedGroup);
                        dialog.dismiss();
                    } else
                        Toast.makeText(activity, "创建分组失败！", Toast.LENGTH_SHORT).show();
                } else {
                    BookShelfGroup group = groups.get(position);
                    selectedGroup.remove(group);
                    moveItemsBetweenGroups(group, currentGroup, isInGroup, selectedBooks, selectedGroup);
                    dialog.dismiss();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return true;
    }

    /**
     * Returns false when originItems is null, empty, or has nothing checked. Deletion itself
     * happens later, in the dialog's button callback.
     */
    boolean showDeleteConfirm(boolean deleteFile, final boolean originBook, List<BookShelfItem> originItems) {
        if (originItems != null && originItems.size() > 0) {
            final List<BookShelfGroup> groups = new ArrayList<BookShelfGroup>();
            final List<BookShelfItem> books = new ArrayList<BookShelfItem>();
            for (BookShelfItem item : originItems) {
                if (item instanceof BookShelfGroup){
                        if(item.iCheckType==R.drawable.selected_pin)
                        groups.add((BookShelfGroup) item);
                } else if (item.iCheckType == R.drawable.selected_pin)
                    books.add(item);
            }
            if (groups.size() <= 0 && books.size() <= 0)
                return false;

            DialogBuilder.create(activity,true).setMessage("确定删除所标记书籍的阅读记录？")
                    .setButtons("删除", "同时删除书籍文件", new String[0]).setButtonColors(-1,-2302756)
                    .show(new DialogBuilder.DialogClickListener() {
                        @Override
                        public void onClick(int buttonIndex) {
                            deleteBooks(groups, books, true, originBook);
                        }
                    });
        }
        else return false;

        return true;
    }

    /**
     * Action codes: Integer.MIN_VALUE and Integer.MAX_VALUE map to updateSelection(-2) and (-1), 0
     * is delete, 1 is move, 2 is pin to top, 3 is share, -1 closes popups. A false result from an
     * action means nothing was selected.
     */
    @Override
    public void onSelectionChanged(int type, int count) {
        switch (type) {
            case Integer.MIN_VALUE:
                updateSelection(-2, shelfItems);
                break;
            case Integer.MAX_VALUE:
                updateSelection(-1, shelfItems);
                break;
            case 0:
                if (!showDeleteConfirm(false, false, shelfItems))
                    Toast.makeText(getActivity(), "请先选择书籍", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                if (!toggleTop(shelfItems))
                    Toast.makeText(activity, "请先选择书籍", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                if (!shareLocalBooks(shelfItems))
                    Toast.makeText(activity, "请先选择书籍", Toast.LENGTH_SHORT).show();
                else
                    dismissPopups();
                break;
            case 1:
                if (!showMoveToGroupDialog(shelfItems,false))
                    Toast.makeText(activity, "请先选择书籍", Toast.LENGTH_SHORT).show();
                break;
            case -1:
                dismissPopups();
                break;
            default:
                break;
        }
    }

    /**
     * container must be an InterceptRelativeLayout and dragGridFolder non-null, or this throws.
     */
    public void setInterceptEnabled(boolean enable) {
        ((InterceptRelativeLayout) container).setIntercept(enable);
        dragGridFolder.setIntercept(enable);
    }

    boolean shareLocalBooks(List<BookShelfItem> originItems) {
        ArrayList<Uri> files = new ArrayList<>();
        for(BookShelfItem bookitem:collectSelected(originItems)){
            if(bookitem.iCheckType==R.drawable.selected_pin && bookitem.iOnlineType==0)
                files.add(Uri.parse("file://"+bookitem.iFileFullName));
        }
        boolean ret = files != null && files.size() > 0;
        FileUtils.shareFiles(activity, files);
        return ret;

    }

    /**
     * Order matters: Config.getAllBooks fills allBooks and otherBooks and returns the sort mode,
     * then the reading box, if any, goes first, ahead of otherBooks. This method never clears
     * hasCurrentGroup.
     */
    public void reloadBooks() {
        sortMode = Config.getAllBooks(allBooks, otherBooks, null);
        FontManager.getInstance().bindBooks(allBooks);
        shelfItems.clear();
        Object obj = buildReadingBox();
        if (obj!=null) try {
            if (obj instanceof BookShelfGroup) {
                hasCurrentGroup = true;
                shelfItems.add((BookShelfGroup)obj);
            } else if (obj instanceof BookShelfItem) {
                hasCurrentGroup = true;
                shelfItems.add((BookShelfItem) obj);
            }
        } catch (Exception e) {
        }
        shelfItems.addAll(otherBooks);
    }

    public int getShelvesPosition(){
        return shelvesView.getScrollPosition();
    }

    /**
     * Returns the live list, so callers see and affect later reloads.
     */
    public List<BookShelfItem> getAllBooks() {
        return allBooks;
    }

    /**
     * Only books with iBookState 0. A new list is built on each call.
     */
    public List<BookShelfItem> getNormalBooks() {
        List<BookShelfItem> shelfBooks = new ArrayList<BookShelfItem>();
        for (BookShelfItem item : allBooks) {
            if (item.iBookState != 0) {
                continue;
            }
            shelfBooks.add(item);
        }
        return shelfBooks;
    }

    /**
     * Only the adapter of the active view mode is notified. The folder is always notified, so
     * dragGridFolder must be non-null.
     */
    public void notifyAdapters() {
        if (isListMode()) {
            if (shelfListView.getAdapter() != null)
                ((MultiLayoutAdapter) shelfListView.getAdapter()).notifyDataSetChanged();
        } else {
            if (shelvesView.getAdapter() != null)
                ((MultiLayoutAdapter) shelvesView.getAdapter()).notifyDataSetChanged();
        }
        dragGridFolder.notifyDataChanged();
    }

    public void scrollToTop() {
        // Runs only with more than one store style and a push fragment. The 500 ms delay and the
        // finishing check stop a scroll on a dead activity, and any exception is dropped.
        if (MainSlidingActivity.sStoreStyles != null && MainSlidingActivity.sStoreStyles.size() > 1 && pushFragment != null) {
            pushFragment.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activity != null && !activity.isFinishing()) {
                            if (isListMode())
                                shelfListView.smoothScrollToPosition(0);
                            else
                                shelvesView.smoothScrollToPosition(0);
                            pushFragment.resetScroll();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onRefresh() {
    }

    public void revealCurrentBook() {
        if (dragGridFolder != null && dragGridFolder.isShowing()) {
            dragGridFolder.locateCurrent();
            return;
        }
        if (isListMode()) {
            MultiLayoutAdapter lAdater = (MultiLayoutAdapter) shelfListView.getAdapter();
            // Adapter position is header count plus current index, e.g. 2 headers and index 5 give
            // 7. The list jumps only when that row is off screen.
            int position = lAdater.getHeaderCount() + lAdater.getCurrentIndex();
            if (position < shelfListView.getFirstVisiblePosition() || position > shelfListView.getLastVisiblePosition())
                shelfListView.setSelection(position);
        } else {
            MultiLayoutAdapter mAdapter = (MultiLayoutAdapter) shelvesView.getAdapter();
            int position = mAdapter.getHeaderCount() + mAdapter.getCurrentIndex();
            if (position < shelvesView.getFirstVisiblePosition() || position > shelvesView.getLastVisiblePosition())
                shelvesView.setSelection(position);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        scrollLayout.post(flipRunnable);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Returns the open folder's top rect, or else the rect of the current book's row or cell in
     * the active mode.
     */
    public Rect getFirstItemRect() {
        Rect rect = null;
        if (dragGridFolder != null && dragGridFolder.isShowing()) {
            rect = dragGridFolder.getTopRect();
        } else if (isListMode()) {
            MultiLayoutAdapter lAdapter = (MultiLayoutAdapter) shelfListView.getAdapter();
            int offset = lAdapter.getCurrentIndex();
            int position = lAdapter.getHeaderCount() + offset;
            rect = getListItemRect(position, false);
        } else {
            MultiLayoutAdapter mAdapter = (MultiLayoutAdapter) shelvesView.getAdapter();
            int offset = mAdapter.getCurrentIndex();
            int position = mAdapter.getHeaderCount() + offset;
            rect = getGridItemRect(position, false);
        }
        return rect;
    }

    @Override
    public void onClick(View v) {
        // The icon is picked from the mode before toggleViewMode() switches it.
        if (v == gridToggle) {
            if (isListMode()) {
                gridToggle.setImageDrawable(ThemeManager.getThemeDrawable(R.drawable.toolbar_list,new int[0]));
            }else {
                gridToggle.setImageDrawable(ThemeManager.getThemeDrawable(R.drawable.toolbar_grid,new int[0]));
            }
            toggleViewMode();
        }else if (v == backButton) {
            activity.finish();
        } else if (v.getId() == R.id.title_rl) {
        }
    }

    @Override
    public void onComplete(FontTask call) {
        onBookDownloadChanged(call, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static instance is set on create. The single toast is made once and centred for
        // reuse.
        instance = this;
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        editMode2 = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshShelf();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 7 goes to the lock handler and 105 clears the stat cache whatever the result.
        // All other codes act only on RESULT_OK.
        if (requestCode == 7) {
            onLockAction(resultCode);
            return;
        } else if (requestCode == 105) {
            clearStatCache();
        } else if (resultCode == Activity.RESULT_OK) {
            // A camera capture (102) is sent to crop with request code 103.
            if (requestCode == 102) {
                if (bookshelfHelper.hasCapturedImage()) {
                    cropImage(Uri.fromFile(bookshelfHelper.getTempFile()),
                            103,
                            bookshelfHelper.getTargetView());
                }
            } else if (requestCode == 101
                    || requestCode == 103) {
                // A cropped image becomes the cover only if the renamed file decodes. The temp
                // file is deleted only then.
                if (bookshelfHelper.hasCroppedImage()) {
                    File bitmapFile = bookshelfHelper.getCroppedFile();
                    bitmapFile.renameTo(bookshelfHelper.getCoverFile());
                    if (decodeBitmap(bookshelfHelper.getCoverFile()) != null) {
                        String path = bookshelfHelper.getCoverFile().getAbsolutePath();
                        bookshelfHelper.applyCover(path, 1);
                        bookshelfHelper.getTempFile().delete();
                    }
                } else {
                    // A picked content Uri is copied into the temp file and then cropped. Any
                    // failure is dropped and the cover stays unchanged.
                    Uri mImageCaptureUri = data.getData();
                    ContentResolver resolver = getActivity().getContentResolver();
                    try {
                        InputStream source = resolver.openInputStream(mImageCaptureUri);
                        boolean ret = FileUtils.copyStream(source,
                                bookshelfHelper.getTempFile());
                        source.close();
                        if (ret) {
                            cropImage(Uri.fromFile(bookshelfHelper.getTempFile()),
                                    103,
                                    bookshelfHelper.getTargetView());
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (requestCode == 104) {
                refreshShelf2();
            } else if (requestCode == 114) {
                if (pendingLoginStyle != null) {
                    BookStoreStyleBaseFragment.openStyle(activity, pendingLoginStyle, Integer.MAX_VALUE);
                }
            } else if (requestCode == 100) {
                openSubjectPage();
            }
        }
    }

    /**
     * value is the cover path and extra the book name. Only the first case-insensitive name match
     * is updated and removed from each list, and breaking right after remove keeps the loop valid.
     */
    @Override
    public void onComplete(int type, int errType, Object value, Object extra) {
        String filePath = (String) value;
        String bookName = (String) extra;
        BookShelfItem shelfItem;
        for (int i = 0, s = bookItems.size(); i < s; i++) {
            shelfItem = bookItems.get(i);
            String name = shelfItem.iName;
            long id = shelfItem.iId;
            if (!name.equalsIgnoreCase(bookName))
                continue;
            shelfItem.iCoverType = 1;
            shelfItem.iCoverPath = filePath;
            Config.UpdateReadRecord(id, filePath);
            bookItems.remove(shelfItem);
            break;
        }
        for (int i = 0, s = simpleInfos.size(); i < s; i++) {
            BookMeta.MBookSimpleInfo simBook = simpleInfos.get(i);
            if (!simBook.iBookName.equalsIgnoreCase(bookName))
                continue;
            simpleInfos.remove(simBook);
            break;
        }
        // The adapter is refreshed once, after the last pending cover arrives.
        if (simpleInfos.size() <= 0) {
            BaseAdapter adapter = isListMode() ? (BaseAdapter) shelfListView.getAdapter()
                    : (BaseAdapter) shelvesView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onComplete(Object result, boolean finished) {
        if (getInstance() != null) {
            Object[] objs = (Object[])result;
            List batchUsersInfo = (List)objs[3];
            FontManager.getInstance().updateInfos(batchUsersInfo);
            if ((Boolean)objs[0]) {
                refreshShelf2();
                if ((Boolean)objs[1]) {
                    List spotlight = (List)objs[2];
                    dragGridFolder.setSelectedItems(spotlight);
                    dragGridFolder.refresh();
                }else{
                    dismissPopups();
                }
            }
        }
    }
}

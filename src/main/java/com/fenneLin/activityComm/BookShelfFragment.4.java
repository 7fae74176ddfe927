package com.fenneLin.activityComm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;
import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.adapter.BookListAdapter;
import com.fenneLin.adapter.MultiLayoutAdapter;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.font.FontManager;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpHelper;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.loader.BookShelfLoader;
import com.fenneLin.utils.SettingManager;
import com.fenneLin.utils.ShelfUtils;
import com.fenneLin.views.BookCoverEditor;
import com.fenneLin.views.DragGrid;
import com.fenneLin.views.DragGridFolder;
import com.fenneLin.views.FolderDragGrid;
import com.fenneLin.views.LayerDragSlider;
import com.fenneLin.views.ScrollableLinearLayout;
import com.fenneLin.views.ShelfDragGrid;
import com.fenneLin.views.ShelfListview;
import com.fenneLin.views.ShelvesView;
import com.person.reader.R;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("DefaultLocale")
public class BookShelfFragment extends BaseFragment implements View.OnClickListener, Animation.AnimationListener,
        BookShelfLoader.Listener, BatchToolBar.BatchToolListener, BookListAdapter.DataArrivedListener,
        FileSynHelper.MLoginObserver, FontManager.Listener, HttpCallback, DataArrivalListener,
        SettingManager.OnSettingChangeListener {
    protected static Dialog dialog;
    private static BookShelfFragment instance = null;
    public static int shareState = 0;
    private DragGridFolder dragGridFolder;
    private EditText searchEdit;
    private BookCoverEditor bookshelfHelper;
    private BookMeta.MBookStoreStyle storeStyle;
    String[] menuTexts;
    Toast toast;
    private int lockAction;
    private int lockGroupIndex;
    private ShelvesView shelvesView;
    private ShelfListview shelfListView;
    private ScrollableLinearLayout scrollLayout;
    private List<BookMeta.MBookSimpleInfo> simpleInfos;
    private boolean editMode2;
    private View headerView;
    private List<BookShelfItem> shelfItems = new ArrayList<>();
    private List<BookShelfItem> allBooks = new ArrayList<>();
    private boolean editMode = false;
    private int selectedCount = 0;
    private String filterText = "";
    private String lastSubjectId = null;
    private List<BookMeta.MBookStoreStyle> pushStyles = new ArrayList<>();
    private int adRetryCount = 10;

    BookCoverEditor.CoverPickListener dragListener = new BookCoverEditor.CoverPickListener() {
        @Override
        public void onTakePhoto() {
            BookShelfFragment.this.openCamera();
        }

        @Override
        public void onPickFile(View view) {
            BookShelfFragment.this.pickImage(view);
        }
    };

    BookCoverEditor.BookShelfCallback photoCallback = new ShelfUploadCallback();

    private void setupShelfListeners() {
        shelvesView.setOptionCallBack(new ShelfDragGrid.OptionCallback() {
            @Override
            public void onDeleteItem(final int position) {
                // Work is posted to the shelf view so that it runs after the current drag
                // callback, on the UI thread.
                BookShelfFragment.this.shelvesView.post(new Runnable() {
                    @Override
                    public void run() {
                        final MultiLayoutAdapter adapter = (MultiLayoutAdapter)
                                BookShelfFragment.this.shelvesView.getAdapter();
                        if (adapter != null && adapter.getShelfItem(position) != null) {
                            final BookShelfItem iBookShelfItem = adapter.getShelfItem(position);
                            if (iBookShelfItem != null) {
                                BookShelfFragment.this.dismissSelectionBar();
                                String bookid = iBookShelfItem.iBookId;
                                // Local books (iOnlineType below 1) are looked up by their share
                                // id and passed with type -1. Online books keep their own id and
                                // type.
                                if (iBookShelfItem.iOnlineType < 1) {
                                    bookid = ShelfUtils.getShareBookId(iBookShelfItem.iId);
                                }
                                BookStoreDataHandler.getInstance()
                                        .deleteReadProgress(bookid, iBookShelfItem.iOnlineType > 0 ? iBookShelfItem.iOnlineType : -1, new DataArrivalListener() {
                                            @Override
                                            public boolean OnNewDataArrived(int i, int i1, Object object, Object... objects) {
                                                if (BookStoreTabFragment.getInstance() != null) {
                                                    BookStoreTabFragment.getInstance().reloadCurrent();
                                                }
                                                ShelfUtils.clearShareRecord(iBookShelfItem.iId);
                                                Toast.makeText
                                                        (BookShelfFragment.this.context, "取消分享成功", 0).show();
                                                return true;
                                            }
                                        });
                            }
                        }
                    }
                });
            }

            @Override
            public void onOptionToggled(boolean isLongPress, boolean isDrop) {
                // filterText holds the current tip text rather than search input. onLeaveGroup
                // shows it again when the drag leaves a group.
                BookShelfFragment.this.filterText = isLongPress ? "松手取消分享" : "松手进入多选模式";
                BatchToolBar.setTipText(BookShelfFragment.this.filterText);
            }

            @Override
            public void onItemSelected(int position) {
            }

            @Override
            public void onItemOpened(final int position) {
                BookShelfFragment.this.showDeleteDialog(position, 1);
            }
        });

        shelvesView.setOnDropInGroupListener(new DragGrid.OnDropInGroupListener() {
            @Override
            public void onEnterGroup() {
                if (!editMode2) {
                    shelvesView.post(new Runnable() {
                        @Override
                        public void run() {
                            BatchToolBar.setTipText("松手完成合并");
                        }
                    });
                }
            }

            @Override
            public void onDropInGroup(int startPos, int endPos) {
                // Selection bookkeeping applies only in multi-select mode, when a book is dropped
                // onto a group. An unchecked group (iCheckType 0) looks only at its first two
                // members. If both are selected, the group becomes selected. If both are
                // unselected, it stays unselected. Mixed members are all reset to unselected.
                if (editMode2) {
                    BookShelfItem holdItem = shelfItems.get(startPos);
                    BookShelfItem targetItem = shelfItems.get(endPos);
                    if (targetItem instanceof BookShelfGroup) {
                        if (targetItem.iCheckType == 0) {
                            BookShelfItem inner0 = ((BookShelfGroup) targetItem).iItems.get(0);
                            BookShelfItem inner1 = ((BookShelfGroup) targetItem).iItems.get(1);
                            if (inner0.iCheckType == R.drawable.selected_pin
                                    && inner1.iCheckType == R.drawable.selected_pin) {
                                selectedCount--;
                                targetItem.iCheckType = R.drawable.selected_pin;
                            } else if (inner0.iCheckType == R.drawable.unselected
                                    && inner1.iCheckType == R.drawable.unselected) {
                                targetItem.iCheckType = R.drawable.unselected;
                            } else {
                                targetItem.iCheckType = R.drawable.unselected;
                                inner1.iCheckType = R.drawable.unselected;
                                inner0.iCheckType = R.drawable.unselected;
                                BatchToolBar.updateSelectCount(Integer.MIN_VALUE);
                                selectedCount--;
                            }

                        } else if (targetItem.iCheckType == R.drawable.selected_pin
                                && holdItem.iCheckType == R.drawable.unselected) {
                            BatchToolBar.updateSelectCount(Integer.MAX_VALUE);
                        } else if (targetItem.iCheckType == R.drawable.selected_pin
                                && holdItem.iCheckType == R.drawable.selected_pin) {
                            selectedCount--;
                        } else if (targetItem.iCheckType == R.drawable.unselected
                                && holdItem.iCheckType == R.drawable.selected_pin) {
                            BatchToolBar.updateSelectCount(Integer.MIN_VALUE);
                            selectedCount--;
                        }
                    }
                }
            }

            @Override
            public void onLeaveGroup() {
                if (!editMode2) {
                    shelvesView.post(new Runnable() {
                        @Override
                        public void run() {
                            BatchToolBar.setTipText(filterText);
                        }
                    });
                }
            }
        });

        shelvesView.setOnExchangeListener(new DragGrid.OnExchangeListener() {
            @Override
            public void onExchange(final int position) {
                if (!editMode2) {
                    shelvesView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Once the drag has left its start cell, release means "move". Back on
                            // the start cell, release means "enter multi-select".
                            if (shelvesView.getStartDragPosition() != position) {
                                filterText = "松手完成移动";
                            } else {
                                filterText = "松手进入多选模式";
                            }
                            BatchToolBar.setTipText(filterText);
                        }
                    });
                }
            }
        });

        shelvesView.setOnDragDropListener(new DragGrid.OnDragDropListener() {
            @Override
            public void onDrop(int x, int y, final int position) {
                if (!editMode2) {
                    shelvesView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Releasing on the start cell without moving and without merging
                            // switches to edit mode with that book selected. Any other release
                            // only hides the selection bar.
                            if (shelvesView.getStartDragPosition()
                                    != position) {
                                dismissSelectionBar();
                            } else {
                                if (!shelvesView.isItemMoved()
                                        && !shelvesView.isDropInGroup()) {
                                    enterEditMode();
                                    updateSelection(shelvesView.getStartDragPosition(),
                                            shelfItems);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onDragMove(int startX, int startY, int endX, int endY) {
            }

            @Override
            public void onDragStart(final int oldPosition, int newPosition, int animationType) {
                if (!editMode2) {
                    shelvesView.post(new Runnable() {
                        @Override
                        public void run() {
                            enterMultiSelect(oldPosition);
                        }
                    });
                }
            }
        });

        shelfListView.setOptionCallBack(new ShelfListview.OptionCallback() {
            @Override
            public void onItemSelected(int position) {
            }

            @Override
            public void onItemOpened(final int position) {
                BookShelfFragment.this.showDeleteDialog(position, 0);
            }

            @Override
            public void onItemLongClicked(final int position) {
                if (!editMode2) {
                    shelfListView.post(new Runnable() {
                        @Override
                        public void run() {
                            enterEditMode();
                            updateSelection(position, shelfItems);
                        }
                    });
                }
            }
        });

        // In list mode, a long press starts selection instead of dragging. In grid mode, it only
        // enables dragging. The folder with id 2147483548 gets neither. The press is always
        // consumed.
        dragGridFolder.getDragGrid().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                if (BookShelfFragment.this.isListMode()) {
                    BookShelfFragment.this.dragGridFolder.getDragGrid().setDragEnabled(false);
                    if (BookShelfFragment.this.dragGridFolder.getData().iId != 2147483548L) {
                        BookShelfFragment.this.dragGridFolder.startSelection();
                        BookShelfFragment.this.updateSelection(position, BookShelfFragment.this.dragGridFolder.getData()
                                .iItems);
                    }
                } else if (BookShelfFragment.this.dragGridFolder.getData().iId != 2147483548L) {
                    BookShelfFragment.this.dragGridFolder.getDragGrid().setDragEnabled(true);
                } else {
                    BookShelfFragment.this.dragGridFolder.getDragGrid().setDragEnabled(false);
                }

                return true;
            }
        });
    }

    private void setupFolderListeners() {
        dragGridFolder.setOnFolderItemDragDropListener(new DragGrid.OnDragDropListener() {
            // true once the dragged item has left the folder and been put onto the shelf
            private boolean movedOut;

            {
                movedOut = false;
            }


            @Override
            public void onDrop(int x, int y, final int position) {
                // The folder whose data id is 2147483548 ignores every folder drag callback.
                if (dragGridFolder.getData().iId != 2147483548L) {
                    // A book that left the folder is animated to its slot on the shelf. When the
                    // shelf gives no drop location, it is animated to nowhere and the shelf drop
                    // ends at once. Otherwise the shelf drop is only finished in the animation-end
                    // callback.
                    if (!(BookShelfFragment.this.isListMode()) && movedOut) {
                        int[] location = new int[2];
                        if (!shelvesView.getDropLocation(location, false)) {
                            dragGridFolder.getDragGrid().animateDropTo(null, -1, -1);
                            shelvesView.setDropping(false);
                        } else {
                            dragGridFolder.getDragGrid().animateDropTo(shelvesView,
                                    location[0], location[1]);
                            dragGridFolder.getDragGrid().setDropIngroup(shelvesView.isDropInGroup());
                            dragGridFolder.getDragGrid().setDropAnimEndListener(new FolderDragGrid.DropAnimEndListener() {
                                @Override
                                public void onDropAnimEnd() {
                                    shelvesView.clearAnimation();
                                    shelvesView.endDrop();
                                    shelvesView.setDropping(false);
                                }
                            });
                        }
                        shelvesView.setOnFolderListener(null);
                    }
                    // Ordinary drops inside the folder are handled here. A changed position saves
                    // the folder order, while releasing a long press in place without moving
                    // starts multi-selection on that item.
                    if (!dragGridFolder.getDragGrid().isMoveOut()
                            && !dragGridFolder.isAnimating()) {
                        if (dragGridFolder.getDragGrid()
                                .getStartDragPosition() != position) {
                            dragGridFolder.saveOrder();
                        } else {
                            if (!dragGridFolder.getDragGrid().isItemMoved()) {
                                dragGridFolder.startSelection();
                                updateSelection(dragGridFolder.getDragGrid().getStartDragPosition(), dragGridFolder.getData().iItems);
                            }
                        }
                    }
                    // Reset for the next drag, whatever happened in this one.
                    movedOut = false;
                }
            }

            @Override
            public void onDragMove(int x, int y, int rawX, int rawY) {
                if (dragGridFolder.getData().iId != 2147483548L) {
                    int localX = shelvesView.toLocalX(rawX);
                    int localY = shelvesView.toLocalY(rawY);
                    if (!BookShelfFragment.this.isListMode() && movedOut) {
                        shelvesView.dragMoveTo(localX, localY);
                    }
                    // the item was dragged below the open folder: move it out onto the shelf
                    if (dragGridFolder.isOpen() && y > dragGridFolder.getDragGrid().getHeight()
                            && !movedOut && !isListMode()) {
                        MultiLayoutAdapter multiLayoutAdapter = (MultiLayoutAdapter)
                                shelvesView.getAdapter();
                        dragGridFolder.getDragGrid().stopDrag();
                        dragGridFolder.getDragGrid().resetDrag();
                        dragGridFolder.getDragGrid().setMoveOut(true);
                        int dropPos = shelvesView.pointToPosition(localX, localY);
                        // The drop slot is clamped to at most getTopCount() + 1 and never placed
                        // before the headers and groups. For example, with 1 header, 2 groups and
                        // 0 top items, maxPos is 1 and targetPos starts at 3, so the book lands at
                        // index 3, right after the groups.
                        int maxPos = multiLayoutAdapter.getTopCount() + 1;
                        int targetPos = multiLayoutAdapter.getHeaderCount() + multiLayoutAdapter.getGroupCount();
                        // A point outside any cell counts as a drop at the end only when the list
                        // is scrolled to its last item. Otherwise this move event is dropped and
                        // movedOut stays false, so the next move tries the move-out again.
                        if (dropPos == -1) {
                            if (shelvesView.getLastVisiblePosition()
                                    != multiLayoutAdapter.getCount() - 1) {
                                return;
                            }
                            dropPos = maxPos;
                        }
                        exitEditMode();
                        setToolbarEnabled(true);
                        if (dropPos > maxPos) {
                            dropPos = maxPos;
                        }
                        if (dropPos >= targetPos) {
                            targetPos = dropPos;
                        }
                        // Pull the dragged book out of its folder and reset it to a plain,
                        // unlocked, unpinned shelf book. Integer.MAX_VALUE is both the book's new
                        // iGroupId and the value written by Config.UpdateBookShelfAndClearTop, so
                        // memory and storage agree.
                        int iPosition = dragGridFolder.getPosition();
                        final List<BookShelfItem> oMList = multiLayoutAdapter.items;
                        BookShelfGroup iBookShelfGroup = (BookShelfGroup) oMList.get(iPosition);
                        BookShelfItem iBookShelfItem = dragGridFolder.getDragItem();
                        iBookShelfItem.iCheckType = 0;
                        iBookShelfItem.iGroupId = Integer.MAX_VALUE;
                        iBookShelfItem.iLocked = false;
                        Config.UpdateBookShelfAndClearTop(iBookShelfItem.iId, Integer.MAX_VALUE);
                        iBookShelfItem.iTop = 0;
                        // A folder left with no members is removed from the list and deleted from
                        // storage. targetPos then moves back by one when it lies past the top
                        // slot, because the list is now one entry shorter. If only one entry
                        // remains, the book goes to index 0.
                        if (iBookShelfGroup.iItems.size() == 1) {
                            oMList.remove(iPosition);
                            Config.DeleteBookshelfById(iBookShelfGroup.iGroupId, Integer.MAX_VALUE, false, false);
                            if (multiLayoutAdapter.getCount() == 1) {
                                targetPos = 0;
                            } else if (targetPos > multiLayoutAdapter.getTopCount() + 1) {
                                targetPos--;
                            }
                        } else {
                            iBookShelfGroup.iItems.remove(iBookShelfItem);
                        }
                        // Numbering restarts from the iPosition of the entry just before the slot,
                        // or from the last member when that entry is a group. It starts from 0
                        // when there is no earlier entry or when that position is one of the
                        // MIN_VALUE/MAX_VALUE markers.
                        int lastPosition;
                        if (targetPos < 1) {
                            lastPosition = 0;
                        } else {
                            BookShelfItem iBookShelfItem2 = oMList.get(targetPos - 1);
                            if (iBookShelfItem2 instanceof BookShelfGroup) {
                                BookShelfGroup iBookShelfGroup2 = (BookShelfGroup) iBookShelfItem2;
                                lastPosition = iBookShelfGroup2.iItems.get(iBookShelfGroup2.iItems.size() - 1).iPosition;
                            } else {
                                lastPosition = iBookShelfItem2.iPosition;
                            }
                        }
                        if (lastPosition == Integer.MIN_VALUE || lastPosition == Integer.MAX_VALUE) {
                            lastPosition = 0;
                        }
                        oMList.add(targetPos, dragGridFolder.getDragItem());
                        // renumber the shelf order from the inserted item on
                        List<BookShelfItem> transList = new ArrayList<>();
                        int end = oMList.size() - 1;
                        // Each following plain book takes the next number, and each group takes
                        // the number of its first member. For example, after a previous position
                        // of 5, the inserted book gets 6, and a following two-book group gets 7
                        // with members 7 and 8. The loop stops before the final list entry, and
                        // only books (never groups) are saved through Config.updateBooksOrder.
                        for (int index = targetPos; index < end; index++) {
                            BookShelfItem iBookShelfItem3 = oMList.get(index);
                            if (iBookShelfItem3 instanceof BookShelfGroup) {
                                iBookShelfItem3.iPosition = lastPosition + 1;
                                Iterator<BookShelfItem> it = ((BookShelfGroup) iBookShelfItem3).iItems.iterator();
                                while (it.hasNext()) {
                                    lastPosition++;
                                    BookShelfItem inner = it.next();
                                    inner.iPosition = lastPosition;
                                    transList.add(inner);
                                }
                            } else {
                                lastPosition++;
                                iBookShelfItem3.iPosition = lastPosition;
                                transList.add(iBookShelfItem3);
                            }
                        }
                        Config.updateBooksOrder(transList);
                        multiLayoutAdapter.setEditMode(false);
                        multiLayoutAdapter.setDraggingPosition(targetPos);
                        multiLayoutAdapter.notifyDataSetChanged();
                        shelvesView.setDragStartPosition(targetPos);
                        // The drag goes on over the shelf after the folder closes, so group
                        // enter/exit on the shelf is forwarded to the folder's drag grid. onDrop
                        // clears this listener again.
                        shelvesView.setOnFolderListener(new DragGrid.OnFolderListener() {
                            @Override
                            public void onFolderStateChanged(int i, boolean z) {
                            }

                            @Override
                            public void onGroupEnter(ViewGroup viewGroup, int i, boolean z) {
                                dragGridFolder.getDragGrid().enterGroup(viewGroup,
                                        shelvesView, i, z);
                            }

                            @Override
                            public void onGroupExit(ViewGroup viewGroup, int i, boolean z) {
                                dragGridFolder.getDragGrid().exitGroup(viewGroup,
                                        shelvesView, i, z);
                            }
                        });
                        // The close is posted so that it runs after the current move event has
                        // been handled.
                        shelvesView.post(new Runnable() {
                            @Override
                            public void run() {
                                dragGridFolder.close(false);
                            }
                        });
                        // From here on, move events steer the shelf's drag and onDrop animates
                        // onto the shelf.
                        movedOut = true;
                    }
                }
            }

            @Override
            public void onDragStart(final int i, int i2, int i3) {
                if (dragGridFolder.getData().iId != 2147483548L) {
                    movedOut = false;
                    // No item drag starts while the folder is opening or closing. The start is
                    // posted to run after the current touch event.
                    if (!dragGridFolder.isAnimating()) {
                        dragGridFolder.post(new Runnable() {
                            @Override
                            public void run() {
                                dragGridFolder.startItemDrag(i);
                            }
                        });
                    }
                }
            }
        });

        LayerDragSlider laySlider = new LayerDragSlider(this.context);
        shelvesView.setDragSlider(laySlider);
        shelfListView.setDragSlider(laySlider);
        dragGridFolder.getDragGrid().setDragSlider(laySlider);
    }

    @Override
    public void OnLogin(boolean success) {
        // A successful login triggers the photo callback with no item. A failed login does
        // nothing.
        if (success) {
            photoCallback.onItemSelected((BookShelfItem) null);
        }
    }

    @Override
    public void OnLogout() {
    }

    @Override
    public boolean OnNewDataArrived(int requestId, int status, Object data, Object... extras) {
        if (requestId == 564) {
            int shareType = 0;
            try {
                // A missing, short or unparsable extras array leaves shareType at 0. An index past
                // the end is caught like a parse failure.
                shareType = extras != null && extras[1] != null ? Integer.parseInt(extras[1].toString()) : 0;
            } catch (Exception ignore) {
            }
            if (data != null) {
                final List styles = (List) data;
                if (shareType == 1) {
                    scrollLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            String desc = "分享后好友打开阅读即可获得对应金币奖励。";
                            String title = "分享好友赚100金币";
                            // The built-in title and text are kept when the list is empty or its
                            // first entry cannot be read.
                            try {
                                desc = ((BookMeta.MBookStoreStyle) styles.get(0)).desc;
                                title = ((BookMeta.MBookStoreStyle) styles.get(0)).title;
                            } catch (Exception ignore) {
                            }
                            ShelfUtils.showShareDialog(BookShelfFragment.this.context, desc, title);
                        }
                    });
                } else if (styles.size() > 0 && ((BookMeta.MBookStoreStyle) styles.get(0)).children != null
                        && ((BookMeta.MBookStoreStyle) styles.get(0)).children.size() > 0) {
                    scrollLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            BookShelfFragment.this.storeStyle = ((BookMeta.MBookStoreStyle) styles.get(0)).children.get(0);
                            if (BookShelfFragment.this.storeStyle != null && BookShelfFragment.this.storeStyle.type != null
                                    && BookShelfFragment.this.storeStyle.type.equalsIgnoreCase("1000")) {
                                BookShelfFragment.this.showPushStyle();
                            } else {
                                ShelfUtils.openStoreStyle(BookShelfFragment.this.context, BookShelfFragment.this.storeStyle);
                            }
                        }
                    });
                }
            } else {
                // A null result resets the static shareState to 0.
                shareState = 0;
            }
        } else if (requestId == 558) {
            if (data != null) {
                try {
                    pushStyles = (List) data;
                    refreshShelf();
                } catch (Exception ignore) {
                }
            }
        } else if (requestId == 437) {
            if (data != null) {
                // Subject styles are applied when nothing was applied before, or when the stored
                // subject JSON's digest differs from lastSubjectId (ignoring case).
                if (TextUtils.isEmpty(lastSubjectId)) {
                    applySubjectStyles((List) data);
                } else if (!lastSubjectId.equalsIgnoreCase(HttpHelper.getDigest(Config.GetString("subjectid_12_json", null)))) {
                    applySubjectStyles((List) data);
                }
            }
        } else if (requestId == 26) {
            // Integer.MIN_VALUE means an empty result. Any other nonzero status is shown as a
            // network error.
            if (status == Integer.MIN_VALUE) {
                bookshelfHelper.showEmpty();
            } else if (status != 0) {
                bookshelfHelper.showError("");
                Toast.makeText(context, "~网络异常，请检查网络稍后再试~", 0).show();
            } else if (status == 0) {
                List list = (List) data;
                bookshelfHelper.showResults(list);
            }
        } else if (requestId == 17) {
            if (status != 0) {
                Toast.makeText(context, "网络异常或服务器繁忙", 0).show();
            } else {
                updateBookList(false, (List) data);
            }
        }
        return true;
    }

    /**
     * Linear scan over allBooks that returns the first match. It returns null when nothing matches
     * or the list is null or empty.
     */
    public BookShelfItem getBookById(long id) {
        if (allBooks != null && allBooks.size() >= 1) {
            for (int index = 0; index < allBooks.size(); index++) {
                if (allBooks.get(index).iId == id) {
                    return allBooks.get(index);
                }
            }
            return null;
        }
        return null;
    }

    // checked books, with groups expanded into their members
    List<BookShelfItem> getCheckedBooks(List<BookShelfItem> list) {
        List<BookShelfItem> checked = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (BookShelfItem item : list) {
                if (item.iFileTypeRaw != -1 && item.iFileTypeRaw != -2
                        && item.iCheckType == R.drawable.selected_pin) {
                    if (item instanceof BookShelfGroup) {
                        for (BookShelfItem inner : ((BookShelfGroup) item).iItems) {
                            checked.add(inner);
                        }
                        continue;
                    }
                    checked.add(item);
                }
            }
        }
        return checked;
    }

    public void handleLockResult(int result) {
        // Result 0 locks the group at lockGroupIndex only when locking is enabled, the pending
        // action is 3 and the password check passes. Any other result except -1 just closes the
        // dialog.
        if (result == 0 && isLockEnabled() && lockAction == 3 && checkLockPassword()) {
            // lockGroupIndex must point at a BookShelfGroup in shelfItems, or the cast fails.
            BookShelfGroup group = (BookShelfGroup) shelfItems.get(lockGroupIndex);
            Config.UpdateBookshelfLock(group.iGroupId, true);
            group.iLocked = true;
            Iterator<BookShelfItem> iterator = group.iItems.iterator();
            while (iterator.hasNext()) {
                iterator.next().iLocked = true;
            }
            closeLockDialog();
        } else if (result != -1) {
            closeLockDialog();
        } else if (!checkLockPassword()) {
            closeLockDialog();
        } else {
            BookShelfGroup group = (BookShelfGroup) shelfItems.get(lockGroupIndex);
            if (lockAction == 1) {
                openGroup(lockGroupIndex, true);
            } else if (lockAction == 3) {
                Config.UpdateBookshelfLock(group.iGroupId, true);
                group.iLocked = true;
                Iterator<BookShelfItem> iterator = group.iItems.iterator();
                while (iterator.hasNext()) {
                    iterator.next().iLocked = true;
                }
                reloadShelf();
            } else if (lockAction == 2) {
                Config.UpdateBookshelfLock(group.iGroupId, false);
                group.iLocked = false;
                Iterator<BookShelfItem> iterator = group.iItems.iterator();
                while (iterator.hasNext()) {
                    iterator.next().iLocked = false;
                }
                reloadShelf();
            }
            closeLockDialog();
        }
    }
}

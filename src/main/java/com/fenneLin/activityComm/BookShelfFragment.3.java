package com.fenneLin.activityComm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.adapter.MultiLayoutAdapter;
import com.fenneLin.adapter.ShelfDataManager;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.effects.VipManager;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.font.FontManager;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.loader.BookShelfLoader;
import com.fenneLin.utils.BackgroundTask;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.BookShelfPushFragment;
import com.fenneLin.views.DragGridFolder;
import com.fenneLin.views.FolderView;
import com.fenneLin.views.ShelfListview;
import com.fenneLin.views.ShelvesView;
import com.person.reader.R;
import common.base.util.strings.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class BookShelfFragment extends BaseFragment implements View.OnClickListener, Animation.AnimationListener,
        BookShelfLoader.Listener, BatchToolBar.BatchToolListener, ShelfDataManager.DataArrivedListener,
        FileSynHelper.MLoginObserver, FontManager.Listener, HttpCallback, DataArrivalListener, BackgroundTask.OnSettingChangeListener {
    private static BookShelfFragment instance = null;
    private int columnCount;
    private boolean editMode2;
    private int selectedCount = 0;
    private ShelfListview shelfListView;
    private String filterText = "";
    private View headerView;
    private String pendingTitle = null;
    private ImageView gridToggle;
    private AutoNightImageView backButton;
    private ImageView addButton;
    private ShelvesView shelvesView;
    Toast toast;
    private DragGridFolder dragGridFolder;
    private List<BookMeta.MBookSimpleInfo> simpleInfos;
    private TextView emptyText;
    protected static Dialog dialog;
    String[] names;
    private BookShelfPushFragment pushFragment;
    private BookMeta.MBookStoreStyle storeStyle;
    private List<BookShelfItem> shelfItems = new ArrayList<BookShelfItem>();
    FolderView.FolderListener folderListener = new FolderView.FolderListener() {
        @Override
        public void onFolderClosed() {
            handleFolderClosed();
        }

        @Override
        public void onFolderItemClick(View view) {
            handleFolderItemClick(view);
        }
    };

    private boolean updateSelection(int position, List<BookShelfItem> itemList) {
        boolean isChanged = false;
        if (null != itemList && itemList.size() > 0) {
            if (-1 == position) {
                int selectCount = 0;
                for (BookShelfItem item : itemList) {
                    if (item instanceof BookShelfGroup) {
                        selectCount += ((BookShelfGroup) item).iItems.size();
                        item.iCheckType = R.drawable.selected_pin;
                    } else {
                        if (item.iFileTypeRaw != -1
                                && item.iFileTypeRaw != -2
                                && item.iFileTypeRaw != -3) {
                            item.iCheckType = R.drawable.selected_pin;
                            ++selectCount;
                        }
                    }
                }
                MultiLayoutAdapter adp ;
                if(isListMode()){
                	 adp = (MultiLayoutAdapter) shelfListView.getAdapter();
                }else{
                   adp = (MultiLayoutAdapter) shelvesView.getAdapter();
                }
                selectedCount = shelfItems.size() - adp.getPlaceholderCount();
                BatchToolBar.updateSelectCount(selectCount);
                BatchToolBar.setItemDisabled(2, true);
            } else if (-2 == position) {
                for (BookShelfItem bookShelfItem : itemList) {
                    if (bookShelfItem instanceof BookShelfGroup) {
                        BookShelfGroup group = (BookShelfGroup) bookShelfItem;
                        if (group.iCheckType == R.drawable.selected_pin) {
                            group.iCheckType = R.drawable.unselected;
                        }
                        for (BookShelfItem bookItem : group.iItems) {
                            if (bookItem.iCheckType == R.drawable.selected_pin) {
                                bookItem.iCheckType = R.drawable.unselected;
                            }
                        }
                    } else {
                        if (bookShelfItem.iCheckType == R.drawable.selected_pin) {
                            bookShelfItem.iCheckType = R.drawable.unselected;
                        }
                    }
                }
                selectedCount = 0;
                BatchToolBar.updateSelectCount(0);
                BatchToolBar.setItemDisabled(2, false);
            } else {
                BookShelfItem item = itemList.get(position);
                if (!((item instanceof BookShelfGroup && item.iId == 2147483548L) )) {
                    if (item.iCheckType == R.drawable.unselected) {
                        item.iCheckType = R.drawable.selected_pin;
                        if (item instanceof BookShelfGroup) {
                            final BookShelfGroup currentGroup = (BookShelfGroup) item;
                            int selectCount = BatchToolBar.getSelectedCount();
                            BatchToolBar.updateSelectCount(currentGroup.iItems.size() + selectCount);
                        } else {
                            BatchToolBar.updateSelectCount(Integer.MAX_VALUE);
                        }
                        selectedCount++;
                    } else if (item.iCheckType == R.drawable.selected_pin) {
                        item.iCheckType = R.drawable.unselected;
                        if (item instanceof BookShelfGroup) {
                            final BookShelfGroup currentGroup = (BookShelfGroup) item;
                            if (BatchToolBar.getSelectedCount() >= currentGroup.iItems.size()) {
                                BatchToolBar.updateSelectCount(BatchToolBar.getSelectedCount() - currentGroup.iItems.size());
                            } else {
                                BatchToolBar.updateSelectCount(0);
                            }
                        } else {
                            BatchToolBar.updateSelectCount(Integer.MIN_VALUE);
                        }
                        selectedCount--;
                    }
                    if (selectedCount <= 1) {
                        BatchToolBar.setItemDisabled(2, false);
                    } else {
                        BatchToolBar.setItemDisabled(2, true);
                    }
                }
            }

            if (null != dragGridFolder && dragGridFolder.isShowing()) {
                dragGridFolder.refresh();
            } else {
                notifyAdapters();
            }
            isChanged = true;
        }
        return isChanged;
    }
    private int indexOfStyle(String text) {
        int type = 0;
        if (StringUtils.isNotEmpty(text)) {
            final int count = MainSlidingActivity.sStoreStyles.size();
            for (int index = 0; index < count; ++index) {
                if (text.equalsIgnoreCase(MainSlidingActivity.sStoreStyles.get(index).name)) {
                    type = index;
                    break;
                }
            }
        }
        return type;
    }

    private void openFileman(int t) {
        Intent intent = new Intent(BookShelfFragment.this.activity, Fileman.class);
        intent.putExtra("default_intent_key", t);
        startActivity(intent);
    }

    private void showGroupToolbar(long groupId) {
        dragGridFolder.enterEditMode();
        ((View) emptyText.getParent()).setVisibility(View.INVISIBLE); // 空书架提示
        gridToggle.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_ungroup));
        backButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        if (groupId != 2147483548L) {
            addButton.setVisibility(View.VISIBLE);
            gridToggle.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.INVISIBLE);
            gridToggle.setVisibility(View.INVISIBLE);
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddBookDialog();
            }
        });
        gridToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragGridFolder.ungroup();
            }
        });
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragGridFolder.dismiss();
            }
        });
    }

    /**
     * 获取第position个内容的cover的区域
     *
     * @param position
     * @param bCacheCover
     * @return
     */
    private Rect getGridItemRect(int position, boolean bCacheCover) {
        int visibleItems = position - shelvesView.getFirstVisiblePosition();
        if (visibleItems >= 0 && visibleItems < shelvesView.getChildCount()) {
            Rect rect = new Rect();
            View relativeLayout = shelvesView.getChildAt(visibleItems).findViewById(R.id.layout_cover);
            if (relativeLayout == null) {
                return null;
            }
            ImageView iv = (ImageView) relativeLayout.findViewById(
                    R.id.cover);
            if (iv == null) {
                return null;
            }
            int bitmapPosition[] = new int[2];
            iv.getLocationInWindow(bitmapPosition);
            if (bCacheCover) {
                iv.buildDrawingCache();
                Bitmap bitmap = iv.getDrawingCache();
                bitmap = Bitmap.createScaledBitmap(bitmap, iv.getWidth(),
                        iv.getHeight(), false);
                cacheCover(bitmap);
                iv.destroyDrawingCache();
            }
            rect.set(bitmapPosition[0], bitmapPosition[1], bitmapPosition[0]
                    + iv.getWidth(), bitmapPosition[1] + iv.getHeight());

            return rect;
        }
        return null;
    }

    private Rect getListItemRect(int position, boolean bCacheCover) {
        int visibleItems = position - shelfListView.getFirstVisiblePosition();
        if (visibleItems >= 0 && visibleItems < shelfListView.getChildCount()) {
            Rect rect = new Rect();
            View item = shelfListView.getChildAt(visibleItems);
            View scaleImageView = item.findViewById(
                    R.id.thumb_iv);
            if (scaleImageView == null) {
                return null;
            }
            int p_left = scaleImageView.getPaddingLeft();
            int p_top = scaleImageView.getPaddingTop();
            int p_right = scaleImageView.getPaddingRight();
            int p_bottom = scaleImageView.getPaddingBottom();
            int bitmapPosition[] = new int[2];
            scaleImageView.getLocationInWindow(bitmapPosition);
            if (bCacheCover) {
                scaleImageView.buildDrawingCache();
                Bitmap bitmap = scaleImageView.getDrawingCache();
                bitmap = Bitmap.createBitmap(bitmap, p_left, p_top,
                        scaleImageView.getWidth() - p_right - p_left,
                        scaleImageView.getHeight() - p_bottom - p_top);
                cacheCover(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false));
                scaleImageView.destroyDrawingCache();
                if (!bitmap.isRecycled())
                    bitmap.recycle();
            }

            rect.set(p_left + bitmapPosition[0], p_top + bitmapPosition[1],
                    bitmapPosition[0] + scaleImageView.getWidth() - p_right,
                    bitmapPosition[1] + scaleImageView.getHeight() - p_bottom);
            return rect;
        }
        return null;
    }

    private void loadStyles(List<BookMeta.MBookStoreStyle> styles) {
        try {
            if (styles != null && styles.size() > 0) {
                BookMeta.MBookStoreStyle getSubStyle = styles.get(0);
                int vipLvl = VipManager.getInstance().getCircleMaster();
                final String styleName = vipLvl != 1 && vipLvl != 2 ? "" : "";
                int size = styles.size();
                for (int index = 0; index < size; ++index) {
                    BookMeta.MBookStoreStyle style = styles.get(index);
                    if (styleName.equalsIgnoreCase(style.name)) {
                        getSubStyle = style;
                        break;
                    }
                }

                if (TextUtils.isEmpty(getSubStyle.name)) {
                    getSubStyle.name = styleName;
                }

                MainSlidingActivity.addStyleIfAbsent(getSubStyle, true);

                if (MainSlidingActivity.sStoreStyles.size() > 1) {
                    int typeIndex = 0;
                    typeIndex = indexOfStyle(MainSlidingActivity.sTitle);
                    if (typeIndex > 0) {
                        BookMeta.MBookStoreStyle tempSubStyle = MainSlidingActivity.sStoreStyles.remove(typeIndex);
                        MainSlidingActivity.sStoreStyles.add(0, tempSubStyle);
                    }

                    typeIndex = indexOfStyle(MainSlidingActivity.sSubtitle);
                    if (typeIndex > 0) {
                        BookMeta.MBookStoreStyle tempSubStyle = MainSlidingActivity.sStoreStyles.remove(typeIndex);
                        MainSlidingActivity.sStoreStyles.add(1, tempSubStyle);
                    }
                }
                getSubStyle = MainSlidingActivity.sStoreStyles.get(0);
                final String backgroundTexure = getSubStyle.sections.get(0).textureUrl;
                if (!TextUtils.isEmpty(backgroundTexure)) {
                    String covName = ImageLoader2.getInstance().getCachePath(backgroundTexure + ".jpg",
                            ImageLoader2.getInstance().cacheDir);
                    if (!new File(covName).exists()) {
                        HttpRequest getcoverHttpRequest = new HttpRequest(0,
                                backgroundTexure,
                                HttpRequest.HttpMethod.METHOD_GET, null);
                        getcoverHttpRequest.setSavePath(covName);
                        HttpManager.getInstance().addRequest(getcoverHttpRequest);
                    }
                }
                pushFragment.setStoreStyle(getSubStyle);
                refreshPage(1);
            } else {
                refreshPage(0);
            }
            if (StringUtils.isNotEmpty(MainSlidingActivity.sTitle)) {
                pushFragment.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToTop();
                    }
                }, 1000);
            }
            if (StringUtils.isNotBlank(MainSlidingActivity.sTitle)) {
                MainSlidingActivity.sTitle = "";
            }
        } catch (Exception ex) {

        }
    }

    private void setToolbarEnabled(boolean isEnabled) {
        backButton.setEnabled(isEnabled);
        gridToggle.setEnabled(isEnabled);
        addButton.setEnabled(isEnabled);
    }

    private void enterMultiSelect(int index) {
        BatchToolBar.show(activity,false);
        filterText = "松手进入多选模式";
        BatchToolBar.setTipText(filterText);
    }

    private boolean toggleTop(List<BookShelfItem> itemList) {
        BookShelfItem selectedItemTop = null;
        boolean isChanged = false;
        for (BookShelfItem bookShelfItem : itemList) {
            if (bookShelfItem.iCheckType == R.drawable.selected_pin) {
                selectedItemTop = bookShelfItem;
                break;
            }
        }
        if (null != selectedItemTop) {
            if (selectedItemTop.iTop > 0) {
                if (selectedItemTop instanceof BookShelfGroup) {
                    Config.UpdateGroupToTop(
                            (BookShelfGroup) selectedItemTop, false);
                } else {
                    Config.UpdateReadRecord(selectedItemTop.iId, 0);
                }
                this.reloadBooks();

                for (BookShelfItem bookShelfItem : shelfItems) {
                    if (bookShelfItem instanceof BookShelfGroup) {
                        for (BookShelfItem bookItem : ((BookShelfGroup) bookShelfItem).iItems) {
                            if (bookItem.iFileTypeRaw != -1 && bookItem.iFileTypeRaw != -2) {
                                bookItem.iCheckType = R.drawable.unselected;
                            }
                        }
                    }
                    if (bookShelfItem.iFileTypeRaw != -1 && bookShelfItem.iFileTypeRaw != -2) {
                        bookShelfItem.iCheckType = R.drawable.unselected;
                    }
                }
                this.notifyAdapters();
            } else {
                int topValue = -1;
                if (selectedItemTop instanceof BookShelfGroup) {
                    topValue = Config.UpdateGroupToTop(
                            (BookShelfGroup) selectedItemTop, true);
                } else {
                    topValue = Config.UpdateReadRecordToTop(
                            selectedItemTop.iId, -1);
                }

                if (topValue > 0) {
                    selectedItemTop.iTop = topValue;
                    selectedItemTop.iCheckType = R.drawable.unselected;
                    if (isListMode()) {
                        MultiLayoutAdapter adp = (MultiLayoutAdapter) shelfListView
                                .getAdapter();
                        itemList.remove(selectedItemTop);
                        itemList.add(adp.getTopInsertIndex(), selectedItemTop);
                        adp.notifyDataSetChanged();
                    } else {
                        MultiLayoutAdapter adp = (MultiLayoutAdapter) shelvesView
                                .getAdapter();
                        itemList.remove(selectedItemTop);
                        itemList.add(adp.getTopInsertIndex(), selectedItemTop);
                        adp.notifyDataSetChanged();
                    }
                }
            }
            BatchToolBar.updateSelectCount(0);
            BatchToolBar.setItemDisabled(2, false);
            selectedCount = 0;
            isChanged = true;
        }
        return isChanged;
    }

    private void refreshPage(int index) {
        if (MainSlidingActivity.sStoreStyles.size() > index) {
            BookMeta.MBookStoreStyle getSubStyle4Draw = MainSlidingActivity.sStoreStyles.get(index);
            pushFragment.setStoreStyle(getSubStyle4Draw, index == 0);
        }
    }

    public static boolean isLoggedIn() {
        return Config.ContainKey("syspref_usertoken_v4")
                && Config.GetString("syspref_usertoken_v4", "").length() > 0;
    }

    /*
     * 初始化DragGridView， 包括拖动缩放，是否透明，是否响应时间，是否可放下直接合成一个文件夹
     */
    private void configureDragGrid() {
        shelvesView.setDragScale(1);
        shelvesView.setDragTranslucent(false);
        shelvesView.setFolderEnable(true);// 设置是否可放下直接合成一个文件夹
        shelvesView.setResponseInTime(false);// 不立即响应
        shelvesView.setAutoScrollEnabled(true); // drag拖住边缘自动滚动
    }

    private void enterEditMode2() {
        dragGridFolder.enterEditMode();
        ((View) emptyText.getParent()).setVisibility(View.INVISIBLE); // 空书架提示
        backButton.setVisibility(View.GONE);// 回退按钮
        gridToggle.setVisibility(View.GONE);// 切换按钮
        addButton.setVisibility(View.GONE);// 增加按钮
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragGridFolder.dismiss();
            }
        });
    }

    private void exitEditMode() {
        dragGridFolder.exitEditMode();
        ((View) emptyText.getParent()).setVisibility(View.VISIBLE); // 空书架提示
        headerView.setOnClickListener(null);
        backButton.setVisibility(View.VISIBLE);
        gridToggle.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.INVISIBLE);
        if (isListMode()) {
            gridToggle.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_grid));
        } else {
            gridToggle.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_list));
        }
        backButton.setOnClickListener(BookShelfFragment.this);
        gridToggle.setOnClickListener(BookShelfFragment.this);
    }

}

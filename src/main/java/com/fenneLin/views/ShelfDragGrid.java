/*
 * A bookshelf grid that extends DragGrid's drag-and-reorder with release actions. While an item is
 * dragged, a floating hint sits above its cover, and touch moves are tested against three hit
 * rectangles whose state is kept in hoverZone. handleTouchMove posts DragCheckTask, which runs
 * swipeDelete, swipeShare and swipeDetail through resolveZone to set hoverZone and scale an icon
 * or the hint. handleTouchUp then dispatches on hoverZone to openItem, toggleTopItem or
 * deleteItem. Pinned items (iTop > 0) are kept in the adapter's pinned range by onDragMove and
 * updateDropPosition; init must run first because it builds every view, size and animation used
 * here.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.adapter.MultiLayoutAdapter;
import com.fenneLin.anim.AnimEndListener;
import com.fenneLin.anim.StickyAnimation;
import com.fenneLin.config.Config;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.util.List;

public class ShelfDragGrid extends DragGrid {
    private AutoNightImageView deleteView;
    private AutoNightImageView shareView;
    private ScaleAnimation enlargeAnim, shrinkAnim;
    /**
     * Hit rectangles in the same local coordinates as handleTouchMove's x and y; resetHints
     * empties them, and an empty Rect contains no point, so a zone cannot be entered until its
     * rectangle is set again.
     */
    private Rect deleteRect = new Rect(); // 删除区域
    private Rect shareRect = new Rect(); // 分享区域
    private Rect detailRect = new Rect(); // 详情区域
    private RelativeLayout hintContainer; // 提示容器
    private TextView hintText; // 提示文本
    /**
     * True only while hintContainer is added as a floating view; every removal (animateMove,
     * onDragStateChanged, resetHints) clears it. It also lets zone checks run away from the screen
     * edges and gates swipeDetail.
     */
    private boolean hintVisible = false;
    private int textColor, focusTextColor;
    protected int optionViewOffset; // 操作按钮偏移
    protected int optionButtonWidth;
    /**
     * edgeThreshold is set equal to optionButtonWidth in init; touches within that many pixels of
     * the left or right edge trigger zone checks.
     */
    private int optionHeight, charWidth, spacing, edgeThreshold;
    private int smallMargin, tinyMargin, hintPadding, coverWidth, hintSize;
    private Drawable optionBg, optionFocusBg;
    private boolean pinnedDragging = false;
    /**
     * -1 means no zone; resolveZone sets 1, 2 or 3 for the delete, share and detail rectangles,
     * and handleTouchUp reads it on release.
     */
    protected int hoverZone = -1; // 手指停留区域
    /**
     * One reusable runnable; handleTouchMove and cancelPendingMove call removeCallbacks before or
     * instead of posting, so at most one check is queued.
     */
    protected ShelfDragGrid.DragCheckTask dragCheck = new ShelfDragGrid.DragCheckTask();
    /**
     * detailHint is assigned in the same branch of showItemHint that sets hintVisible, so
     * swipeDetail, which returns unless hintVisible, has a label to read.
     */
    private String detailHint, deleteText = "", shareText;
    /**
     * shareOnline comes from the dragged item's iOnlineType and is passed to onOptionToggled;
     * itemDeleted is set by deleteItem, cleared by showItemHint and read through isItemDeleted.
     */
    private boolean shareOnline, itemDeleted = false;
    /**
     * When true, startDrag shows no hint, so only the edge zone checks can set hoverZone.
     */
    private boolean editMode = false;
    /**
     * May be null; every call site checks before calling.
     */
    private ShelfDragGrid.OptionCallback optionCallBack;
    public ShelfDragGrid(Context context) {
        super(context);
    }

    public ShelfDragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShelfDragGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 回调
    public interface OptionCallback {
        void onDeleteItem(int pos);
        void onOptionToggled(boolean visible, boolean isOnline);
        void onItemSelected(int pos);
        void onItemOpened(int pos);
    }

    // 动画
    private void animateIcon(View v, boolean enlarge) {
        // Both views share the same two animation objects; enlargeAnim keeps fillAfter, so the
        // view stays at 1.2x until shrinkAnim replaces it.
        if (enlarge) v.startAnimation(enlargeAnim);
        else v.startAnimation(shrinkAnim);
    }
    // 提示动画
    private void animateHint(boolean enlarge) {
        // The background is reapplied on every call so a night-mode switch during a drag takes
        // effect; the focus color is set before growing and the normal color after shrinking
        // starts.
        hintText.setBackgroundColor(Config.ReaderSec.iNightmode ? 0x2F4F5156 : 0x08000000);
        if (enlarge) {
            hintText.setTextColor(focusTextColor);
            hintText.startAnimation(enlargeAnim);
        }
        else {
            hintText.startAnimation(shrinkAnim);
            hintText.setTextColor(textColor);
        }
        if(optionCallBack != null)
            optionCallBack.onOptionToggled(enlarge, shareOnline);
    }
    /**
     * 添加置顶项
     */
    private void pinItem(final int pos) {
        // Chooses among four cases: at or above the first visible row the item is pinned without
        // animation; up to getPinnedStart() only the dragged view flies to the pinned slot; an
        // out-of-range pos does nothing; otherwise the other cells also shift and the pin waits
        // for that shift.
        final MultiLayoutAdapter adapter = (MultiLayoutAdapter) getAdapter();
        if (pos <= getFirstVisiblePosition()) {
            adapter.setDataChanged(true);
            adapter.pinItem(pos);
            endDrag();
        } else if (pos <= adapter.getPinnedStart()) {
            // The target child index is clamped at 0, e.g. pinnedStart 2 with first visible 5
            // gives child 0, the top visible cell.
            final View targetView = getChildAt(Math.max(adapter.getPinnedStart() - getFirstVisiblePosition(), 0));
            // While redPushLayout is true, handleTouchMove intercepts every move and handleTouchUp
            // runs no zone action.
            redPushLayout = true;
            // Cancels any queued rightAddButton runnable so it cannot fire while the dragged view
            // animates.
            removeCallbacks(rightAddButton);
            ViewGroup parent = (ViewGroup) targetView;
            // The destination adds zcText and posterId to the child's top, the same offsets
            // unpinItem uses, over 300 ms.
            animateDragViewTo(parent.getLeft(), parent.getTop() + zcText + posterId, 300,
                    new AnimEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            clearAnimation();
                            adapter.setDataChanged(true);
                            adapter.pinItem(pos);
                            // After adapter.pinItem, lastPosition, dragPosition and dropPosition
                            // are aligned to getPinnedStart() so the drag ends at the pinned slot.
                            lastPosition = adapter.getPinnedStart();
                            dragPosition = adapter.getPinnedStart();
                            dropPosition = adapter.getPinnedStart();
                            redPushLayout = false;
                            // endDrag is posted so it runs after this animation callback has
                            // returned.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    endDrag();
                                }
                            });
                        }
                    });
        } else if (pos < 0 || pos >= adapter.getCount()) {
        } else {
            final View targetView = getChildAt(Math.max(adapter.getPinnedStart() - getFirstVisiblePosition(), 0));
            redPushLayout = true;
            removeCallbacks(rightAddButton);
            ViewGroup parent = (ViewGroup) targetView;
            animateDragViewTo(parent.getLeft(), parent.getTop() + zcText + posterId, 300,
                    new AnimEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            clearAnimation();
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    endDrag();
                                }
                            });
                        }
                    });
            // Runs at the same time as the dragged view's flight; the adapter data changes only
            // when this shift of cells pos..pinnedStart ends.
            ShelfDragGrid.this.animateMove(pos, adapter.getPinnedStart(), new AnimEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    adapter.setDataChanged(true);
                    adapter.pinItem(pos);
                    lastPosition = adapter.getPinnedStart();
                    dragPosition = adapter.getPinnedStart();
                    dropPosition = adapter.getPinnedStart();
                }
            });
        }
    }
    /**
     * 清除置顶项
     */
    private void unpinItem(final int pos) {
        // getUnpinPosition is read before unpinItem changes the adapter, so targetPos is the slot
        // the item will take after unpinning.
        final MultiLayoutAdapter adapter = (MultiLayoutAdapter) getAdapter();
        int targetPos = adapter.getUnpinPosition(pos);
        adapter.unpinItem(pos);
        // A visible target gets a flight of the dragged view plus a shift of cells; an offscreen
        // target ends the drag at once and reorders toward the nearest visible edge.
        if (targetPos >= getFirstVisiblePosition()
                && targetPos <= getLastVisiblePosition()) {
            // Child index is relative to the first visible position, e.g. target 12 with first
            // visible 10 is child 2.
            final View targetView = getChildAt(targetPos - getFirstVisiblePosition());
            ViewGroup parent = (ViewGroup) targetView;
            animateDragViewTo(parent.getLeft(), parent.getTop() + zcText + posterId, 300,
                    new AnimEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            clearAnimation();
                            adapter.setDataChanged(true);
                            adapter.notifyDataSetChanged();
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    endDrag();
                                }
                            });
                        }
                    });
            animateMove(pos, targetPos, null);
        } else {
            // Example: first visible 10, last 21; target 30 gives addPos 21, target 4 gives addPos
            // 10.
            int addPos = targetPos <= getFirstVisiblePosition()
                    ? getFirstVisiblePosition()
                    : getLastVisiblePosition();
            // No visible cell is the destination, so the drag ends before the reorder animation
            // starts.
            endDrag();
            animateReorder(pos, addPos, new AnimEndListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    adapter.setDataChanged(true);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void animateMove(int com_draggable_start_pos,
                     int com_draggable_end_pos, final Animation.AnimationListener animationListener) {
        // Any real move shifts cells under the hint, so it is removed; equal start and end
        // positions leave it in place.
        if (hintVisible && com_draggable_start_pos != com_draggable_end_pos) {
            removeFloatingView(hintContainer);
            hintVisible = false;
        }
        super.animateMove(com_draggable_start_pos, com_draggable_end_pos, animationListener);
    }

    public void animateReorder(final int from, final int to,
                               final AnimEndListener animationListener) {
        animateMove(from, to, null);
        StickyAnimation mAnimation = new StickyAnimation();
        mAnimation.setDuration(300);
        mAnimation.setAnimationListener(new AnimEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                MultiLayoutAdapter adapter = (MultiLayoutAdapter) getAdapter();
                adapter.setDataChanged(true);
                adapter.notifyDataSetChanged();
                redPushLayout = false;
                if (animationListener != null) {
                    animationListener.onAnimationEnd(null);
                }
            }
        });
        startAnimation(mAnimation);
    }
    @Override
    public void init(Context context){
        // super.init must come first; all sizes below are pixel values converted from dp.
        super.init(context);
        charWidth = DisplayUtils.dip2px(20f);
        optionHeight = DisplayUtils.dip2px(30f);
        optionButtonWidth = DisplayUtils.dip2px(46f);
        spacing = DisplayUtils.dip2px(12f);
        smallMargin = DisplayUtils.dip2px(10f);
        tinyMargin = DisplayUtils.dip2px(3f);
        hintPadding = DisplayUtils.dip2px(10f);
        hintSize = DisplayUtils.dip2px(24f);
        // The edge strip for zone checks is as wide as one option button.
        edgeThreshold = optionButtonWidth;
        coverWidth = context.getResources().getDimensionPixelSize(R.dimen.bookshelf_grid_cover_width);
        textColor = context.getResources().getColor(R.color.shelf_drag_detail_text);
        focusTextColor = context.getResources().getColor(R.color.shelf_drag_detail_text_focus);
        optionBg = context.getResources().getDrawable(R.drawable.bg_shelf_option);
        optionFocusBg = context.getResources().getDrawable(R.drawable.bg_shelf_option_focus);
        deleteView = new AutoNightImageView(context);
        deleteView.setImageResource(R.drawable.icon_shelf_delete);
        deleteView.setBackgroundDrawable(optionFocusBg);
        deleteView.setScaleType(ImageView.ScaleType.CENTER);
        shareView = new AutoNightImageView(context);
        shareView.setBackgroundDrawable(optionBg);
        shareView.setScaleType(ImageView.ScaleType.CENTER);
        hintText = new TextView(getContext());
        hintText.setGravity(Gravity.CENTER);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        hintText.setBackgroundColor(Config.ReaderSec.iNightmode ? 0x2F4F5156 : 0x08000000);
        hintContainer = new RelativeLayout(getContext());
        hintContainer.addView(hintText);
        // Scales 1.0 to 1.2 about the view's center for 200 ms; fillAfter keeps the enlarged size.
        enlargeAnim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        enlargeAnim.setDuration(200);
        enlargeAnim.setFillAfter(true);
        // The reverse scale has no fillAfter, so the view returns to its natural size when it
        // ends.
        shrinkAnim = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnim.setDuration(200);
        shrinkAnim.setFillAfter(false);
        // Overwrites textColor and focusTextColor read above, and needs optionBg and optionFocusBg
        // already loaded.
        refreshTheme();
    }
    protected void showItemHint(View touchView, int offsetX){
        // 功能区域起始Y
        int detailY = touchView.getTop() + ((ViewGroup) touchView).getChildAt(1).getTop() + zcText;
        // 移除旧图标
        removeFloatingView(hintContainer);
        // 操作栏文字
        BookShelfItem item = ((MultiLayoutAdapter) getAdapter()).getItemAt(offsetX);
        if(item.iBookState != Integer.MAX_VALUE){
            // The unread flag is parsed as an int; whether hintText shows and whether detailRect
            // is set both depend on it being above zero.
            int unreadCount = Integer.parseInt(DisplayUtils.getUnreadFlag(item.iId));
            if (unreadCount > 0) {
                hintText.setVisibility(View.VISIBLE);
            } else {
                hintText.setVisibility(View.GONE);
            }
            if (item != null && item instanceof BookShelfGroup) {
            } else {
                shareOnline = item.iOnlineType != 0;
                if(shareOnline)
                    shareText = "取消分享";
                else
                    shareText = "取消分享";
                detailHint = "松手查看详情";
                hintText.setText(shareText);
                hintText.setTextColor(textColor);
                // Centers the cover-width hint over the cell, e.g. cell left 0, gridOffsetX 0,
                // width 300, cover 200 gives startX 50.
                int startX = touchView.getLeft() + gridOffsetX + (touchView.getWidth() - coverWidth) / 2;
                int height = DisplayUtils.dip2px(getContext(), 20f);
                // The 20 dp hint sits 2 dp above the cell's second child.
                int detailTop = detailY - height - DisplayUtils.dip2px(2f);
                int detailLeft = startX;
                int width = coverWidth;
                // hintText received RelativeLayout params when init added it to hintContainer, so
                // the cast holds.
                if(hintText.getLayoutParams() != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hintText.getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    params.width = width;
                    params.height = height;
                }

                // The container is larger than the text by hintPadding on each side, so its origin
                // moves up and left by the same amount.
                addFloatingView(hintContainer, detailLeft - hintPadding, detailTop - hintPadding, width + 2*hintPadding, height + 2*hintPadding, 0, 7);

                // detailRect设定为海报的上半部分
                int detailBottom = (touchView.getBottom() + touchView.getTop()) / 2;
                if (unreadCount > 0) {
                    detailRect.set(touchView.getLeft() + coverWidth / 3, detailBottom - touchView.getHeight() / 3, touchView.getRight() - coverWidth / 3, detailBottom - DisplayUtils.dip2px(getContext(), 8f));
                }
                // With the hint visible, handleTouchMove runs zone checks anywhere, not only near
                // the edges.
                hintVisible = true;
                itemDeleted = false;
            }
        }
    }
    @Override
    protected void startDrag(final View touchView, final Bitmap bitmap, int offsetX, int x, int y) {
        // The hint is placed from touchView before the base drag starts.
        if(!editMode) {
            showItemHint(touchView, offsetX);
        }
        super.startDrag(touchView, bitmap, offsetX, x, y);
        if(!editMode) {
        }
    }

    @Override
    protected void updateDropPosition(ViewGroup dragView, int y, int padding){
        final MultiLayoutAdapter adapterRef = (MultiLayoutAdapter) getAdapter();
        // A pinned drag clamps the drop into the pinned range, using y as the candidate unless it
        // is -1; e.g. range 0..3 with y 6 gives 3.
        if (pinnedDragging) {
            if (y != -1) {
                dropPosition = y;
            }
            if (dropPosition < adapterRef.getPinnedStart()) {
                dropPosition = adapterRef.getPinnedStart();
            }
            if (dropPosition > adapterRef.getPinnedEnd()) {
                dropPosition = adapterRef.getPinnedEnd();
            }
        } else {
            super.updateDropPosition(dragView, y, padding);
            // An unpinned item may not drop above the pinned block, e.g. pinnedStart 0 with 3 top
            // items turns drop 1 into 3.
            int preferredPos = adapterRef.getPinnedStart() + adapterRef.topItems.size();
            BookShelfItem currentItem = adapterRef.getItemAt(dragPosition);
            if (currentItem != null && currentItem.iTop <= 0
                    && dropPosition < preferredPos) {
                dropPosition = preferredPos;
            }
        }
    }
    @Override
    protected boolean handleTouchUp(MotionEvent event){
        // Pinned mode and all hint rectangles are cleared before dispatching, so a later drag
        // starts fresh.
        super.handleTouchUp(event);
        pinnedDragging = false;
        ((MultiLayoutAdapter) getAdapter()).setPinnedDragging(false);
        resetHints();
        cancelPendingMove();
        boolean interceptTouch = false;
        // During a layout animation no release action runs and the hovered zone is discarded.
        if (redPushLayout) {
            hoverZone = -1;
        } else {
            // Zone 1 opens, 2 toggles pinning, 3 deletes; the result tells the caller whether the
            // release was consumed.
            switch (hoverZone) {
                case 1:
                    interceptTouch = openItem(dragPosition);
                    break;
                case 2:
                    interceptTouch = toggleTopItem(dragPosition);
                    break;
                case 3:
                    interceptTouch = deleteItem(dragPosition);
                    break;
                default:
                    hoverZone = -1;
                    interceptTouch = false;
                break;
            }
        }
        return interceptTouch;
    }
    @Override
    public void onDragMove(int x, int y){
        // Reorders only when the finger is over a valid item and no zone is hovered.
        int position = positionAt(x, y);
        // 当前拖拽鼠标位置对应的adapter item
        MultiLayoutAdapter shelfAdapter = (MultiLayoutAdapter) getAdapter();
        // 有效位置且未停留在操作区域时处理排序，否则只记录坐标
        if (!(position < 0 || position >= shelfAdapter.getCount()) && hoverZone <= 0) {
            BookShelfItem shelfItem = shelfAdapter.getItemAt(dragPosition);
            BookShelfItem targetShelfItem = shelfAdapter.getItemAt(position);
            if (shelfItem != null && targetShelfItem != null
                    && shelfItem.iTop > 0 && targetShelfItem.iTop > 0) {
                // Pinned onto pinned enters pinned mode so updateDropPosition clamps the drop into
                // the pinned range.
                pinnedDragging = true;
                shelfAdapter.setPinnedDragging(true);
                super.onDragMove(x, y);
            } else {
                shelfAdapter.setPinnedDragging(false);
                pinnedDragging = false;
                // 置顶项不能移到非置顶区域，只记录坐标
                if (!(shelfItem != null && shelfItem.iTop > 0)) {
                    super.onDragMove(x, y);
                } else {
                    // A pinned item over an unpinned one cancels the pending move and only records
                    // x and y in bookName and shareType.
                    super.cancelPendingMove();
                    bookName = x;
                    shareType = y;
                }
            }
        } else {
            bookName = x;
            shareType = y;
        }
    }
    @Override
    protected boolean handleTouchMove(MotionEvent event){
        super.handleTouchMove(event);
        pinnedDragging = false;
        boolean interceptTouch = false;
        // Converts to local coordinates by subtracting emptyView and shareItem, the space the hit
        // rectangles use.
        int x = (int) event.getX() - emptyView;
        int y = (int) event.getY() - shareItem;

        removeCallbacks(dragCheck);
        // Zone checks start only when no zone is hovered and the finger is near an edge or the
        // hint is shown; delay 0 runs the check on the next message loop pass.
        if (hoverZone < 0
                && (x <= edgeThreshold || x >= getWidth() - edgeThreshold || hintVisible)) {
            dragCheck.touchX = x;
            dragCheck.touchY = y;
            postDelayed(dragCheck, 0);
            // Tested against the current rectangles before the queued check runs; a hit consumes
            // the move.
            if (deleteRect.contains(x, y) || shareRect.contains(x, y)) {
                return true;
            }
        }
        if (redPushLayout) {
            interceptTouch = true;
        } else if (hoverZone > 0) {
            // Leaving the hovered rectangle undoes its enlargement and resets hoverZone; staying
            // keeps the move intercepted.
            switch (hoverZone) {
                case 1:
                    if (!deleteRect.contains(x, y)) {
                        animateIcon(deleteView, false);
                        hoverZone = -1;
                    }
                    break;
                case 2:
                    if (!shareRect.contains(x, y)) {
                        animateIcon(shareView, false);
                        hoverZone = -1;
                    }
                    break;
                case 3:
                    if (!detailRect.contains(x, y)) {
                        animateHint(false);
                        hoverZone = -1;
                    }
                    break;
            }
            ((MultiLayoutAdapter) getAdapter()).setPinnedDragging(false);
            interceptTouch = true;
        }
        return  interceptTouch;
    }
    @Override
    protected void onDragStateChanged(int dragSate) {
        super.onDragStateChanged(dragSate);
        // Drag state 1 removes the hint if it is showing.
        if (hintVisible && dragSate == 1) {
            removeFloatingView(hintContainer);
            hintVisible = false;
        }
    }
    @Override
    public void cancelPendingMove(){
        // Also drops any queued zone check; the swipe methods call the base version so they leave
        // dragCheck alone.
        super.cancelPendingMove();
        removeCallbacks(dragCheck);
    }

    protected void swipeDelete(int x, int y) {
        // Entering the zone cancels the pending reorder and enlarges the delete icon; leaving
        // shrinks it and also cancels.
        int itemWidth = charWidth * 4;
        int result = resolveZone(x, y, itemWidth, optionHeight, deleteRect, 1, "松手删除");
        if (result == 1) {
            super.cancelPendingMove();
            animateIcon(deleteView, true);
        } else if (result == 2) {
            super.cancelPendingMove();
            animateIcon(deleteView, false);
        }
    }
    protected void swipeShare(int x, int y) {
        // The label and width come from deleteText, not the field shareText.
        String shareText = deleteText;
        int itemWidth = charWidth * shareText.length();
        int result = resolveZone(x, y, itemWidth, optionHeight, shareRect, 2, shareText);
        if (result == 1) {
            super.cancelPendingMove();
            animateIcon(shareView, true);
        } else if (result == 2) {
            super.cancelPendingMove();
            animateIcon(shareView, false);
        }
    }
    protected void swipeDetail(int x, int y) {
        // Runs only while the hint is shown; leaving shrinks the hint without cancelling the
        // pending move.
        if (!hintVisible) {
            return;
        }
        String detailText = detailHint;
        int itemWidth = charWidth * detailText.length();
        int result = resolveZone(x, y, itemWidth, optionHeight, detailRect, 3, detailText);
        if (result == 1) {
            super.cancelPendingMove();
            animateHint(true);
        } else if (result == 2) {
            animateHint(false);
        }
    }
    // 返回 1: 进入区域, 2: 离开区域, 3: 无变化
    private int resolveZone(int touchX, int touchY, int checkWidth, int checkHeight, Rect zoneRect, int zoneId, String zoneText) {
        // Example: hoverZone -1 and a point inside zone 3's rect sets hoverZone 3 and returns 1;
        // inside again returns 3; then outside resets to -1 and returns 2. Outside while another
        // zone is hovered returns 3 and leaves hoverZone unchanged.
        int result;
        //检查手指是否在当前区域点击
        if (zoneRect.contains(touchX, touchY)) {
            if (hoverZone != zoneId) {
                hoverZone = zoneId;
                result = 1;
            }else
                result = 3;
        } else {
            if (hoverZone == zoneId) {
                hoverZone = -1;
                result = 2;
            }else
                result = 3;
        }
        return result;
    }
    protected boolean toggleTopItem(int pos) {
        // Reads iTop straight from adapter.items, so pos must be a valid index; a pinned item is
        // unpinned, any other is pinned, and the release is always consumed.
        hoverZone = -1;
        userAvatar = -1;
        if(optionCallBack != null)
            optionCallBack.onItemSelected(pos);
        MultiLayoutAdapter adapter = (MultiLayoutAdapter) getAdapter();
        BookShelfItem item = (BookShelfItem) adapter.items.get(pos);
        if (item.iTop > 0) {
            unpinItem(pos);
        } else {
            pinItem(pos);
        }
        return true;
    }
    protected boolean deleteItem(int pos) {
        // Ends the drag and refreshes the adapter before notifying the callback, then sets
        // itemDeleted for isItemDeleted.
        hoverZone = -1;
        MultiLayoutAdapter adapter = (MultiLayoutAdapter) getAdapter();
        List<BookShelfItem> list = adapter.items;
        if (pos < 0 || pos > list.size()) {
            return false;
        }
        adapter.setDataChanged(true);
        endDrag();
        adapter.notifyDataSetChanged();
        if(optionCallBack != null)
            optionCallBack.onDeleteItem(pos);
        itemDeleted = true;
        return true;
    }
    protected boolean openItem(int pos) {
        // When redPushLayout is true it reports the release consumed without opening anything.
        hoverZone = -1;
        userAvatar = -1;
        List<BookShelfItem> list = ((MultiLayoutAdapter) getAdapter()).items;
        if (pos < 0 || pos > list.size()) {
            return false;
        }
        if (!redPushLayout) {
            endDrag();
            if(optionCallBack != null)
                optionCallBack.onItemOpened(pos);
        }
        return true;
    }

    /**
     * Holds the coordinates set just before posting; the three checks run in order and each
     * updates hoverZone on its own.
     */
    protected class DragCheckTask implements Runnable {
        public int touchX, touchY;

        @Override
        public void run() {
            // 依次检查三个操作区域
            swipeDelete(touchX, touchY);
            swipeShare(touchX, touchY);
            swipeDetail(touchX, touchY);
        }
    }

    public boolean isItemDeleted() {
        return itemDeleted;
    }
    public void refreshTheme(){
        // Both text colors come from ThemeColor[4], so hint text keeps one color when focused;
        // option backgrounds use alpha 200 at night and 255 otherwise.
        textColor = ThemeManager.getInstance().ThemeColor[4].iValue;
        focusTextColor = ThemeManager.getInstance().ThemeColor[4].iValue;
        GradientDrawable itemBg = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.bookshelf_reminder_bg);
        itemBg.setColor(DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[4].iValue, 90));
        if (Config.ReaderSec.iNightmode) {
            optionBg.setAlpha(200);
            optionFocusBg.setAlpha(200);
        } else {
            optionBg.setAlpha(255);
            optionFocusBg.setAlpha(255);
        }
    }
    public void resetHints(){
        // Removing the hint and emptying every rectangle stops any zone from being entered until
        // showItemHint runs again.
        removeFloatingView(hintContainer);
        detailRect.setEmpty();
        deleteRect.setEmpty();
        shareRect.setEmpty();
        hintVisible = false;
    }

    public void setEditMode(boolean edit) {
        // Read only in startDrag, so a change applies from the next drag.
        this.editMode = edit;
    }
    public void setOptionCallBack(OptionCallback callBack) {
        optionCallBack = callBack;
    }

    public void setOptionViewOffset(int offset) {
        optionViewOffset = offset;
    }
}

/*
 * Keeps a copy of the current section's header drawn pinned at the top of a pull-to-refresh list.
 * The list's scroll callback and onLayout both feed the first visible position into
 * notifyListener. That method asks the adapter for the section type, then places, slides and fades
 * the pinned view. dispatchDraw hides the matching header inside the top list item while the
 * pinned copy covers it, then draws the pinned view over the rows. Touches that land on the pinned
 * view are consumed here and turned into a header click when the finger has not moved far.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.fenneLin.config.Config;
import com.fenneLin.utils.BackgroundUtils;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;

public class PinnedHeaderPullToRefreshListView extends PullToRefreshListView
{
    private View pinnedView; //pinnedHeader
    private PinnedHeaderAdapter pinnedAdapter;
    private int headerWidth; //pinnedHeader模板的宽
    private int headerHeight; //pinnedHeader模板的高
    private int sectionDiff = 0; //最后一组距离底部的偏移量
    /**
     * When true, onLayout builds a background for the pinned view from its on-window rectangle and
     * applies it.
     */
    private boolean defaultBackground = false;
    private OnPinnedHeadClickListener pinnedClickListener;

    private int headerLeft = 0;
    private int headerTop = 0;
    /**
     * Id of the header view inside each list item; 0 turns off hiding the in-item header in
     * dispatchDraw.
     */
    private int itemHeaderId = 0;
    /**
     * Built once and then reused by every later layout pass.
     */
    private Drawable headerBackground;
    /**
     * Decides whether dispatchDraw paints the pinned view and whether touches on it are
     * intercepted.
     */
    private boolean headerShown;
    /**
     * The in-item header hidden on the last draw, so the next draw can make it visible again
     * before deciding afresh.
     */
    private View hiddenItem;

    public PinnedHeaderPullToRefreshListView(Context context) {
        super(context);

        ensureVelocityTracker();
    }

    public PinnedHeaderPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context,attrs);
        ensureVelocityTracker();
    }

    /**
     * Touch state for the pinned header: the last point, and the path length summed since
     * ACTION_DOWN.
     */
    int lastTouchX;
    int lastTouchY2;
    boolean touchCancelled = false;
    int movedDistance = 0;
    /**
     * Once the summed finger movement exceeds 20dp, ACTION_UP no longer counts as a header click.
     */
    int touchSlop2 = DisplayUtils.dip2px(20.0F);

    /**
     * Rounds the straight-line distance down to whole pixels, so small moves can add up to 0.
     */
    private int distance(float dx, float dy) {
        return (int)Math.sqrt(dx * dx + dy * dy);
    }
    private void ensureVelocityTracker() {
    }

    /**
     * Takes a raw list position that includes list headers, and turns it into a section index for
     * the adapter.
     */
    public void notifyListener(int position){
        if(pinnedView == null || pinnedAdapter == null)
            return;
        // Over a list header view the pinned header is hidden and the adapter is not consulted.
        if(position < getHeaderViewsCount()) {
            headerShown = false;
            return;
        }
        headerShown = true;
        int firstVisiblePosi = position;
        View listView = getChildAt(firstVisiblePosi - getFirstVisiblePosition());
        int section = firstVisiblePosi-getHeaderViewsCount();
        if(section < 0)
            section = 0;
        int sectionType = pinnedAdapter.getSectionType(section);
        int alpha;
        switch (sectionType) {
            case PinnedHeaderAdapter.SECTION_INVALIDATE:
                pinnedAdapter.configureHeader(listView, pinnedView, section, -256);
                headerShown = false;
                break;
            case PinnedHeaderAdapter.SECTION_EXPLORE:
                // An exploring section pins the header only once the item's own header has slid to
                // or above the pin line; with no visible in-item header, it pins right away.
                View header = listView.findViewById(itemHeaderId);
                if (header != null && header.getVisibility() == View.VISIBLE) {
                    int listItemTop = header.getTop() + listView.getTop();
                    if (listItemTop <= this.getPaddingTop() + headerTop) {//item上端划过顶部了
                        if (pinnedView.getTop() != getPaddingTop() + headerTop)
                            pinnedView.layout(this.getPaddingLeft() + headerLeft, this.getPaddingTop() + headerTop,
                                    this.getPaddingLeft() + headerLeft + headerWidth, this.getPaddingTop() + headerTop + headerHeight);
                        headerShown = true;
                    } else {//item上端没有划过顶部
                        headerShown = false;
                    }
                } else {
                    if (pinnedView.getTop() != getPaddingTop() + headerTop)
                        pinnedView.layout(this.getPaddingLeft() + headerLeft, this.getPaddingTop() + headerTop,
                                this.getPaddingLeft() + headerLeft + headerWidth, this.getPaddingTop() + headerTop + headerHeight);
                    headerShown = true;
                }
                // The adapter gets 255 when the header is shown and -256 otherwise.
                pinnedAdapter.configureHeader(listView, pinnedView, section, headerShown ? 255 : -256);
                break;
            case PinnedHeaderAdapter.SECTION_HOLD:
                if (listView != null) {
                    // dd is the space left between the top item's bottom and the pin line, reduced
                    // by sectionDiff.
                    int dd = listView.getBottom() - this.getPaddingTop() - headerTop - sectionDiff;
                    int h = pinnedView.getHeight();
                    // When the item no longer fits the header, the header is pushed up and faded.
                    // For example, h=40 and dd=30 give top=-10 and alpha=255*30/40=191; with dd of
                    // 40 or more it stays at top 0 and fully opaque.
                    int top = dd < h ? dd - h : 0;
                    alpha = dd < h ? 255 * (h + top) / h : 255;
                    pinnedAdapter.configureHeader(listView, pinnedView, section, alpha);
                    if (pinnedView.getTop() != this.getPaddingTop() + headerTop + top)
                        pinnedView.layout(this.getPaddingLeft() + headerLeft, this.getPaddingTop() + headerTop + top,
                                this.getPaddingLeft() + headerLeft + headerWidth, this.getPaddingTop() + headerTop + top + headerHeight);
                    headerShown = true;
                }
                break;
        }
    }

    /**
     * Offsets are added to the list padding wherever the pinned view is laid out; they apply on
     * the next layout or scroll.
     */
    public void setHeaderOffset(int left,int top){
        headerLeft = left;
        headerTop = top;
    }

    /**
     * Runs before and after the normal child drawing so the pinned header always paints on top of
     * the rows.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(itemHeaderId > 0){
            if(hiddenItem != null){
                if(hiddenItem.getVisibility() == View.INVISIBLE)
                    hiddenItem.setVisibility(View.VISIBLE);
                hiddenItem = null;
            }
            // Only the first child can sit under the pinned header, so only its in-item header is
            // checked against the pin line.
            if(headerShown && this.getFirstVisiblePosition() >= getHeaderViewsCount()){
                View listItem = getChildAt(0);
                View header = listItem.findViewById(itemHeaderId);
                if(header != null && header.getVisibility() == View.VISIBLE){
                    int listItemTop = header.getTop() + listItem.getTop();
                    if(listItemTop <= this.getPaddingTop() + headerTop){
                        header.setVisibility(View.INVISIBLE);
                        hiddenItem = header;
                    }
                }
            }
        }
        super.dispatchDraw(canvas);
        if(headerShown)
            drawChild(canvas, pinnedView, getDrawingTime());
    }

    /**
     * While the pinned header is shown, every event inside its frame is consumed and never reaches
     * the rows beneath it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();
        if(pinnedView != null){
            if(!headerShown)
                return super.dispatchTouchEvent(ev);
            Rect frame = new Rect(pinnedView.getLeft(), pinnedView.getTop(), pinnedView.getRight(), pinnedView.getBottom());
            boolean contain = frame.contains((int)x, (int)y);
            if(contain){
                // A click fires only on ACTION_UP, with a listener set and no cancelling move;
                // after that the stored point is reset.
                if(ev.getAction() == MotionEvent.ACTION_UP && pinnedClickListener != null){
                    if(!touchCancelled) {
                        pinnedClickListener.onHeaderClick(pinnedView);
                        lastTouchX = 0;
                        lastTouchY2 = 0;
                        return true;
                    }
                }else if(ev.getAction() == MotionEvent.ACTION_MOVE){
                    // Each move adds the step from the previous point, so a back-and-forth wiggle
                    // can pass the 20dp limit.
                    movedDistance += distance(x - lastTouchX, y - lastTouchY2);
                    if(movedDistance > touchSlop2) touchCancelled = true;
                    else touchCancelled = false;
                    lastTouchX = (int)x;
                    lastTouchY2 = (int)y;
                    return true;
                }else if(ev.getAction() == MotionEvent.ACTION_CANCEL){
                    touchCancelled = true;
                    return true;
                }else if(ev.getAction() == MotionEvent.ACTION_DOWN){
                    lastTouchX = (int)x;
                    lastTouchY2 = (int)y;
                    movedDistance = 0;
                    touchCancelled = false;
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Snaps the pinned view back to its resting spot after each list layout, then calls
     * notifyListener so the slide and fade match the current scroll.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(pinnedView != null) {
            pinnedView.layout(this.getPaddingLeft() + headerLeft, this.getPaddingTop() + headerTop,
                    this.getPaddingLeft() + headerLeft + headerWidth, this.getPaddingTop() + headerTop + headerHeight);
            if(headerBackground == null && defaultBackground){
                int[] loc = new int[2];
                getLocationInWindow(loc);
                int yOffset = loc[1];
                if(android.os.Build.VERSION.SDK_INT < 19){//4.4以下系统需要扣除状态栏高度
                    yOffset -= Config.SystemSec.iAppFullscreen ? 0 : ScreenUtils.statusBarHeight;
                }
                // The rectangle is in window coordinates, so the list's own window Y offset is
                // added to the pinned area.
                headerBackground = BackgroundUtils.createBackground
                        (new Rect(this.getPaddingLeft() + headerLeft, yOffset + (this.getPaddingTop() + headerTop), this.getPaddingLeft() + headerLeft + headerWidth, yOffset + (this.getPaddingTop() + headerTop) + headerHeight));
            }
            if(headerBackground != null && defaultBackground){
                pinnedView.setBackgroundDrawable(headerBackground);
            }
            notifyListener(this.getFirstVisiblePosition());
        }
    }

    /**
     * Measures the pinned view with the list's own specs and stores its size for each later layout
     * call.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(pinnedView != null){
            measureChild(pinnedView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedView.getMeasuredWidth();
            headerHeight = pinnedView.getMeasuredHeight();
        }
    }

    /**
     * Only a list of this type is re-evaluated, with the first visible item it reports.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if(view instanceof PinnedHeaderPullToRefreshListView)
            ((PinnedHeaderPullToRefreshListView)view).notifyListener(firstVisibleItem);
    }
    /**
     * The parent takes the adapter before the type check, so an adapter without
     * PinnedHeaderAdapter throws here after it has already been handed on.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if(!(adapter instanceof PinnedHeaderAdapter))
            throw new IllegalArgumentException("adapter not instanceof PinnedHeaderAdapter!");
        pinnedAdapter = (PinnedHeaderAdapter)adapter;
    }
    public void setItemHeaderID(int headerID){
        itemHeaderId = headerID;
    }
    public void setOnPinnedHeadClickListener(OnPinnedHeadClickListener listener){
        pinnedClickListener = listener;
    }

    /**
     * Requests a layout because the background is created and applied in onLayout.
     */
    public void setPinnedHeaderDefaultBg(boolean defBg){
        defaultBackground = defBg;
        this.requestLayout();
    }
    public void setPinnedHeaderView(View view){
        pinnedView = view;
        if(pinnedView != null){
            // Fading edges are turned off whenever a pinned header is set.
            setFadingEdgeLength(0);
        }
        this.requestLayout();
    }
    /**
     * The value is in dp and is converted to pixels here.
     */
    public void setSectionDiffFromBottom(int diff){
        sectionDiff = DisplayUtils.dip2px(diff);
        this.invalidate();
    }

    public interface OnPinnedHeadClickListener{
        public void onHeaderClick(View header);
    }

    /**
     * getSectionType gets a section index and returns one of the three constants. configureHeader
     * then gets the alpha computed by notifyListener.
     */
    public interface PinnedHeaderAdapter{
        public static final int SECTION_INVALIDATE = 0;
        public static final int SECTION_EXPLORE = 1;
        public static final int SECTION_HOLD = 2;

        public void configureHeader(View item,View header, int position, int alpha);
        public int  getSectionType(int position);
    }
}

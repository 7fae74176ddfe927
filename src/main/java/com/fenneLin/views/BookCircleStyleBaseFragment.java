/*
 * Base row view for the book-circle lists. When inflation finishes, `onFinishInflate` calls
 * `initViews` and then `applyLayout` (default padding), and registers the row as its own click
 * listener. That listener sends every click to `onItemClick3`, which subclasses override.
 * `bindData` only stores the item in `data`. The group id, style type and extra are setters that
 * subclasses can read.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenneLin.utils.DisplayUtils;

public class BookCircleStyleBaseFragment extends LinearLayout implements
        View.OnClickListener {
    protected int groupId;
    protected int styleType;
    protected Object data;
    protected Object extra;
    private int displayCount = 5;

    private Paint paint = null;

    public BookCircleStyleBaseFragment(Context context) {
        super(context);
    }

    public BookCircleStyleBaseFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookCircleStyleBaseFragment(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initViews() {
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    public int displayIndex = -1;

    public void onItemClick3(View v) {

    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void bindData(Object item, int position) {
        this.data = item;
    }

    protected void applyDefaultPadding() {
        // 13dp of padding left and right, 12dp top and bottom.
        int paddingLeft = DisplayUtils.dip2px(13);
        int paddingTop = DisplayUtils.dip2px(12);
        setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
    }

    public void applyLayout() {
        applyDefaultPadding();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void onClick(View v) {
        onItemClick3(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // `initViews` runs first so that a subclass's `applyLayout` can use the views it has just
        // found.
        initViews();
        applyLayout();
        // `setOnClickListener` marks the view clickable, so `setClickable(false)` has to come
        // after it to leave the row non-clickable. `performClick` still reaches the listener.
        setOnClickListener(this);
        setClickable(false);
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /** The adapter's view type of this row. */
    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }
}

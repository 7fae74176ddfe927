/*
 * Horizontal scroll view that lets its content be pulled up to 100dp past either end.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class BouncyHorizontalScrollView extends HorizontalScrollView {
    private int maxOverscroll;
    private Context context;

    public BouncyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initOverscroll();
    }

    public BouncyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initOverscroll();
    }

    private void initOverscroll() {
        final float density = context.getResources().getDisplayMetrics().density;
        // This is 100dp in pixels, truncated: at density 3 it is 300px.
        maxOverscroll = (int) (density * 100.0F);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY,
                                   int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        // Replaces only the horizontal overscroll limit; the vertical limit and all other
        // arguments pass through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverscroll, maxOverScrollY, isTouchEvent);
    }
}

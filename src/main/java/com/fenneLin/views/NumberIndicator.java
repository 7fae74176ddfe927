/*
 * A horizontal row of round markers, one per item, where the selected marker is larger, takes a
 * second colour and shows its 1-based number. setItems rebuilds the children from the current
 * sizes, colours and number flag; setSelectedIndex then restyles only the old and new markers, and
 * setColors restyles every one. Each method casts children to CustomNumberOvalDrawableView, so no
 * other view type may be added to this layout.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenneLin.utils.DisplayUtils;

public class NumberIndicator extends LinearLayout {
    /** 正常状态下的尺寸 */
    private int normalSize;
    /** 高亮状态下的尺寸 */
    private int selectedSize;
    private int normalColor;
    private int selectedColor;
    /**
     * 0-based; kept across setItems calls that pass a negative index.
     */
    private int selectedIndex = 0;
    /** 是否显示数字 */
    private boolean showNumbers;

    public NumberIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public NumberIndicator(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * 重新绘制指示器UI
     */
    private void refreshIndicators() {
        // The selected marker gets its index plus one as the number (selectedIndex 2 shows 3); the
        // rest get -1 and the normal size and colour.
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            CustomNumberOvalDrawableView drawableView = (CustomNumberOvalDrawableView) getChildAt(index);
            if (index == selectedIndex) {
                // 高亮状态下的指示器
                drawableView.setAppearance(selectedSize, selectedColor, selectedIndex + 1);
            } else {
                // 正常状态下的指示器
                drawableView.setAppearance(normalSize, normalColor, -1);
            }
        }
    }

    /**
     * 控件初始化
     */
    private void initialize(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        // Defaults: 6dp normal and 16dp selected size, opaque white normal colour, 0xffe67168
        // selected colour, numbers shown.
        normalSize = DisplayUtils.dip2px(context, 6);
        selectedSize = DisplayUtils.dip2px(context, 16);
        normalColor = 0xffffffff;
        selectedColor = 0xffe67168;
        showNumbers = true;
    }

    /**
     * 切换至指定的位置
     * 
     * @param location
     *            从0开始，-1不切换
     */
    public void setSelectedIndex(int location) {
        // A negative or unchanged index does nothing.
        if (location < 0 || location == selectedIndex) {
            return;
        }
        // 恢复老指示器状态
        CustomNumberOvalDrawableView drawableView = (CustomNumberOvalDrawableView) getChildAt(selectedIndex);
        // The old child can be absent, for example after setItems built fewer markers, hence the
        // null check.
        if (drawableView != null) {
            drawableView.setAppearance(normalSize, normalColor, -1);
        }
        // 设置高亮状态之下的指示器
        CustomNumberOvalDrawableView view = (CustomNumberOvalDrawableView) getChildAt(location);
        view.setAppearance(selectedSize, selectedColor, location + 1);
        // Stored only after restyling, because the old index is needed to find the previous
        // marker.
        selectedIndex = location;
    }

    public void setColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        refreshIndicators();
    }

    public void setShowNumbers(boolean showNumbers) {
        // Applies only to markers built by a later setItems.
        this.showNumbers = showNumbers;
    }

    public void setSizes(int normalSize, int selectedSize) {
        // Not applied to existing markers until setItems rebuilds them or setColors restyles them.
        this.normalSize = normalSize;
        this.selectedSize = selectedSize;
    }

    /**
     * 创建指示器
     * 
     * @param count
     *            元素数目
     * @param selectedIndex
     *            选中的索引项，从0开始，如果是-1，则不更改
     */
    public void setItems(int count, int selectedIndex) {
        // 先清楚所有的元素
        if (getChildCount() > 0) {
            removeAllViews();
        }
        // 修改选中项
        if (selectedIndex >= 0) {
            // A negative argument keeps the previous selection; if that is now count or more, no
            // marker is highlighted.
            this.selectedIndex = selectedIndex;
        }
        for (int index = 0; index < count; index++) {
            LayoutParams params = null;
            CustomNumberOvalDrawableView drawableView = null;
            // The selected marker gets the selected size, colour and its 1-based number; the
            // others get the normal size and colour and no number.
            if (this.selectedIndex == index) {
                // 选中的尺寸
                params = new LayoutParams(selectedSize, selectedSize);
                drawableView = new CustomNumberOvalDrawableView(getContext());
                drawableView.setColor(selectedColor);
                drawableView.setNumber(index + 1);
            } else {
                // 不选中的尺寸
                params = new LayoutParams(normalSize, normalSize);
                drawableView = new CustomNumberOvalDrawableView(getContext());
                drawableView.setColor(normalColor);
            }
            // 添加此点
            drawableView.setShowNumber(showNumbers);
            // Every marker except the first gets an 8dp left margin, giving even gaps.
            if (index != 0) {
                params.leftMargin = DisplayUtils.dip2px(getContext(), 8);
            }
            addView(drawableView, params);
        }
    }
}

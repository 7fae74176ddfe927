/*
 * A row style with no views of its own to look up or fill. bind only defers to the base class, and
 * applyDefaultPadding is overridden with an empty body, so any default padding the base class
 * would set through that method is skipped.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;

public class BookBarStyle_36_Fragment extends BookBarStyleBaseFragment {

    public BookBarStyle_36_Fragment(Context context) {
        super(context);
    }

    public BookBarStyle_36_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookBarStyle_36_Fragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(Object item, int pos) {
        super.bind(item, pos);
    }

    @Override
    protected void applyDefaultPadding() {
    }
}

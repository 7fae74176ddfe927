/*
 * A loading panel with a frame animation and a line of text. Every constructor inflates the same
 * layout into the panel and runs initViews, which starts the animation. onVisibilityChanged later
 * stops the animation when the panel itself is hidden and restarts it when it is shown.
 * setLoadingText leaves the current label in place when given an empty string.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class BookLoadingPageTurningView extends LinearLayout {

    String text = "";
    AutoNightTextView textView;
    AutoNightImageView animView;
    Context context;

    public BookLoadingPageTurningView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.book_loading_page_turning_layout, this);
        initViews();
    }

    public BookLoadingPageTurningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.book_loading_page_turning_layout, this);
        initViews();
    }

    public BookLoadingPageTurningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.book_loading_page_turning_layout, this);
        initViews();
    }

    private void initViews() {
        setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bg_animation_book, new int[]{0}));
        textView = (AutoNightTextView) findViewById(R.id.book_turning_tv);
        animView = (AutoNightImageView) findViewById(R.id.book_turning_imv);
        ((AnimationDrawable) animView.getDrawable()).start();
        textView.setThemeColors(ThemeManager.getInstance().ThemeColor[2].iValue, 0x9ACCCCCC);
    }

    public void setLoadingText(String text) {
        this.text = text;
        // Empty text is stored but not shown, so the current label stays. A null argument throws
        // on isEmpty.
        if (!this.text.isEmpty()) {
            textView.setText(this.text);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        AnimationDrawable animationDrawable = (AnimationDrawable) animView.getDrawable();
        // Only changes to this panel's own visibility count. When an ancestor changes visibility,
        // the call arrives with that ancestor as changedView and is skipped.
        if (changedView == this && animationDrawable!= null) {
            if (visibility != VISIBLE) {
                animationDrawable.stop();
            }
            else {
                animationDrawable.start();
            }
        }
    }

    public void setLoadingTextColor(int color) {
        // textView is null until initViews has run.
        // In that case the call does nothing.
        if (textView != null) {
            textView.setThemeColors(color, color);
        }
    }
}

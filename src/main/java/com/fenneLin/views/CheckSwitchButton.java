/*
 * A sliding on/off switch drawn from bitmaps instead of the stock CheckBox look. thumbPos moves
 * between leftLimit (checked) and rightLimit (unchecked). onTouchEvent drags the thumb, a tap or a
 * release starts animateTo, and each AnimationRunnable step moves it at animSpeed until it hits a
 * limit. At that point setChecked is posted and the listeners are told. onDraw masks the two track
 * images to the mask shape and draws the frame and thumb over them inside one layer whose alpha
 * halves when disabled.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenneLin.anim.AnimHelper;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class CheckSwitchButton extends CheckBox {
    @Override
    public void setEnabled(boolean _enable) {
        // Disabling halves the layer alpha: 255 / 2 gives 127 by integer division.
        alpha = _enable ? maxAlpha : maxAlpha / 2;
        super.setEnabled(_enable);
    }
    /**
     * 用户可通过setColorFilters, setBottomBitmaps修改轨道颜色或图片。
     */
    private Paint paint;
    private Bitmap pressedBitmap;
    private Bitmap unpressedBitmap;
    private Bitmap thumbBitmap;
    private Bitmap frameBitmap;
    private Bitmap maskBitmap;
    private RectF trackRect;

    private float maskWidth;
    private float maskHeight;

    private float downX;
    private float downY;

    private float leftLimit;
    private float rightLimit;

    /**
     * Set while listeners are being called, so a nested setChecked from a listener changes the
     * state without a second round of callbacks.
     */
    private boolean notifying;

    private BitmapDrawable bottomOn;
    private BitmapDrawable bottomOff;

    private float bottomWidth; //要考虑缩放问题
    private float bottomHeight;

    private float topOffset;

    private float thumbLeft;
    private float thumbWidth;
    private float thumbPos;

    private boolean checked;
    private boolean pastMiddle;
    private float startPos;
    private PorterDuffXfermode srcInXfermode;
    private CompoundButton.OnCheckedChangeListener listener;
    private int pressTimeout;
    private int touchSlop;
    private ClickRunnable clickRunnable;
    private boolean animating;
    private float animSpeed;//pixels per second
    private float animPos;
    private float animVelocity;
    private final int maxAlpha = 255;
    private int alpha = maxAlpha;
    private CompoundButton.OnCheckedChangeListener widgetListener;
    private ViewParent parent;

    /**
     * Read as dp per second: init multiplies it by density to get animSpeed.
     */
    private final float animDuration = 500;
    private final float touchOffsetDp = DisplayUtils.dip2px(1.0F);

    public CheckSwitchButton(Context context) {
        this(context, null);
    }

    public CheckSwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    /**
     * thumbPos is the thumb's centre; this returns its left edge.
     */
    private float thumbXFor(float pos) {
        return pos - thumbWidth / 2.0f;
    }

    public CheckSwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        checked = false;
        init(context);
    }

    private void requestParentNoIntercept() {
        parent = getParent();
        if (parent != null)
            parent.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * 初始化资源图
     *
     * @param context
     */
    private void init(Context context) {
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        Resources res = context.getResources();
        ViewConfiguration vc = ViewConfiguration.get(context);
        // A touch counts as a tap only if it is released within this many milliseconds and moves
        // less than touchSlop on both axes.
        pressTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        touchSlop = vc.getScaledTouchSlop();

        BitmapDrawable unpressDrd = (BitmapDrawable) ThemeManager.getDrawable(R.drawable.checkswitch_btn_unpressed, new int[0]);
        unpressedBitmap = unpressDrd.getBitmap();

        // The pressed and unpressed thumbs share one bitmap, so pressing does not change the look.
        pressedBitmap = unpressedBitmap;

        bottomOn = (BitmapDrawable) ThemeManager.getDrawable(R.drawable.checkswitch_bottom_01, new int[0]);
        bottomOff = (BitmapDrawable) ThemeManager.getDrawable(R.drawable.checkswitch_bottom_02, new int[0]);

        frameBitmap = BitmapFactory.decodeResource(res, R.drawable.checkswitch_frame);
        maskBitmap = BitmapFactory.decodeResource(res, R.drawable.checkswitch_mask);

        thumbBitmap = unpressedBitmap;

        thumbWidth = pressedBitmap.getWidth();
        maskWidth = maskBitmap.getWidth();
        maskHeight = maskBitmap.getHeight();

        bottomWidth = bottomOn.getIntrinsicWidth();
        bottomHeight = bottomOn.getIntrinsicHeight();

        // The thumb centre stays half a thumb from each mask edge: a 100px mask and a 40px thumb
        // give limits of 20 and 80.
        leftLimit = thumbWidth / 2.0f;
        rightLimit = maskWidth - thumbWidth / 2.0f;
        // checked is always false here, so the thumb starts at rightLimit.
        thumbPos = checked ? leftLimit : rightLimit;
        thumbLeft = thumbXFor(thumbPos);
        final float density = getResources().getDisplayMetrics().density;
        // At density 2 this is 1000 pixels per second.
        animSpeed = (int) (animDuration * density + 0.5f);
        topOffset = (int) (touchOffsetDp + 0.5f);
        // The track area is the mask shifted down by topOffset; onMeasure adds the same offset
        // below it.
        trackRect = new RectF(0, topOffset, maskBitmap.getWidth(), maskBitmap.getHeight() + topOffset);

        srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    private void animateTo(boolean newState) {
        animating = true;
        // Checking moves the thumb left, so it uses a negative velocity.
        animVelocity = newState ? -animSpeed : animSpeed;
        animPos = thumbPos;
        // The first step runs at once on the calling thread; later steps are handed to
        // AnimHelper.schedule.
        new AnimationRunnable().run();
    }

    private void stopAnimating() {
        animating = false;
    }

    private void setThumbPos(float pos) {
        thumbPos = pos;
        thumbLeft = thumbXFor(thumbPos);
        invalidate();
    }

    private void animateStep() {
        // Assumes one step every 16ms, so 1000 px/s moves the thumb 16px per step.
        animPos += animVelocity * 16.0f / 1000.0f;
        if (animPos <= leftLimit) {
            stopAnimating();
            animPos = leftLimit;
            // The new state is posted 10ms later instead of being set inside the step.
            setCheckedDelayed(true);
        } else if (animPos >= rightLimit) {
            stopAnimating();
            animPos = rightLimit;
            setCheckedDelayed(false);
        }
        setThumbPos(animPos);
    }

    private void setCheckedDelayed(final boolean newCheckedState) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setChecked(newCheckedState);
            }
        }, 10L);
    }

    /**
     * 设置底部开关的颜色
     *
     * @param offColor 关闭颜色
     * @param onColor  打开颜色
     */
    public void setColorFilters(int offColor, int onColor) {
        // Integer.MIN_VALUE leaves that side unchanged. With SRC_IN the image keeps its shape but
        // takes the flat colour.
        if (onColor != Integer.MIN_VALUE) {
            bottomOn.setColorFilter(onColor, PorterDuff.Mode.SRC_IN);
            invalidate();
        }
        if (offColor != Integer.MIN_VALUE) {
            bottomOff.setColorFilter(offColor, PorterDuff.Mode.SRC_IN);
            invalidate();
        }
    }

    /**
     * 设置底部开关的颜色
     *
     * @param offColor 关闭颜色
     * @param onColor  打开颜色
     */
    public void setBottomBitmaps(int offColor, int onColor, boolean aloneOne) {
        if (onColor != Integer.MIN_VALUE) {
            // When aloneOne is true no image is replaced and only a redraw is requested.
            if (!aloneOne) {
                bottomOn = (BitmapDrawable) ThemeManager.getTintedDrawable(R.drawable.checkswitch_bottom_01, onColor);
            }
            invalidate();
        }
        if (offColor != Integer.MIN_VALUE) {
            if (!aloneOne) {
                bottomOff = (BitmapDrawable) ThemeManager.getTintedDrawable(R.drawable.checkswitch_bottom_02, offColor);
            }
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制轨道背景
        canvas.saveLayerAlpha(trackRect, alpha, Canvas.ALL_SAVE_FLAG);

        // The mask is drawn first so the SRC_IN track images below keep only the mask's pixels.
        // Everything is drawn into one layer that uses alpha, so a disabled switch fades as a
        // whole.
        canvas.drawBitmap(maskBitmap, 0, topOffset, paint);

        paint.setXfermode(srcInXfermode);
        // The on image starts at the thumb's left edge and runs right, and the off image ends
        // there and runs left. Both slide with the thumb, so a checked switch (thumb at the left)
        // shows the on image and an unchecked one (thumb at the right) the off image.
        bottomOn.setBounds((int) thumbLeft, (int) topOffset, (int) (thumbLeft + bottomWidth), (int) (topOffset + bottomHeight));
        bottomOn.getPaint().setXfermode(srcInXfermode);
        bottomOn.draw(canvas);
        bottomOff.setBounds((int) (thumbLeft - bottomWidth), (int) topOffset, (int) thumbLeft, (int) (topOffset + bottomHeight));
        bottomOff.getPaint().setXfermode(srcInXfermode);
        bottomOff.draw(canvas);
        // The frame and thumb are then drawn normally over the masked track.
        paint.setXfermode(null);

        canvas.drawBitmap(frameBitmap, 0, topOffset, paint);
        canvas.drawBitmap(thumbBitmap, thumbLeft, topOffset, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the mask width, and height adds topOffset above and below; the measure specs
        // are ignored.
        setMeasuredDimension((int) maskWidth, (int) (maskHeight + 2 * topOffset));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        // dx and dy are measured from the last ACTION_DOWN and are used only on ACTION_UP.
        float dx = Math.abs(x - downX);
        float dy = Math.abs(y - downY);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag.
                requestParentNoIntercept();
                downX = x;
                downY = y;
                thumbBitmap = pressedBitmap;
                // The drag starts from the thumb's resting place for the current state; pastMiddle
                // starts true when unchecked, with the thumb on the right.
                startPos = checked ? leftLimit : rightLimit;
                pastMiddle = !checked;
                break;
            case MotionEvent.ACTION_UP:
                thumbBitmap = unpressedBitmap;
                float time = event.getEventTime() - event.getDownTime();
                // A short, still touch is a tap. The click is posted so it runs after this event,
                // with a direct call as the fallback when posting fails.
                if (dy < touchSlop && dx < touchSlop && time < pressTimeout) {
                    if (clickRunnable == null) {
                        clickRunnable = new ClickRunnable();
                    }
                    if (!post(clickRunnable)) {
                        performClick();
                    }
                } else {
                    // After a drag the thumb settles by side: right of the middle means unchecked,
                    // left of it means checked.
                    animateTo(pastMiddle ? false : true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_MOVE:
                float t = event.getEventTime() - event.getDownTime();
                // The thumb follows the finger from startPos and is clamped to the limits. With
                // limits 20 and 80 the middle is 50, so a thumb released at 51 ends unchecked.
                thumbPos = startPos + event.getX() - downX;
                if (thumbPos >= rightLimit) thumbPos = rightLimit;
                if (thumbPos <= leftLimit) thumbPos = leftLimit;
                pastMiddle = thumbPos > (rightLimit - leftLimit) / 2 + leftLimit;
                thumbLeft = thumbXFor(thumbPos);
                break;
        }
        invalidate();
        return isEnabled();
    }

    @Override
    public boolean performClick() {
        // A click never changes the state directly; it animates, and setChecked runs when the
        // thumb reaches a limit.
        animateTo(!checked);
        return true;
    }

    @Override
    public void setChecked(boolean newState) {
        // Passing the current state does nothing, including firing no callbacks; otherwise the
        // thumb jumps to its resting place for the new state.
        if (checked != newState) {
            checked = newState;
            //移动滑块
            thumbPos = checked ? leftLimit : rightLimit;
            thumbLeft = thumbXFor(thumbPos);
            invalidate();
            //此处做一个通知
            if (notifying == false) {
                notifying = true;
                if (listener != null) {
                    listener.onCheckedChanged(CheckSwitchButton.this, checked);
                }
                // The public listener is told first, then the widget listener.
                if (widgetListener != null) {
                    widgetListener.onCheckedChanged(CheckSwitchButton.this, checked);
                }
                notifying = false;
            }
        }
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener newListener) {
        // Kept in this class's own field and called only from setChecked above.
        listener = newListener;
    }

    void setOnCheckedChangeWidgetListener(CompoundButton.OnCheckedChangeListener newListener) {
        widgetListener = newListener;
    }

    @Override
    public void toggle() {
        // Unlike a click, toggle flips the state at once without animating.
        setChecked(!checked);
    }

    private final class ClickRunnable implements Runnable {
        @Override
        public void run() {
            performClick();
        }
    }

    private final class AnimationRunnable implements Runnable {
        @Override
        public void run() {
            // Once animateStep clears animating at a limit, the next run does nothing and the
            // rescheduling stops.
            if (animating) {
                animateStep();
                AnimHelper.schedule(this);
            }
        }
    }
}

/*
 * Draws a two-sided choice control: two circles joined by a bar. The bar is split at percentage of
 * its length into a primary-colored left part and a secondary-colored right part, and each circle
 * carries a tinted icon. onMeasure and layoutPoints compute the geometry from padding, radius and
 * gap, updatePaths turns it into paths, and onDraw reruns both while needsLayout is set. Once the
 * user is logged in, a tap on a circle checks that side through updateState, locks further taps
 * and reports the choice to the listener. setCheckState sets the state from outside without
 * reporting it.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.config.Config;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

public class PkPointView extends View implements FileSynHelper.MLoginObserver {
   Bitmap leftBitmap;
   Paint leftArcPaint;
   Path leftArcPath;
   Paint leftCirclePaint;
   Path leftCirclePath;
   OnPointClickListener listener;
   Bitmap rightBitmap;
   Paint rightArcPaint;
   Path rightArcPath;
   Paint rightCirclePaint;
   Path rightCirclePath;
   private double arcEndAngle;
   private double arcStartAngle;
   private double arcSweepOffset;
   /**
    * -1 means none checked, 0 left, 1 right. updateState compares against this value and then
    * overwrites it last.
    */
   private int checkedState;
   private Rect leftTouchRect;
   private Vec2 leftTop;
   private Vec2 leftBottom;
   /**
    * Holds the top-left corner of the left circle's bounding square. The circle center is this
    * point plus radius on each axis; rightCenter works the same way.
    */
   private Vec2 leftCenter;
   private Vec2 leftSlideTop;
   private Vec2 leftSlideBottom;
   /**
    * Written by onMeasure with the measured height and by layoutPoints with the content width.
    * onMeasure compares the new height against whichever value was stored last.
    */
   private int lastHeight;
   private boolean loggedInFlag;
   /**
    * While true, every onDraw recomputes geometry and paths. onMeasure clears it only when
    * lastHeight equals a non-zero measured height, and every handled tap sets it again.
    */
   private boolean needsLayout;
   private int gapSize;
   private int grayColor;
   private int pointTint;
   /**
    * Left side's share of the track, 0.63 until setPercentage is called.
    */
   private float percentage;
   private int primaryColor;
   private Rect rightTouchRect;
   private Vec2 rightTop;
   private Vec2 rightBottom;
   private Vec2 rightCenter;
   private int radius;
   private int secondaryColor;

   private int strokePad;
   private int strokeWidth;
   private int trackLength;
   /**
    * Set once a side is checked, by a tap or by setCheckState with a non-zero value. handleTouch
    * ignores every tap while it holds.
    */
   private boolean touchLocked;

   public PkPointView(Context context) {
      super(context);
      this.needsLayout = true;
      this.leftCirclePath = new Path();
      this.leftArcPath = new Path();
      this.rightCirclePath = new Path();
      this.rightArcPath = new Path();
      this.leftCirclePaint = new Paint();
      this.rightCirclePaint = new Paint();
      this.leftArcPaint = new Paint();
      this.rightArcPaint = new Paint();
      // layoutPoints replaces all three angles from gap and radius before the first draw.
      this.arcStartAngle = 90.0D;
      this.arcSweepOffset = -45.0D;
      this.arcEndAngle = 135.0D;
      this.leftTop = new Vec2();
      this.leftBottom = new Vec2();
      this.leftSlideTop = new Vec2();
      this.leftSlideBottom = new Vec2();
      this.rightTop = new Vec2();
      this.rightBottom = new Vec2();
      this.percentage = 0.63F;
      this.strokePad = DisplayUtils.dip2px(1.0F);
      this.radius = DisplayUtils.dip2px(30.0F);
      // Overwritten by layoutPoints from the measured width.
      this.trackLength = DisplayUtils.dip2px(180.0F);
      this.strokeWidth = DisplayUtils.dip2px(1.0F);
      this.gapSize = DisplayUtils.dip2px(22.0F);
      this.checkedState = -1;
      this.touchLocked = false;
      this.loggedInFlag = false;
      // Runs last because it reads strokeWidth, strokePad and checkedState and uses the paints
      // created above.
      this.initPaints();
   }

   private int measureWidth(int measureSpec) {
      int mode = MeasureSpec.getMode(measureSpec);
      int size = MeasureSpec.getSize(measureSpec);
      // 1073741824 and -2147483648 are MeasureSpec.EXACTLY and AT_MOST. Under either, the offered
      // size is used; under UNSPECIFIED the width falls back to 500 px.
      if(mode != 1073741824 && mode != -2147483648) {
         measureSpec = 500;
      } else {
         measureSpec = size;
      }

      return measureSpec;
   }

   private Bitmap getTintedBitmap(int drawableId, int color) {
      Drawable drawable = MyApplication.getInstance().getResources().getDrawable(drawableId);
      // SRC_IN keeps the drawable's alpha shape and replaces its colors, so the icon becomes a
      // flat silhouette in the given color.
      drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
      return this.drawableToBitmap(drawable);
   }

   private Bitmap drawableToBitmap(Drawable drawable) {
      // -1 is PixelFormat.OPAQUE, so only an opaque drawable gets the RGB_565 config without
      // alpha. The bitmap has the drawable's intrinsic size.
      Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      drawable.draw(canvas);
      return bitmap;
   }

   private void updatePaths() {
      this.leftArcPath.reset();
      this.leftArcPath.moveTo(this.leftCenter.x, this.leftCenter.y);
      RectF leftOval = new RectF(this.leftCenter.x, this.leftCenter.y, (float)(this.radius * 2) + this.leftCenter.x, (float)(this.radius * 2) + this.leftCenter.y);
      // Arc on the right side of the left circle, starting at (int)arcSweepOffset and sweeping
      // (int)arcStartAngle degrees. forceMoveTo starts a new contour there. The lines then trace
      // the left part of the bar out to the slider edge and back.
      this.leftArcPath.arcTo(leftOval, (float)((int)this.arcSweepOffset), (float)((int)this.arcStartAngle), true);
      this.leftArcPath.lineTo(this.leftBottom.x, this.leftBottom.y);
      this.leftArcPath.lineTo(this.leftSlideBottom.x, this.leftSlideBottom.y);
      this.leftArcPath.lineTo(this.leftSlideTop.x, this.leftSlideTop.y);
      this.leftArcPath.lineTo(this.leftTop.x, this.leftTop.y);
      this.rightArcPath.reset();
      this.rightArcPath.moveTo(this.rightCenter.x, this.rightCenter.y);
      RectF rightOval = new RectF(this.rightCenter.x, this.rightCenter.y, (float)(this.radius * 2) + this.rightCenter.x, (float)(this.radius * 2) + this.rightCenter.y);
      this.rightArcPath.arcTo(rightOval, (float)((int)this.arcEndAngle), (float)((int)this.arcStartAngle), true);
      this.rightArcPath.lineTo(this.rightTop.x, this.rightTop.y);
      // Both parts share the slider edge, so the two fills meet exactly there.
      this.rightArcPath.lineTo(this.leftSlideTop.x, this.leftSlideTop.y);
      this.rightArcPath.lineTo(this.leftSlideBottom.x, this.leftSlideBottom.y);
      this.rightArcPath.lineTo(this.rightBottom.x, this.rightBottom.y);
      this.leftCirclePath.reset();
      // Full circles centered at corner plus radius, drawn over the bar ends.
      this.leftCirclePath.addCircle(this.leftCenter.x + (float)this.radius, this.leftCenter.y + (float)this.radius, (float)this.radius, Path.Direction.CW);
      this.rightCirclePath.reset();
      this.rightCirclePath.addCircle(this.rightCenter.x + (float)this.radius, this.rightCenter.y + (float)this.radius, (float)this.radius, Path.Direction.CW);
   }

   private void updateSlider(float offset) {
      // offset is the radius minus the half chord, for example 3 px. If either side's share of the
      // track is at most offset, the slider is parked at the track midpoint plus offset, and both
      // parts take the larger side's color. For example, a 222 px track at 0.01 gives 2.22 <= 3,
      // so both use secondaryColor. Otherwise the slider sits track times percentage past leftTop,
      // so 0.63 puts it 139.86 px in.
      if((float)this.trackLength * this.percentage <= offset) {
         this.leftSlideTop.x = this.leftTop.x + offset + 0.5F * (float)this.trackLength;
         this.leftSlideBottom.x = this.leftBottom.x + offset + 0.5F * (float)this.trackLength;
         this.leftArcPaint.setColor(DisplayUtils.withAlpha(this.secondaryColor, 80));
         this.rightArcPaint.setColor(DisplayUtils.withAlpha(this.secondaryColor, 80));
      } else if((1.0F - this.percentage) * (float)this.trackLength <= offset) {
         this.leftSlideTop.x = this.leftTop.x + offset + 0.5F * (float)this.trackLength;
         this.leftSlideBottom.x = this.leftBottom.x + offset + 0.5F * (float)this.trackLength;
         this.leftArcPaint.setColor(DisplayUtils.withAlpha(this.primaryColor, 80));
         this.rightArcPaint.setColor(DisplayUtils.withAlpha(this.primaryColor, 80));
      } else {
         this.leftSlideTop.x = this.leftTop.x + (float)this.trackLength * this.percentage;
         this.leftSlideBottom.x = this.leftBottom.x + (float)this.trackLength * this.percentage;
         this.leftArcPaint.setColor(DisplayUtils.withAlpha(this.primaryColor, 80));
         this.rightArcPaint.setColor(DisplayUtils.withAlpha(this.secondaryColor, 80));
      }

      // The slider edge is vertical: its ends keep the bar's top and bottom y.
      this.leftSlideTop.y = this.leftTop.y;
      this.leftSlideBottom.y = this.leftBottom.y;
   }

   private void handleTouch(float touchX, float touchY) {
      // A tap outside both circles still sets needsLayout and invalidates.
      if(!this.touchLocked) {
         touchX = (float)((int)touchX);
         touchY = (float)((int)touchY);
         if(this.leftTouchRect.contains((int)touchX, (int)touchY)) {
            // With no login recorded here or in InforSyn, the tap only registers this view as the
            // login observer and starts the login flow. No side is checked, so the user must tap
            // again after OnLogin.
            if(!this.loggedInFlag && !InforSyn.getInstance().isLogin(this.getContext())) {
               FileSynHelper.getInstance().addLoginOvserver(this);
               FileSynHelper.getInstance().login(this.getContext(), "all");
               return;
            }

            // The lock is set before updateState. Only setCheckState(0) clears it.
            this.touchLocked = true;
            this.updateState(true, 0);
         } else if(this.rightTouchRect.contains((int)touchX, (int)touchY)) {
            if(!this.loggedInFlag && !InforSyn.getInstance().isLogin(this.getContext())) {
               FileSynHelper.getInstance().addLoginOvserver(this);
               FileSynHelper.getInstance().login(this.getContext(), "all");
               return;
            }

            this.touchLocked = true;
            this.updateState(true, 1);
         }

         this.needsLayout = true;
         this.invalidate();
      }

   }

   private void updateState(boolean fromUser, int state) {
      // A checked side fills both circles: the chosen one takes its side color, the other a gray
      // at alpha 60, and both icons use pointTint. For -1, both circles are drawn as outlines in
      // their side colors, with icons tinted to match.
      if(-1 != state) {
         this.leftCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
         this.rightCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
         if(state == 0) {
            // A repeated tap on the side that is already checked returns before any color change
            // or listener call.
            if(this.checkedState == 0 && fromUser) {
               return;
            }

            this.leftCirclePaint.setColor(this.primaryColor);
            this.rightCirclePaint.setColor(DisplayUtils.withAlpha(this.grayColor, 60));
         } else {
            if(1 == this.checkedState && fromUser) {
               return;
            }

            this.leftCirclePaint.setColor(DisplayUtils.withAlpha(this.grayColor, 60));
            this.rightCirclePaint.setColor(this.secondaryColor);
         }

         // The listener hears only user taps, never calls from initPaints or setCheckState.
         if(this.listener != null && fromUser) {
            this.listener.onPointClick(this, state);
         }

         this.leftBitmap = this.getTintedBitmap(R.drawable.bookbar_pk_point, this.pointTint);
         this.rightBitmap = this.getTintedBitmap(R.drawable.bookbar_pk_point, this.pointTint);
      } else {
         this.leftCirclePaint.setStyle(Paint.Style.STROKE);
         this.rightCirclePaint.setStyle(Paint.Style.STROKE);
         this.leftCirclePaint.setColor(this.primaryColor);
         this.rightCirclePaint.setColor(this.secondaryColor);
         this.leftBitmap = this.getTintedBitmap(R.drawable.bookbar_pk_point, this.primaryColor);
         this.rightBitmap = this.getTintedBitmap(R.drawable.bookbar_pk_point, this.secondaryColor);
         // The listener receives the state from before this call, because checkedState is assigned
         // only at the end.
         if(this.listener != null && fromUser) {
            this.listener.onPointClick(this, this.checkedState);
         }
      }

      this.checkedState = state;
   }

   private int measureHeight(int measureSpec) {
      // Used only under UNSPECIFIED: the diameter plus 32 dp, because strokePad is 1 dp. For
      // example, a 30 dp radius gives 92 dp.
      int defaultHeight = this.radius * 2 + this.strokePad * 32;
      int mode = MeasureSpec.getMode(measureSpec);
      measureSpec = MeasureSpec.getSize(measureSpec);
      if(mode != 1073741824 && mode != -2147483648) {
         measureSpec = defaultHeight;
      }

      return measureSpec;
   }

   private int computeHalfChord(int hypotenuse, int side) {
      // Half chord where a horizontal line side pixels from the center cuts the circle: sqrt(r² -
      // side²), truncated. For example, r 30 and side 11 give sqrt(779) = 27. If the difference is
      // zero or negative, the result is 1.
      hypotenuse = hypotenuse * hypotenuse - side * side;
      if(hypotenuse > 0) {
         hypotenuse = (int)Math.sqrt((double)hypotenuse * 1.0D);
      } else {
         hypotenuse = 1;
      }

      return hypotenuse;
   }

   private void layoutPoints() {
      this.leftCenter = new Vec2((float)this.getPaddingLeft(), (float)this.getPaddingTop());
      this.rightCenter = new Vec2();
      int circleRadius = this.radius;
      int halfChord = this.computeHalfChord(circleRadius, this.gapSize / 2);
      // lastHeight receives the content width here: the measured width minus horizontal padding.
      this.lastHeight = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
      // The track runs from where the bar meets the left circle to where it meets the right one,
      // so the right circle ends at the right padding edge. For example, width 360, 12 px padding,
      // r 30 and half chord 27 give content 336 and track 336 - 120 + 6 = 222. The right corner is
      // then 12 + 60 + 222 - 6 = 288, so that circle ends at 348.
      this.trackLength = this.lastHeight - this.radius * 4 + (circleRadius - halfChord) * 2;
      this.rightCenter.x = this.leftCenter.x + (float)(circleRadius * 2) + (float)this.trackLength - (float)((circleRadius - halfChord) * 2);
      this.rightCenter.y = this.leftCenter.y;
      // Bar corners sit where lines gapSize/2 above and below the center meet the left circle. For
      // example, x = 12 + 30 + 27 = 69.
      this.leftTop.x = this.leftCenter.x + (float)circleRadius + (float)halfChord;
      this.leftTop.y = this.leftCenter.y + (float)circleRadius - (float)(this.gapSize / 2);
      this.leftBottom.x = this.leftCenter.x + (float)circleRadius + (float)halfChord;
      this.leftBottom.y = this.leftCenter.y + (float)circleRadius + (float)(this.gapSize / 2);
      this.rightTop.x = this.leftTop.x + (float)this.trackLength;
      this.rightTop.y = this.leftTop.y;
      this.rightBottom.x = this.leftBottom.x + (float)this.trackLength;
      this.rightBottom.y = this.leftBottom.y;
      this.updateSlider((float)(circleRadius - halfChord));
      // Uses the full gap over the radius. For example, 22 and 30 give about 47.2°, an offset of
      // -23.6° and an end of 156.4°, which updatePaths truncates to 47, -23 and 156.
      this.arcStartAngle = Math.toDegrees(Math.asin(1.0D * (double)this.gapSize / (double)this.radius));
      this.arcSweepOffset = -this.arcStartAngle / 2.0D;
      this.arcEndAngle = 180.0D + this.arcSweepOffset;
      // Touch areas are the circles' bounding squares, so taps in their corners also count.
      this.leftTouchRect = new Rect((int)this.leftCenter.x, (int)this.leftCenter.y, (int)this.leftCenter.x + circleRadius * 2, (int)this.leftCenter.y + circleRadius * 2);
      this.rightTouchRect = new Rect((int)this.rightCenter.x, (int)this.rightCenter.y, (int)this.rightCenter.x + circleRadius * 2, (int)this.rightCenter.y + circleRadius * 2);
   }

   private void initPaints() {
      this.rightArcPaint.setStrokeWidth((float)this.strokeWidth);
      this.rightArcPaint.setAntiAlias(true);
      this.leftCirclePaint.setStrokeWidth((float)this.strokeWidth);
      this.leftCirclePaint.setAntiAlias(true);
      this.rightCirclePaint.setStrokeWidth((float)this.strokeWidth);
      this.rightCirclePaint.setAntiAlias(true);
      this.leftArcPaint.setStrokeWidth((float)this.strokeWidth);
      this.leftArcPaint.setAntiAlias(true);
      this.rightArcPaint.setStyle(Paint.Style.FILL);
      this.leftArcPaint.setStyle(Paint.Style.FILL);
      // Night mode reads ThemeTint and day mode reads ThemeColor, at the same indexes. The gray is
      // a fixed value for each mode.
      if(Config.ReaderSec.iNightmode) {
         this.pointTint = ThemeManager.getInstance().ThemeTint[5].iValue;
         this.primaryColor = ThemeManager.getInstance().ThemeTint[25].iValue;
         this.secondaryColor = ThemeManager.getInstance().ThemeTint[26].iValue;
         this.grayColor = -8618884;
      } else {
         this.pointTint = ThemeManager.getInstance().ThemeColor[5].iValue;
         this.primaryColor = ThemeManager.getInstance().ThemeColor[25].iValue;
         this.secondaryColor = ThemeManager.getInstance().ThemeColor[26].iValue;
         this.grayColor = -8355712;
      }

      this.leftArcPaint.setColor(DisplayUtils.withAlpha(this.primaryColor, 80));
      this.rightArcPaint.setColor(DisplayUtils.withAlpha(this.secondaryColor, 80));
      this.leftBitmap = this.getTintedBitmap(R.drawable.bookbar_pk_point, this.primaryColor);
      this.rightBitmap = this.getTintedBitmap(R.drawable.bookbar_pk_point, this.secondaryColor);
      // 12 dp left and right, 13 dp top and bottom. layoutPoints places the left circle at this
      // padding.
      this.setPadding(this.strokePad * 12, this.strokePad * 13, this.strokePad * 12, this.strokePad * 13);
      // Applies the styles and icons for the current state, -1 at construction, without notifying.
      this.updateState(false, this.checkedState);
   }

   @Override
   public void OnLogin(boolean loggedIn) {
      // Stores the result and passes null to addLoginOvserver in place of this view. The next tap
      // proceeds if loggedIn is true; otherwise InforSyn is checked again.
      this.loggedInFlag = loggedIn;
      FileSynHelper.getInstance().addLoginOvserver(null);
   }

   @Override
   public void OnLogout() {
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // setPercentage relies on this re-layout to move the slider.
      if(this.needsLayout) {
         this.layoutPoints();
         this.updatePaths();
      }

      // Bar parts are drawn first, then circles over their ends, then each icon centered in its
      // circle with that circle's paint.
      canvas.drawPath(this.leftArcPath, this.leftArcPaint);
      canvas.drawPath(this.rightArcPath, this.rightArcPaint);
      canvas.drawPath(this.leftCirclePath, this.leftCirclePaint);
      canvas.drawPath(this.rightCirclePath, this.rightCirclePaint);
      if(this.leftBitmap != null && this.rightBitmap != null) {
         canvas.drawBitmap(this.leftBitmap, this.leftCenter.x + (float)this.radius - (float)(this.leftBitmap.getWidth() / 2), this.leftCenter.y + (float)this.radius - (float)(this.leftBitmap.getHeight() / 2), this.leftCirclePaint);
         canvas.drawBitmap(this.rightBitmap, this.rightCenter.x + (float)this.radius - (float)(this.rightBitmap.getWidth() / 2), this.rightCenter.y + (float)this.radius - (float)(this.rightBitmap.getHeight() / 2), this.rightCirclePaint);
      }

   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      this.setMeasuredDimension(this.measureWidth(widthMeasureSpec), this.measureHeight(heightMeasureSpec));
      int measuredHeight = this.getMeasuredHeight();
      // Layout is skipped only when the stored value equals the new non-zero measured height.
      if(this.lastHeight == measuredHeight && this.lastHeight != 0) {
         this.lastHeight = measuredHeight;
         this.needsLayout = false;
      } else {
         this.lastHeight = measuredHeight;
         this.needsLayout = true;
         // layoutPoints uses the new measured width. needsLayout stays true, so onDraw rebuilds
         // the paths as well.
         this.layoutPoints();
      }

   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      switch(event.getAction()) {
      // ACTION_DOWN is consumed so the view receives the rest of the gesture. ACTION_UP handles
      // the tap at the release point.
      case 0:
         return true;
      case 1:
         this.handleTouch(event.getX(), event.getY());
         return true;
      default:
         return super.onTouchEvent(event);
      }
   }

   public void setCheckState(int state) {
      // External states are one higher: 0 clears the choice and unlocks taps, 1 checks left and 2
      // checks right, both locking. The listener is not called.
      this.checkedState = state - 1;
      if(this.checkedState == -1) {
         this.touchLocked = false;
      } else {
         this.touchLocked = true;
      }

      this.updateState(false, this.checkedState);
      this.invalidate();
   }

   public void setOnclickListener(OnPointClickListener listener) {
      this.listener = listener;
   }

   public void setPercentage(float percentage) {
      // The slider moves only when onDraw runs layoutPoints, that is, while needsLayout is true.
      this.percentage = percentage;
      this.invalidate();
   }

   public interface OnPointClickListener {
      void onPointClick(View view, int state);
   }
}

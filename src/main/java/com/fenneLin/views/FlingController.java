/*
 * Turns a fling velocity into a capped offset that is reported to a FlingListener. fling starts
 * the ScrollerWrapper from 0. setTarget takes effect only while that fling is still moving: it
 * records a target, rebases offsets at the scroller's current y and reports at once. Later
 * computeScroll calls from the owner keep reporting until the distance reaches the cap or the
 * scroller stops, then spring back to 0, report 0 and reset. A fling without a setTarget call
 * reports nothing.
 */
package com.fenneLin.views;

import android.content.Context;
import android.view.ViewConfiguration;

import com.fenneLin.utils.DisplayUtils;

public class FlingController {
   private int flingVelocity;
   private int offset;
   private int target;
   // -1 idle, 1 flinging, 2 tracking the target, 3 springing back
   private int state;
   private int startPosition;
   private Context context;
   private FlingController.FlingListener listener;
   /**
    * Cap on the reported offset, 28 dp converted to pixels.
    */
   private int maxOffset;
   private final ScrollerWrapper scroller;
   private int minFlingVelocity;

   public FlingController(Context context, FlingController.FlingListener listener) {
      this.target = -1;
      this.state = -1;
      this.startPosition = 0;
      this.context = context;
      this.listener = listener;
      this.maxOffset = DisplayUtils.dip2px(context, 28.0F);
      this.scroller = new ScrollerWrapper(this.context);
      this.minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
   }

   private void springBack() {
      // During spring back, offsets are measured from 0, because the scroller now runs from the
      // current offset toward 0.
      this.startPosition = 0;
      this.state = 3;
      this.scroller.springBack(0, this.offset, 0, 0, 0, 0);
      this.listener.onFlingOffset(this.offset, this.target);
   }

   public void reset() {
      this.flingVelocity = 0;
      this.startPosition = 0;
      this.state = -1;
      this.scroller.forceFinished(true);
      this.scroller.abortAnimation();
      this.target = -1;
   }

   public void setTarget(int target) {
      this.beginTracking(target);
   }

   protected void beginTracking(int target) {
      // Ignored unless a fling is in progress and the scroller still reports movement.
      if(this.state == 1 && this.scroller.computeScrollOffset()) {
         this.target = target;
         this.state = 2;
         this.startPosition = this.scroller.getCurrY();
         this.computeScroll();
      }

   }

   public boolean computeScroll() {
      boolean scrolling = false;
      // In states -1 and 1 nothing is reported. Only tracking (2) and springing back (3) drive the
      // listener.
      if(this.state > 1) {
         if(this.scroller.computeScrollOffset()) {
            int distance = this.scroller.getCurrY() - this.startPosition;
            // Once the distance reaches the cap, the offset is pinned to the positive cap. For
            // example, with an 84 px cap, a distance of 90 or -90 reports 84. While tracking, this
            // also starts the spring back.
            if(Math.abs(distance) >= this.maxOffset) {
               this.offset = this.maxOffset;
               if(this.state == 2) {
                  this.springBack();
               } else {
                  this.listener.onFlingOffset(this.offset, this.target);
               }
            } else {
               this.offset = distance;
               this.listener.onFlingOffset(this.offset, this.target);
            }

            scrolling = true;
         } else if(this.state == 2) {
            this.springBack();
            scrolling = true;
         } else if(this.state == 3) {
            // The spring back has ended: 0 is reported once and every field returns to idle.
            this.listener.onFlingOffset(0, this.target);
            this.reset();
         }
      }

      return scrolling;
   }

   public void fling(int velocity) {
      // A zero velocity only marks the controller idle. Any running scroller animation is left as
      // it is.
      if(velocity == 0) {
         this.flingVelocity = 0;
         this.state = -1;
      } else {
         // Only the magnitude is used, so flings in either direction run the scroller the same
         // way.
         this.flingVelocity = Math.abs(velocity);
         if(!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
         }

         this.state = 1;
         this.scroller.fling(0, 0, 0, this.flingVelocity, 0, 0, -2147483648, Integer.MAX_VALUE);
      }

   }

   public interface FlingListener {
      void onFlingOffset(int offset, int target);
   }
}

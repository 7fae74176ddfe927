/*
 * Receives scroll position changes, new left/top and old left/top, plus a no-argument onComplete2
 * call.
 */
package com.fenneLin.views;

public interface ScrollCallback {
   void onScroll(int left, int top, int oldLeft, int oldTop);

   void onComplete2();
}

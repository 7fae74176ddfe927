/*
 * Static pass-throughs to DeviceUtils for screen width, screen height, status bar height and
 * showing a message. The Activity overload passes its arguments in swapped order.
 */
package com.fenneLin.views;

import android.app.Activity;

import com.fenneLin.utils.DeviceUtils;

public class UtilsFacade {
   public static int getScreenWidth() {
      return DeviceUtils.getScreenWidth();
   }

   public static void showMessage(Activity activity, String message) {
      DeviceUtils.showMessage(message, activity);
   }

   public static void showMessage(String message) {
      DeviceUtils.showMessage(message);
   }

   public static int getScreenHeight() {
      return DeviceUtils.getScreenHeight();
   }

   public static int getStatusBarHeight() {
      return DeviceUtils.getStatusBarHeight();
   }
}

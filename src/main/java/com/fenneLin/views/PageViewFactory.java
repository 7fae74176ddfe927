/*
 * Picks a PageRenderer by the platform API level (below 5, below 8, or 8 and up) and gives it the
 * chapter info before returning it.
 */
package com.fenneLin.views;

import android.content.Context;
import android.os.Build;

import com.fenneLin.utils.CupcakePageRenderer;
import com.fenneLin.utils.EclairPageRenderer;
import com.fenneLin.utils.FroyoPageRenderer;

public final class PageViewFactory {
   public static PageRenderer create(Context context, ChapterInfo chapterInfo) {
      PageRenderer renderer;
      if(Build.VERSION.SDK_INT < 5) {
         renderer = new CupcakePageRenderer(context);
      } else if(Build.VERSION.SDK_INT < 8) {
         renderer = new EclairPageRenderer(context);
      } else {
         renderer = new FroyoPageRenderer(context);
      }

      renderer.setChapterInfo(chapterInfo);
      return renderer;
   }
}

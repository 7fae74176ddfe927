/*
 * Supplies and fills the image views of the Banner widget. createImageView builds an
 * AutoNightImageView as wide as the screen with a fixed aspect ratio. displayImage passes the path
 * to loadImage, which stores it on the view and asks the shared ImageLoader2 to load it.
 */
package com.fenneLin.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.DisplayUtils;
import com.person.reader.R;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
   public void loadImage(Context context, Object path, ImageView imageView) {
      // ImageLoader2 is given only the view, so the path must be stored under this tag before the
      // load call.
      imageView.setTag(R.id.tag_first, path);
      ImageLoader2.getInstance().loadImage(imageView, false);
   }

   @Override
   public ImageView createImageView(Context context) {
      AutoNightImageView imageView = new AutoNightImageView(context);
      int width = DisplayUtils.getScreenWidth(context);
      int height;
      if(width > 0) {
         // Height is 0.29166666 of the width. For example, a 1000 px wide screen gives (int)(1000
         // * 0.29166666) = 291 px. A non-positive width gives a height of 0.
         height = (int)((float)width * 0.29166666F);
      } else {
         height = 0;
      }

      imageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
      return imageView;
   }

   @Override
   public void displayImage(Context context, Object path, View view) {
      this.loadImage(context, path, (ImageView)view);
   }
}

/* Replacement for the youth banner library (1.4-style API): makes and fills the view of each banner image. */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class ImageLoader {
	public abstract ImageView createImageView(Context context);

	public abstract void displayImage(Context context, Object path, View view);
}

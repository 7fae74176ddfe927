/*
 * Shows a single image, passed as a "path" extra, in a window stretched to the full screen width.
 * The image is loaded through ImageLoader2 with this activity set as the load listener, and the
 * progress bar is hidden when loading ends. Any touch closes the activity.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.utils.ScreenUtils;
import com.person.reader.R;

public class PublishTypeSelectActivity extends BaseActivity implements ImageLoader2.ImageLoadListener {
	private ImageView thumbView;
	
	@Override
	public void onImageLoaded(ImageView vw, boolean r, String s) {
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webpicturebrowser);
		
		Window window = getWindow();
		WindowManager.LayoutParams zoomImageVPLP = window.getAttributes();
		zoomImageVPLP.width = ScreenUtils.getDisplayMetrics().widthPixels;
		
		window.setAttributes(zoomImageVPLP);
		String filePath = getIntent().getExtras().getString("path");
		
		thumbView = (ImageView)findViewById(R.id.thumb_iv);
		// The loader reads the path from tag_first, and this activity, which implements its
		// listener, is put under tag_third.
		thumbView.setTag(R.id.tag_first, filePath);
		thumbView.setTag(R.id.tag_third, this);
		ImageLoader2.getInstance().loadImage(thumbView, false);
	}
	
	/**
	 * Any touch event, including the first down, finishes the activity.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}
}

/*
 * Shows one image full screen with zoom. newInstance stores the url and scale flag as arguments,
 * and onCreate reads them back. onCreateView tags the ImageView with the url and with this
 * fragment, which is an ImageLoadListener, and then asks ImageLoader2 to load it. When
 * onImageLoaded runs, the progress bar is hidden and an ImageZoomAttacher is attached to handle
 * zoom, tap and long press. onImageLoaded uses imageView and progressBar, so it relies on
 * onCreateView having run first.
 */
package com.fenneLin.activityComm;

import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenneLin.application.MyApplication;
import com.fenneLin.image.ImageLoader2;
import com.fenneLin.views.ImageZoomAttacher;
import com.fenneLin.views.SkinProgressBar;
import com.person.reader.R;

public class ImageDetailFragment extends Fragment implements ImageLoader2.ImageLoadListener {
	private String imageUrl;
	private ImageView imageView;
	private SkinProgressBar progressBar;
	private ImageZoomAttacher photoViewer;
	/**
	 * Defaults to true; when the fragment has no arguments, onCreate also falls back to true.
	 */
	private boolean scaleToFit = true;

	/**
	 * Factory method to generate a new instance of the fragment given an image url.
	 *
	 * @param imageUrl The image url to load
	 * @return A new instance of ImageDetailFragment with url and scale extras
	 */
	public static ImageDetailFragment newInstance(String imageUrl, boolean scaleToFit) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		args.putBoolean("scale", scaleToFit);
		f.setArguments(args);

		return f;
	}
	/**
	 * 图片缩放时回掉的方法，contianer为被放大或缩小图片的矩形范围
	 */
	private class ImageRectListener implements ImageZoomAttacher.OnImageRectListener{

		@Override
		public void onRectChanged(RectF contianer) {
		}
		
	}
	/**
	 * 图片单击的事件的监听类
	 */
	private class ImageTapListener implements ImageZoomAttacher.OnImageTapListener{

		@Override
		public void onImageTap(View view, float x, float y) {
			float xPercentage = x * 100f;
            float yPercentage = y * 100f;

			
			// Any tap on the image closes the host activity, wherever the tap lands.
			getActivity().finish();
		}
		
	}
	/**
	 * Empty constructor, required as per Fragment docs
	 */
	public ImageDetailFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the url is null and scaling stays on.
		imageUrl = getArguments() != null ? getArguments().getString("url") : null;
		scaleToFit = getArguments() != null ? getArguments().getBoolean("scale", true) : true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		imageView = (ImageView) v.findViewById(R.id.image);
		progressBar = (SkinProgressBar) v.findViewById(R.id.sending_pb);
        imageView.setTag(R.id.tag_first, imageUrl);
        imageView.setTag(R.id.tag_third, this);
		ImageLoader2.getInstance().loadImage(imageView, false);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on the root view closes the activity only when scale-to-fit is off.
				if (!scaleToFit) {
					getActivity().finish();
				}
			}
		});
		return v;
	}
	 @Override
	    public void onImageLoaded(ImageView contentImage, boolean isNetPic,
				String imageUrl) {
		 progressBar.setVisibility(View.GONE);
	    	// A new attacher is built on each load callback, replacing any earlier one.
	    	photoViewer = new ImageZoomAttacher(imageView);
	    	//是否适合全屏
	    	photoViewer.setFitScreen(scaleToFit);
	    	//设置缩放监听
	    	photoViewer.setOnRectListener(new ImageRectListener());
	    	//设置单击监听
	    	photoViewer.setOnImageTapListener(new ImageTapListener());
	    	photoViewer.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// The toast is shown before saveImage is called, so it appears whether or
						// not the save succeeds.
						Toast.makeText(MyApplication.getInstance().getApplicationContext(), "图片已保存到目录："+ImageLoader2.getInstance().saveDirectory, Toast.LENGTH_LONG).show();
						ImageLoader2.getInstance().saveImage(ImageDetailFragment.this.imageUrl);
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
	        // Runs after the fit mode and listeners are set, so the update uses them.
	        photoViewer.update();
	    }
}

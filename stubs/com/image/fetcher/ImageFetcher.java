/* Replacement for the image fetcher library: hands each load on to Picasso. */
package com.image.fetcher;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageFetcher {
	private final Picasso mPicasso;

	private ImageFetcher(Picasso picasso) {
		mPicasso = picasso;
	}

	public static ImageFetcher with(Context context) {
		return new ImageFetcher(Picasso.with(context));
	}

	public RequestCreator load(String path) {
		return mPicasso.load(path);
	}

	public RequestCreator loadResource(int resourceId) {
		return mPicasso.load(resourceId);
	}
}

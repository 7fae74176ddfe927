/*
 * Shares the activity's content view as a picture: the view is drawn into an ARGB_8888 bitmap of
 * its own size, the bitmap is put into the device's image store, and the URI the store returns
 * goes out through a share chooser. A missing view, a failed insert and no receiving app each show
 * the same failure toast.
 */
package com.fenneLin.effects;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

/**
 * Shares a screen as a picture: the screen's content is drawn into a bitmap, stored in the
 * picture library and offered to the system's share sheet.
 */
public class ShareImageMaker {

	private static ShareImageMaker instance;

	public static synchronized ShareImageMaker getInstance() {
		if (instance == null) {
			instance = new ShareImageMaker();
		}
		return instance;
	}

	public void shareAsImage(Activity activity) {
		View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		// A view that has not been laid out yet has zero width or height, and createBitmap cannot
		// make a bitmap of that size.
		if (content == null || content.getWidth() <= 0 || content.getHeight() <= 0) {
			Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(bitmap));
		String uri = null;
		try {
			uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
					"share_" + System.currentTimeMillis(), null);
		} catch (Exception e) {
		}
		// The store keeps its own copy, so the bitmap is recycled here whether or not the insert
		// worked.
		bitmap.recycle();
		if (uri == null) {
			Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/*");
		send.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
		send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivity(Intent.createChooser(send, "分享"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}
}

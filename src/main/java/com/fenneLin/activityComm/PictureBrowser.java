/*
 * Opens a full picture browser for an image path passed in the intent. loadImagePaths collects
 * every file with an image extension in that file's folder. A Gallery of them is driven by
 * ImageAdapter. Selecting an entry draws that file as the ImageSwitcher background and puts its
 * name in the custom title through a reused FileNameUtils. isImageFile offers the same extension
 * test to other code, with the list cached in a static field.
 */
package com.fenneLin.activityComm;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.application.MyApplication;
import com.fenneLin.utils.FileNameUtils;
import com.person.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PictureBrowser extends BaseActivity {
	
	private String currentPath;
	private ImageSwitcher imageSwitcher;
	private FileNameUtils fileInfo;
	
	private List<String> imagePaths = new ArrayList<String>();
	/**
	 * Filled on the first call to isImageFile and then reused.
	 */
	static List<String> imageEndings;
	
	public static boolean isImageFile(String filePath) {
		if (imageEndings == null)
			imageEndings = Arrays.asList(MyApplication.getInstance().getResources().getStringArray(R.array.imageEnds));
		// The extension is lowercased before lookup, so the entries in imageEnds must be lowercase
		// to match.
		String fileEnd = FileNameUtils.getExtension(filePath).toLowerCase();
		return imageEndings.contains(fileEnd);
	}
	
	
	public class ImageAdapter extends BaseAdapter {
		private Context context;
		
		public ImageAdapter(Context c) {
			context = c;
		}
		
		public int getCount() {
			return imagePaths.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new ImageView and decodes the file on every call, without reusing convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(context);
			i.setImageDrawable(Drawable.createFromPath(imagePaths.get(position)));
			i.setAdjustViewBounds(true);
			i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			return i;
		}
	}
	
	/**
	 * Creates the FileNameUtils once and then only re-points it at currentPath.
	 */
	private void updateTitle() {
		if (fileInfo == null)
			fileInfo = new FileNameUtils(currentPath);
		else
			fileInfo.setPath(currentPath);
		
		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("图片预览: " + fileInfo.getFileName());
	}
	
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected file becomes currentPath, which updateTitle then reads.
				currentPath = imagePaths.get(position);
				imageSwitcher.setBackgroundDrawable(Drawable.createFromPath(currentPath));
				updateTitle();
				System.gc();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
	};
	
	
	private void loadImagePaths(String currentPath) {
		File file = new File(currentPath);
		// A file path is replaced by its parent folder, so its sibling images are listed; a folder
		// path is listed directly. A null listing gives zero entries.
		File dir2parse = file.isFile() ? file.getParentFile() : file;
		File[] files = dir2parse.listFiles();
		int len = files == null ? 0 : files.length;
		List<String> endings = Arrays.asList(getResources().getStringArray(R.array.imageEnds));
		
		for (int i = 0; i < len; i++) {
			String imagePath = files[i].getAbsolutePath();
			String fileEnd = FileNameUtils.getExtension(imagePath).toLowerCase();
			if (endings.contains(fileEnd)) {
				imagePaths.add(imagePath);
			}
		}
		
		System.gc();
	}
	
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		}

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}

		if (this.getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {

		}

		if (this.getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {

		}

	}

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The custom title feature has to be requested before setContentView, and setFeatureInt is
        // then called after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.picturebrowser);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

        // The extras must contain "default_intent_key"; it is both the first image shown and the
        // folder to scan.
        currentPath = this.getIntent().getExtras().getString("default_intent_key");

		imageSwitcher = (ImageSwitcher)findViewById(R.id.switcher);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		
		loadImagePaths(currentPath);
		imageSwitcher.setBackgroundDrawable(Drawable.createFromPath(currentPath));
		
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new ImageAdapter(this));
		// the tapped picture is selected, so the first selection keeps it
		gallery.setSelection(imagePaths.indexOf(currentPath));
		gallery.setOnItemSelectedListener(itemSelectedListener);
        updateTitle();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// The first Menu press is reported as unhandled and skips the base handling; repeats and
		// other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_MENU && msg.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyDown(keyCode, msg);
	}
}

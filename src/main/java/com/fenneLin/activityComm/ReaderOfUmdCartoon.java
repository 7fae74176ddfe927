/*
 * Shows one picture of a cartoon book at a time and keeps the page in the book's read record.
 * openBook chooses the reader by file extension: .umd uses UmdFile's image blocks, .cbr and .rar a
 * junrar Archive, and any other name is opened as a zip, with archive entries kept only if they
 * have an image name. showPage reads the current picture's bytes, downsamples them to the screen
 * and shows them, while touches and, when enabled, volume keys move through the pages. onPause
 * saves the page and onDestroy closes the archive.
 */
package com.fenneLin.activityComm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.book.UmdFile;
import com.fenneLin.config.Config;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.reader.ReadRecord;
import com.fenneLin.utils.DisplayUtils;
import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.person.reader.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Pages through the pictures of a cartoon book: a UMD cartoon, or a comic archive (zip or rar,
 * its pictures in name order). A tap on the left half goes back, on the right half forward.
 * Extras: default_intent_key the file, default_intent_key2 its shelf id (the page is kept in
 * the book's read record).
 */
public class ReaderOfUmdCartoon extends BaseActivity {
	private String path;
	private long uniqueId;
	private ImageView imageView;
	private TextView pageText;
	private int page = 0;

	/**
	 * openBook sets only one of the three picture lists; pageCount and readPicture test them in
	 * the order UMD, rar, zip.
	 */
	private UmdFile umd;
	private List<long[]> umdImages;
	private ZipFile zip;
	private List<ZipEntry> zipImages;
	private Archive rar;
	private List<FileHeader> rarImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umdcartoon_layout);
		imageView = (ImageView) findViewById(R.id.cartoon_iv);
		pageText = (TextView) findViewById(R.id.cartoon_page_tv);
		Bundle extras = getIntent().getExtras();
		path = extras != null ? extras.getString("default_intent_key") : null;
		uniqueId = extras != null ? extras.getLong("default_intent_key2", 0) : 0;
		// A missing path, a file that fails to open or a book with no pictures all end here with a
		// toast.
		if (path == null || !openBook() || pageCount() == 0) {
			Toast.makeText(this, "无法打开此漫画", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (uniqueId > 0) {
			ReadRecord.LastReadInfo last = new ReadRecord.LastReadInfo();
			if (Config.GetLastReadInfo(uniqueId, last)) {
				// The saved chapter index holds the page and is clamped to the book; for example,
				// a saved 12 in a 10-page book shows index 9.
				page = Math.max(0, Math.min(last.chapterIndex, pageCount() - 1));
			}
		}
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The listener returns true for every event so that ACTION_UP is delivered; only
				// the lift turns a page, forward on the right half or exactly at the middle.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					turnPage(event.getX() >= v.getWidth() / 2f);
				}
				return true;
			}
		});
		showPage();
	}

	private boolean openBook() {
		String name = path.toLowerCase(Locale.US);
		try {
			if (name.endsWith(".umd")) {
				umd = UmdFile.open(path, false);
				umdImages = umd.getImageBlocks();
			} else if (name.endsWith(".cbr") || name.endsWith(".rar")) {
				rar = new Archive(new File(path));
				rarImages = new ArrayList<FileHeader>();
				for (FileHeader h : rar.getFileHeaders()) {
					if (!h.isDirectory() && isImageName(h.getFileName())) {
						rarImages.add(h);
					}
				}
				// Name order gives page order, compared as text ignoring case, so 01.jpg comes
				// before 02.jpg but 10.jpg comes before 2.jpg.
				Collections.sort(rarImages, new Comparator<FileHeader>() {
					@Override
					public int compare(FileHeader a, FileHeader b) {
						return a.getFileName().compareToIgnoreCase(b.getFileName());
					}
				});
			} else {
				// Any name not ending in .umd, .cbr or .rar is opened as a zip.
				zip = new ZipFile(path);
				zipImages = new ArrayList<ZipEntry>();
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry e = entries.nextElement();
					if (!e.isDirectory() && isImageName(e.getName())) {
						zipImages.add(e);
					}
				}
				Collections.sort(zipImages, new Comparator<ZipEntry>() {
					@Override
					public int compare(ZipEntry a, ZipEntry b) {
						return a.getName().compareToIgnoreCase(b.getName());
					}
				});
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean isImageName(String name) {
		String n = name.toLowerCase(Locale.US);
		return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif")
				|| n.endsWith(".bmp") || n.endsWith(".webp");
	}

	private int pageCount() {
		return umdImages != null ? umdImages.size() : rarImages != null ? rarImages.size()
				: zipImages != null ? zipImages.size() : 0;
	}

	private byte[] readPicture(int index) throws Exception {
		if (umdImages != null) {
			return umd.readBlock(umdImages.get(index));
		}
		if (rarImages != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			rar.extractFile(rarImages.get(index), out);
			return out.toByteArray();
		}
		return FileUtils.readAll(zip.getInputStream(zipImages.get(index)));
	}

	private void showPage() {
		Bitmap bitmap = null;
		try {
			byte[] data = readPicture(page);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first decode only fills outWidth and outHeight, without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int maxWidth = DisplayUtils.getScreenWidth(this);
			int maxHeight = DisplayUtils.getScreenHeight(this);
			int sample = 1;
			// The sample size doubles while one more halving would still leave the width or the
			// height at least the screen's. A 4000x3000 picture on a 1080x1920 screen stops at 2,
			// since 4000/4 is 1000 and 3000/4 is 750, so the picture decodes at 2000x1500.
			while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On any read or decode failure, the view is cleared with a null bitmap, but the page
		// counter still shows this page.
		if (bitmap == null) {
			Toast.makeText(this, "本页图片无法显示", Toast.LENGTH_SHORT).show();
		}
		imageView.setImageBitmap(bitmap);
		pageText.setText((page + 1) + "/" + pageCount());
	}

	private void turnPage(boolean forward) {
		int next = forward ? page + 1 : page - 1;
		// At either end the page stays the same and a toast says so.
		if (next < 0) {
			Toast.makeText(this, "已经是第一页了", Toast.LENGTH_SHORT).show();
		} else if (next >= pageCount()) {
			Toast.makeText(this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
		} else {
			page = next;
			showPage();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				&& Config.ReaderSec.iVolumePageAction == 2) {
			turnPage(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				&& Config.ReaderSec.iVolumePageAction == 2) {
			// The key-up is consumed as well, so neither half of the press reaches the default
			// handling.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		if (uniqueId > 0 && pageCount() > 0) {
			// The page is stored as the chapter index with progress (page+1)/count in percent;
			// page index 4 of 10 saves 50.
			Config.SaveLastReadInfo_v2(uniqueId, page, 0, (page + 1) * 100f / pageCount());
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Close errors are ignored so that super.onDestroy still runs.
		try {
			if (zip != null) {
				zip.close();
			}
			if (rar != null) {
				rar.close();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}

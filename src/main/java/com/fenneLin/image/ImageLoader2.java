package com.fenneLin.image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.fenneLin.application.MyApplication;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.person.reader.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

/**
 * Loads pictures into image views. A view names its picture through tags: tag_first the URL, a
 * file path or "res_" and a drawable id; tag_forth COVER_TAG to keep the picture with the covers
 * instead of the cache; tag_ten the target size ({"width","height"} or one Integer); tag_nine the
 * density the picture was made for; tag_third an ImageLoadListener told when loading ends.
 * Downloads go through Picasso; pictures are also kept in memory and as files in the cache folders.
 */
public class ImageLoader2 {
	/** tag_forth value: keep the picture in the cover folder. */
	public static final String COVER_TAG = "cover";
	/** tag_forth value: keep the picture in the cache folder. */
	public static final String DEFAULT_FLAG = "default";
	/** Cache folder of pictures from the net; cleared by the settings' cache cleaning. */
	public static String cacheDir = ScreenUtils.storageRoot + "/.iBook_tmp123/netbookcover";
	/** Folder of book covers. */
	public static String COVER_CACHE = ScreenUtils.storageRoot + "/.iBook_tmp123/covers";

	public interface ImageLoadListener {
		void onImageLoaded(ImageView view, boolean loaded, String path);
	}

	private static ImageLoader2 instance;

	/** Where saveImage puts pictures. */
	public String saveDirectory = ScreenUtils.storageRoot + "/iBook/pictures";

	private final LruCache<String, Bitmap> memory;
	private final Map<ImageView, Target> targets = new WeakHashMap<ImageView, Target>();
	private final ExecutorService writer = Executors.newSingleThreadExecutor();

	private ImageLoader2() {
		int kb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memory = new LruCache<String, Bitmap>(kb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
		new File(cacheDir).mkdirs();
		new File(COVER_CACHE).mkdirs();
	}

	public static synchronized ImageLoader2 getInstance() {
		if (instance == null)
			instance = new ImageLoader2();
		return instance;
	}

	/** Drops the memory cache and the loader. */
	public static synchronized void release() {
		if (instance != null) {
			instance.memory.evictAll();
			instance.writer.shutdown();
			instance = null;
		}
	}

	/** The file of a picture in dir: URLs by their MD5, other names as they are. */
	public String getCachePath(String name, String dir) {
		if (name == null)
			name = "";
		String file = name.contains("://") ? DisplayUtils.digest(name) : name.replace('/', '_');
		return dir + "/" + file;
	}

	private static Context context() {
		return MyApplication.getInstance();
	}

	private static String source(ImageView view) {
		Object o = view.getTag(R.id.tag_first);
		return o == null ? null : o.toString();
	}

	private static String dirOf(ImageView view) {
		return COVER_TAG.equals(view.getTag(R.id.tag_forth)) ? COVER_CACHE : cacheDir;
	}

	private static int[] sizeOf(ImageView view) {
		Object o = view.getTag(R.id.tag_ten);
		if (o instanceof Map) {
			Object w = ((Map<?, ?>) o).get("width");
			Object h = ((Map<?, ?>) o).get("height");
			if (w instanceof Number && h instanceof Number)
				return new int[] { ((Number) w).intValue(), ((Number) h).intValue() };
		} else if (o instanceof Number) {
			int s = ((Number) o).intValue();
			return new int[] { s, s };
		}
		return null;
	}

	private static boolean isRemote(String src) {
		return src.startsWith("http://") || src.startsWith("https://");
	}

	/** Shows the picture from memory, the cache folder, a local file or a resource. */
	public boolean loadCached(ImageView view) {
		String src = source(view);
		if (src == null || src.length() == 0)
			return false;
		if (src.startsWith("res_")) {
			int id = resourceId(src.substring(4));
			if (id == 0)
				return false;
			view.setImageResource(id);
			notifyListener(view, true, src);
			return true;
		}
		Bitmap bm = cachedBitmap(src, dirOf(view), sizeOf(view));
		if (bm == null)
			return false;
		show(view, bm);
		notifyListener(view, true, src);
		return true;
	}

	private static int resourceId(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return context().getResources().getIdentifier(s, "drawable", context().getPackageName());
		}
	}

	private Bitmap cachedBitmap(String src, String dir, int[] size) {
		String key = size == null ? src : src + "#" + size[0] + "x" + size[1];
		Bitmap bm = memory.get(key);
		if (bm != null)
			return bm;
		String path = isRemote(src) ? getCachePath(src, dir) : src;
		if (isRemote(src) && !new File(path).exists()) {
			String other = getCachePath(src, dir.equals(cacheDir) ? COVER_CACHE : cacheDir);
			if (new File(other).exists())
				path = other;
		}
		if (!new File(path).isFile())
			return null;
		bm = size == null ? DisplayUtils.decodeBitmap(path, -1, -1) : DisplayUtils.decodeBitmap(path, size[0], size[1]);
		if (bm != null)
			memory.put(key, bm);
		return bm;
	}

	private void show(ImageView view, Bitmap bm) {
		Object d = view.getTag(R.id.tag_nine);
		if (d instanceof Number && ((Number) d).intValue() > 0)
			bm.setDensity(((Number) d).intValue());
		view.setImageBitmap(bm);
	}

	private static void notifyListener(ImageView view, boolean ok, String src) {
		Object l = view.getTag(R.id.tag_third);
		if (l instanceof ImageLoadListener)
			((ImageLoadListener) l).onImageLoaded(view, ok, src);
	}

	public boolean loadImage(ImageView view) {
		return loadImage(view, false, false);
	}

	/** As loadImage(view, refresh, false). */
	public boolean loadImage(ImageView view, boolean refresh) {
		return loadImage(view, refresh, false);
	}

	/**
	 * Shows the view's picture: at once from the caches (returns true), else downloads it and
	 * shows it when it arrives (returns false). refresh skips the caches; fade fades it in.
	 */
	public boolean loadImage(final ImageView view, final boolean refresh, boolean fade) {
		final String src = source(view);
		if (src == null || src.length() == 0)
			return false;
		if (!refresh && loadCached(view))
			return true;
		if (!isRemote(src)) {
			notifyListener(view, false, src);
			return false;
		}
		final String dir = dirOf(view);
		final int[] size = sizeOf(view);
		RequestCreator rc = Picasso.with(context()).load(src);
		if (size != null && size[0] > 0 && size[1] > 0)
			rc.resize(size[0], size[1]).centerInside().onlyScaleDown();
		if (refresh)
			rc.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE);
		if (!fade)
			rc.noFade();
		Target target = new Target() {
			@Override
			public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
				targets.remove(view);
				memory.put(size == null ? src : src + "#" + size[0] + "x" + size[1], bitmap);
				if (refresh)
					new File(getCachePath(src, dir)).delete();
				if (size == null || size[0] <= 0 || size[1] <= 0)
					writeFile(bitmap, getCachePath(src, dir));
				if (src.equals(source(view))) {
					show(view, bitmap);
					notifyListener(view, true, src);
				}
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				targets.remove(view);
				if (src.equals(source(view)))
					notifyListener(view, false, src);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};
		targets.put(view, target);
		rc.into(target);
		return false;
	}

	private void writeFile(final Bitmap bitmap, final String path) {
		if (new File(path).exists())
			return;
		writer.execute(new Runnable() {
			public void run() {
				try {
					File f = new File(path);
					f.getParentFile().mkdirs();
					File tmp = new File(path + ".tmp");
					OutputStream out = new FileOutputStream(tmp);
					try {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					} finally {
						out.close();
					}
					tmp.renameTo(f);
				} catch (Exception e) {
				}
			}
		});
	}

	/** The picture of url from the caches; stat[0] is 1 when it was there, else 0. */
	public Bitmap getBitmap(String url, int[] stat) {
		Bitmap bm = url == null ? null : cachedBitmap(url, cacheDir, null);
		if (stat != null && stat.length > 0)
			stat[0] = bm != null ? 1 : 0;
		return bm;
	}

	/**
	 * A cover from the caches (coverType 0 the cache folder, else the cover folder first);
	 * small[0] is set to 1 for a picture under 100 pixels wide.
	 */
	public Bitmap loadCachedBitmap(String url, int coverType, int[] small) {
		if (url == null)
			return null;
		Bitmap bm = cachedBitmap(url, coverType == 0 ? cacheDir : COVER_CACHE, null);
		if (small != null && small.length > 0)
			small[0] = bm != null && bm.getWidth() < 100 ? 1 : 0;
		return bm;
	}

	/** Copies the picture of url, from the caches or the net, into saveDirectory. */
	public void saveImage(final String url) {
		if (url == null)
			return;
		new Thread() {
			public void run() {
				File dir = new File(saveDirectory);
				dir.mkdirs();
				String name = (isRemote(url) ? DisplayUtils.digest(url) : new File(url).getName().replaceAll("\\.\\w+$", "")) + ".jpg";
				Bitmap bm = isRemote(url) ? cachedBitmap(url, cacheDir, null) : BitmapFactory.decodeFile(url);
				try {
					if (bm == null && isRemote(url))
						bm = Picasso.with(context()).load(url).get();
					if (bm == null)
						return;
					OutputStream out = new FileOutputStream(new File(dir, name));
					try {
						bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
					} finally {
						out.close();
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}
}

package com.fenneLin.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenneLin.activityComm.BookShelfActivity;
import com.fenneLin.config.Config;
import com.fenneLin.filetype.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Shelf and reader tests: book files, shelf rows (as the file manager adds them), the shelf screen. */
public class ShelfHelper {

	/** Writes text in the charset to a file in the app's files folder. */
	public static File writeBook(String fileName, String text, String charset) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), fileName);
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(charset));
		out.close();
		return file;
	}

	/** Puts the file on the shelf the way the file manager's "add to shelf" does; its shelf id. */
	public static long addToShelf(File file) {
		long[] r = Config.AddReadRecord(-1, file.getAbsolutePath(), "", FileUtils.getFileType(file.getName()), 0,
				FileUtils.formatSize(file.length()), null, false, false, 0, 0, Integer.MAX_VALUE);
		return r[2];
	}

	private static final List<ActivityController<? extends Activity>> sOpened = new ArrayList<ActivityController<? extends Activity>>();

	/** Opens the shelf screen, the activity that hosts BookShelfFragment. */
	public static BookShelfActivity openShelf() throws Exception {
		return build(BookShelfActivity.class, null);
	}

	/** Builds the activity that the given one started last (Robolectric starts none itself). */
	public static Activity startNext(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null)
			return null;
		return build(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** Creates, starts and resumes the activity; closeAll() destroys it. */
	public static <T extends Activity> T build(Class<T> cls, Intent intent) throws Exception {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		sOpened.add(c);
		idle(5);
		return c.get();
	}

	/** Ends the activity as Android does once it has finished (pause, stop, destroy). */
	public static void close(Activity a) {
		for (int i = sOpened.size() - 1; i >= 0; i--) {
			if (sOpened.get(i).get() == a) {
				sOpened.remove(i).pause().stop().destroy();
				return;
			}
		}
	}

	/**
	 * Destroys the activities built since the last call, the last first, so that the screens'
	 * single instances (the shelf, the reader) don't outlive a test.
	 */
	public static void closeAll() {
		for (int i = sOpened.size() - 1; i >= 0; i--)
			sOpened.get(i).pause().stop().destroy();
		sOpened.clear();
	}

	/** Runs the main looper n times, letting background threads post back in between. */
	public static void idle(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper's clock forward (animations, delayed posts). */
	public static void run(long millis) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
	}

	/** Polls until the condition holds (main looper run in between); false after the timeout. */
	public static boolean waitFor(long millis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(20);
		}
		return condition.call();
	}

	/** The first view of the class under v (v itself included), or null. */
	public static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The shown texts under a view, joined by "|". */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView && v.isShown())
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}

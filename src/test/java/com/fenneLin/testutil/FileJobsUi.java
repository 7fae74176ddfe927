package com.fenneLin.testutil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenneLin.entity.BookShelfItem;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Steps the file and cloud job tests share: the next screen, dialogs, list rows, the shelf. */
public final class FileJobsUi {
	private FileJobsUi() {
	}

	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Starts the screen with the intent its caller uses; closeAll() leaves it again. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		opened.add(c);
		return c.setup().get();
	}

	/** Leaves every screen started here, newest first, as the back key would (the screens keep static state). */
	public static void closeAll() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			ActivityController<?> c = opened.get(i);
			try {
				c.get().finish();
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// a screen that ended itself
			}
		}
		opened.clear();
	}

	/** Builds the activity that from (or, with null, the application) started last; it must be of cls. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		return start(cls, UiSteps.nextIntent(from, cls));
	}

	/** Hands the finished callee's result to the caller that started it for a result. */
	public static void returnResult(Activity caller, Activity callee) {
		assertTrue("the picker is still open", callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Clicks row position (counted without the list's headers) as a tap does. */
	public static void clickRow(AdapterView<?> list, int position) {
		int p = position + (list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0);
		list.performItemClick(null, p, p);
	}

	public static void longClickRow(AdapterView<?> list, int position) {
		int p = position + (list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0);
		list.getOnItemLongClickListener().onItemLongClick(list, null, p, p);
	}

	public static Dialog latestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	/** The clickable text views of the dialog (its buttons), in order. */
	public static List<TextView> buttons(Dialog d) {
		List<TextView> out = new ArrayList<TextView>();
		collect(d.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<TextView> out) {
		if (v instanceof TextView && v.isClickable() && v.hasOnClickListeners())
			out.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The files of the books on the shelf. */
	public static List<String> shelfFiles() {
		List<String> out = new ArrayList<String>();
		for (BookShelfItem b : ShelfHelper.books())
			out.add(b.iFileFullName);
		return out;
	}

	public static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}
}

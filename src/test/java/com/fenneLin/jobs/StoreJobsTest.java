package com.fenneLin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.activityComm.BookStoreTabFragment;
import com.fenneLin.activityComm.Detail_BookContents;
import com.fenneLin.activityComm.TextReader;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.testutil.BackendRule;
import com.person.reader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
	@Rule
	public BackendRule backend = new BackendRule();

	@Test
	public void readBeforeAdding() throws Exception {
		Activity detail = openDetail("星港来信");
		((View) detail.findViewById(R.id.readonline_btn).getParent()).performClick();
		idle(60);
		Intent read = nextStarted();
		System.out.println("READ " + read + " " + (read == null ? "" : read.getExtras()));
		if (read != null && read.getStringExtra("filename") != null)
			System.out.println("FILE " + new String(java.nio.file.Files.readAllBytes(new java.io.File(read.getStringExtra("filename")).toPath()), "UTF-8"));
		((View) detail.findViewById(R.id.chapter_tv).getParent()).performClick();
		Intent cat = nextStarted();
		System.out.println("CAT " + cat + " " + (cat == null ? "" : cat.getExtras()));
		Activity contents = Robolectric.buildActivity(Detail_BookContents.class, cat).setup().get();
		idle(60);
		StringBuilder sb = new StringBuilder();
		texts(contents.getWindow().getDecorView(), sb);
		System.out.println("CONTENTS: " + sb);
	}

	private Activity openDetail(final String aName) throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BookStoreTabFragment()).commitNow();
		idle(1);
		// the side menu hands the store its first load once the account is known
		BookStoreTabFragment.getInstance().updateStyles(null);
		final View root = host.getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = findList(root);
				return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 3;
			}
		});
		ListView list = findList(root);
		clickRow(list, aName);
		Activity detail = Robolectric.buildActivity(Ydx_BsBookDetail_v2.class, nextStarted()).setup().get();
		final TextView name = (TextView) detail.findViewById(R.id.bookname_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return name.getText().length() > 0;
			}
		});
		return detail;
	}

	static void clickRow(ListView aList, String aText) throws Exception {
		ListAdapter a = aList.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (text(a.getView(i, null, aList)).contains(aText)) {
				aList.setSelection(i);
				idle(1);
				View row = aList.getChildAt(i - aList.getFirstVisiblePosition());
				aList.performItemClick(row, i, a.getItemId(i));
				return;
			}
		}
		throw new AssertionError(aText + " not listed");
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void waitFor(Callable<Boolean> aCondition) throws Exception {
		for (int i = 0; i < 200 && !aCondition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", aCondition.call());
	}

	static void idle(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static ListView findList(View v) {
		if (v instanceof ListView && v.isShown())
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		return null;
	}

	static String text(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}

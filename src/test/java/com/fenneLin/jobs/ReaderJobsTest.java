package com.fenneLin.jobs;

import static com.fenneLin.testutil.ShelfHelper.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.GridView;

import com.fenneLin.activityComm.BookShelfActivity;
import com.fenneLin.activityComm.TextReader;
import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.config.Config;
import com.fenneLin.effects.VipManager;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.testutil.BackendRule;
import com.fenneLin.views.PageRenderer;
import com.person.reader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
	@Rule
	public BackendRule backend = new BackendRule();

	static String book() {
		StringBuilder sb = new StringBuilder();
		String[] names = {"第一章 桃园结义", "第二章 怒鞭督邮", "第三章 议温明"};
		for (int c = 0; c < names.length; c++) {
			sb.append(names[c]).append('\n');
			for (int p = 0; p < 40; p++)
				sb.append("　　第").append(c + 1).append("章第").append(p + 1).append("段，话说天下大势，分久必合，合久必分。\n");
		}
		return sb.toString();
	}

	@Test
	public void txtFromShelf() throws Exception {
		File f = writeBook("三国演义.txt", book(), "GBK");
		long id = addToShelf(f);
		backend.data().iAccount.put("isCircleMaster", 1);
		BookStoreApi.getInstance().requestUserInfo(new DataArrivalListener() {
			@Override
			public boolean OnNewDataArrived(int a, int b, Object c, Object... d) {
				return true;
			}
		});
		assertTrue(waitFor(5000, () -> Config.GetInt("isCircleMaster", 0) == 1));
		System.out.println("LEVEL " + VipManager.getInstance().resolveUserLevel());
		BookShelfActivity shelf = openShelf();
		GridView grid = (GridView) shelf.findViewById(R.id.bookshelfGridView);
		System.out.println("SHELF " + texts(grid) + " count " + grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		idle(3);
		Activity reader = startNext(shelf);
		System.out.println("NEXT " + reader);
		PageRenderer page = findRenderer(reader.getWindow().getDecorView());
		System.out.println("PAGE1 " + page.getWidth() + "x" + page.getHeight() + " " + page.getContentDescription());
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		idle(2);
		System.out.println("PAGE2 " + page.getContentDescription());
		System.out.println("TEXTS " + texts(reader.getWindow().getDecorView()));
	}

	static PageRenderer findRenderer(android.view.View v) {
		if (v instanceof PageRenderer)
			return (PageRenderer) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				PageRenderer r = findRenderer(((android.view.ViewGroup) v).getChildAt(i));
				if (r != null)
					return r;
			}
		return null;
	}
}

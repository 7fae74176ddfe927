package com.fenneLin.jobs;

import static com.fenneLin.testutil.FileJobsUi.buttons;
import static com.fenneLin.testutil.FileJobsUi.clickRow;
import static com.fenneLin.testutil.FileJobsUi.closeAll;
import static com.fenneLin.testutil.FileJobsUi.latestDialog;
import static com.fenneLin.testutil.FileJobsUi.next;
import static com.fenneLin.testutil.FileJobsUi.shelfFiles;
import static com.fenneLin.testutil.FileJobsUi.waitFor;
import static com.fenneLin.testutil.FileJobsUi.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenneLin.activityComm.Activity_BaiduYunSearch;
import com.fenneLin.activityComm.BaiduPCSFileManager_v2;
import com.fenneLin.activityComm.YunUploadBooks;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.config.Config;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.font.FontManager;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.testutil.BackendRule;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.views.PullToRefreshListView;
import com.person.reader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The cloud library: sign-in, upload, list, search, download to the shelf, delete, new folder, quota. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
	private static final String ROOT = "/apps/ibook/books";

	@Rule
	public BackendRule backend = new BackendRule();

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ScreenUtils.init();
		// the accounts are kept in singletons across the tests of a class
		FileSynHelper.getInstance().logout(true, false);
	}

	@After
	public void leave() {
		closeAll();
	}

	/** The cloud library as the shelf's add dialog opens it. */
	private static BaiduPCSFileManager_v2 openLibrary() {
		FileSynHelper.getInstance().showYunBook(Integer.MAX_VALUE);
		return next(null, BaiduPCSFileManager_v2.class);
	}

	private static PullToRefreshListView list(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.listview);
	}

	/** The names in a cloud list (the library's first two rows are its head rows). */
	private static List<String> names(Activity a) {
		PullToRefreshListView list = list(a);
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getInnerAdapter() != null && i < list.getInnerAdapter().getCount(); i++)
			out.add(((TextView) list.getInnerAdapter().getView(i, null, list).findViewById(R.id.element_name)).getText().toString());
		return out;
	}

	private static View row(Activity a, int i) {
		PullToRefreshListView list = list(a);
		return list.getInnerAdapter().getView(i, null, list);
	}

	private File shelfBook(String name, String text) throws Exception {
		File f = write(new File(ScreenUtils.storageRoot, "books/" + name), text);
		Config.AddReadRecord(-1L, f.getAbsolutePath(), "", FileUtils.getFileType(name), 0.0, "", null, false, false, 0, 0, Integer.MAX_VALUE);
		return f;
	}

	@Test
	public void libraryUploadsAShelfBookAndListsIt() throws Exception {
		File book = shelfBook("cloudbook.txt", "云端的书");
		BaiduPCSFileManager_v2 lib = openLibrary();
		waitFor("the sign-in and the list", () -> names(lib).size() == 2);
		assertTrue(InforSyn.getInstance().isLogin(lib));
		assertTrue(FileSynHelper.getInstance().isLogin(lib));

		row(lib, 0).findViewById(R.id.baidu_quota_tv).performClick();
		YunUploadBooks upload = next(lib, YunUploadBooks.class);
		clickRow((AdapterView<?>) upload.findViewById(R.id.listview), 0);
		upload.findViewById(R.id.upload_btn).performClick();
		waitFor("the upload", () -> FontManager.getInstance().getTasks().isEmpty());
		assertEquals("云端的书", new String(backend.data().iCloud.get(ROOT + "/cloudbook.txt").iBytes, "UTF-8"));

		closeAll();
		long[] quota = quotaSpy();
		BaiduPCSFileManager_v2 again = openLibrary();
		waitFor("the list", () -> names(again).contains("cloudbook"));
		waitFor("the quota", () -> quota[0] >= 0);
		assertEquals(book.length(), quota[0]);
		assertEquals(2147483648L, quota[1]);
	}

	/** {used, total} as the next quota answer reaches the screens' delegates. */
	private static long[] quotaSpy() {
		final long[] quota = {-1, -1};
		FileSynHelper.getInstance().addDelegate((FileSynHelper.FileSynDelegate) Proxy.newProxyInstance(
				CloudJobsTest.class.getClassLoader(), new Class<?>[]{FileSynHelper.FileSynDelegate.class}, (self, m, args) -> {
					if (m.getName().equals("equals"))
						return self == args[0];
					if (m.getName().equals("hashCode"))
						return System.identityHashCode(self);
					if (m.getName().equals("onGetUserStorageInfo")) {
						quota[0] = (Long) args[0];
						quota[1] = (Long) args[1];
					}
					return null;
				}));
		return quota;
	}

	@Test
	public void searchFindsACloudBookThatDownloadsToTheShelfAndIsDeleted() throws Exception {
		backend.data().putCloud(ROOT + "/far-away.txt", "远方的书".getBytes("UTF-8"));
		BaiduPCSFileManager_v2 lib = openLibrary();
		waitFor("the list", () -> names(lib).contains("far-away"));
		EditText keyword = (EditText) lib.findViewById(R.id.cutomer_go_search_et);
		keyword.setText("FAR");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Activity_BaiduYunSearch search = next(lib, Activity_BaiduYunSearch.class);
		waitFor("the results", () -> names(search).equals(List.of("far-away")));

		row(search, 0).findViewById(R.id.down_tv).performClick();
		File local = new File(FileUtils.getDownloadDir(), "far-away.txt");
		waitFor("the download", () -> FontManager.getInstance().getTasks().isEmpty() && local.isFile());
		assertEquals("远方的书", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
		assertTrue(shelfFiles().contains(local.getAbsolutePath()));

		row(search, 0).findViewById(R.id.delete_tv).performClick();
		buttons(latestDialog()).get(0).performClick();
		waitFor("the delete", () -> names(search).isEmpty());
		assertFalse(backend.data().iCloud.containsKey(ROOT + "/far-away.txt"));
	}

	@Test
	public void libraryMakesAFolder() throws Exception {
		BaiduPCSFileManager_v2 lib = openLibrary();
		waitFor("the list", () -> names(lib).size() == 2);
		row(lib, 0).findViewById(R.id.account_switch_tv).performClick();
		Dialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.name_et)).setText("科幻");
		dialog.findViewById(R.id.action_tv).performClick();
		waitFor("the folder in the list", () -> names(lib).contains("科幻"));
		assertTrue(backend.data().iCloud.get(ROOT + "/科幻").isDir());
	}
}

/*
 * Robolectric tests of the cloud library against the replacement back end, whose data().iCloud map
 * holds cloud files by their full path under ROOT. The library is opened as the shelf opens it,
 * through FileSynHelper.showYunBook, and each started screen is followed with the FileJobsUi
 * helpers. Tests poll with waitFor until transfers finish, detected by an empty FontManager task
 * list or a file appearing. setUp mounts storage, re-inits storage paths and signs FileSynHelper
 * out, because its account lives in a singleton across tests; leave closes every screen.
 */
package com.fenneLin.jobs;

import static com.fenneLin.testutil.FileJobsUi.buttons;
import static com.fenneLin.testutil.FileJobsUi.clickRow;
import static com.fenneLin.testutil.FileJobsUi.closeAll;
import static com.fenneLin.testutil.FileJobsUi.latestDialog;
import static com.fenneLin.testutil.FileJobsUi.next;
import static com.fenneLin.testutil.FileJobsUi.shelfFiles;
import static com.fenneLin.testutil.FileJobsUi.start;
import static com.fenneLin.testutil.UiSteps.waitFor;
import static com.fenneLin.testutil.FileJobsUi.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenneLin.activityComm.Activity_BaiduYunSearch;
import com.fenneLin.activityComm.Activity_StarShareTopicTask;
import com.fenneLin.activityComm.BaiduPCSFileManager_v2;
import com.fenneLin.activityComm.SystemSetting;
import com.fenneLin.activityComm.YunUploadBooks;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.config.Config;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.font.FontManager;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.testutil.BackendRule;
import com.fenneLin.testutil.SettingsSteps;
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
	/**
	 * The cloud folder the library shows; iCloud keys are this path plus the file's path inside
	 * it.
	 */
	private static final String ROOT = "/apps/ibook/books";

	@Rule
	public BackendRule backend = new BackendRule();

	@Before
	public void setUp() {
		// Storage is mounted before ScreenUtils.init, whose storageRoot the tests write books and
		// crops under.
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
		// No activity starts the library here, so next looks for it with no calling activity.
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
		// The task screen's list has the id listView, the others listview.
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(a instanceof Activity_StarShareTopicTask ? R.id.listView : R.id.listview);
		return list.getInnerAdapter().getView(i, null, list);
	}

	private File shelfBook(String name, String text) throws Exception {
		// Writes the book under storageRoot/books and adds a read record with id -1, which puts it
		// on the shelf and in the upload list.
		File f = write(new File(ScreenUtils.storageRoot, "books/" + name), text);
		Config.AddReadRecord(-1L, f.getAbsolutePath(), "", FileUtils.getFileType(name), 0.0, "", null, false, false, 0, 0, Integer.MAX_VALUE);
		return f;
	}

	@Test
	public void libraryUploadsAShelfBookAndListsIt() throws Exception {
		File book = shelfBook("cloudbook.txt", "云端的书");
		BaiduPCSFileManager_v2 lib = openLibrary();
		// Two names are only the head rows, i.e. an empty library.
		waitFor("the sign-in and the list", () -> names(lib).size() == 2);
		assertTrue(InforSyn.getInstance().isLogin(lib));
		assertTrue(FileSynHelper.getInstance().isLogin(lib));

		// the upload button of the list's head row (the row's text and visibility hang on strings the code hides)
		row(lib, 0).findViewById(R.id.baidu_quota_tv).performClick();
		YunUploadBooks upload = next(lib, YunUploadBooks.class);
		clickRow((AdapterView<?>) upload.findViewById(R.id.listview), 0);
		upload.findViewById(R.id.upload_btn).performClick();
		// An empty FontManager task list is taken as the transfer finished.
		waitFor("the upload", () -> FontManager.getInstance().getTasks().isEmpty());
		assertEquals("云端的书", new String(backend.data().iCloud.get(ROOT + "/cloudbook.txt").iBytes, "UTF-8"));

		closeAll();
		// Stays at -1 until the spy receives a quota answer.
		long[] quota = {-1, -1};
		FileSynHelper.FileSynDelegate spy = quotaSpy(quota);
		FileSynHelper.getInstance().addDelegate(spy);
		BaiduPCSFileManager_v2 again = openLibrary();
		waitFor("the list", () -> names(again).contains("cloudbook"));
		String date = ((TextView) row(again, names(again).indexOf("cloudbook")).findViewById(R.id.element_extrainfo)).getText().toString();
		// The row's extra info is a date and time in the form yyyy-MM-dd HH:mm.
		assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		waitFor("the quota", () -> quota[0] >= 0);
		// Used space equals the one uploaded book's length; the total is 2147483648 bytes.
		assertEquals(book.length(), quota[0]);
		assertEquals(2147483648L, quota[1]);
		// Removed here so the spy does not stay in the singleton after the test.
		FileSynHelper.getInstance().removeDelegate(spy);
	}

	/** A delegate beside the screen's that keeps {used, total} of the quota answers (the screen's text for it is hidden). */
	private static FileSynHelper.FileSynDelegate quotaSpy(final long[] quota) {
		return (FileSynHelper.FileSynDelegate) Proxy.newProxyInstance(
				CloudJobsTest.class.getClassLoader(), new Class<?>[]{FileSynHelper.FileSynDelegate.class}, (self, m, args) -> {
					// equals and hashCode go by identity, so removeDelegate can find this same
					// proxy; every other call returns null, which only suits methods without a
					// primitive result.
					if (m.getName().equals("equals"))
						return self == args[0];
					if (m.getName().equals("hashCode"))
						return System.identityHashCode(self);
					if (m.getName().equals("onGetUserStorageInfo")) {
						quota[0] = (Long) args[0];
						quota[1] = (Long) args[1];
					}
					return null;
				});
	}

	@Test
	public void searchFindsACloudBookThatDownloadsToTheShelfAndIsDeleted() throws Exception {
		// Put before the library opens, so its first list already holds the file.
		backend.data().putCloud(ROOT + "/far-away.txt", "远方的书".getBytes("UTF-8"));
		BaiduPCSFileManager_v2 lib = openLibrary();
		waitFor("the list", () -> names(lib).contains("far-away"));
		EditText keyword = (EditText) lib.findViewById(R.id.cutomer_go_search_et);
		// The keyword FAR finds far-away, so search ignores letter case.
		keyword.setText("FAR");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Activity_BaiduYunSearch search = next(lib, Activity_BaiduYunSearch.class);
		waitFor("the results", () -> names(search).equals(List.of("far-away")));

		row(search, 0).findViewById(R.id.down_tv).performClick();
		// A download lands in the download folder under its cloud name and joins the shelf.
		File local = new File(FileUtils.getDownloadDir(), "far-away.txt");
		waitFor("the download", () -> FontManager.getInstance().getTasks().isEmpty() && local.isFile());
		assertEquals("远方的书", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
		assertTrue(shelfFiles().contains(local.getAbsolutePath()));

		row(search, 0).findViewById(R.id.delete_tv).performClick();
		// The dialog's first button confirms the delete, which empties the results and removes the
		// cloud entry.
		buttons(latestDialog()).get(0).performClick();
		waitFor("the delete", () -> names(search).isEmpty());
		assertFalse(backend.data().iCloud.containsKey(ROOT + "/far-away.txt"));
	}

	/** Settings' 数据备份 uploads the backup; 数据恢复 → from the cloud fetches that file into confignet.zip and restores it. */
	@Test
	public void settingsBackUpToTheCloudAndRestore() throws Exception {
		SettingsSteps.signIn();
		SystemSetting s = start(SystemSetting.class, new Intent(RuntimeEnvironment.getApplication(), SystemSetting.class));
		s.findViewById(R.id.title_data_backup).performClick();
		waitFor("the upload", () -> backend.data().iCloud.containsKey("/apps/ibook/backup/config.zip"));
		// The restore must fetch exactly these bytes into confignet.zip.
		byte[] stored = backend.data().iCloud.get("/apps/ibook/backup/config.zip").iBytes;
		s.findViewById(R.id.title_data_restore).performClick();
		latestDialog().findViewById(R.id.sysrestore_net_tv).performClick();
		waitFor("the restore", () -> SettingsSteps.texts(latestDialog().getWindow().getDecorView()).contains("数据恢复成功"));
		File local = new File(Environment.getExternalStorageDirectory(), ".iBook_tmp123/backup/confignet.zip");
		assertArrayEquals(stored, Files.readAllBytes(local.toPath()));
	}

	@Test
	public void libraryMakesAFolder() throws Exception {
		BaiduPCSFileManager_v2 lib = openLibrary();
		waitFor("the list", () -> names(lib).size() == 2);
		// the head row's "new folder" button
		row(lib, 0).findViewById(R.id.account_switch_tv).performClick();
		Dialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.name_et)).setText("科幻");
		dialog.findViewById(R.id.action_tv).performClick();
		waitFor("the folder in the list", () -> names(lib).contains("科幻"));
		assertTrue(backend.data().iCloud.get(ROOT + "/科幻").isDir());

		backend.data().putCloud(ROOT + "/科幻/三体.txt", "x".getBytes("UTF-8"));
		// Opening the folder lists its content and shows its path relative to ROOT; the up button
		// returns to ROOT's list.
		clickRow(list(lib), names(lib).indexOf("科幻"));
		waitFor("the folder's list", () -> names(lib).contains("三体"));
		assertEquals("/科幻/", ((TextView) lib.findViewById(R.id.pathout_tv)).getText().toString());
		lib.findViewById(R.id.yun_up_out_ll).performClick();
		waitFor("the library's list", () -> names(lib).contains("科幻") && !names(lib).contains("三体"));
	}

	/** YunUploadBooks as the library's upload button opens it. */
	private static YunUploadBooks openUpload() {
		// The target folder is passed with a trailing slash.
		return start(YunUploadBooks.class, new Intent(RuntimeEnvironment.getApplication(), YunUploadBooks.class)
				.putExtra("default_intent_key", ROOT + "/"));
	}

	/** Signed out (a token run out) when the upload starts; a file of that name is in the cloud already. */
	@Test
	public void uploadSignsInFirstAndKeepsAFileOfTheSameName() throws Exception {
		shelfBook("twice.txt", "新的内容");
		backend.data().putCloud(ROOT + "/twice.txt", "旧的内容".getBytes("UTF-8"));
		assertFalse(FileSynHelper.getInstance().isLogin(RuntimeEnvironment.getApplication()));
		YunUploadBooks upload = openUpload();
		clickRow((AdapterView<?>) upload.findViewById(R.id.listview), 0);
		upload.findViewById(R.id.upload_btn).performClick();
		// The name already taken makes the upload store the new file as twice(1).txt and leave the
		// old one as it was.
		waitFor("the sign-in and the upload", () -> backend.data().iCloud.containsKey(ROOT + "/twice(1).txt"));
		assertTrue(FileSynHelper.getInstance().isLogin(upload));
		assertEquals("新的内容", new String(backend.data().iCloud.get(ROOT + "/twice(1).txt").iBytes, "UTF-8"));
		assertEquals("旧的内容", new String(backend.data().iCloud.get(ROOT + "/twice.txt").iBytes, "UTF-8"));
	}

	@Test
	public void aDownloadOfAFileTheServerLostFailsAndCanBeRetried() throws Exception {
		byte[] text = "会消失的书".getBytes("UTF-8");
		backend.data().putCloud(ROOT + "/lost.txt", text);
		BaiduPCSFileManager_v2 lib = openLibrary();
		waitFor("the list", () -> names(lib).contains("lost"));
		Activity_BaiduYunSearch search = start(Activity_BaiduYunSearch.class, new Intent(lib, Activity_BaiduYunSearch.class)
				.putExtra("keyword", "lost"));
		waitFor("the results", () -> names(search).equals(List.of("lost")));

		// Removed after the search found it, so the download starts but the server has no file.
		backend.data().iCloud.remove(ROOT + "/lost.txt");
		row(search, 0).findViewById(R.id.down_tv).performClick();
		File local = new File(FileUtils.getDownloadDir(), "lost.txt");
		Activity_StarShareTopicTask tasks = start(Activity_StarShareTopicTask.class, new Intent(lib, Activity_StarShareTopicTask.class));
		waitFor("the failure", () -> "下载失败".equals(taskState(tasks)));
		assertFalse(local.exists());

		backend.data().putCloud(ROOT + "/lost.txt", text);
		// Re-adding the file and tapping redo retries the same failed task, which now writes the
		// file.
		row(tasks, 0).findViewById(R.id.task_redo_iv).performClick();
		waitFor("the retried download", local::isFile);
		assertEquals("会消失的书", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
	}

	private static String taskState(Activity tasks) {
		PullToRefreshListView list = (PullToRefreshListView) tasks.findViewById(R.id.listView);
		// No tasks yet gives null, so a wait keeps polling instead of failing.
		if (list.getInnerAdapter().getCount() == 0)
			return null;
		return ((TextView) list.getInnerAdapter().getView(0, null, list).findViewById(R.id.task_state_tv)).getText().toString();
	}
}

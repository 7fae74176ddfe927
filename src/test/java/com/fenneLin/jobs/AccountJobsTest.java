/*
 * Robolectric tests that drive the app's account screens against the replacement back end held in
 * the BackendRule field: tasks and sign-in, nickname and avatar, reading history, tags, recharge,
 * subscription, points mall, operator sign-up, push-opened screens and reader notes. Each test
 * opens activities through open or the statically imported step helpers, acts on their views, then
 * polls with waitFor until background work lands. It then checks both the screen and what
 * backend.data() recorded. setUp runs before and after every test, so no test inherits another's
 * sign-in or open shelf screens.
 */
package com.fenneLin.jobs;

import static com.fenneLin.testutil.SettingsSteps.*;
import static com.fenneLin.testutil.UiSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.activityComm.Activity_ShuBar_Active_Detail;
import com.fenneLin.activityComm.Activity_SignIn;
import com.fenneLin.activityComm.Activity_TaskCenter;
import com.fenneLin.activityComm.Activity_UserDetail;
import com.fenneLin.activityComm.Activity_UserTags;
import com.fenneLin.activityComm.GoldCoinTaskWebView;
import com.fenneLin.activityComm.Cmcc_Login;
import com.fenneLin.activityComm.Cmcc_PrepareCharge;
import com.fenneLin.activityComm.Cmcc_Register_v2;
import com.fenneLin.activityComm.PersonalCenterFragment;
import com.fenneLin.activityComm.ShoppingMallWebView;
import com.fenneLin.activityComm.SubscribeProxy;
import com.fenneLin.activityComm.SurveyWebView;
import com.fenneLin.effects.VipManager;
import com.fenneLin.activityComm.MainSlidingActivity;
import com.fenneLin.activityComm.MyBookRemark;
import com.fenneLin.activityComm.MyReadHistory;
import com.fenneLin.activityComm.TextReader;
import com.fenneLin.activityComm.ReadH5WebView;
import com.fenneLin.activityComm.RewardAdProxyActivity;
import com.fenneLin.application.MyApplication;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.BooksDatabase;
import com.fenneLin.config.Config;
import com.fenneLin.config.ConstantValues;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.testutil.BackendRule;
import com.fenneLin.testutil.ShelfHelper;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.views.OverScrollView;
import com.fenneLin.views.TextIndicator;
import com.person.reader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Starts and stops the back end around each test; its data() holds what the app sent, such as
	 * points, account fields, uploads, history and marks.
	 */
	@Rule
	public BackendRule backend = new BackendRule();

	@Before
	@After
	public void setUp() {
		reset();
		ShelfHelper.closeAll();
	}

	/**
	 * Builds the activity from an explicit intent naming its own class and runs setup, so it is
	 * created, started and resumed before it is returned; its network loads still have to be
	 * awaited by the caller.
	 */
	static <T extends Activity> T open(Class<T> aClass) {
		return Robolectric.buildActivity(aClass, new Intent(RuntimeEnvironment.getApplication(), aClass)).setup().get();
	}

	@Test
	public void tasksAndDailySignIn() throws Exception {
		signIn();
		final Activity_TaskCenter tasks = open(Activity_TaskCenter.class);
		waitFor("the task list", () -> texts(tasks.findViewById(R.id.listview)).contains("每日阅读"));
		assertTrue(texts(tasks.findViewById(R.id.listview)).contains("分享好书 | 把喜欢的书分享给好友"));
		assertTrue(texts(tasks.findViewById(R.id.listview)).contains("+20金币"));

		// The first opening of the sign-in screen earns the day's 5 points, seen both on screen
		// and on the server.
		final Activity_SignIn first = open(Activity_SignIn.class);
		waitFor("the points", () -> ((TextView) first.findViewById(R.id.point_tv)).getText().toString().equals("当前积分 : 5"));
		assertEquals(5, backend.data().iPoints);
		final Activity_SignIn again = open(Activity_SignIn.class);
		// Waits only for some text to appear, not for the expected text, so a wrong total fails
		// the assertion below instead of timing out.
		waitFor("the points", () -> ((TextView) again.findViewById(R.id.point_tv)).getText().length() > 0);
		assertEquals("当前积分 : 5", ((TextView) again.findViewById(R.id.point_tv)).getText().toString());
		assertEquals("a second sign-in the same day adds nothing", 5, backend.data().iPoints);

		// The user detail screen shows the same 5 points as its balance.
		final Activity_UserDetail detail = open(Activity_UserDetail.class);
		waitFor("the balance", () -> "5".equals(((TextView) detail.findViewById(R.id.status_2_value_tv)).getText().toString()));
	}

	/** Each kind of task opens its screen: the web task, the rewarded video, the topic its link names, a web page. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "h1000dp")
	public void eachTaskKindOpensItsScreen() throws Exception {
		signIn();
		final Activity_TaskCenter tasks = open(Activity_TaskCenter.class);
		// The class's h1000dp qualifier gives a tall screen, so the rows tapped below are laid out
		// as children of the list, where tapTask looks for them.
		final ListView list = (ListView) tasks.findViewById(R.id.listview);
		waitFor("the task list", () -> texts(list).contains("逛逛限时特惠"));
		tapTask(list, "分享好书");
		// Each tap must start the named screen next; the web task's url and 15-second duration
		// come from the back end's task list.
		Intent web = nextIntent(tasks, GoldCoinTaskWebView.class);
		assertEquals("http://m.bookstore.example/book/1001", web.getStringExtra("url"));
		assertEquals(15, web.getIntExtra("task_duration", 0));
		tapTask(list, "看视频领金币");
		nextIntent(tasks, RewardAdProxyActivity.class);
		tapTask(list, "逛逛限时特惠");
		assertEquals("http://m.bookstore.example/activity/701", nextIntent(tasks, ReadH5WebView.class).getStringExtra("url"));
		tapTask(list, "参与话题");
		// The topic id 5002 handed to the topic screen is taken from the task's link.
		final Activity topic = next(tasks, Activity_ShuBar_Active_Detail.class);
		assertEquals(5002, topic.getIntent().getLongExtra("default_intent_key", 0));
		waitFor("the topic", () -> texts(topic.findViewById(R.id.listView)).contains("我在读《星港来信》"));
	}

	private static void tapTask(ListView list, String name) {
		View row = rowShowing(list, name);
		// Turns the row view into its adapter position by adding the first visible position to its
		// index among the list's children, e.g. first visible 3 and child index 2 give position 5;
		// performItemClick then runs the item-click listener as a tap would.
		list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
	}

	@Test
	public void signInStartsWhenSignedOut() throws Exception {
		// Relies on the reset in setUp leaving the app signed out; opening the sign-in screen then
		// signs in by itself and earns the 5 points.
		assertFalse(InforSyn.getInstance().isLogin(MyApplication.getInstance()));
		final Activity_SignIn s = open(Activity_SignIn.class);
		waitFor("the sign-in and the points", () -> ((TextView) s.findViewById(R.id.point_tv)).getText().toString().equals("当前积分 : 5"));
		assertTrue(InforSyn.getInstance().isLogin(MyApplication.getInstance()));
	}

	/** The side menu's avatar: 修改昵称 and 修改头像 (a picture from the gallery, cropped). */
	@Test
	public void nicknameAndAvatarChange() throws Exception {
		signIn();
		MainSlidingActivity main = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		idle();
		// The avatar opens a dialog whose pers_take_pic_tv entry leads to the nickname dialog.
		main.findViewById(R.id.UserIconImV).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pers_take_pic_tv).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.nickname_et)).setText("一二三四五六七八九十一二三四五六七");
		// The name has 17 characters, one over the limit of 16, so the app refuses with a toast
		// and the server keeps the old nickname.
		rename.findViewById(R.id.action_tv).performClick();
		waitFor("the refusal", () -> "昵称须为1到16个字".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("本地读者", backend.data().iAccount.getString("nickname"));

		main.findViewById(R.id.UserIconImV).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pers_take_pic_tv).performClick();
		rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.nickname_et)).setText("夜读人");
		rename.findViewById(R.id.action_tv).performClick();
		waitFor("the new nickname", () -> "修改昵称成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("夜读人", backend.data().iAccount.getString("nickname"));
		assertEquals("夜读人", ((TextView) main.findViewById(R.id.UserNameTV)).getText().toString());

		main.findViewById(R.id.UserIconImV).performClick();
		// The file entry is clicked in two dialogs in turn, each the latest shown, before the
		// gallery is started for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.pers_take_pic_fr_file).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pers_take_pic_fr_file).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// the gallery's crop writes its picture where the app asked
		File crop = new File(ScreenUtils.storageRoot + "/.iBook_tmp123/Resource/Avater/customlogo_tmp.jpg");
		// The result delivered below carries an empty intent, so the upload can only proceed from
		// this file.
		FileOutputStream out = new FileOutputStream(crop);
		Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		// The portrait URL is the upload host followed by the stored key, so stripping the host
		// prefix gives the key to look up in iUploads, whose bytes must be non-empty.
		waitFor("the avatar upload", () -> backend.data().iAccount.optString("portraitUrl").startsWith("http://upload.qiniu.com/avatar/"));
		String key = backend.data().iAccount.getString("portraitUrl").substring("http://upload.qiniu.com/".length());
		assertTrue(backend.data().iUploads.get(key).length > 0);
		// The signed-in user's cached profile must end with the same URL as the server.
		waitFor("the profile", () -> backend.data().iAccount.getString("portraitUrl").equals(InforSyn.getInstance().getUser().getPortrait()));
	}

	@Test
	public void readingHistoryShowsTheBooksRead() throws Exception {
		signIn();
		// a book read in the reader; the shelf sends the records and reading times soon after it shows
		ShelfHelper.addToShelf(ReaderJobsTest.umd("雪夜.umd", "雪夜", "林远", new String[][]{{"第一章", "　　雪下了一夜。\n"}}));
		// Opening the book from the shelf and closing it records a read and a reading time; the
		// wait needs all four conditions together, so a record sent but still kept locally under
		// id -1 keeps it waiting.
		ShelfHelper.close(ShelfHelper.openFromShelf(ShelfHelper.openShelf(), "雪夜"));
		waitFor("the records on the server, dropped here", () -> backend.data().iHistory.size() == 1
				&& backend.data().iReadTimes.size() == 1 && Config.GetReadRecord(-1) == null && Config.GetReadTime(-1) == null);

		final MyReadHistory h = open(MyReadHistory.class);
		final TextIndicator tabs = (TextIndicator) h.findViewById(R.id.pageIndicator);
		// a pull on the category page asks for the statistics
		OverScrollView stats = first(h.findViewById(R.id.vPager), OverScrollView.class);
		// All three events share the down time t, so they form one gesture: a press, a drag 1450
		// pixels lower and a release within 100 ms pull the statistics page.
		long t = SystemClock.uptimeMillis();
		stats.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		stats.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 1500, 0));
		stats.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 1500, 0));
		// One book read on one day gives a count of one day.
		waitFor("the statistics", () -> "1天".equals(textOf(h, R.id.readday_tv)));
		// The second tab lists the books read as title and author.
		tabs.getChildAt(1).performClick();
		waitFor("the books read", () -> texts(h.findViewById(R.id.vPager)).contains("雪夜 | 林远"));
		// the tab counts the books its list holds, the local book too
		assertTrue(texts(tabs), texts(tabs).contains("在读 (1)"));
	}

	@Test
	public void userTagsAreSaved() throws Exception {
		signIn();
		final Activity_UserTags t = open(Activity_UserTags.class);
		final GridView tags = (GridView) t.findViewById(R.id.tag_gv);
		waitFor("the tags", () -> tags.getAdapter() != null && tags.getAdapter().getCount() > 0);
		// Keeps the first offered tag before tapping it, so the checks below can compare ids.
		BookMeta.Tag tag = (BookMeta.Tag) tags.getAdapter().getItem(0);
		tags.performItemClick(tags.getChildAt(0), 0, 0);
		waitFor("the tag moves", () -> ((GridView) t.findViewById(R.id.mytag_gv)).getAdapter().getCount() == 1
				&& ((BookMeta.Tag) ((GridView) t.findViewById(R.id.mytag_gv)).getAdapter().getItem(0)).id == tag.id);
		// Leaving through the toolbar's left button is followed by the server marking the tag and
		// the local tag list holding it.
		t.findViewById(R.id.toolbar_left_btn).performClick();
		waitFor("the server has it", () -> backend.data().marked("tag", tag.id));
		boolean saved = false;
		// ORs over every saved tag, so the tag may sit anywhere in the list.
		for (BookMeta.Tag mine : Config.ReadMyTags())
			saved |= mine.id == tag.id;
		assertTrue(saved);
	}

	@Test
	public void rechargeFromTheMenuStaysUnpaidAndAnUnknownCodeIsRefused() throws Exception {
		// No sign-in here, so the balance reads zero.
		MainSlidingActivity main = open(MainSlidingActivity.class);
		menuRow("充值兑换").performClick();
		Activity_UserDetail detail = next(main, Activity_UserDetail.class);
		waitFor("the balance", () -> "0.00元".equals(textOf(detail, R.id.status_1_value_tv)));
		detail.findViewById(R.id.exchange_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.search_et)).setText("FREE-VIP");
		// An unknown code is refused by the server, and the toast names the code.
		d.findViewById(R.id.search_btn).performClick();
		waitFor("the answer", () -> "兑换码FREE-VIP不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The pay button leads only to the survey page, so nothing is charged.
		detail.findViewById(R.id.pay_btn).performClick();
		nextIntent(detail, SurveyWebView.class);
	}

	@Test
	public void subscribingFromTheMenuEndsNotVip() throws Exception {
		// a fresh subscription state, as at the app's start: a query of an earlier test may be unanswered
		java.lang.reflect.Field f = VipManager.class.getDeclaredField("instance");
		// setAccessible lets the test write the field whatever its access; for a static field the
		// object argument is null.
		f.setAccessible(true);
		f.set(null, null);
		MainSlidingActivity main = open(MainSlidingActivity.class);
		// A pay URL shows the new VipManager has had the server's answer, so the menu row is
		// tapped only after that.
		waitFor("the subscription state", () -> VipManager.getInstance().getPayUrl() != null);
		menuRow("开通会员").performClick();
		SubscribeProxy proxy = next(main, SubscribeProxy.class);
		ShadowActivity.IntentForResult page = shadowOf(proxy).getNextStartedActivityForResult();
		// RESULT_OK with no data makes the proxy query the state again; the server reports no
		// subscription, so the proxy finishes with RESULT_CANCELED and the user stays not VIP.
		shadowOf(proxy).receiveResult(page.intent, Activity.RESULT_OK, null); // the page closed as done
		waitFor("the state asked again", () -> proxy.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(proxy).getResultCode());
		assertFalse(VipManager.getInstance().isNotExpired());
	}

	@Test
	public void pointsMallOpensTheSignedInReadersPage() throws Exception {
		signIn();
		ShoppingMallWebView mall = open(ShoppingMallWebView.class);
		WebView web = first(mall.getWindow().getDecorView(), WebView.class);
		// The mall page's URL ends with the signed-in user's id.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("userId=" + InforSyn.getInstance().getUser().getUserId()));
	}

	@Test
	public void operatorSignUpFormFillsTheSignIn() throws Exception {
		Cmcc_Login login = open(Cmcc_Login.class);
		login.findViewById(R.id.register_tv).performClick();
		// Login starts sign-up for a result; the sign-up screen is built from that same intent so
		// the result can be routed back.
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		Cmcc_Register_v2 signUp = Robolectric.buildActivity(Cmcc_Register_v2.class, started.intent).setup().get();
		WebView web = first(signUp.getWindow().getDecorView(), WebView.class);
		// the form sent, as the page's submit button does
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.reader.example/cmcc/sign_up_result.html?userId=0&mobile=13800000000&password=pw1");
		// Handing the result page's URL, with the form's fields in its query, to the client's
		// shouldOverrideUrlLoading makes the sign-up screen set its result once the looper idles.
		idle();
		// Passing sign-up's result code and intent to the login screen fills its number field with
		// the mobile from the query.
		shadowOf(login).receiveResult(started.intent, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
		assertEquals("13800000000", ((EditText) login.findViewById(R.id.number_et)).getText().toString());
	}

	@Test
	public void aPushNamingAnOperatorScreenOpensIt() throws Exception {
		// The push extra names the screen to open by its class name.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MainSlidingActivity.class).putExtra("pushNotification", true)
				.putExtra("push_activity", Cmcc_PrepareCharge.class.getName());
		Robolectric.buildActivity(MainSlidingActivity.class, push).setup();
		Intent started = null;
		// Polls up to 20 times, 50 ms each, for the next activity started anywhere, since the main
		// screen starts it only after setup.
		for (int i = 0; i < 20 && started == null; i++) {
			settle(50);
			started = nextIntent(null);
		}
		Cmcc_PrepareCharge charge = Robolectric.buildActivity(Cmcc_PrepareCharge.class, started).setup().get();
		assertTrue(texts(charge.getWindow().getDecorView()).contains("移动阅读基地书券充值"));
	}

	/** The side menu's row showing aName, once the store's menu subject has come. */
	static View menuRow(String aName) throws Exception {
		// The side menu is PersonalCenterFragment's singleton view; its rows arrive with the
		// store's menu subject, hence the wait before looking one up.
		ViewGroup rows = (ViewGroup) PersonalCenterFragment.getInstance().getView().findViewById(R.id.container);
		waitFor("the menu rows", () -> find(rows, aName) != null);
		return rowShowing(rows, aName);
	}

	/** The child of aParent (a row) that shows aText. */
	static View rowShowing(ViewGroup aParent, String aText) {
		// The text must be showing under aParent: the loop starts from the matching view and
		// climbs its parents until the direct child of aParent.
		View row = find(aParent, aText);
		while (row.getParent() != aParent)
			row = (View) row.getParent();
		return row;
	}

	/** Notes made in the reader: listed, opened at their page, deleted. */
	@Test
	public void remarksAreListedAndDeleted() throws Exception {
		// a text file as the file manager opens it
		File book = ShelfHelper.writeBook("青石镇的灯.txt", "第一章 灯\n　　灯下读书的人\n第二章 雨\n　　石桥边的雨\n", "UTF-8");
		// The reader opens the file from its filename extra; one note is taken on chapter one and
		// one on chapter two.
		TextReader reader = ShelfHelper.build(TextReader.class, new Intent().putExtra("filename", book.getPath()));
		addRemark(reader, "书里的灯");
		reader.findViewById(R.id.reader_next_chapter_btn).performClick();
		addRemark(reader, "雨天");
		final MyBookRemark m = open(MyBookRemark.class);
		final ExpandableListView list = (ExpandableListView) m.findViewById(R.id.navi_lv);
		waitFor("the remarks", () -> texts(list).contains("雨天"));
		// The book's group row shows its title, the count of two notes and an excerpt.
		assertTrue(texts(list), texts(list).contains("《青石镇的灯》 | 2条笔记 |  书摘  第二章 雨"));
		View row = rowShowing(list, " 笔记  雨天");
		// Tapping the chapter opens the reader at the note's page, which must begin with chapter
		// two's heading.
		row.findViewById(R.id.chapter_tv).performClick();
		Activity again = ShelfHelper.startNext(m);
		assertTrue(ShelfHelper.page(again), ShelfHelper.page(again).startsWith("第二章 雨　　石桥边的雨"));

		// The row is selected first; its delete button then removes the second note from the list
		// and from the remark table.
		list.performItemClick(row, list.getPositionForView(row), 0);
		idle();
		row.findViewById(R.id.delete_tv).performClick();
		idle();
		assertFalse(texts(list).contains("雨天"));
		assertTrue(texts(list).contains("《青石镇的灯》 | 1条笔记"));
		// Reads the table directly, so the check covers the database and not only the list.
		Cursor c = BooksDatabase.getInstance(MyApplication.getInstance()).getWritableDatabase()
				.rawQuery("SELECT note FROM " + BooksDatabase.TABLE_REMARK, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("书里的灯", c.getString(0));
		c.close();

		// the note shared to WeChat carries the app's download link
		installShareApp("com.tencent.mm");
		// The share text uses the online parameters, so sharing waits until they are loaded.
		waitFor("the online parameters", () -> !OnlineParams.iWxShareMsg.isEmpty());
		row = rowShowing(list, " 笔记  书里的灯");
		row.findViewById(R.id.share_tv).performClick();
		// Picks position 2 of the share dialog's grid; the text of the started intent must end
		// with the download link.
		first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class).performItemClick(null, 2, 2);
		String sent = shadowOf(m).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(sent, sent.endsWith(ConstantValues.KShareDownloadUrl));
	}

	/** A note whose page holds a per cent sign goes to WeChat with its text as it stands. */
	@Test
	public void aRemarkWithAPerCentSignIsSharedToWeChat() throws Exception {
		File book = ShelfHelper.writeBook("雾海灯塔.txt", "第一章 雾\n　　灯塔的灯亮了100%的夜\n", "UTF-8");
		TextReader reader = ShelfHelper.build(TextReader.class, new Intent().putExtra("filename", book.getPath()));
		addRemark(reader, "整夜");
		final MyBookRemark m = open(MyBookRemark.class);
		final ExpandableListView list = (ExpandableListView) m.findViewById(R.id.navi_lv);
		waitFor("the remark", () -> texts(list).contains("整夜"));
		installShareApp("com.tencent.mm");
		rowShowing(list, " 笔记  整夜").findViewById(R.id.share_tv).performClick();
		first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class).performItemClick(null, 2, 2);
		String sent = shadowOf(m).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		// The per cent sign must reach the share text unchanged.
		assertTrue(sent, sent.contains("100%的夜"));
	}

	/** Takes a note on the reader's page through its menu. */
	static void addRemark(TextReader aReader, String aNote) {
		// Taps the remark button, fills the dialog's first EditText and presses its positive
		// button; idle lets the note be saved before the caller goes on.
		aReader.findViewById(R.id.reader_remark_btn).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		first(d.getWindow().getDecorView(), EditText.class).setText(aNote);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}

/*
 * Drives the app's start under Robolectric on a fixed 360x640dp xxhdpi screen, with every request
 * answered by the back end that BackendRule serves. The tests follow where Splash leads: the main
 * screen, the lock, the last book or the tag wizard. They also cover the launch reward, pushes,
 * the side menu, the main pager and the back key. Robolectric records a started intent instead of
 * launching it, so each test builds the next activity by hand from that intent; launch, mainScreen
 * and waitForStart chain these steps. setUp and tearDown reset the navigator and the account
 * singletons because both outlive a single test.
 */
package com.fenneLin.jobs;

import static com.fenneLin.testutil.UiSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.fenneLin.activityComm.Activity_MonthPay;
import com.fenneLin.activityComm.Activity_MyOrder;
import com.fenneLin.activityComm.Activity_StarShareTopicPersonalNotifies;
import com.fenneLin.activityComm.BookBarFragment;
import com.fenneLin.activityComm.BookStoreTabFragment;
import com.fenneLin.activityComm.CoinWebView;
import com.fenneLin.activityComm.ExtraReader;
import com.fenneLin.activityComm.LocalPushActivity;
import com.fenneLin.activityComm.GoldCoinTaskWebView_v2;
import com.fenneLin.activityComm.MainSlidingActivity;
import com.fenneLin.activityComm.MyBookRemark;
import com.fenneLin.activityComm.PersonalCenterFragment;
import com.fenneLin.activityComm.SetPasswordActivity;
import com.fenneLin.activityComm.Splash;
import com.fenneLin.activityComm.SystemSetting;
import com.fenneLin.activityComm.TextReader;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityComm.WizardLocal;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.config.Config;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.testutil.BackendRule;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.views.PersonalCenterItem;
import com.person.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The start (Splash to the main screen), the side menu, the main pager and the lock at start. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartJobsTest {
	/**
	 * The back end every request of a test goes to; tests read and change its data (account,
	 * points, orders) through backend.data().
	 */
	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Set anew in setUp before each test; it is the context of the intents built here and gives
	 * the files directory for the book test.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// no screens or account left from an earlier test
		ActivityNavigator.getInstance().finishAll(null);
		// Drops any account an earlier test signed in, so the side menu starts under the
		// signed-out name 匿名用户 that several tests assert.
		InforSyn.getInstance().logout();
		// Both permissions are granted before any screen is built, so the start flow runs as it
		// would after the user allowed them.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Config.PutBoolean("select_user_tags_v2", true); // tags picked before; else the wizard comes first
	}

	@After
	public void tearDown() {
		// the screens left open would be the ones later tests start from
		ActivityNavigator.getInstance().finishAll(null);
	}

	@Test
	public void appStartsToMainScreenWithSideMenu() throws Exception {
		// launch runs Splash through onResume; get() returns the activity itself, and the
		// controller is not needed here.
		Splash splash = launch().get();
		// Splash moves on by posted work, so waitForStart advances the looper in 50 ms steps for
		// up to 10 s until Splash starts a screen.
		Intent next = waitForStart(splash, 10000);
		assertEquals(MainSlidingActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The main screen is built from the exact intent Splash started, so it receives whatever
		// extras Splash put on it.
		MainSlidingActivity main = Robolectric.buildActivity(MainSlidingActivity.class, next).setup().get();
		idle();
		// assertSame proves that the static instance is the screen just built and not one left
		// over from an earlier test.
		assertSame(main, MainSlidingActivity.getInstance());
		// Page 0 of the main pager is the store, and its fragment must already have its view.
		assertEquals(0, main.mainPager.getCurrentItem());
		assertTrue(BookStoreTabFragment.getInstance().isViewCreated());
		PersonalCenterFragment menu = PersonalCenterFragment.getInstance();
		assertTrue(menu.isViewCreated());
		// The side menu fragment is registered in the fragment manager under tag "3".
		assertSame(menu, main.getSupportFragmentManager().findFragmentByTag("3"));
		assertEquals("匿名用户", textOf(main, R.id.UserNameTV));
		// the storage is there: no dialog covers the main screen
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void signedInStartShowsTheLaunchRewardOnceThenItsCoins() throws Exception {
		// Signs in through FileSynHelper with a plain host activity. The sign-in ends
		// asynchronously, so the next line polls InforSyn until it reports the account.
		FileSynHelper.getInstance().login(Robolectric.buildActivity(Activity.class).setup().get(), "all", -1);
		waitFor("signed in", () -> InforSyn.getInstance().isLogin(null));
		// A fresh main screen with a signed-in account asks the back end for the launch reward and
		// shows it in a dialog.
		Robolectric.buildActivity(MainSlidingActivity.class).setup();
		waitFor("the reward", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "|").contains("登录奖励30金币已备好"));
		// The dialog's confirm button claims the reward.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
		waitFor("the coin toast", () -> windowTexts().contains("每日登录奖励 +30金币"));
		// Claiming credits the points on the back end: 30, the same sum that the toast text shows.
		assertEquals(30, backend.data().iPoints);

		// the next start the same day: no reward
		ActivityNavigator.getInstance().finishAll(null);
		// The static reload flag outlives the finished screens, so it is cleared before the second
		// main screen is built, as StoreJobsTest does before each test.
		BookStoreTabFragment.sPendingReload = false;
		Robolectric.buildActivity(MainSlidingActivity.class).setup();
		// Three seconds of looper time leave room for the reward query. After that, no dialog that
		// is still showing may hold the reward text.
		settle(3000);
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing() && texts(d.getWindow().getDecorView(), "|").contains("登录奖励30金币"));
	}

	/** The coin screens no other screen opens: a push naming the activity opens each, with its task in the query. */
	@Test
	public void pushesNamingTheCoinScreensOpenThem() throws Exception {
		// Each round opens one coin screen, checks it, then finishes every screen and clears the
		// reload flag so that the next round starts clean.
		String[] screens = {CoinWebView.class.getName(), GoldCoinTaskWebView_v2.class.getName()};
		for (String screen : screens) {
			Intent push = new Intent(app, MainSlidingActivity.class).putExtra("pushNotification", true)
					.putExtra("push_activity", screen + "?url=http%3A%2F%2Fm.bookstore.example%2Fbook%2F1001&task_title=%E8%AF%BB%E4%B8%80%E7%AB%A0");
			ActivityController<MainSlidingActivity> main = Robolectric.buildActivity(MainSlidingActivity.class, push).setup();
			settle(200);
			Intent next = nextIntent(main.get());
			assertEquals(screen, next.getComponent().getClassName());
			assertEquals("http://m.bookstore.example/book/1001", next.getStringExtra("url"));
			// Class.forName with asSubclass turns the class name from the intent into an activity
			// class that Robolectric can build.
			Activity coin = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), next).setup().get();
			settle(500);
			// The coin screen must not close itself right after setup, which it would do if the
			// extras it needs were missing.
			assertFalse(coin.isFinishing());
			ActivityNavigator.getInstance().finishAll(null);
			BookStoreTabFragment.sPendingReload = false;
		}
	}

	/** A push tapped while the main screen runs comes to it as a new intent and opens what it names. */
	@Test
	public void pushWhileTheMainScreenRunsOpensWhatItNames() throws Exception {
		// setup alone may start screens; the loop below drains them.
		ActivityController<MainSlidingActivity> main = Robolectric.buildActivity(MainSlidingActivity.class).setup();
		settle(200);
		// Drains every intent the main screen started during setup, so the intent checked at the
		// end can only come from the new intent.
		while (nextIntent(main.get()) != null)
			;
		String screen = CoinWebView.class.getName();
		// newIntent delivers the intent through onNewIntent, as Android does for a push tapped
		// while the activity already runs.
		main.newIntent(new Intent(app, MainSlidingActivity.class).putExtra("pushNotification", true).putExtra("push_activity", screen));
		settle(200);
		assertEquals(screen, nextIntent(main.get(), CoinWebView.class).getComponent().getClassName());
	}

	/** A push tapped while the start screen runs is handed on to the main screen. */
	@Test
	public void pushWhileStartingIsHandedToTheMainScreen() throws Exception {
		Config.PutInt("sys_newversion_func", MyApplication.versionCode); // not the first start
		ActivityController<Splash> splash = launch();
		String screen = CoinWebView.class.getName();
		// The push reaches Splash before Splash moves on; the checks below require Splash to copy
		// push_activity onto the main screen's intent.
		splash.newIntent(new Intent(app, Splash.class).putExtra("pushNotification", true).putExtra("push_activity", screen));
		Intent next = waitForStart(splash.get(), 10000);
		assertEquals(MainSlidingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(screen, next.getStringExtra("push_activity"));
	}

	/**
	 * Joins the texts of every root view that WindowManagerGlobal holds, separated by "|". A check
	 * can then see dialogs and toast windows, not only the latest activity.
	 */
	private static String windowTexts() {
		StringBuilder sb = new StringBuilder();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews())
			sb.append(texts(v, "|"));
		return sb.toString();
	}

	@Test
	public void signInAndOutFromSideMenu() throws Exception {
		final MainSlidingActivity main = mainScreen();
		final JSONObject account = backend.data().iAccount;
		// The avatar tapped while signed out starts the sign-in; the account's nickname appearing
		// in the menu marks its end.
		main.findViewById(R.id.UserIconImV).performClick();
		waitFor("the account's nickname in the side menu", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return textOf(main, R.id.UserNameTV).equals(account.getString("nickname"));
			}
		});
		// InforSyn and FileSynHelper each keep a sign-in state, and both must report the account;
		// the user id must equal the back end's.
		assertTrue(InforSyn.getInstance().isLogin(main));
		assertTrue(FileSynHelper.getInstance().isLogin(main));
		assertEquals(account.getLong("userId"), InforSyn.getInstance().getUser().getUserId());

		// signed in, the avatar offers the account's actions; the last one signs out
		main.findViewById(R.id.UserIconImV).performClick();
		// perstodefault_tv is the sign-out action in the dialog that the avatar opens while signed
		// in.
		ShadowDialog.getLatestDialog().findViewById(R.id.perstodefault_tv).performClick();
		// After the looper runs, the menu shows the signed-out name again and both holders report
		// no account.
		idle();
		assertEquals("匿名用户", textOf(main, R.id.UserNameTV));
		assertFalse(InforSyn.getInstance().isLogin(main));
		assertFalse(FileSynHelper.getInstance().isLogin(main));
	}

	@Test
	public void sideMenuRowsOpenTheirScreens() throws Exception {
		MainSlidingActivity main = mainScreen();
		// The store's avatar button opens the side menu, which reports itself as showing only
		// after the looper has run.
		BookStoreTabFragment.getInstance().getAvatarView().performClick();
		waitFor("the side menu open", () -> main.getSlidingMenu().isMenuShowing());
		// rows[i] must open screens[i], so keep both arrays in the same order when adding a row.
		int[] rows = {R.id.yueli_iv, R.id.chargemoneyTv, R.id.msgCenterRl, R.id.myreadhistoryTV};
		Class<?>[] screens = {SystemSetting.class, ExtraReader.class, Activity_StarShareTopicPersonalNotifies.class,
				MyBookRemark.class};
		ShadowActivity shadow = shadowOf(main);
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each loop round sees only
			// the start caused by its own tap.
			Intent started = shadow.getNextStartedActivity();
			assertNotNull("row " + i + " opens a screen", started);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		// the menu's own rows stay when the server's rows come
		ViewGroup server = (ViewGroup) main.findViewById(R.id.container);
		// The server's rows arrive after the menu is shown; 5 is the number of rows in the back
		// end's menu data.
		waitFor("the menu rows of subject 52", () -> server.getChildCount() == 5);
		// A built-in row, found by its exact text 我的订购, must still be present and must still open
		// its screen after the server rows arrive.
		first(main.findViewById(R.id.menu_rows), v -> v instanceof PersonalCenterItem && texts(v, "").equals("我的订购")).performClick();
		nextIntent(main, Activity_MyOrder.class);
	}

	@Test
	public void sideMenuServerRowOpensMonthlyPackages() throws Exception {
		MainSlidingActivity main = mainScreen();
		ViewGroup rows = (ViewGroup) PersonalCenterFragment.getInstance().getView().findViewById(R.id.container);
		waitFor("the menu rows of subject 52", () -> rows.getChildCount() == 5);
		// Child 0 is the first server row. StoreJobsTest.text appends " | " after each visible
		// TextView, so this expected value means exactly two TextViews, a title and a subtitle.
		View monthPay = rows.getChildAt(0);
		assertEquals("包月书库 | 精品书包按月读 | ", StoreJobsTest.text(monthPay));
		monthPay.performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_MonthPay.class.getName(), started.getComponent().getClassName());
		Activity_MonthPay packages = Robolectric.buildActivity(Activity_MonthPay.class, started).setup().get();
		// The list stays hidden until it fills, so findList may return null at first; the wait
		// needs both the list and one package name.
		waitFor("the catalogue's packages", () -> StoreJobsTest.findList(packages.getWindow().getDecorView()) != null
				&& StoreJobsTest.rowTexts(StoreJobsTest.findList(packages.getWindow().getDecorView())).contains("她的故事"));
		String listed = StoreJobsTest.rowTexts(StoreJobsTest.findList(packages.getWindow().getDecorView()));
		assertTrue(listed, listed.contains("小镇与远方") && listed.contains("包月价12元"));
	}

	@Test
	public void mainPagerSwitchesBetweenStoreAndForum() throws Exception {
		MainSlidingActivity main = mainScreen();
		// the store's title bar: its right button leads to the forum page
		BookStoreTabFragment.getInstance().getView().findViewById(R.id.toolbar_right_btn).performClick();
		// One second of looper time lets the pager finish its move to page 1.
		settle(1000);
		assertEquals(1, main.mainPager.getCurrentItem());
		// instantiateItem is asked for page 1 to get the forum fragment that the adapter holds for
		// that page.
		BookBarFragment forum = (BookBarFragment) main.mainPager.getAdapter().instantiateItem(main.mainPager, 1);
		assertTrue(forum.isViewCreated());
		// selectPage(0) returns to the store without a tap.
		main.selectPage(0);
		settle(1000);
		assertEquals(0, main.mainPager.getCurrentItem());
	}

	@Test
	public void lockAtStartComesBeforeMainScreen() throws Exception {
		// Storing a digest of a code under this key makes Splash ask for the lock before anything
		// else.
		Config.PutString("syspref_usertoken_v4", DisplayUtils.digest("0125"));
		ActivityController<Splash> controller = launch();
		Splash splash = controller.get();
		assertEquals(SetPasswordActivity.class.getName(), nextIntent(splash).getComponent().getClassName());
		// Splash starts the lock for a result with request code 8 and default_intent_key 0. The
		// returned intent is reused below to deliver the result.
		ShadowActivity.IntentForResult lock = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(8, lock.requestCode);
		assertEquals(0, lock.intent.getIntExtra("default_intent_key", -1));
		// the lock covers Splash; however long it waits, no main screen opens
		controller.pause();
		settle(5000);
		// Five seconds of looper time pass with Splash paused, and Splash must not move on during
		// them.
		assertNull(nextIntent(splash));
		// The result is delivered before resume, the order Android uses when a screen started for
		// a result returns; only after both does Splash continue to the main screen.
		shadowOf(splash).receiveResult(lock.intent, Activity.RESULT_OK, null);
		controller.resume();
		Intent next = waitForStart(splash, 5000);
		assertEquals(MainSlidingActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void startGoesStraightBackIntoLastBook() throws Exception {
		// A small UTF-8 text file in the app's files directory serves as the book whose reading
		// was saved.
		File book = new File(app.getFilesDir(), "灯塔.txt");
		Files.write(book.toPath(), "第一章 守塔人\n守塔人每天擦三遍灯罩。".getBytes("UTF-8"));
		// Element 2 of the array that AddReadRecord returns is taken as the record id; Splash must
		// hand that id and the file path to the reader.
		long id = Config.AddReadRecord(0, book.getPath(), "灯塔", 2, 0, "", null, false, false, 0, 0, -1)[2];
		// With the last read info saved and iDirectToRead on, Splash opens the reader instead of
		// the main screen.
		Config.SaveLastReadInfo_v2(id, 0, 0, 0f);
		Config.ReaderSec.iDirectToRead = true;
		Config.PutInt("sys_newversion_func", MyApplication.versionCode); // not the first start
		Splash splash = launch().get();
		Intent next = waitForStart(splash, 10000);
		assertEquals(TextReader.class.getName(), next.getComponent().getClassName());
		assertEquals(book.getPath(), next.getStringExtra("filename"));
		assertEquals(id, next.getLongExtra("uniqueid", -1));
		assertTrue(splash.isFinishing());

		// the book's file is gone: a note, and the main screen instead
		assertTrue(book.delete());
		// The same record with its file deleted: Splash falls back to the main screen and shows
		// the note as a toast.
		splash = launch().get();
		next = waitForStart(splash, 10000);
		assertEquals(MainSlidingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("最后阅读书籍已被移除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushedBookOpensItsDetail() throws Exception {
		Config.PutInt("sys_newversion_func", MyApplication.versionCode); // not the first start
		// the tapped push hands its body to LocalPushActivity: a custom push naming a book
		String book = new JSONObject().put("items", new JSONArray().put(new JSONObject().put("itemType", 0).put("id", 1002))).toString();
		Intent tap = new Intent(app, LocalPushActivity.class).putExtra("body",
				new JSONObject().put("body", new JSONObject().put("after_open", "go_custom").put("custom", book)).toString());
		// Each hop is built from the intent the previous screen started: LocalPushActivity to
		// Splash, Splash to the main screen, then the main screen to the book detail.
		Activity push = Robolectric.buildActivity(LocalPushActivity.class, tap).setup().get();
		Intent main = waitForStart(Robolectric.buildActivity(Splash.class, nextIntent(push, Splash.class)).setup().get(), 10000);
		MainSlidingActivity screen = Robolectric.buildActivity(MainSlidingActivity.class, main).setup().get();
		Activity detail = Robolectric.buildActivity(Ydx_BsBookDetail_v2.class, waitForStart(screen, 5000)).setup().get();
		waitFor("the book's detail", () -> textOf(detail, R.id.bookname_tv).equals("星港来信"));
	}

	@Test
	public void firstStartPicksTagsInTheWizard() throws Exception {
		// Overrides the setUp default, so Splash opens the tag wizard.
		Config.PutBoolean("select_user_tags_v2", false);
		Intent next = waitForStart(launch().get(), 10000);
		assertEquals(WizardLocal.class.getName(), next.getComponent().getClassName());
		WizardLocal wizard = Robolectric.buildActivity(WizardLocal.class, next).setup().get();
		((ViewPager) wizard.findViewById(R.id.vPager)).setCurrentItem(1);
		ViewGroup flow = (ViewGroup) wizard.findViewById(R.id.keywords_kf);
		View enter = wizard.findViewById(R.id.enter_tv);
		waitFor("the tags", () -> flow.getChildCount() > 0 && enter.getVisibility() == View.VISIBLE);
		assertEquals("东方玄幻", ((TextView) flow.getChildAt(0)).getText().toString()); // 玄幻, the first, goes without asking
		// Two children are tapped; with them enter is refused by the toast asking for at least
		// three.
		flow.getChildAt(0).performClick();
		flow.getChildAt(5).performClick();
		enter.performClick();
		assertEquals("请至少选择3个频道", ShadowToast.getTextOfLatestToast());
		// A third tag, child 7, lets enter through to the main screen.
		flow.getChildAt(7).performClick();
		enter.performClick();
		assertEquals(MainSlidingActivity.class.getName(), nextIntent(wizard).getComponent().getClassName());
		waitFor("the tags on the server", () -> backend.data().marked("tag", 11) && backend.data().marked("tag", 131) && backend.data().marked("tag", 211));
		// Finishing the wizard stores the tags flag and the current version code, which are the
		// two values other tests set by hand to skip the wizard.
		assertTrue(Config.GetBoolean("select_user_tags_v2", false));
		assertEquals(MyApplication.versionCode, Config.GetInt("sys_newversion_func", -1));
	}

	// ---- faults

	@Test
	public void signInFailureLeavesMenuSignedOut() throws Exception {
		MainSlidingActivity main = mainScreen();
		backend.data().iAccount.put("baiduUid", 0); // the passport service knows no such user
		main.findViewById(R.id.UserIconImV).performClick();
		// The failure shows only as a toast; the checks after it ensure that neither account
		// holder keeps a partial sign-in.
		waitFor("the failure", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("匿名用户", textOf(main, R.id.UserNameTV));
		assertFalse(InforSyn.getInstance().isLogin(main));
		assertFalse(FileSynHelper.getInstance().isLogin(main));
	}

	@Test
	public void backOnLockAtStartDoesNotOpenMainScreen() throws Exception {
		Config.PutString("syspref_usertoken_v4", DisplayUtils.digest("0125"));
		Splash splash = launch().get();
		// With the stored digest, the first intent that Splash starts is the lock screen's.
		Intent lockIntent = nextIntent(splash);
		SetPasswordActivity lock = Robolectric.buildActivity(SetPasswordActivity.class, lockIntent).setup().get();
		// toolbar_left_btn is the lock's back button. After it, neither the lock nor Splash may
		// start a screen, and the lock stays open.
		lock.findViewById(R.id.toolbar_left_btn).performClick();
		settle(3000);
		assertNull(nextIntent(lock));
		assertNull(nextIntent(splash));
		assertFalse(lock.isFinishing());
	}

	@Test
	public void launcherWhileRunningOpensNoSecondMainScreen() throws Exception {
		// A main screen is already running when the launcher starts Splash a second time; Splash
		// must close without starting anything.
		mainScreen();
		Splash again = launch().get();
		settle(3000);
		assertTrue(again.isFinishing());
		assertNull(nextIntent(again));
	}

	@Test
	public void backClosesMenuThenAsksBeforeLeaving() throws Exception {
		MainSlidingActivity main = mainScreen();
		// Only the ACTION_DOWN event of KEYCODE_BACK is sent, straight to onKeyDown, without going
		// through the window.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.toggleMenu();
		waitFor("the side menu open", () -> main.getSlidingMenu().isMenuShowing());
		// The first back press closes the open menu and leaves the screen running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		waitFor("the side menu closed", () -> !main.getSlidingMenu().isMenuShowing());
		assertFalse(main.isFinishing());
		// The second press only shows the toast asking for another back press.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再次按返回键退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The third press comes with no looper time passing after the toast, and it finishes the
		// screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	// ---- steps

	/** Splash from the launcher, as Android starts the app. */
	private ActivityController<Splash> launch() {
		// A MAIN/LAUNCHER intent naming Splash and carrying no extras; the push tests add theirs
		// through newIntent or their own intents.
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		launcher.setClassName(app, Splash.class.getName());
		// setup runs create, start, postCreate, resume and visible, so Splash has run onResume
		// when this returns.
		return Robolectric.buildActivity(Splash.class, launcher).setup();
	}

	/** The main screen as Splash opens it on a first start. */
	private MainSlidingActivity mainScreen() throws Exception {
		// Splash has at most 10 s to start the main screen, which is then built from that intent.
		Intent next = waitForStart(launch().get(), 10000);
		MainSlidingActivity main = Robolectric.buildActivity(MainSlidingActivity.class, next).setup().get();
		// Lets the fragments and the first requests that setup posted run before the tests touch
		// the views.
		idle();
		return main;
	}

	/** Runs the looper and the timers until aFrom (or the app) starts a screen. */
	private Intent waitForStart(Activity from, long timeoutMs) throws Exception {
		// Advances in 50 ms steps, so a timeoutMs of 10000 allows up to 200 rounds; the first
		// non-null intent ends the wait.
		for (long t = 0; t < timeoutMs; t += 50) {
			settle(50);
			Intent next = nextIntent(from);
			if (next != null)
				return next;
		}
		// fail throws an AssertionError, so the return null after it is never reached.
		fail("no screen started");
		return null;
	}
}

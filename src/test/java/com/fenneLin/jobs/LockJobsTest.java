/*
 * Robolectric tests drive the app's pattern lock the way a user would: helpers open the settings
 * row, draw patterns by sending touch events to the pattern view, press dialog buttons by their
 * text and pass activity results back by hand. Each test then checks what the lock stored in
 * Config and which screen opens next, whether at launch, in settings or on a shelf group. Stored
 * values such as the pattern digest carry over between the phases of a test. reset() runs before
 * and after each test and again between phases that stand for a fresh start.
 */
package com.fenneLin.jobs;

import static com.fenneLin.testutil.SettingsSteps.*;
import static com.fenneLin.testutil.UiSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenneLin.activityComm.BookShelfActivity;
import com.fenneLin.activityComm.EmergencyLockActivity;
import com.fenneLin.activityComm.LockSetting;
import com.fenneLin.activityComm.SetPasswordActivity;
import com.fenneLin.activityComm.Splash;
import com.fenneLin.activityComm.SystemSetting;
import com.fenneLin.config.Config;
import com.fenneLin.entity.BookShelfGroup;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.testutil.ShelfHelper;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.views.CheckSwitchButton;
import com.fenneLin.views.FolderDragGrid;
import com.fenneLin.views.LocusPassWordView;
import com.person.reader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {
	/**
	 * Config key for the pattern; the tests compare it with DisplayUtils.digest of the drawn point
	 * indices written as digits, so 0,1,2,5 is stored as digest("0125"), and an empty value means
	 * no pattern is set.
	 */
	private static final String KToken = "syspref_usertoken_v4";

	/**
	 * Both annotations run reset() around every test, so each test starts from and leaves the same
	 * base state.
	 */
	@Before
	@After
	public void setUp() {
		reset();
	}

	/** Draws through the points (0..8, row by row) with the finger, as on the screen. */
	static void draw(Activity aScreen, int... aPoints) {
		LocusPassWordView v = (LocusPassWordView) aScreen.findViewById(R.id.mLocusPassWordView);
		// The pattern sits in a square of side min(width, height), centred in the view and split
		// into 3×3 cells; a 300×400 view gives cell 100, left 0 and top 50.
		float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
		float left = (v.getWidth() - cell * 3) / 2, top = (v.getHeight() - cell * 3) / 2;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < aPoints.length; i++) {
			// Point p lies in column p % 3 and row p / 3 and is hit at the cell centre; point 5 in
			// that 300×400 view gives x = 250 and y = 50 + 100 + 50 = 200.
			float x = left + cell * (aPoints[i] % 3) + cell / 2, y = top + cell * (aPoints[i] / 3) + cell / 2;
			// The first point starts the stroke with ACTION_DOWN and each later point is an
			// ACTION_MOVE one millisecond later, so the view sees a single continuous stroke.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			// The finger lifts on the last point one millisecond after its event; a single point
			// sends only DOWN and UP, and an empty list sends no events.
			if (i == aPoints.length - 1)
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
		}
		idle();
	}

	/** Settings → 软件加锁, drawing the pattern twice; "暂不设置" for the emergency code. */
	static SetPasswordActivity setPattern(int... aPoints) throws Exception {
		SystemSetting s = Robolectric.buildActivity(SystemSetting.class,
				new Intent(RuntimeEnvironment.getApplication(), SystemSetting.class)).setup().get();
		s.findViewById(R.id.lock_setting).performClick();
		SetPasswordActivity p = next(s, SetPasswordActivity.class);
		assertNotNull("the lock screen opens", p);
		// The first draw enters the pattern and the second confirms it; patternRules shows that
		// only a matching second draw stores it.
		draw(p, aPoints);
		draw(p, aPoints);
		return p;
	}

	/** The launcher start, as Android starts the app: Splash's lock check opens the lock screen. */
	static SetPasswordActivity startApp() {
		// A MAIN/LAUNCHER intent aimed at Splash mirrors a tap on the launcher icon; the result is
		// null when no lock screen follows, which lockSettingTurnsTheLockOff checks.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), Splash.class.getName());
		Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
		idle();
		return next(splash, SetPasswordActivity.class);
	}

	/**
	 * Finds the button by its visible text in the dialog's view tree, fails with the label as the
	 * message if it is absent, then clicks it.
	 */
	static void press(Dialog aDialog, String aButton) {
		TextView b = find(aDialog.getWindow().getDecorView(), aButton);
		assertNotNull(aButton, b);
		b.performClick();
		idle();
	}

	@Test
	public void patternIsSetAndAskedAtStart() throws Exception {
		SetPasswordActivity p = setPattern(0, 1, 2, 5);
		// The digest is already stored after the second draw, before the emergency-code dialog is
		// answered.
		assertEquals(DisplayUtils.digest("0125"), Config.GetString(KToken, ""));
		press(ShadowDialog.getLatestDialog(), "暂不设置");
		waitFor("the lock screen closes", () -> p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());

		// The app now starts anew; the stored pattern must outlast reset() for the launch to ask
		// for it.
		reset();
		SetPasswordActivity lock = startApp();
		assertNotNull("the start asks for the pattern", lock);
		// A pattern of the same length through other points must keep the lock screen open.
		draw(lock, 0, 3, 6, 7);
		assertFalse("a wrong pattern is refused", lock.isFinishing());
		draw(lock, 0, 1, 2, 5);
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
	}

	@Test
	public void emergencyCodeUnlocks() throws Exception {
		SetPasswordActivity p = setPattern(2, 4, 6);
		// Accepting the offer opens the emergency-code screen, whose right toolbar button stores
		// the code's digest under its own key.
		press(ShadowDialog.getLatestDialog(), "立即设置");
		EmergencyLockActivity e = next(p, EmergencyLockActivity.class);
		((EditText) e.findViewById(R.id.code_et)).setText("2468");
		e.findViewById(R.id.toolbar_right_btn).performClick();
		assertEquals(DisplayUtils.digest("2468"), Config.GetString("syspref_pincode", ""));
		assertTrue(e.isFinishing());

		reset();
		SetPasswordActivity lock = startApp();
		lock.findViewById(R.id.forgetpwd_btn).performClick();
		EmergencyLockActivity forgot = next(lock, EmergencyLockActivity.class);
		EditText code = (EditText) forgot.findViewById(R.id.code_et);
		code.setText("1357");
		forgot.findViewById(R.id.toolbar_right_btn).performClick();
		assertEquals("紧急解锁码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(forgot.isFinishing());
		code.setText("2468");
		forgot.findViewById(R.id.toolbar_right_btn).performClick();
		assertTrue(forgot.isFinishing());
		// The default "x" tells an emptied token from a missing one: a correct emergency code
		// leaves the key present but blank, which removes the pattern.
		assertEquals("", Config.GetString(KToken, "x"));
		// The lock screen started the emergency screen for a result; that result is handed back
		// with the intent the lock screen used, and only then does the lock screen finish.
		shadowOf(lock).receiveResult(shadowOf(lock).getNextStartedActivityForResult().intent, shadowOf(forgot).getResultCode(), null);
		assertTrue("the lock screen lets the user in", lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
	}

	/** Settings → 软件加锁 with a pattern set: the right pattern opens the lock settings. */
	static LockSetting openLockSetting(int... aPoints) {
		// With a pattern stored, the same settings row opens the pattern screen as a check, drawn
		// once rather than twice.
		reset();
		SystemSetting s = Robolectric.buildActivity(SystemSetting.class,
				new Intent(RuntimeEnvironment.getApplication(), SystemSetting.class)).setup().get();
		s.findViewById(R.id.lock_setting).performClick();
		SetPasswordActivity verify = next(s, SetPasswordActivity.class);
		draw(verify, aPoints);
		return next(verify, LockSetting.class);
	}

	@Test
	public void lockSettingTurnsTheLockOff() throws Exception {
		setPattern(0, 4, 8);
		press(ShadowDialog.getLatestDialog(), "暂不设置");
		final LockSetting ls = openLockSetting(0, 4, 8);
		assertNotNull("the right pattern opens the lock settings", ls);
		final CheckSwitchButton atStart = (CheckSwitchButton) ls.findViewById(R.id.startlock_cb);
		assertTrue(atStart.isChecked());
		// The start switch only stops the launch check; the digest check below shows the stored
		// pattern stays.
		atStart.performClick();
		waitFor("the switch", () -> !atStart.isChecked());
		reset();
		assertNull("the start does not ask while the switch is off", startApp());
		assertEquals(DisplayUtils.digest("048"), Config.GetString(KToken, ""));

		LockSetting again = openLockSetting(0, 4, 8);
		again.findViewById(R.id.closelock_rl).performClick();
		// Confirming 关闭 clears the token to an empty string and closes the lock settings.
		press(ShadowDialog.getLatestDialog(), "关闭");
		assertEquals("", Config.GetString(KToken, "x"));
		assertTrue(again.isFinishing());
		SystemSetting s = Robolectric.buildActivity(SystemSetting.class,
				new Intent(RuntimeEnvironment.getApplication(), SystemSetting.class)).setup().get();
		// With the token blank, the row opens the pattern screen in setup mode again, recognised
		// by its 软件加锁 title.
		s.findViewById(R.id.lock_setting).performClick();
		assertEquals("without a lock the row sets a new pattern", "软件加锁",
				((TextView) next(s, SetPasswordActivity.class).findViewById(R.id.title_tv)).getText().toString());
	}

	/** Taps a shelf group: the folder, or the pattern screen for a locked group (null when nothing opens). */
	static SetPasswordActivity tapGroup(BookShelfActivity aShelf) throws Exception {
		GridView grid = (GridView) aShelf.findViewById(R.id.bookshelfGridView);
		// Clicks the grid child at position 0, which in shelfGroupLocksBehindThePattern is the
		// group holding the diary book.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		settle(1000);
		return next(aShelf, SetPasswordActivity.class);
	}

	/** The pattern screen's result goes back to the shelf. */
	static void answer(BookShelfActivity aShelf, SetPasswordActivity aLock) throws Exception {
		// The shelf receives the pattern screen's result code and data, with aLock.getIntent()
		// passed as the intent the shelf sent.
		shadowOf(aShelf).receiveResult(aLock.getIntent(), shadowOf(aLock).getResultCode(), shadowOf(aLock).getResultIntent());
		settle(1000);
	}

	@Test
	public void shelfGroupLocksBehindThePattern() throws Exception {
		setPattern(1, 4, 7);
		press(ShadowDialog.getLatestDialog(), "暂不设置");
		ShelfHelper.addToShelf(ShelfHelper.writeBook("日记.txt", "今天\n", "UTF-8"));
		// Creates the group 私密 and moves the diary book into it, which is the group tapGroup then
		// taps.
		int group = Config.AddBookshelf("私密", true);
		Config.UpdateBookShelfAndClearTop(ShelfHelper.books().get(0).iId, group);
		BookShelfActivity shelf = ShelfHelper.openShelf();
		// The group has no lock yet, so the tap opens its folder with no pattern screen, and the
		// folder's lock label reads 加锁.
		assertNull("an unlocked group opens at once", tapGroup(shelf));
		TextView lock = (TextView) shelf.findViewById(R.id.lock_tv);
		assertEquals("加锁", lock.getText().toString());
		lock.performClick();
		SetPasswordActivity p = next(shelf, SetPasswordActivity.class);
		// The left toolbar button backs out of the pattern screen; its result, passed on by
		// answer, must leave the group unlocked.
		p.findViewById(R.id.toolbar_left_btn).performClick();
		answer(shelf, p);
		assertEquals("backing out leaves it unlocked", "加锁", lock.getText().toString());
		lock.performClick();
		p = next(shelf, SetPasswordActivity.class);
		draw(p, 1, 4, 7);
		answer(shelf, p);
		assertEquals("解锁", lock.getText().toString());
		shelf.findViewById(R.id.bookshelf_title).performClick();
		settle(1000);

		// Closing and reopening the shelf shows that the lock is kept with the group and not only
		// in the open screen.
		ShelfHelper.closeAll();
		shelf = ShelfHelper.openShelf();
		p = tapGroup(shelf);
		assertNotNull("a locked group asks for the pattern, also after a restart", p);
		draw(p, 0, 1, 2);
		// A wrong pattern neither finishes the screen nor opens the folder; after backing out, the
		// folder is absent or hidden.
		assertFalse(p.isFinishing());
		p.findViewById(R.id.toolbar_left_btn).performClick();
		answer(shelf, p);
		FolderDragGrid folder = first(shelf.getWindow().getDecorView(), FolderDragGrid.class);
		assertTrue("a wrong pattern leaves it shut", folder == null || !folder.isShown());
		p = tapGroup(shelf);
		draw(p, 1, 4, 7);
		answer(shelf, p);
		folder = first(shelf.getWindow().getDecorView(), FolderDragGrid.class);
		assertTrue(folder.isShown());
		// The folder's text must begin with the diary book's title, 日记, followed by the separator.
		assertTrue(ShelfHelper.texts(folder).startsWith("日记|"));

		// The label is looked up again because the shelf screen was rebuilt; drawing the pattern
		// through it removes the lock.
		lock = (TextView) shelf.findViewById(R.id.lock_tv);
		lock.performClick();
		p = next(shelf, SetPasswordActivity.class);
		draw(p, 1, 4, 7);
		answer(shelf, p);
		List<BookShelfGroup> groups = new ArrayList<BookShelfGroup>();
		Config.getAllBooks(new ArrayList<BookShelfItem>(), new ArrayList<BookShelfItem>(), groups);
		// Reading the groups back from Config checks that the unlock was stored and not only shown
		// on screen.
		assertFalse(groups.get(0).iLocked);
		ShelfHelper.closeAll();
	}

	@Test
	public void patternRules() throws Exception {
		SystemSetting s = Robolectric.buildActivity(SystemSetting.class,
				new Intent(RuntimeEnvironment.getApplication(), SystemSetting.class)).setup().get();
		s.findViewById(R.id.lock_setting).performClick();
		SetPasswordActivity p = next(s, SetPasswordActivity.class);
		// Counting toasts before the draw shows whether a too-short pattern raises any message.
		int toasts = ShadowToast.shownToastCount();
		draw(p, 3, 4);
		assertEquals("two points are too few: nothing happens", toasts, ShadowToast.shownToastCount());
		// Three points are accepted as a first entry, and the screen asks for the pattern again.
		draw(p, 3, 4, 5);
		assertEquals("请再次输入密码", ShadowToast.getTextOfLatestToast());
		draw(p, 3, 4, 5, 8);
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		// After a mismatch nothing is stored.
		assertEquals("", Config.GetString(KToken, ""));
		// The screen still holds the first entry 3,4,5, so drawing it again confirms and stores it
		// without a new first entry.
		draw(p, 3, 4, 5);
		assertEquals(DisplayUtils.digest("345"), Config.GetString(KToken, ""));
	}
}

/*
 * Drives the settings screens under Robolectric and checks that each choice reaches Config, the
 * stored preferences and the screens that read them. Each test opens SystemSetting through
 * openSettings, acts through choose, flip or plain clicks, and then reads the values back, often
 * after Config.Parse or a theme reload stands in for the next start. reset() runs both before and
 * after every test, so no test starts from what another left behind. ThemeManager and
 * MyApplication are reached through getInstance(), so a test that changes the theme puts the
 * default back itself.
 */
package com.fenneLin.jobs;

import static com.fenneLin.testutil.SettingsSteps.*;
import static com.fenneLin.testutil.UiSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenneLin.activityComm.BookShelfActivity;
import com.fenneLin.activityComm.MainSlidingActivity;
import com.fenneLin.activityComm.ReaderSetting;
import com.fenneLin.activityComm.SpeechSetting;
import com.fenneLin.activityComm.SystemSetting;
import com.fenneLin.activityComm.TextReader;
import com.fenneLin.application.MyApplication;
import com.fenneLin.config.Config;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.CustomSingleChoice;
import com.person.reader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@Before
	@After
	public void setUp() {
		// Runs as both @Before and @After, so reset() brackets every test, including one that
		// fails.
		reset();
	}

	static ActivityController<SystemSetting> openSettings() {
		// setup() takes the screen through create, start and resume, so its views can be clicked
		// at once.
		return Robolectric.buildActivity(SystemSetting.class,
				new Intent(RuntimeEnvironment.getApplication(), SystemSetting.class)).setup();
	}

	/** Picks a row of the list dialog a settings row opens. */
	static void choose(View aRow, int aIndex) {
		// The click has to come first, because the dialog read next is whichever alert dialog
		// opened last.
		aRow.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(aIndex);
		// idle() lets the work posted by the item click run before the caller reads Config.
		idle();
	}

	/** Flips a switch row with a tap on its switch. */
	static void flip(final CustomSingleChoice aRow) throws Exception {
		// The state is read before the tap, so the wait ends on a change in either direction, from
		// on to off as well as from off to on.
		final boolean before = aRow.getCheckState();
		((ViewGroup) aRow).getChildAt(1).performClick();
		waitFor("the switch", () -> aRow.getCheckState() != before);
	}

	@Test
	public void systemSettingsPersist() throws Exception {
		// The values from before the test let the asserts expect the opposite of whatever the run
		// started with.
		int shelfType = Config.SystemSec.iBookshelfViewType;
		boolean autoDayNight = Config.GetBoolean("syspref_autoswitchdaynightskin", true);
		ActivityController<SystemSetting> c = openSettings();
		SystemSetting s = c.get();
		choose(s.findViewById(R.id.page_switch_pd), 2);
		// 1 - shelfType picks the other of the two modes: from 0 it chooses 1, from 1 it chooses
		// 0.
		choose(s.findViewById(R.id.bookshelf_mode_pd), 1 - shelfType);
		flip((CustomSingleChoice) s.findViewById(R.id.day_mode_swb));
		// The settings screen is destroyed first, so anything it writes on pause, stop or destroy
		// is already written.
		c.pause().stop().destroy();

		// what the app reads at its next start
		Config.SystemSec.iActivityAnimStyle = 1;
		// Both fields get other values on purpose, so the asserts below pass only if Parse reads
		// the choices back from storage.
		Config.SystemSec.iBookshelfViewType = shelfType;
		Config.ClearPreferenceAll(false);
		Config.Parse();
		assertEquals(2, Config.SystemSec.iActivityAnimStyle);
		// Choice 2 also sets the open animation: Parse derives iActivityOpenEnterAnim from the
		// style, not only the style number.
		assertEquals(R.anim.scale_alpha_in_from_right, Config.SystemSec.iActivityOpenEnterAnim);
		assertEquals(1 - shelfType, Config.SystemSec.iBookshelfViewType);
		assertEquals(!autoDayNight, Config.GetBoolean("syspref_autoswitchdaynightskin", true));
		String shown = texts(openSettings().get().getWindow().getDecorView());
		// A fresh settings screen has to show the stored labels; with shelfType 1 the new mode is
		// 0, shown as 列表模式.
		assertTrue(shown, shown.contains("缩放渐变 | ") && shown.contains(shelfType == 1 ? "列表模式" : "封面模式"));
	}

	/** 书架模式 chosen with no shelf open is the mode the shelf opens in; with the shelf open it switches at once. */
	@Test
	public void shelfModeFromTheSettings() throws Exception {
		// No shelf is open yet, so this choice is only stored.
		choose(openSettings().get().findViewById(R.id.bookshelf_mode_pd), 0);
		assertEquals(0, Config.SystemSec.iBookshelfViewType);
		ActivityController<BookShelfActivity> shelf = Robolectric.buildActivity(BookShelfActivity.class).setup();
		// Mode 0 shows the list view and hides the grid, and mode 1 does the reverse.
		View list = shelf.get().findViewById(R.id.bookshelfListView), grid = shelf.get().findViewById(R.id.bookshelfGridView);
		assertTrue(list.isShown());
		assertFalse(grid.isShown());
		// A second settings screen opens over the shelf, and the shelf already on screen has to
		// switch to the grid without being reopened.
		choose(openSettings().get().findViewById(R.id.bookshelf_mode_pd), 1);
		waitFor("the flip", () -> grid.isShown() && !list.isShown());
		assertEquals(1, Config.SystemSec.iBookshelfViewType);
		shelf.pause().stop().destroy();
	}

	@Test
	public void nightThemeSwitchesWhatTheScreensRead() throws Exception {
		MainSlidingActivity host = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		// The test then starts from the day theme, whatever the clock chose.
		if (ThemeManager.getInstance().isNightTheme()) {
			// switched at start by the time of day
			host.findViewById(R.id.day_night_iv).performClick();
			idle();
		}
		// Entry 2 of ThemeColor is the colour the asserts compare, first by day and then at night.
		int day = ThemeManager.getInstance().ThemeColor[2].iValue;
		host.findViewById(R.id.day_night_iv).performClick();
		idle();
		assertTrue(ThemeManager.getInstance().isNightTheme());
		assertTrue(Config.ReaderSec.iNightmode);
		int night = ThemeManager.getInstance().ThemeColor[2].iValue;
		assertNotEquals(day, night);
		SystemSetting s = openSettings().get();
		// A settings screen opened after the switch has to paint its rows in the night colour.
		assertEquals(night, ((TextView) s.findViewById(R.id.cache_clean)).getCurrentTextColor());

		// kept for the next start
		nextStartIsNightThenDay(host);
		// After the restart, the switch back has to restore the day colour as it was before the
		// test.
		assertEquals(day, ThemeManager.getInstance().ThemeColor[2].iValue);
	}

	/** A skin in use before the night theme is back by day after the next start. */
	@Test
	public void skinIsBackByDayAfterNightAndANewStart() throws Exception {
		File skin = new File(RuntimeEnvironment.getApplication().getFilesDir(), "skin_red");
		skin.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(skin, "colors.properties"));
		out.write("2=#aa2222\n".getBytes("UTF-8"));
		out.close();
		MainSlidingActivity host = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		try {
			// The whole theme path is given, so this skin replaces the default one until the
			// finally block.
			MyApplication.getInstance().applyTheme(skin.getAbsolutePath());
			assertEquals(0xffaa2222, ThemeManager.getInstance().ThemeColor[2].iValue);
			host.findViewById(R.id.day_night_iv).performClick();
			idle();
			assertTrue(ThemeManager.getInstance().isNightTheme());

			nextStartIsNightThenDay(host);
			// The skin's colour has to come back by day, not the default day colour.
			assertEquals(0xffaa2222, ThemeManager.getInstance().ThemeColor[2].iValue);
		} finally {
			// Puts the default theme back even when an assert fails, so later tests start from it.
			MyApplication.getInstance().applyTheme(ThemeManager.DEFAULT_THEME);
		}
	}

	/** Starts the theme again from what was saved: it is night, and the host's switch turns it to day. */
	static void nextStartIsNightThenDay(MainSlidingActivity aHost) throws Exception {
		Config.ClearPreferenceAll(false);
		// Rebuilds the theme from what was stored, as a new start would, and the night chosen
		// before has to survive.
		ThemeManager.reloadTheme();
		assertTrue(ThemeManager.getInstance().isNightTheme());
		aHost.findViewById(R.id.day_night_iv).performClick();
		idle();
		assertFalse(ThemeManager.getInstance().isNightTheme());
	}

	@Test
	public void cacheIsCleared() throws Exception {
		// A cover file in the cache folder under storageRoot; the test is passed only when this
		// file is gone.
		File covers = new File(ScreenUtils.storageRoot + "/.iBook_tmp123/netbookcover/");
		covers.mkdirs();
		new FileOutputStream(new File(covers, "12.png")).close();
		SystemSetting s = openSettings().get();
		s.findViewById(R.id.cache_clean).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Clearing waits for a yes in the confirm dialog that the row opens.
		d.findViewById(R.id.confirm_tv).performClick();
		// The toast saying 清理完成 marks that clearing has finished; only then can the file check
		// run.
		waitFor("the cache is cleared", () -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(covers, "12.png").exists());
	}

	@Test
	public void readerAndSpeechSettingsPersist() throws Exception {
		SystemSetting s = openSettings().get();
		s.findViewById(R.id.read_setting).performClick();
		// Reader settings are opened with the intent that the settings row really started.
		ActivityController<ReaderSetting> rc = Robolectric.buildActivity(ReaderSetting.class,
				shadowOf(s).getNextStartedActivity()).setup();
		ReaderSetting r = rc.get();
		boolean fullScreen = Config.ReaderSec.iFullScreen, reserveLine = Config.ReaderSec.iReserveLine;
		r.findViewById(R.id.switch_screen).performClick();
		r.findViewById(R.id.keep_line_swb).performClick();
		// Each tap on the page-volume row is expected to set iVolumePageAction to 1.
		r.findViewById(R.id.pagevolume_sc).performClick();
		r.findViewById(R.id.read_rest_gv).performClick();
		AlertDialog rest = ShadowAlertDialog.getLatestAlertDialog();
		// The rest-time dialog's first SeekBar is set to 45, which has to be stored as
		// iReadRestTime once OK is pressed.
		first(rest.getWindow().getDecorView(), SeekBar.class).setProgress(45);
		rest.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The screens are only paused, not destroyed, before Config.Parse reads the values back.
		rc.pause();

		s.findViewById(R.id.speech_setting).performClick();
		ActivityController<SpeechSetting> sc = Robolectric.buildActivity(SpeechSetting.class,
				shadowOf(s).getNextStartedActivity()).setup();
		// the reader's filter switch is on, with an older list of words
		Config.ReaderSec.iFilterExpression = TextReader.buildFilterExpression("旧");
		sc.get().findViewById(R.id.speech_filter_atv).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		((EditText) filter.findViewById(R.id.name_et)).setText("广告,第一");
		// The stored filter has to replace the old expression, not merge the new words into it.
		filter.findViewById(R.id.action_tv).performClick();
		sc.pause();

		Config.Parse();
		assertEquals(!fullScreen, Config.ReaderSec.iFullScreen);
		assertEquals(!reserveLine, Config.ReaderSec.iReserveLine);
		assertEquals(1, Config.ReaderSec.iVolumePageAction);
		assertEquals(45, Config.ReaderSec.iReadRestTime);
		assertEquals("广告,第一", Config.ReaderSec.iTtsFilterChars);
		assertEquals(TextReader.buildFilterExpression("广告,第一"), Config.ReaderSec.iFilterExpression);
		// The built expression works as a regex that matches each listed word: 广告 is removed from
		// 每页广告读完, leaving 每页读完.
		assertEquals("每页读完", "每页广告读完".replaceAll(Config.ReaderSec.iFilterExpression, ""));
	}
}

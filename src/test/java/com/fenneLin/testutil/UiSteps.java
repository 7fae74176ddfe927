package com.fenneLin.testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** Steps every job test shares: running the main looper, waiting, the screen started next, finding views. */
public final class UiSteps {
	private UiSteps() {
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper and its clock for aMillis, letting background answers land. */
	public static void settle(long aMillis) throws InterruptedException {
		for (long t = 0; t < aMillis; t += 50) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * Runs the main looper until the condition holds, for at most aMillis; each round moves its clock
	 * on by aStepMillis (timers, delayed posts), or with 0 runs only what is due. Whether it held.
	 */
	public static boolean waitFor(long aMillis, long aStepMillis, Callable<Boolean> aCondition) throws Exception {
		long end = System.currentTimeMillis() + aMillis;
		while (System.currentTimeMillis() < end) {
			if (aStepMillis > 0)
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(aStepMillis));
			else
				idle();
			if (aCondition.call())
				return true;
			Thread.sleep(20);
		}
		return aCondition.call();
	}

	/** Runs what is due on the main looper until the condition holds, for at most aMillis; whether it held. */
	public static boolean waitFor(long aMillis, Callable<Boolean> aCondition) throws Exception {
		return waitFor(aMillis, 0, aCondition);
	}

	/** Runs the main looper and its clock until the condition holds; fails after 10 s. */
	public static void waitFor(String aWhat, Callable<Boolean> aCondition) throws Exception {
		assertTrue("timed out waiting for " + aWhat, waitFor(10000, 50, aCondition));
	}

	/** The intent of the screen that aFrom (or, failing that or with null, the application) started last, or null. */
	public static Intent nextIntent(Activity aFrom) {
		Intent intent = aFrom == null ? null : shadowOf(aFrom).getNextStartedActivity();
		return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** As nextIntent(aFrom); it must be there and start aClass. */
	public static Intent nextIntent(Activity aFrom, Class<? extends Activity> aClass) {
		Intent intent = nextIntent(aFrom);
		assertNotNull("nothing started, expected " + aClass.getSimpleName(), intent);
		assertEquals(aClass.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Installs an app of aPackage that takes shared text (ACTION_SEND), as a social app would. */
	public static void installShareApp(String aPackage) throws Exception {
		ComponentName c = new ComponentName(aPackage, aPackage + ".Share");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(c);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		pm.addIntentFilterForActivity(c, filter);
	}

	/** The text of the screen's text view aId. */
	public static String textOf(Activity aActivity, int aId) {
		return ((TextView) aActivity.findViewById(aId)).getText().toString();
	}

	/** The first view under aView (aView itself included, depth first) that aTest accepts, or null. */
	public static View first(View aView, Predicate<View> aTest) {
		if (aTest.test(aView))
			return aView;
		if (aView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
				View v = first(((ViewGroup) aView).getChildAt(i), aTest);
				if (v != null)
					return v;
			}
		}
		return null;
	}

	/** The first view of aClass under aView (aView itself included), or null. */
	public static <T> T first(View aView, Class<T> aClass) {
		return aClass.cast(first(aView, aClass::isInstance));
	}

	/** The shown texts under aView, each followed by aSeparator. */
	public static String texts(View aView, String aSeparator) {
		StringBuilder sb = new StringBuilder();
		collect(aView, aSeparator, sb);
		return sb.toString();
	}

	private static void collect(View v, String aSeparator, StringBuilder sb) {
		if (v instanceof TextView && v.isShown())
			sb.append(((TextView) v).getText()).append(aSeparator);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), aSeparator, sb);
	}
}

package com.fenneLin.testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenneLin.activityComm.BookStoreTabFragment;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.syn.InforSyn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Steps the settings, lock and account tests share: waiting, following screens, signing in. */
public class SettingsSteps {

	/** Runs the main looper (and its timers) until the condition holds; fails after 10 s. */
	public static void waitFor(String aWhat, Callable<Boolean> aCondition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (aCondition.call())
				return;
			assertTrue("timed out waiting for " + aWhat, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen aFrom (or the app) started last, built as Android would, or null. */
	public static <T extends Activity> T next(Activity aFrom, Class<T> aClass) {
		Intent intent = shadowOf(aFrom).getNextStartedActivity();
		if (intent == null)
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !aClass.getName().equals(intent.getComponent().getClassName()))
			return null;
		return Robolectric.buildActivity(aClass, intent).setup().get();
	}

	/** The visible texts under aView, joined by " | ". */
	public static String texts(View aView) {
		StringBuilder sb = new StringBuilder();
		collect(aView, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView && v.isShown())
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** The first text view under aView showing exactly aText, or null. */
	public static TextView find(View aView, String aText) {
		if (aView instanceof TextView && aText.equals(((TextView) aView).getText().toString()))
			return (TextView) aView;
		if (aView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
				TextView t = find(((ViewGroup) aView).getChildAt(i), aText);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** The first view of aClass under aView, or null. */
	public static <T extends View> T first(View aView, Class<T> aClass) {
		if (aClass.isInstance(aView))
			return aClass.cast(aView);
		if (aView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
				T t = first(((ViewGroup) aView).getChildAt(i), aClass);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** A fresh start: no screens left from an earlier test, nobody signed in. */
	public static void reset() {
		ActivityNavigator.getInstance().finishAll(null);
		FileSynHelper.getInstance().logout(true, false);
		// set for the store page by the tags and tasks screens; a main screen built later in the same
		// JVM would meet it before its pages exist
		BookStoreTabFragment.sPendingReload = false;
	}

	/** Signs the app's account in through the app's own path, as the side menu's avatar does. */
	public static void signIn() throws Exception {
		FileSynHelper.getInstance().login(MyApplication.getInstance(), "all", -1);
		waitFor("sign-in", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return InforSyn.getInstance().isLogin(MyApplication.getInstance());
			}
		});
	}
}

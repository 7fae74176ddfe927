package com.fenneLin.testutil;

import static com.fenneLin.testutil.UiSteps.first;
import static com.fenneLin.testutil.UiSteps.nextIntent;
import static com.fenneLin.testutil.UiSteps.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.activityComm.BookStoreTabFragment;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.syn.InforSyn;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Steps the settings, lock and account tests share: following screens, texts, a fresh start, signing in. */
public class SettingsSteps {

	/** The screen aFrom (or the app) started last, built as Android would, or null. */
	public static <T extends Activity> T next(Activity aFrom, Class<T> aClass) {
		Intent intent = nextIntent(aFrom);
		if (intent == null || !aClass.getName().equals(intent.getComponent().getClassName()))
			return null;
		return Robolectric.buildActivity(aClass, intent).setup().get();
	}

	/** The visible texts under aView, joined by " | ". */
	public static String texts(View aView) {
		return UiSteps.texts(aView, " | ");
	}

	/** The first text view under aView showing exactly aText, or null. */
	public static TextView find(View aView, String aText) {
		return (TextView) first(aView, v -> v instanceof TextView && aText.equals(((TextView) v).getText().toString()));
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

package com.fenneLin.activityManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenneLin.application.MyApplication;
import com.fenneLin.config.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's activity stack and the one place screens are started from. The base activities add
 * themselves when created and remove themselves when destroyed; the last entry is the top.
 * Activities that are finishing are skipped by every query.
 */
public class ActivityNavigator {

	private static ActivityNavigator instance;

	/**
	 * Bottom first. An activity counts as "ready" once its onCreate has returned, so a screen
	 * still inside onCreate (Splash asking whether the app already runs) does not see itself.
	 */
	private final List<Activity> activityStack = new ArrayList<Activity>();
	private final List<Activity> readyActivities = new ArrayList<Activity>();

	public static synchronized ActivityNavigator getInstance() {
		if (instance == null) {
			instance = new ActivityNavigator();
		}
		return instance;
	}

	/**
	 * Called by the base activities from onCreate; a second call moves the activity to the top.
	 */
	public void addActivity(Activity activity) {
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	/**
	 * Called once onCreate has returned (onPostCreate) and on every resume, which also makes it the
	 * top again after it was reordered to the front.
	 */
	public void setActivityReady(Activity activity) {
		if (!readyActivities.contains(activity)) {
			readyActivities.add(activity);
		}
		addActivity(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
		readyActivities.remove(activity);
	}

	private List<Activity> liveActivities(boolean readyOnly) {
		List<Activity> list = new ArrayList<Activity>();
		for (Activity a : activityStack) {
			if (!a.isFinishing() && (!readyOnly || readyActivities.contains(a))) {
				list.add(a);
			}
		}
		return list;
	}

	/**
	 * The topmost live activity whose onCreate has returned, or null when none is open.
	 */
	public Activity getTopActivity() {
		List<Activity> list = liveActivities(true);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/**
	 * The live activity just below the top one, or null.
	 */
	public Activity getPreviousActivity() {
		List<Activity> list = liveActivities(true);
		return list.size() < 2 ? null : list.get(list.size() - 2);
	}

	public int getActivityCount() {
		return liveActivities(false).size();
	}

	/**
	 * Iterates over a copy, bottom first, so callers may start or finish activities meanwhile.
	 */
	public Iterator<Activity> activityIterator() {
		return liveActivities(false).iterator();
	}

	/**
	 * The topmost live instance of cls, or null.
	 */
	public Activity findActivity(Class<?> cls) {
		List<Activity> list = liveActivities(false);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getClass() == cls) {
				return list.get(i);
			}
		}
		return null;
	}

	/**
	 * Finishes every instance of cls.
	 */
	public void closeActivity(Class<?> cls) {
		for (Activity a : liveActivities(false)) {
			if (a.getClass() == cls) {
				a.finish();
			}
		}
	}

	public void finishTopActivity() {
		List<Activity> list = liveActivities(false);
		if (!list.isEmpty()) {
			list.get(list.size() - 1).finish();
		}
	}

	/**
	 * Finishes every activity except the instances of exceptCls (null finishes all).
	 */
	public void finishAll(Class<?> exceptCls) {
		List<Activity> list = liveActivities(false);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (exceptCls == null || list.get(i).getClass() != exceptCls) {
				list.get(i).finish();
			}
		}
	}

	/**
	 * Finishes every activity above the topmost instance of cls. When there is none, nothing
	 * changes (Splash then goes on with its own start; the lock at launch stays).
	 */
	public void backToActivity(Class<?> cls) {
		Activity target = findActivity(cls);
		if (target == null) {
			return;
		}
		List<Activity> list = liveActivities(false);
		for (int i = list.size() - 1; i >= 0 && list.get(i) != target; i--) {
			list.get(i).finish();
		}
	}

	/**
	 * Brings a running instance of cls to the front, or starts one.
	 */
	public void bringToFront(Class<?> cls) {
		Intent intent = new Intent(getContext(), cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	public void startActivity(Class<?> cls) {
		startActivity(cls, (Bundle) null);
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(getContext(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * With finishCurrent the activity that was on top is finished after the start.
	 */
	public void startActivity(Class<?> cls, boolean finishCurrent) {
		Activity current = currentActivity();
		startActivity(cls, (Bundle) null);
		if (finishCurrent && current != null) {
			current.finish();
		}
	}

	/**
	 * Starts from the current activity with the configured page transition; without one, from the
	 * application as a new task.
	 */
	public void startActivity(Intent intent) {
		Activity current = currentActivity();
		if (current != null) {
			current.startActivity(intent);
			current.overridePendingTransition(Config.SystemSec.iActivityOpenEnterAnim,
					Config.SystemSec.iActivityOpenExitAnim);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.getInstance().startActivity(intent);
		}
	}

	public void startActivityWithAnim(Class<?> cls, Bundle bundle, int enterAnim, int exitAnim) {
		Activity current = currentActivity();
		Intent intent = new Intent(getContext(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (current != null) {
			current.startActivity(intent);
			current.overridePendingTransition(enterAnim, exitAnim);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.getInstance().startActivity(intent);
		}
	}

	/**
	 * The result goes back to the current activity.
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		Activity current = currentActivity();
		if (current != null) {
			current.startActivityForResult(intent, requestCode);
			current.overridePendingTransition(Config.SystemSec.iActivityOpenEnterAnim,
					Config.SystemSec.iActivityOpenExitAnim);
		}
	}

	public void startActivityForResult(Activity from, Class<?> cls, int requestCode, Bundle bundle) {
		Intent intent = new Intent(from, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		from.startActivityForResult(intent, requestCode);
		from.overridePendingTransition(Config.SystemSec.iActivityOpenEnterAnim,
				Config.SystemSec.iActivityOpenExitAnim);
	}

	/**
	 * The topmost live activity, including one still inside onCreate: the one a start request
	 * comes from.
	 */
	private Activity currentActivity() {
		List<Activity> list = liveActivities(false);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	private Context getContext() {
		Activity current = currentActivity();
		return current != null ? current : MyApplication.getInstance();
	}
}

package com.fenneLin.utils;

import com.fenneLin.adMgr.MTaskItem;

/** The coin task being done in the task web view and the one after it. */
public class AdTaskUtils {
	private static MTaskItem currentTask;
	private static MTaskItem nextTask;
	/** A task is being done (the task bar shows). */
	public static boolean taskMode;

	public static MTaskItem getCurrentTask() {
		return currentTask;
	}

	public static MTaskItem getNextTask() {
		return nextTask;
	}

	public static void setTaskMode(boolean on) {
		taskMode = on;
	}
}

package com.fenneLin.utils;

import com.fenneLin.adMgr.MTaskItem;

/** The coin task being done in the task web view and the one after it. */
public class AdTaskUtils {
	private static MTaskItem currentTask;
	private static MTaskItem nextTask;
	/** A task is being done (the task bar shows). */
	public static boolean taskMode;

	/** Sets the task to do and the one that follows it, and turns task mode on. */
	public static void setTasks(MTaskItem current, MTaskItem next) {
		currentTask = current;
		nextTask = next;
		taskMode = current != null;
	}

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

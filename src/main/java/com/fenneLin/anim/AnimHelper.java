package com.fenneLin.anim;

import android.os.Handler;
import android.os.Looper;

/** Runs the next step of a hand-made animation one frame (16 ms) later on the UI thread. */
public class AnimHelper {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void schedule(Runnable step) {
		handler.postDelayed(step, 16);
	}
}

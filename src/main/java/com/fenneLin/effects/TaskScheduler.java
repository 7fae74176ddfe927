package com.fenneLin.effects;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's periodic task: while started (from the application's start to its exit) it
 * asks its listeners once a minute to save their settings, so little is lost if the process is
 * killed.
 */
public class TaskScheduler {

	/**
	 * Screens that hold reading state (the main screen) and take part in the periodic work.
	 */
	public interface ReadEventListener {
		void notifyCurrentFragment(int val);

		void applyNightMode();

		void saveConfig();
	}

	private static final long PERIOD = 60 * 1000L;

	private static TaskScheduler instance;

	private final List<ReadEventListener> listeners = new ArrayList<ReadEventListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean running = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			for (ReadEventListener l : new ArrayList<ReadEventListener>(listeners)) {
				l.saveConfig();
			}
			handler.postDelayed(this, PERIOD);
		}
	};

	public static synchronized TaskScheduler getInstance() {
		if (instance == null) {
			instance = new TaskScheduler();
		}
		return instance;
	}

	public void start() {
		if (!running) {
			running = true;
			handler.postDelayed(tick, PERIOD);
		}
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}

	public void addListener(ReadEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(ReadEventListener listener) {
		listeners.remove(listener);
	}
}

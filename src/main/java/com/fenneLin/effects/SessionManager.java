package com.fenneLin.effects;

import com.fenneLin.application.MyApplication;

/**
 * Counts the app's usage sessions: a session starts when the user comes to the main screens and
 * ends when it is released; MyApplication.sessionCount holds the number since launch.
 */
public class SessionManager {

	private static SessionManager instance;

	private boolean active = false;

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	/**
	 * Starts a session unless one is running.
	 */
	public void refreshSession() {
		if (!active) {
			active = true;
			MyApplication.sessionCount++;
		}
	}

	public void release() {
		active = false;
	}
}

package com.fenneLin.helper;

import com.fenneLin.application.MyApplication;
import com.fenneLin.core.ConnectionManager;
import com.fenneLin.effects.PushHelper;

/**
 * The start-up work that waits for the main screen: the push service learns that the app was
 * opened and gets the user's alias, and the server connection is checked.
 */
public class AppBootstrap {

	private static AppBootstrap instance;

	public static synchronized AppBootstrap getInstance() {
		if (instance == null) {
			instance = new AppBootstrap();
		}
		return instance;
	}

	public void initAll() {
		MyApplication app = MyApplication.getInstance();
		PushHelper.getInstance().onAppStart2(app);
		PushHelper.getInstance().syncPushAlias(app);
		ConnectionManager.check(false, 0);
	}
}

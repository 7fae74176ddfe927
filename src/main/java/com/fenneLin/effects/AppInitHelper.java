package com.fenneLin.effects;

import android.content.Context;

import com.baidu.mobstat.StatService;
import com.fenneLin.application.MyApplication;
import com.fenneLin.config.OnlineParams;

/**
 * Sets up the statistics SDK with the install channel when the app starts or comes back, and
 * marks the application initialised until it is released at exit.
 */
public class AppInitHelper {

	public static void init(Context context) {
		StatService.setAppChannel(context, OnlineParams.KChannelKey, true);
		MyApplication.isInitialized = true;
	}

	public static void release(Context context) {
		MyApplication.isInitialized = false;
	}
}

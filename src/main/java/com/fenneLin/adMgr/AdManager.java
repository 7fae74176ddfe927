package com.fenneLin.adMgr;

import android.content.Context;

import com.baidu.mobstat.StatService;
import com.fenneLin.application.MyApplication;
import com.fenneLin.views.BannerAddView;

/**
 * Counts the app's own ad slots in the statistics: one event per shown ad and one per click,
 * labelled with the ad's title. The callers make sure each is reported once.
 */
public class AdManager {

	private static AdManager instance;

	private Context context;

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init() {
		context = MyApplication.getInstance();
	}

	public void reportImpression(BannerAddView.BannerAdInfo ad) {
		StatService.onEvent(getContext(), "ad_impression", ad.title);
	}

	public void reportClick(BannerAddView.BannerAdInfo ad) {
		StatService.onEvent(getContext(), "ad_click", ad.title);
	}

	private Context getContext() {
		if (context == null) {
			init();
		}
		return context;
	}
}

package com.fenneLin.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.fenneLin.application.MyApplication;

import java.io.File;

/**
 * Looks for an update package that the update screen downloaded earlier (into the app's apks
 * folder): a package of this app with a newer version is handed to the installer, once per run
 * of the app.
 */
public class UpdateChecker {

	private static boolean offered = false;

	public static void check() {
		if (offered) {
			return;
		}
		Context context = MyApplication.getInstance();
		File dir = new File(ScreenUtils.storageRoot + "/.iBook_tmp123/apks/");
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (!f.getName().endsWith(".apk")) {
				continue;
			}
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(f.getAbsolutePath(), 0);
			if (info != null && context.getPackageName().equals(info.packageName)
					&& info.versionCode > MyApplication.versionCode) {
				offered = true;
				DisplayUtils.installApk(context, f.getAbsolutePath(), "安装包已损坏，请重新下载");
				return;
			}
		}
	}
}

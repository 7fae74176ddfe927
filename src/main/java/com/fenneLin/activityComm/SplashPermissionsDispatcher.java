package com.fenneLin.activityComm;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import permissions.dispatcher.PermissionRequest;

/**
 * Runs Splash's next step (openMainOrReader) once the app holds the permissions it needs
 * (storage for the books, phone state for the device id). Without them it asks: first with
 * Splash's explanation (showPermissionRationale) when the system says so, else through the
 * system dialog; a refusal, or "never ask again", ends in showPermissionDeniedDialog.
 */
final class SplashPermissionsDispatcher {

	private static final int REQUEST_START = 0;

	/** Writing to shared storage cannot be granted from Android 13 on, so it is asked only before. */
	private static final String[] PERMISSION_START = Build.VERSION.SDK_INT < 33
			? new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE }
			: new String[] { Manifest.permission.READ_PHONE_STATE };

	private SplashPermissionsDispatcher() {
	}

	static void startWithPermissionCheck(Splash target) {
		if (hasSelfPermissions(target, PERMISSION_START)) {
			target.openMainOrReader();
		} else if (shouldShowRationale(target, PERMISSION_START)) {
			target.showPermissionRationale(new SplashStartPermissionRequest(target));
		} else {
			ActivityCompat.requestPermissions(target, PERMISSION_START, REQUEST_START);
		}
	}

	static void onRequestPermissionsResult(Splash target, int requestCode, int[] grantResults) {
		if (requestCode != REQUEST_START) {
			return;
		}
		if (verifyPermissions(grantResults)) {
			target.openMainOrReader();
		} else {
			// Refused now, or refused for good ("never ask again"): both end in the same dialog.
			target.showPermissionDeniedDialog();
		}
	}

	private static boolean hasSelfPermissions(Splash target, String[] permissions) {
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(target, p) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	private static boolean shouldShowRationale(Splash target, String[] permissions) {
		for (String p : permissions) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(target, p)) {
				return true;
			}
		}
		return false;
	}

	private static boolean verifyPermissions(int[] grantResults) {
		if (grantResults.length == 0) {
			return false;
		}
		for (int r : grantResults) {
			if (r != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Handed to showPermissionRationale: proceed() goes on to the system dialog, cancel() gives up.
	 */
	private static final class SplashStartPermissionRequest implements PermissionRequest {
		private final Splash target;

		private SplashStartPermissionRequest(Splash target) {
			this.target = target;
		}

		@Override
		public void proceed() {
			ActivityCompat.requestPermissions(target, PERMISSION_START, REQUEST_START);
		}

		@Override
		public void cancel() {
			if (!target.isFinishing()) {
				target.showPermissionDeniedDialog();
			}
		}
	}
}

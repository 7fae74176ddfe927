package com.fenneLin.effects;

import android.app.Activity;

import com.fenneLin.config.Config;
import com.fenneLin.dialog.DialogBuilder;

/**
 * The one-time tip shown on the shelf after the reader's font size was changed for the first
 * time.
 */
public class ReaderTipManager {

	private static final String KEY_SHOWN = "reader_fontsize_tip";

	private static ReaderTipManager instance;

	private boolean shown = false;

	public static synchronized ReaderTipManager getInstance() {
		if (instance == null) {
			instance = new ReaderTipManager();
		}
		return instance;
	}

	/**
	 * Reads whether the tip was shown before.
	 */
	public void prepare() {
		shown = Config.GetBoolean(KEY_SHOWN, false);
	}

	public void showTip(Activity activity) {
		if (shown || activity == null || activity.isFinishing()) {
			return;
		}
		shown = true;
		Config.PutBoolean(KEY_SHOWN, true);
		DialogBuilder.create(activity, true).setMessage("阅读字号已调整，可随时在阅读设置中修改")
				.setButtons("知道了", null).build();
	}
}

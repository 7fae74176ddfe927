package com.fenneLin.core;

import com.fenneLin.config.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The reading state kept across books: the reading time counted towards today's rewards
 * ("current_read_time_value_v1", "current_read_time_alive") starts again on a new day.
 */
public class ReaderStateManager {

	private static final String KEY_DAY = "reader_state_day";

	private static ReaderStateManager instance = null;

	public static synchronized ReaderStateManager getInstance() {
		if (instance == null)
			instance = new ReaderStateManager();
		return instance;
	}

	public static synchronized void release() {
		instance = null;
	}

	/** On the first call of a day, clears the reading time counted on an earlier day. */
	public void update() {
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		if (!today.equals(Config.GetString(KEY_DAY, ""))) {
			Config.PutInt("current_read_time_value_v1", 0);
			Config.PutBoolean("current_read_time_alive", true);
			Config.PutString(KEY_DAY, today);
		}
	}
}

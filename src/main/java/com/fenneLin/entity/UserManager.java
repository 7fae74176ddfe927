package com.fenneLin.entity;

import com.fenneLin.config.Config;
import com.google.gson.Gson;

/**
 * Keeps the signed-in user in the settings, so it survives a restart.
 */
public class UserManager {
	private static final String KEY_USER = "local_user";
	private static final Gson sGson = new Gson();

	/** The user saved by persist, or a signed-out user when none is saved. */
	public static User createUserFromLocal() {
		String json = Config.GetString(KEY_USER, null);
		if (json != null) {
			try {
				User user = sGson.fromJson(json, User.class);
				if (user != null)
					return user;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new User();
	}

	public static void persist(User aUser) {
		Config.PutString(KEY_USER, sGson.toJson(aUser));
	}

	public static void clearUser() {
		Config.RemoveKey(KEY_USER);
	}
}

/*
 * Stand-in for the iFlytek speech cloud SDK under the short names the app calls: a() gives the
 * instance, b() would open the cloud voice's own settings. There is no speech cloud here, so b()
 * opens nothing.
 */
package com.iflytek.cloud;

import android.content.Context;

public class h {
	private static final h instance = new h();

	public static h a() {
		return instance;
	}

	public void b(Context context) {
	}
}

/*
 * Stand-in for the Umeng push SDK: the activity that a vendor push click opens. It hands the intent
 * that started it to onMessage.
 */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onMessage(getIntent());
	}

	public void onMessage(Intent intent) {
	}
}

/*
 * Handles a tapped push notification. The body extra of the intent is parsed as JSON, and the
 * after_open field of its nested body object picks the action, compared without regard to case.
 * go_url opens the url field, go_activity opens the named activity, go_app opens the splash
 * screen, and any other value opens a book from the custom field. Empty fields skip the action,
 * exceptions are swallowed, and the activity always finishes, so it never stays on screen.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.text.TextUtils;

import com.fenneLin.effects.PushHelper;
import com.fenneLin.json.JsonObject2;
import com.umeng.message.UmengNotifyClickActivity;

public class LocalPushActivity extends UmengNotifyClickActivity {
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        try {
            String body = intent.getStringExtra("body");
            if (!TextUtils.isEmpty(body)) {
                JsonObject2 jsonObject = new JsonObject2(body);
                JsonObject2 tmpObject = jsonObject.optObject("body");
                String after_open = tmpObject.optString("after_open");
                if ("go_url".equalsIgnoreCase(after_open)) {
                    String url = tmpObject.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        PushHelper.openUrlFromPush(this, url);
                    }
                } else if ("go_activity".equalsIgnoreCase(after_open)) {
                    String activity = tmpObject.optString("activity");
                    if (!TextUtils.isEmpty(activity)) {
                        PushHelper.openActivityFromPush(this, activity);
                    }
                } else if ("go_app".equalsIgnoreCase(after_open)) {
                    PushHelper.openSplash(this);
                } else {
                    String custom = tmpObject.optString("custom");
                    if (!TextUtils.isEmpty(custom)) {
                        PushHelper.openBookFromPush(this, custom);
                    }
                }
            }
        } catch (final Exception e) {
        } finally {
            finish();
        }
    }
}

/* Stand-in for the Pangle ad SDK's reward video screen: the app only tests for it; never opened here. */
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class TTRewardVideoActivity extends Activity {
}

/* Stand-in for the Tencent ad SDK's portrait ad screen: the app only tests for it; never opened here. */
package com.qq.e.ads;

import android.app.Activity;

public class PortraitADActivity extends Activity {
}

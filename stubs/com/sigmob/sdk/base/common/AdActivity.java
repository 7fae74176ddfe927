/* Stand-in for the Sigmob ad SDK's ad screen: the app only tests for it; never opened here. */
package com.sigmob.sdk.base.common;

import android.app.Activity;

public class AdActivity extends Activity {
}

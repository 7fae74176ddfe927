/* Stand-in for the UnionPay SDK: pays nothing; the query answers at once that no card payment is available. */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
	public static void getSEPayInfo(Context context, UPQuerySEPayInfoCallback callback) {
		callback.onError(context.getPackageName(), "", "-1", "no card payment available");
	}
}

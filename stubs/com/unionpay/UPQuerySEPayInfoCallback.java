/* Stand-in for the UnionPay SDK: the answer to the query for a phone card payment (SE pay). */
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
	void onResult(String pkg, String status, int code, Bundle info);

	void onError(String pkg, String status, String errorCode, String errorDesc);
}

package com.fenneLin.http;

/**
 * Called on the main thread for a request sent through HttpManager.
 */
public interface HttpCallback {
	/** Download progress of a request with a save path: bytes done and total (-1 if unknown). */
	void onUpdate(int requestId, int current, int total, Object userData);

	/**
	 * statusCode is the HTTP status, or -1 when no answer came. result is the body as a String,
	 * or the saved file's path for a request with a save path.
	 */
	void onComplete(int requestId, int statusCode, Object result, Object userData);
}

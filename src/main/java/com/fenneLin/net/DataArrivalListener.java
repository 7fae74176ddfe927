package com.fenneLin.net;

/**
 * Receives the result of a request. requestCode names the request, errorCode is 0 on success,
 * data is the parsed result and params carry what the request added (offsets, the caller's
 * tag, ...). The return value is not read by the senders.
 */
public interface DataArrivalListener {
	boolean OnNewDataArrived(int requestCode, int errorCode, Object data, Object... params);
}

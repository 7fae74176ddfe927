package com.fenneLin.utils;

import com.fenneLin.application.MyApplication;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.syn.InforSyn;

import org.json.JSONObject;

/**
 * Reports a finished ad task for its coins. The answer {"code":..,"data":..} reaches the
 * callback as error = code, obj = the data as text.
 */
public class AdTaskRequest implements HttpCallback {
	public interface Callback {
		boolean onResult(int requestId, int error, Object obj, Object... params);
	}

	private static final int KRequestReport = 1;
	private static final AdTaskRequest instance = new AdTaskRequest();

	/** sign covers user, product, device, client, timestamp and task id, in that order. */
	public static void reportTask(Callback callback, String sign, String timestamp, long taskId, int simulate) {
		String url = "http://www.rewardtasks.example/rpads/score_task/report?userId="
				+ InforSyn.getInstance().getUser().getUserId() + "&productId=" + MyApplication.httpPort + "&taskId="
				+ taskId + "&cs=" + sign + "&st=" + timestamp + "&simulate=" + simulate;
		HttpManager.getInstance().addRequest(
				new HttpRequest(KRequestReport, url, HttpRequest.HttpMethod.METHOD_GET, instance, callback));
	}

	@Override
	public void onUpdate(int requestId, int current, int total, Object userData) {
	}

	@Override
	public void onComplete(int requestId, int status, Object result, Object userData) {
		Callback callback = (Callback) userData;
		if (status != 200) {
			callback.onResult(requestId, status, null);
			return;
		}
		try {
			JSONObject json = new JSONObject((String) result);
			callback.onResult(requestId, json.optInt("code", -1), json.opt("data") == null ? null : json.opt("data").toString());
		} catch (Exception e) {
			callback.onResult(requestId, -1, null);
		}
	}
}

/*
 * Uploads a stream as a multipart POST to the Qiniu upload endpoint and reports the outcome
 * through a DataArrivalListener. uploadFile passes the listener as the request's custom object,
 * and onComplete retrieves it. On HTTP 200 the JSON reply is parsed and its key field delivered
 * with result 0; otherwise the listener gets result -1 and null data. Request id 100 ties the
 * callback to this upload.
 */
package com.fenneLin.effects;

import java.io.InputStream;

import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.http.MultipartForm;
import com.fenneLin.net.DataArrivalListener;
import common.base.util.strings.StringUtils;

import org.json.JSONObject;

public class QiniuUploader implements HttpCallback {

	public static QiniuUploader instance;

	/**
	 * Returns 0 only after the listener has received the key. Empty json, a missing key or a parse
	 * error give -1, so onComplete reports failure instead.
	 */
	private int deliverUploadKey(DataArrivalListener lsn, int eventID, String json) {
		int ret = -1;
		try {
			if (StringUtils.isEmpty(json)) return ret;
			JSONObject jsonObject = new JSONObject(json);
			String key = jsonObject.getString("key");
			lsn.OnNewDataArrived(eventID, 0, key);
			ret = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static QiniuUploader getInstance() {
		if (instance == null) {
			synchronized (QiniuUploader.class) {
				if (instance == null) {
					instance = new QiniuUploader();
				}
			}
		}
		return instance;
	}

	public void uploadFile(String token, InputStream inputStream, DataArrivalListener lsn) {
		try {
			MultipartForm multipartForm = new MultipartForm();
			multipartForm.addField("token", token);
			// The file part carries no file name and a generic binary content type.
			multipartForm.addFile("file", null, inputStream, "application/octet-stream");
			HttpRequest request = new HttpRequest(100, "http://upload.qiniu.com/", HttpRequest.HttpMethod.METHOD_POST, this, new Object[]{lsn});
			request.setMultipartForm(multipartForm);
			HttpManager.getInstance().addRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onUpdate(int requestId, int sessionId, int percent, Object customObj) {
	}

	public void onComplete(int requestId, int status, Object result, Object customObj) {
		if (requestId == 100) {
			// The listener is element 0 of the array built in uploadFile.
			DataArrivalListener lsn = (DataArrivalListener) ((Object[]) customObj)[0];
			if (status != 200) {
				lsn.OnNewDataArrived(requestId, -1, null);
				return;
			}
			String json = (String) result;
			if (deliverUploadKey(lsn, 100, json) != 0) {
				if (lsn != null) lsn.OnNewDataArrived(requestId, -1, null); 
			}
		}
	}

}

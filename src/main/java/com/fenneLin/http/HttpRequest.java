package com.fenneLin.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request for HttpManager: id, url, method, callback and the caller's userData, which comes
 * back in the callback. Optional form fields, a multipart form, or a path to save the body to.
 */
public class HttpRequest {
	public enum HttpMethod {
		METHOD_GET, METHOD_POST
	}

	public int requestId;
	public String url;
	public HttpMethod method;
	public HttpCallback callback;
	public Object userData;
	// background requests are not dropped by HttpManager.cancelAll
	boolean background;
	volatile boolean cancelled;
	private Map<String, String> headers = new LinkedHashMap<String, String>();
	private Map<String, String> params;
	private MultipartForm multipartForm;
	private String savePath;

	public HttpRequest(int requestId, String url, HttpMethod method, HttpCallback callback) {
		this(requestId, url, method, callback, null);
	}

	public HttpRequest(int requestId, String url, HttpMethod method, HttpCallback callback, Object userData) {
		this.requestId = requestId;
		this.url = url;
		this.method = method;
		this.callback = callback;
		this.userData = userData;
		headers.put("Accept", "*/*");
		headers.put("Accept-Language", "zh-CN,zh;q=0.9");
		headers.put("Accept-Charset", "utf-8");
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void removeHeader(String name) {
		headers.remove(name);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/** Form fields: the body of a POST, the query of a GET. */
	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public void setMultipartForm(MultipartForm form) {
		this.multipartForm = form;
	}

	/** The body is written to this file and its path is the result. */
	public void setSavePath(String path) {
		this.savePath = path;
	}

	public String getSavePath() {
		return savePath;
	}

	/** The url with the form fields added as query for a GET. */
	String getFullUrl() {
		if (method == HttpMethod.METHOD_POST || params == null || params.isEmpty())
			return url;
		return url + (url.indexOf('?') < 0 ? "?" : "&") + encodeParams();
	}

	/** Content type of the POST body, or null when there is none. */
	String getContentType() {
		if (multipartForm != null)
			return multipartForm.getContentType();
		if (params != null)
			return "application/x-www-form-urlencoded; charset=UTF-8";
		return null;
	}

	byte[] getBody() throws java.io.IOException {
		if (multipartForm != null)
			return multipartForm.getBytes();
		if (params != null)
			return encodeParams().getBytes("UTF-8");
		return new byte[0];
	}

	private String encodeParams() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				if (e.getValue() != null)
					sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}

package com.fenneLin.entity;

/**
 * What InforSyn hands its delegate for one request: the request id, the error (null on
 * success) and the parsed result.
 */
public class InfoSynResponse {
	public int requestId;
	public InforSynError error;
	public Object resObj;
}

package com.fenneLin.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The error part of a sync server answer, or a local failure (bad answer, HTTP error).
 * An answer without an error code reads as NO_ERROR.
 */
public class InforSynError {
	public static final int NO_ERROR = 0;

	@Expose
	@SerializedName("error_code")
	private int iErrorCode = NO_ERROR;
	@Expose
	@SerializedName("error_msg")
	private String iErrorMsg;

	public InforSynError(String aMessage, int aErrorCode) {
		iErrorMsg = aMessage;
		iErrorCode = aErrorCode;
	}

	public int getErrorCode() {
		return iErrorCode;
	}

	@Override
	public String toString() {
		return iErrorCode + ": " + iErrorMsg;
	}
}

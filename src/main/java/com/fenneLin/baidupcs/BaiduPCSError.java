package com.fenneLin.baidupcs;

import com.google.gson.annotations.SerializedName;

/**
 * The error answer of the cloud storage, e.g. 31061 (the file exists), 31062 (bad file name),
 * 31066 (no such file), 31079 (no file with these checksums for a rapid upload).
 */
public class BaiduPCSError {
	@SerializedName("error_code")
	private int error_code;

	public int getError_code() {
		return error_code;
	}
}

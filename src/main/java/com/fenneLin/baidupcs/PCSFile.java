package com.fenneLin.baidupcs;

import com.google.gson.annotations.SerializedName;

/**
 * A file's entry in the cloud storage, as the file-info, list and search queries list it.
 * Times are seconds since 1970.
 */
public class PCSFile {
	@SerializedName("fs_id")
	public long iFsId;
	@SerializedName("path")
	public String iPath;
	@SerializedName("size")
	public long iSize;
	@SerializedName("ctime")
	public long iCtime;
	@SerializedName("mtime")
	public long iMtime;
	@SerializedName("md5")
	public String iMd5;
	@SerializedName("isdir")
	public int iIsDir;

	public boolean isDir() {
		return iIsDir == 1;
	}
}

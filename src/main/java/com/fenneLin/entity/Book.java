package com.fenneLin.entity;

import com.fenneLin.filetype.FileUtils;
import com.fenneLin.utils.FileNameUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A book file in the cloud library (or a folder there), with its local copy.
 */
public class Book {
	@Expose
	@SerializedName("name")
	private String iName;
	@Expose
	@SerializedName("full_name")
	private String iFullName;
	@Expose
	@SerializedName("author")
	private String iAuthor;
	@Expose
	@SerializedName("remote_path")
	private String iRemoteFullPath;
	@Expose
	@SerializedName("file_size")
	private long iFilesize;
	@Expose
	@SerializedName("update_time")
	private String iRemoteUpdateTime;
	@Expose
	@SerializedName("is_dir")
	private boolean iDir;
	private String iLocalFullPath;
	private Integer iRequestId;

	public String getName() {
		return iName;
	}

	public void setName(String aName) {
		iName = aName;
	}

	/** The file name with its extension. */
	public String getFullName() {
		return iFullName;
	}

	public void setFullName(String aFullName) {
		iFullName = aFullName;
	}

	public String getAuthor() {
		return iAuthor;
	}

	public void setAuthor(String aAuthor) {
		iAuthor = aAuthor;
	}

	public boolean isDir() {
		return iDir;
	}

	public void setDir(boolean aDir) {
		iDir = aDir;
	}

	public String getRemoteFullPath() {
		return iRemoteFullPath;
	}

	/**
	 * Sets the path in the cloud; with takeName the full name and the name (without extension)
	 * are taken from its last part.
	 */
	public void setRemoteFullPath(String aPath, boolean aTakeName) {
		iRemoteFullPath = aPath;
		if (aTakeName && aPath != null) {
			String fullName = aPath.substring(aPath.lastIndexOf('/') + 1);
			iFullName = fullName;
			iName = FileNameUtils.stripExtension(fullName);
		}
	}

	/** Where the book is kept on this device: the set path, or the download folder. */
	public String getLocalFullPath() {
		if (iLocalFullPath != null)
			return iLocalFullPath;
		return FileUtils.getDownloadDir() + iFullName;
	}

	public void setLocalFullPath(String aPath) {
		iLocalFullPath = aPath;
	}

	public long getFilesize() {
		return iFilesize;
	}

	public void setFilesize(long aSize) {
		iFilesize = aSize;
	}

	public String getRemoteUpdateTime() {
		return iRemoteUpdateTime;
	}

	public void setRemoteUpdateTime(String aTime) {
		iRemoteUpdateTime = aTime;
	}

	public void setRequestId(Integer aRequestId) {
		iRequestId = aRequestId;
	}
}

package com.fenneLin.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A book in the reading history, as the sync server lists it (read through InforSyn's Gson, so its
 * fields are exposed).
 */
public class BookReadedRecord {
	@Expose
	@SerializedName("author")
	public String iAuthor;
	@Expose
	@SerializedName("book_name")
	public String iBookName;
	@Expose
	@SerializedName("read_time")
	public long iReadTime;
}

package com.fenneLin.entity;

/**
 * The reading statistics of the user: score, counts, categories read, reading by hour.
 */
public class BookExperience {
	public BookExpCategory[] iBookCategory;
	public int iBookFinishCount;
	public int iBookReadDays;
	public int iBookReadHours;
	public int[] iBookReadTime = new int[24];
	public int iBookReadedCount;
	public String iFirstReadTime;
	public int iReadScore;

	public static class BookExpCategory {
		public String iCategory;
		public int iCount;
	}
}

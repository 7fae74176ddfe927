package com.fenneLin.record;

import com.person.reader.R;

/**
 * What Config.AddReadRecord needs to put an online book on the shelf, and the shelf's default
 * thumbnail.
 */
public class ReadRecordManager {

	public static class Thumbs {
		public static int defaultThumb = R.drawable.def_thumb;
	}

	public static class ReadRecordParams {
		public boolean isHidden = false;
		public boolean isFinished = false;
		/** Integer.MAX_VALUE puts the book in no group. */
		public int groupId = Integer.MAX_VALUE;
		public int fileType = 0;
		public String filePath = null;
		public double readPercent = 0d;
		/** The online store of the book (shelf onlinetype). */
		public int bookStore = 0;
		/** Shown on the shelf under the name: the size or a description. */
		public String sizeText = "";
		public int addWay = 0;
		/** Queues a reading record for the next upload. */
		public boolean pendingUpload = false;
		/** A book already on the shelf keeps its place instead of coming to the front. */
		public boolean keepPosition = false;
		public int maxChapter = Integer.MAX_VALUE;
		public int chapterIndex = 0;
	}
}

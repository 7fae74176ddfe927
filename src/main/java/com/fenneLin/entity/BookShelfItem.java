/*
 * Holds one shelf entry as public fields that the screens read and write directly. The class is
 * Serializable and Cloneable, and BookShelfGroup.copy builds on clone for its shallow copy. The
 * two transient fields, iOther and iViewHolder, stay out of the serialized form.
 * positionComparator gives the shelf order by iPosition.
 */
package com.fenneLin.entity;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A book on the shelf (a row of the shelf table), or with BookShelfGroup a folder of books.
 */
public class BookShelfItem implements Serializable, Cloneable {
	public String iAlpha;
	public String iAuthor;
	public String iBookId;
	public int iBookState;
	public int iCharpterCount;
	public int iCharpterId;
	public String iCharpterName;
	public int iCheckType;
	public String iCoverPath;
	public int iCoverType;
	public int iCurrentCharpter;
	public String iDownloadPercentStr;
	public String iExtraValue;
	public String iFileFullName;
	public int iFileType;
	public int iFileTypeRaw;
	public boolean iFromH5ToApp;
	public String iFullSpelling;
	public int iGroupId;
	public String iGroupName;
	public boolean iHasSyn;
	public boolean iHaveNew;
	public long iId;
	public String iLastRead;
	public String iLastUpdateTime;
	public boolean iLocked;
	public String iMapSize;
	public int iMonthPkgId;
	public String iName;
	public int iOnlineType;
	public boolean iOpen_ShuYouQuan;
	public boolean iOpen_Svip_Tips;
	/**
	 * Because the field is transient, an attached object is not serialized and reads back as null
	 * after deserialization.
	 */
	public transient Object iOther;
	public String iPortrait;
	public int iPosition;
	public int iReadCount;
	public String iReadDays;
	public String iReadPercent;
	public double iReadPercentRaw;
	public int iShowBookName;
	public String iSimpleSpelling;
	public int iSource;
	public String iStatus;
	public int iTop;
	public long iTopicId;
	public String iUserDefinedCoverPath;
	public long iUserId;
	public transient Object iViewHolder;
	public String intro;
	public boolean isABC;

	private static final long serialVersionUID = 1L;

	/** Book state 2: the book's file is still being downloaded. */
	public boolean isDownloading() {
		return iBookState == 2;
	}

	public static class positionComparator implements Comparator<BookShelfItem> {
		/** Orders items by iPosition, lowest first. */
		@Override
		public int compare(BookShelfItem a, BookShelfItem b) {
			// Explicit tests are used instead of subtraction, so extreme positions cannot
			// overflow. For example, 3 against 7 gives -1, 7 against 3 gives 1, and equal
			// positions give 0.
			return a.iPosition < b.iPosition ? -1 : (a.iPosition == b.iPosition ? 0 : 1);
		}
	}
}

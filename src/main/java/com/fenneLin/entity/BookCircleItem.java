package com.fenneLin.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A book circle (a reader's shared book list), as a row of the circle lists.
 */
public class BookCircleItem implements Serializable {
	public int iBookFriendsCount;
	public long iCreateTime;
	public String iDescription;
	public int iEndIndex;
	public int iEndIndexDes;
	public int iId;
	public String iImage;
	public List<BookCircleItem> iOthers;
	public int iProductId;
	public String iRank;
	public String iRemark;
	public boolean iSearchMode;
	public boolean iSearchModeDes;
	public boolean iShowRefresh;
	public int iStartIndex;
	public int iStartIndexDes;
	public int iStyle;
	public String iTitle;
	public long iUserId;
	public int isRecommend;

	private static final long serialVersionUID = 1L;
}

/*
 * Plain records that the book forum's JSON answers are read into: Gson fills their public fields
 * by name, so a renamed field silently stays at its default. Topic-list rows all extend
 * MbookBarBaseStyleItem, and BookShareAPI picks the subclass for each row from its iStyle, or else
 * its iType. Comment rows use MBookBarCommentItem or one of its two subclasses. The classes share
 * no state and need no call order. getTypeColor in MbookBarTaskItem is the only method with logic
 * of its own.
 */
package com.fenneLin.bookshare;

import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.entity.BookCircleItem;
import com.fenneLin.utils.ThemeManager;
import java.io.Serializable;
import java.util.List;

/**
 * The book forum's records: topics and their list rows, replies, forums, banners, publish arguments, tasks.
 */
public class BookShareMeta {
	public static class MActiveInfo {
		public String iActiveImage;
		public List<MAdditional> iAdditionals;
		public long iBeginTime;
		public long iEndTime;
	}

	public static class MAdditional {
		public String iContent;
		public String iTitle;
	}

	/**
	 * Banners are list rows themselves, so they also carry the base fields, including their own
	 * iBanners list.
	 */
	public static class MBookBarBanner extends MbookBarBaseStyleItem {
		public long iBannerId;
		public String iBannerUrl;
		public int iBookstore;
		public int iContentType;
		public int iDensity;
		public long iId;
		public String iName;
		public float iScale;
		public String iUrl;
	}

	/**
	 * A reply of a topic; iStyle picks the row layout.
	 */
	public static class MBookBarCommentItem {
		public int iBadgeIndex;
		public String iContent;
		public String iDeviceModel;
		public int iFloor;
		public int iGender;
		public long iId;
		public boolean iInnerResponsable;
		public int iLikeCount;
		public int iLiked;
		public String iNickName;
		public int iOpinion;
		public String[] iOtherPics;
		public String iPortrait;
		public int iPosition;
		public long iPostTime;
		public long iPosterId;
		public MBookBarShareItem iShareItem;
		/**
		 * BookShareAPI.comments maps 0 to the header item, 1, 5 and 11 to this class, and 2, 3 and
		 * 4 to the small item. A missing or unmapped value also gives this class.
		 */
		public int iStyle;
		public long iTopicId;
		public long iTopicPosterId;
		public int iUseType;
	}

	public static class MBookBarCommentSmallItem extends MBookBarCommentItem {
		public String iAtNickName;
		public int iType;
	}

	public static class MBookBarPersonalCenter {
		public List<TopForum> iTopForums;
	}

	public static class MBookBarPersonalNotifies {
		public int iCheckType;
		public long iCommentId;
		public String iContent;
		public long iCreateTime;
		public String iForumName;
		public String iNickName;
		public String iPortrait;
		/**
		 * Reuses the bookstore's style record, so its shape follows that package.
		 */
		public MBookStoreStyle iPushItem;
		public long iReplyId;
		public String iTitle;
		public long iTopicId;
		public int iType;
		public long id;
	}

	/**
	 * What a new topic or reply is published with. Serializable, so it travels in an Intent.
	 */
	public static class MBookBarPublishArgs implements Serializable {
		public long iAlbumId;
		public boolean iAttachmentChanged;
		public long iBid;
		public String iBookName;
		public int iBookStore;
		public long iBookUniqueId;
		public String iCloudLink;
		public String iCloudPath;
		public String iCreaterStr;
		public String iDefNotes;
		public String iDefaultContent;
		public long iExpiresIn;
		public String iFilePath;
		public long iFileSize;
		public int iForumId;
		public int iFromSrc;
		public int iOrginalType;
		public int iOriginal;
		public int iStrColor;
		public int iSupportPoint;
		public String iSupportStr;
		public int iTopicFromSrc;
		public long iTopicId;
		public int iType;
		public String iTypeStr;

		/**
		 * Fixed so that instances written by one build still read back after compatible field
		 * changes; changing it makes older serialized copies fail with InvalidClassException.
		 */
		private static final long serialVersionUID = 1L;
	}

	public static class MBookBarShareItem extends MbookBarBaseStyleItem implements Cloneable {
		public String iAuthor;
		public long iBid;
		public List<BookCircleItem> iBookCircleItems;
		public String iBookName;
		public int iBookStore;
		public String iCRC32;
		public int iCategoryid;
		public String iCloudLink;
		public String iCloudPath;
		public String iContentMD5;
		public String iCover;
		public int iFileSize;
		public String iFormat;
		public long iId;
		public boolean iIsExpired;
		public long iPosterId;
		public String iPosterNickName;
		public String iPosterPortrait;
		public float iScore;
		public long iShareEndTime;
		public String iSliceMD5;
		public String iTopicContent;
		public long iTopicId;
		public int iTopicReplyCount;
		public String iTopicTitle;
		public int iUpLoadState;

		/** A shallow copy. */
		@Override
		public Object clone() throws CloneNotSupportedException {
			// Fields are copied by value, so the copy and the original share iBookCircleItems,
			// iBanners and the other references; changing a list through one of them shows in
			// both.
			return super.clone();
		}
	}

	/**
	 * Read from the data of answer 85.
	 */
	public static class MBookContentTask {
		public int iAmount;
		public String iDescription;
		public int iJoinCount;
		public String iPicture;
		public String[] iTags;
		public int iType;
	}

	public static class MBookListInfo {
		public int iAlbumId;
		public String iAlbumName;
		public int iBookCount;
		public List<MBookBarShareItem> iBookInfos;
	}

	public static class MBookTaskInfo {
		public String iAdPic;
		public String iBtnName;
		public String iDesc;
		public String iReturnUrl;
		public String[] iShowUrl;
		public String iTopicContent;
		public String iTopicTitle;
		public int iType;
	}

	/**
	 * The two sides of a topic's vote. BookShareAPI.GetPersonalOpinion posts side 1 or 2.
	 */
	public static class MPoint {
		public int iOpinion;
		public String iPoint1;
		public int iPoint1Count;
		public String iPoint2;
		public int iPoint2Count;
		public long iTopicId;
	}

	public static class MRapidUploadTask {
		public int iFailedCount;
		public List<String[]> iFiles;
		public int iFinishedCount;
		public int iState;
		public String iTopicName;
		public int iTotalCount;
	}

	public static class MbookBarAnnouncement {
		public String iTitle;
	}

	/**
	 * A row of the forum lists; iStyle picks the row layout.
	 */
	public static class MbookBarBaseStyleItem {
		public String iAvatar;
		public List<MBookBarBanner> iBanners;
		public String iContent;
		public long iCreateTime;
		public int iEndIndex;
		/**
		 * MbookBarStyle_7Item hides this field. Through a base-typed reference this int is read,
		 * and for style 7 rows it stays 0.
		 */
		public int iForumId;
		public String iForumName;
		public int iFromSrc;
		public String iHeadStr;
		public String[] iOtherPics;
		/** An ad (BannerAddView.BannerAdInfo) on the ad rows, styles 34 and 35. */
		public Object iOthers;
		public int iPosition;
		public boolean iSearchMode;
		public int iStartIndex;
		/**
		 * BookShareAPI's topic table: 0 and 31 give Style_0, 1 and 20 give Style_1, and 21 gives
		 * Style_3. With no mapped style, iType 1, 6, 7 or 12 decides; with neither, the row stays
		 * this base class.
		 */
		public int iStyle;
		public long iSubjectId;
		public String iTitle;
		public int iType;
		public int iTypeStrColor;
	}

	/**
	 * Chosen for comment rows of iStyle 0.
	 */
	public static class MbookBarCommentHeaderItem extends MBookBarCommentItem {
		public int iBg;
		public int iCount;
		public String iDefTitle;
		public int iMore;
		public boolean iOrder;
		public String iTitle;
		public int iType;
	}

	/**
	 * Chosen for topic-list rows of iStyle 28.
	 */
	public static class MbookBarCommentStyleItem extends MbookBarBaseStyleItem {
		public long iPostTime;
		public String iTopicTitle;
	}

	public static class MbookBarStyle_0Item extends MbookBarBaseStyleItem {
		public int iBg;
		public String iCreaterName;
		public long iDeadLineTime;
		public int iMore;
		public boolean iOrder;
		public String iSubTitle;
		public int iTarget;
	}

	/**
	 * Reached only through iType 12, and only when the row's iStyle maps to no class.
	 */
	public static class MbookBarStyle_12Item extends MbookBarBaseStyleItem {
		public long iUserId;
	}

	/**
	 * Chosen for iStyle 1 or 20, or for iType 1 when the style is unmapped.
	 */
	public static class MbookBarStyle_1Item extends MbookBarBaseStyleItem {
		public long iBeginTime;
		public int iDigest;
		public long iEndTime;
		public int iTopShow;
		public int iUniqueReplyCount;
		public String oBookFile;
	}

	/**
	 * Chosen for iStyle 2, 9 through 19, 22 and 32.
	 */
	public static class MbookBarStyle_2Item extends MbookBarBaseStyleItem {
		public int iBookCount;
		public MBookBarShareItem iBookInfo;
		public String iBookName;
		public int iCommentCount;
		public String iCreaterName;
		public int iCreaterType;
		public String iDeviceModel;
		public int iDigest;
		public String iHeadImg;
		public int iHotCount;
		public int iHotRank;
		public int iLevel;
		public String iListTags;
		public int iReplyCount;
		public int iTopShow;
		public int iUpCount;
		public int iVisitCount;
	}

	/**
	 * Chosen for iStyle 3, 7, 21, 30 and 33. The book search answer (79) reads every row as this
	 * class, whatever its style.
	 */
	public static class MbookBarStyle_3Item extends MbookBarBaseStyleItem {
		public MBookBarShareItem iBookInfo;
		public int iCommentCount;
		public String iCreaterName;
		public int iCreaterType;
		public String iDeviceModel;
		public int iDigest;
		public String iHeadImg;
		public int iHotRank;
		public int iLevel;
		public int iReplyCount;
		public int iTopShow;
		public int iUpCount;
		public int iVisitCount;
	}

	/**
	 * Chosen for iStyle 4, 5 and 6.
	 */
	public static class MbookBarStyle_4Item extends MbookBarBaseStyleItem {
		public int iConcerned;
		public int iConcernedCount;
		public int iNoteCount;
		public int iUseType;
	}

	/**
	 * Reached only through iType 6 when the style is unmapped.
	 */
	public static class MbookBarStyle_6Item extends MbookBarBaseStyleItem {
		public String oBookFile;
	}

	/**
	 * A link row: iForumId is a forum id, or "t_" and a topic id. It hides the base's int iForumId,
	 * so Gson skips it (transient) and BookShareAPI fills it.
	 */
	public static class MbookBarStyle_7Item extends MbookBarBaseStyleItem {
		/**
		 * BookShareAPI removes iForumId from a copy of the JSON before Gson reads the row, then
		 * sets this field from the removed value. A JSON null leaves it null.
		 */
		public transient String iForumId;
	}

	/**
	 * Chosen for iStyle 8 and 24.
	 */
	public static class MbookBarStyle_8Item extends MbookBarBaseStyleItem {
		public int iMeasuredHeight;
		public String iSubTitle;
		public int iTargetId;
	}

	/**
	 * Chosen for iStyle 25. iPoint carries the vote sides.
	 */
	public static class MbookBarStyle_9Item extends MbookBarBaseStyleItem {
		public String iCreaterName;
		public int iCreaterType;
		public int iDigest;
		public int iLevel;
		public MPoint iPoint;
		public int iTopShow;
	}

	public static class MbookBarTaskItem {
		public String iCreater;
		public int iFailedCount;
		public int iFinishedCount;
		public int iProgress;
		public int iState;
		public String iTitle;
		public int iTotalCount;
		public String iTypeStr;

		/** The theme color of the type label, as the publish screens color each type. */
		public int getTypeColor() {
			// The default, used when iTypeStr matches none of the four labels, including when it
			// is null, because equals on a literal never throws.
			int index = 20;
			// Exact, case-sensitive matches only. A label with extra spaces falls back to index
			// 20.
			if ("原创".equals(iTypeStr))
				index = 28;
			else if ("话题".equals(iTypeStr))
				index = 16;
			else if ("书评".equals(iTypeStr))
				index = 19;
			else if ("求书".equals(iTypeStr))
				index = 18;
			// Looks up the theme at each call rather than caching it, so the color follows
			// whichever theme ThemeManager holds at that moment.
			return ThemeManager.getInstance().ThemeColor[index].iValue;
		}
	}

	public static class MbookBarWuIntro {
		public String iContent;
		public String iTitle;
	}

	public static class MbookBarWuMain {
		public int iBadgeIndex;
		public int iGender;
		public String iNickName;
		public String iPortrait;
	}

	public static class MbookSmallBarHeader {
		public int iBadgeCurrentExp;
		public int iBadgeIndex;
		public String iBadgeName;
		public int iBadgeNextExp;
		public List<MBookBarBanner> iBanners;
		public int iExp;
		public int iFocusCount;
		public int iFocused;
		public String iName;
		public int iRole;
		public int iSignKeepDays;
		public int iSignedToday;
		public String iThumb;
		public int iTopicCount;
	}

	/**
	 * The whole data object of answer 18 is read into this class.
	 */
	public static class MbookSmallBarTopicDetail {
		public MActiveInfo iActiveInfo;
		public int iBadgeIndex;
		public String iBaiduPortrait;
		public List<MBookBarBanner> iBanners;
		public MBookBarShareItem iBookInfo;
		public MBookListInfo iBookListInfo;
		public String iContent;
		public String iDeviceModel;
		public int iForumId;
		public String iForumName;
		public int iGender;
		public long iId;
		public String iNickName;
		public String[] iOthers;
		public MPoint iPoint;
		public String iPortrait;
		public long iPostTime;
		public String iQuote;
		public String iTitle;
		public String iTypeName;
		public int iUniqueReplyCount;
		public int iVisitCount;
	}

	public static class PicUploadInfo {
		public String iKey;
		public String iToken;
		public String iUrl;
	}

	/**
	 * iForumId is a String here while iId is an int, so the two must not be swapped in
	 * BookShareAPI's parsing of answer 15.
	 */
	public static class TopForum {
		public int iBadgeIndex;
		public int iFocused;
		public String iForumId;
		public int iId;
		public String iName;
		public String iPortrait;
		public int iRole;
	}
}

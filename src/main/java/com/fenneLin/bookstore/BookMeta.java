/*
 * Holds the book store's plain records, which callers fill and screens read; the only logic is
 * parcelling. MBookSimpleInfo and MCategoryInfo become Parcelable by writing themselves through
 * Java serialization. Anything they reach through non-transient fields is written with them and
 * must be Serializable. Subclasses such as MBookSearchItem, MOnlineBookDetailInfo,
 * MYdxBookDetailInfo and MBookStoreStyle inherit that path and come back as their own class.
 * MBookDetailInfo and FileInfo feed BookDownloader.createRequest.
 */
package com.fenneLin.bookstore;

import android.os.Parcel;
import android.os.Parcelable;
import com.fenneLin.entity.BookCircleItem;
import com.fenneLin.entity.BookShelfItem;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The book store's records: books, store sections (styles), categories, chapters, searches, tags.
 */
public class BookMeta {
	public static class AdBannerInfo {
		public String adPic;
		public String[] clickUrls;
		public String desc;
		public String hotActionParam;
		public String hotActionType;
		public String[] showUrls;
	}

	public static class AlbumPage {
		public List<MCmccBoardItemInfo> albums;
		public String tags;
	}

	public static class BookChartFilter {
		public int page;
		public int standard;
	}

	/**
	 * Read by BookDownloader.createRequest: orderToken becomes the download request's url, and
	 * sizeText becomes its summary line.
	 */
	public static class FileInfo {
		public String orderToken;
		public String sizeText;
	}

	public static class Keyword {
		public String keyword;
	}

	public static class MBookAlbum {
		public List<MBookSimpleInfo> books;
		public int collected;
		public int count;
		public String coverUrl;
		public int id;
		public String name;
		public String remarks;
		public String tags;
		public int type;
		public int visitCount;
	}

	public static class MBookCategories {
		public List<MCategoryInfo> categories;
		public List<MHotCategory> hotCategories;
	}

	/**
	 * Serializable because lists of it sit in MOnlineBookDetailInfo.contents, which is written
	 * whole when a detail info is parcelled.
	 */
	public static class MBookContent implements Serializable {
		public int chapterId;
		public int chapterIndex;
		public String chapterName;
		public String feeLabel;
		public int index;
		public String name;
		public String url;

		private static final long serialVersionUID = 1L;
	}

	/**
	 * createRequest copies bookId, bookName, bookStore and coverUrl into a DownloadRequest; a null
	 * fileInfo leaves the request's url and summary null.
	 */
	public static class MBookDetailInfo {
		public long bookId;
		public String bookName;
		public int bookStore;
		public String coverUrl;
		public FileInfo fileInfo;
	}

	public static class MBookGroup {
		public List<MBookSimpleInfo> books;
		public String description;
		public Object extra;
		public int id;
		public String name;
		public int style;
	}

	/**
	 * A search result; matchSpans mark the matched words.
	 */
	public static class MBookSearchItem extends MBookSimpleInfo {
		public int displayType;
		public String keywords;
		/**
		 * TextSpanInfo is Serializable, so the spans travel with the item when it is parcelled as
		 * an MBookSimpleInfo.
		 */
		public TextSpanInfo[] matchSpans;
		public int position;
	}

	/**
	 * A book of the store. Parcelable, so it travels in an Intent as "bookinfo".
	 */
	public static class MBookSimpleInfo implements Parcelable, Serializable {
		public int adType;
		public String adUrl;
		public String author;
		public long bannerId;
		public String bannerUrl;
		public String bigCoverUrl;
		public long bookId;
		public String bookName;
		public int bookStore;
		public String category;
		public long categoryId;
		public long categorySubjectId;
		public int chapterCount;
		public long clickCount;
		/**
		 * A new info is clickable until setClickable(false) is called.
		 */
		public boolean clickable = true;
		public String comment;
		public int count;
		public String coverPath;
		public int coverType;
		public String coverUrl;
		public int currentChapter;
		public String description;
		public long fileSize;
		public long flag;
		public String floatTip;
		public String format;
		public int hasRedPacket;
		public boolean hosted;
		public int iFormat;
		public long id;
		public String intro;
		public int itemType;
		public String key;
		public String lastUpdateTime;
		public String latestChapter;
		public String longSubTitle;
		public String name;
		public int onlineType;
		public long orderDate;
		public String recommendComment;
		public int remainingDays;
		public float scale;
		public float score;
		public String smallCoverUrl;
		public long sourceId;
		public String status;
		public String subTitle;
		public String title;
		public String topicId;
		public int type;
		public String updateTime;
		public long userId;
		public String wordCount;

		/**
		 * Fixed, so a serialized object still reads back after changes that keep the fields
		 * compatible; changing it makes readSerializable fail on data written before the change.
		 */
		private static final long serialVersionUID = 1L;

		/** Parcelled whole (subclass and fields) through its serialized form. */
		public static final Parcelable.Creator<MBookSimpleInfo> CREATOR = new Parcelable.Creator<MBookSimpleInfo>() {
			@Override
			public MBookSimpleInfo createFromParcel(Parcel source) {
				// readSerializable restores the exact class that was written, so the cast also
				// holds for every subclass; a parcel holding some other class throws
				// ClassCastException here.
				return (MBookSimpleInfo) source.readSerializable();
			}

			@Override
			public MBookSimpleInfo[] newArray(int size) {
				// Entries start null.
				return new MBookSimpleInfo[size];
			}
		};

		@Override
		public int describeContents() {
			// 0 means the parcel carries no file descriptors.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The flags are not used. The whole object graph goes in as one serialized value, so
			// its size grows with every nested list and object.
			dest.writeSerializable(this);
		}

		/** Sets type, the kind of a row of simple infos: 0 a header, 1 a book (2 a package in orders). */
		public void setItemType(int aItemType) {
			// Writes type, not itemType; itemType keeps whatever value it was given elsewhere.
			type = aItemType;
		}

		public void setClickable(boolean aClickable) {
			clickable = aClickable;
		}
	}

	/**
	 * A store section or one of its items; style picks the row layout, subStyles hold the items.
	 */
	public static class MBookStoreStyle extends MBookSimpleInfo {
		public int actionType;
		/**
		 * adInfo, bannerAd and data are transient. Serialization skips them, so a parcelled style
		 * comes back with them null, and their contents need not be Serializable.
		 */
		public transient Object adInfo;
		public long albumId;
		public String albumName;
		public String altTitle;
		public float aspectRatio;
		public transient Object bannerAd;
		public int bgFlag;
		/**
		 * bookItem and shelfItem are not transient, so the objects they hold must be Serializable
		 * for the style to be parcelled.
		 */
		public BookShelfItem bookItem;
		/**
		 * bookTitleText, sections, styles and subStyles hold further styles, so parcelling one
		 * style writes its whole nested tree, every level included.
		 */
		public List<MBookStoreStyle> bookTitleText;
		public List<MBookSimpleInfo> books;
		public String brief;
		public String buttonText;
		public int buyerCount;
		public String channel;
		public int chartType;
		public String code;
		public int commentCount;
		public String content;
		public int contentType;
		public transient Object data;
		public String desc;
		public String discount;
		public int dislikeCount;
		public int displayMode;
		public String displayName;
		public int displayType;
		public int dividerFlag;
		public String dynamicField;
		public int dynamicFieldType;
		public int edgeFlag;
		public boolean enabled;
		public String extraText;
		public int from;
		public int fxIcon;
		public int fxLayout;
		public long groupId;
		public int groupStyle;
		public long iBannerId;
		public int iBookstore;
		public int iContentType;
		public int iFlag;
		public String iName;
		public int iShowType;
		public long iSourceId;
		public long iStyleId;
		public String iTitle;
		public int iType;
		public String iUrl;
		public String image;
		public float imageRatio;
		public int imageType;
		public String imageUrl;
		public int index;
		public long insertId;
		public int insertType;
		public int isLast;
		public int isOnline;
		public int isStatic;
		public String keywords;
		public long labelId;
		public String lastRead;
		public long lastUpdate;
		public int layoutFlag;
		public int layoutStyle;
		public int likeCount;
		public boolean likeEnabled;
		public int likeState;
		public String link;
		public int linkType;
		public String linkUrl;
		public int loadMoreFlag;
		public String mark;
		public int moreFlag;
		public String moreParam;
		public String moreText;
		public int newsVersion;
		public long nid;
		public int originPrice;
		public long parentId;
		public int parentType;
		public int positionType;
		public float price;
		public String rankText;
		public float ratio;
		public String remark;
		public int replace;
		public int rewardCount;
		public List<MBookStoreStyle> sections;
		public String shareCode;
		public BookShelfItem shelfItem;
		public int showTopBg;
		public int showType;
		public String source;
		public int sourceType;
		public boolean standalone;
		public int storeType;
		public long styleId;
		public int styleItems;
		public int styleType;
		public List<MBookStoreStyle> styles;
		public int subStyleType;
		public List<MBookStoreStyle> subStyles;
		public int subType;
		public long subjectId;
		public int subjectType;
		public String subscribeCount;
		public long subscribed;
		public String summary;
		public int tabType;
		public String tag;
		public long targetId;
		public String targetUrl;
		public int textFormat;
		public int textOption;
		public String textureUrl;
		/**
		 * An Object array: parcelling works only when every element is Serializable.
		 */
		public Object[] thumbs;
		public int titleBgType;
		public int typeId;
		public String typeName;
		public String url;
		public int voteCount;
	}

	public static class MBookTypeInfo {
		public int id;
		public String name;
		public int type;
		public String typeName;
	}

	/**
	 * Serializable because MCategoryInfo.filters holds it, and MCategoryInfo parcels itself
	 * through serialization.
	 */
	public static class MCategoryFilter implements Serializable {
		public String name;
		public int selectedIndex;
		public String value;
		public List<MCategoryFilterValue> values;

		private static final long serialVersionUID = 1L;
	}

	/**
	 * Serializable for the same reason, reached through MCategoryFilter.values.
	 */
	public static class MCategoryFilterValue implements Serializable {
		public String name;
		public String value;

		private static final long serialVersionUID = 1L;
	}

	public static class MCategoryInfo implements Parcelable, Serializable {
		public int count;
		public String description;
		public List<MCategoryFilter> filters;
		public int id;
		public String name;
		public int style;
		/**
		 * Sub categories are serialized with their parent, down to the deepest level.
		 */
		public List<MCategoryInfo> subCategories;
		public String thumb;
		public int type;

		private static final long serialVersionUID = 1L;

		/** Parcelled whole (subclass and fields) through its serialized form. */
		public static final Parcelable.Creator<MCategoryInfo> CREATOR = new Parcelable.Creator<MCategoryInfo>() {
			@Override
			public MCategoryInfo createFromParcel(Parcel source) {
				// Same scheme as MBookSimpleInfo: the serialized object is read back and cast.
				return (MCategoryInfo) source.readSerializable();
			}

			@Override
			public MCategoryInfo[] newArray(int size) {
				return new MCategoryInfo[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeSerializable(this);
		}
	}

	public static class MCmccBoardItemInfo {
		public int collectCount;
		public int collectStatus;
		public int commentCount;
		public int count;
		public String coverUrl;
		public String customPortrait;
		public int id;
		public int offset;
		public String portrait;
		public String remarks;
		public int sourceType;
		public List<MBookStoreStyle> styles;
		public String tags;
		public String title;
		public int upVoteCount;
		public int userId;
		public String username;
		public int voteStatus;
	}

	public static class MCmccBookDetailInfo {
		public List<MBookContent> chapters;
		public int totalSize;
		public String totalSizeStr;
	}

	public static class MHotCategory {
		public int id;
		public String name;
		public int parentId;
	}

	/**
	 * A store book with its details and chapters.
	 */
	public static class MOnlineBookDetailInfo extends MBookSimpleInfo {
		/**
		 * Not transient, so the BookCircleItem objects must be Serializable for a detail info to
		 * be parcelled.
		 */
		public List<BookCircleItem> bookCircles;
		public List<MBookContent> contents;
		public String cp;
		public String encryptKey;
		public String keywords;
		public String mExtra;
		public List<MBookStoreStyle> recommendStyles;
		/**
		 * Set at construction, so a new detail info never has it null; MSyntheticData is
		 * Serializable, so it is parcelled along.
		 */
		public MSyntheticData syntheticData = new MSyntheticData();
		public String validValue;
	}

	/**
	 * Serializable because MYdxBookDetailInfo.shareInfo is written when that detail info is
	 * parcelled.
	 */
	public static class MShareInfo implements Serializable {
		public String rewardName;
		public int rewardType;
		public String shareContent;
		public String shareSubtitle;
		public String shareTitle;

		private static final long serialVersionUID = 1L;
	}

	public static class MStoreMoreInfo {
		public int offset;
		public int standardId;
		public List<MBookStoreStyle> styles;
		public int totalCount;
		public int typeId;
	}

	public static class MStoreStandard {
		public int id;
		public String name;
		public int style;
	}

	public static class MStoreType {
		public int id;
		public String name;
		public MStoreStandard selectedStandard;
		public List<MStoreStandard> standards;
		public String thumb;
	}

	public static class MSyntheticData implements Serializable {
		public int albumCount;
		public int authorCount;
		public int commentCount;
		public int packageCount;
		public String[] packageIds;
		public int sameReaderCount;
		public int top;

		private static final long serialVersionUID = 1L;
	}

	/**
	 * The detail of a book as its detail page shows it.
	 */
	public static class MYdxBookDetailInfo extends MOnlineBookDetailInfo {
		public String bookUrl;
		public long chartId;
		public String chartName;
		public String contentProvider;
		public String lastChapterUpdateTime;
		public String orderToken;
		public String orderUrl;
		public String price;
		public int redPacketAmount;
		/**
		 * Set at construction like syntheticData, so a new detail info never has it null.
		 */
		public MShareInfo shareInfo = new MShareInfo();
		public int shareInfoAmount;
	}

	public static class NavigationItem {
		public List<MBookSimpleInfo> books;
		public int count;
		public int id;
		public String name;
		public String originPublisher;
		public String promotionWords;
		public int style;
	}

	public static class RedPacketItem {
		public double bookPosition;
		public int posType;
		public int redId;
	}

	public static class RedPacketSummary {
		public int amount;
		/**
		 * amounts, numbers and users start as empty lists, so a new summary can be iterated
		 * without null checks.
		 */
		public List<Integer> amounts = new ArrayList<Integer>();
		public String code;
		public List<Integer> numbers = new ArrayList<Integer>();
		public List<RedPacketUser> users = new ArrayList<RedPacketUser>();
	}

	public static class RedPacketUser {
		public int amount;
		public boolean best;
		public long bookId;
		public String headImg;
		public String nickname;
		public int readingRedPacketId;
		public long updateTime;
		public String updateTimeText;
		public long userId;
	}

	public static class Section {
		public int id;
		public String name;
		public List<Tag> tags;
	}

	/** A tab of the store; the tag list (reply 442) brings these as tags. */
	public static class StoreTab extends Tag {
	}

	/**
	 * StoreTab extends it without adding fields, so code written for Tag also handles store tabs.
	 */
	public static class Tag {
		public int channel;
		public int highlight;
		public int id;
		public String name;
		public boolean selected;
		public int subjectCount;
		public int weight;
	}

	public static class TextSpanInfo implements Serializable {
		public int end;
		public int keywordIndex;
		public int matchType;
		public int start;

		private static final long serialVersionUID = 1L;
	}
}

/*
 * Plain records with public fields and no behaviour, holding store data: book-list comments and
 * their set, a monthly book package with its books, a recommendation banner, a wrapped int and a
 * user's balance.
 */
package com.fenneLin.config;

import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import java.util.List;

/**
 * Small records of the store: month packages, banners, book-list comments, balances.
 */
public class DataMeta {
	public static class MBookListCommentItem {
		public String content;
		public long createTime;
		public String customPortrait;
		public String portrait;
		public String username;
	}

	public static class MBookListCommentSet {
		public List<MBookListCommentItem> comments;
		/**
		 * Set on its own; nothing here ties it to the size of comments.
		 */
		public int totalCount;
	}

	public static class MBookPackage_MonthDetail {
		/**
		 * Each entry reuses the bookstore's MBookStoreStyle record.
		 */
		public List<MBookStoreStyle> iBooks;
		public int iBookstore;
		public String iCategoryName;
		public String iChannelId;
		public int iCount;
		public String iDesc;
		public int iNid;
		public String iOriginPrice;
		public Object[] iOthers;
		public int iPkgId;
		public String iPkgName;
		public int iPrice;
		public int iRemainDays;
		public String iSubscribeCount;
		public int iSubscribed;
	}

	public static class MRecBanner {
		public int iAdType;
		public String iAdUrl;
		public long iBannerId;
		public String iBannerUrl;
		public String iBookCoverUrl;
		public int iBookStore;
		public long iId;
		public String iName;
		public long iOrgId;
		public String iRecDesc;
		public String iRecWord;
		public int iSubType;
	}

	/**
	 * Wraps one int in an object, so every holder of the same instance sees a value set through
	 * it.
	 */
	public static class MWrapInt {
		public int iValue;
	}

	public static class UserBalance {
		public double iBalance;
		public int iCodeScale;
		public int iGrantScale;
		public int iNewScore;
		public int iPoint;
		public String iUserId;
	}
}

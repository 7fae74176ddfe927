package com.fenneLin.bookstore;

public class BookMeta {
	public static class AdBannerInfo {
	}
	public static class AlbumPage {
	}
	public static class BookChartFilter {
	}
	public static class FileInfo {
	}
	public static class Keyword {
	}
	public static class MBookAlbum {
	}
	public static class MBookCategories {
	}
	public static class MBookContent {
	}
	public static class MBookDetailInfo {
	}
	public static class MBookGroup {
	}
	public static class MBookSearchItem {
	}
	public static class MBookSimpleInfo {
	}
	public static class MBookStoreStyle {
	}
	public static class MBookTypeInfo {
	}
	public static class MCategoryFilter {
	}
	public static class MCategoryFilterValue {
	}
	public static class MCategoryInfo {
	}
	public static class MCmccBoardItemInfo {
	}
	public static class MCmccBookDetailInfo {
	}
	public static class MHotCategory {
	}
	public static class MOnlineBookDetailInfo {
	}
	public static class MStoreMoreInfo {
	}
	public static class MStoreStandard {
	}
	public static class MStoreType {
	}
	public static class MYdxBookDetailInfo {
	}
	public static class NavigationItem {
	}
	public static class RedPacketItem {
	}
	public static class RedPacketSummary {
	}
	public static class RedPacketUser {
	}
	public static class Section {
	}
	public static class StoreTab {
	}
	public static class Tag {
	}
	public static class TextSpanInfo {
	}
}

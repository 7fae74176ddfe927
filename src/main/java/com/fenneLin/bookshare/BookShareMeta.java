package com.fenneLin.bookshare;

public class BookShareMeta {
	public static class MAdditional {
	}
	public static class MBookBarBanner {
	}
	public static class MBookBarCommentItem {
	}
	public static class MBookBarCommentSmallItem {
	}
	public static class MBookBarPersonalCenter {
	}
	public static class MBookBarPersonalNotifies {
	}
	public static class MBookBarPublishArgs {
	}
	public static class MBookBarShareItem {
	}
	public static class MBookContentTask {
	}
	public static class MBookTaskInfo {
	}
	public static class MPoint {
	}
	public static class MRapidUploadTask {
	}
	public static class MbookBarAnnouncement {
	}
	public static class MbookBarBaseStyleItem {
	}
	public static class MbookBarCommentHeaderItem {
	}
	public static class MbookBarCommentStyleItem {
	}
	public static class MbookBarStyle_0Item {
	}
	public static class MbookBarStyle_12Item {
	}
	public static class MbookBarStyle_1Item {
	}
	public static class MbookBarStyle_2Item {
	}
	public static class MbookBarStyle_3Item {
	}
	public static class MbookBarStyle_4Item {
	}
	public static class MbookBarStyle_6Item {
	}
	public static class MbookBarStyle_7Item {
	}
	public static class MbookBarStyle_8Item {
	}
	public static class MbookBarStyle_9Item {
	}
	public static class MbookBarTaskItem {
	}
	public static class MbookBarWuIntro {
	}
	public static class MbookBarWuMain {
	}
	public static class MbookSmallBarHeader {
	}
	public static class MbookSmallBarTopicDetail {
	}
	public static class PicUploadInfo {
	}
	public static class TopForum {
	}
}

package com.fenneLin.config;

public class DataMeta {
	public static class MBookListCommentItem {
	}
	public static class MBookListCommentSet {
	}
	public static class MBookPackage_MonthDetail {
	}
	public static class MRecBanner {
	}
	public static class MWrapInt {
	}
	public static class UserBalance {
	}
}

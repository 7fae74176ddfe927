/*
 * Plain data holder for one coin task, with public fields and no methods; whatever builds it sets
 * the fields directly, and any field left unset keeps Java's default of 0, false or null.
 */
package com.fenneLin.m;

/**
 * A coin task of the task center.
 */
public class TaskItem {
	public int actionType;
	public int adClickDeep;
	public int adDuration;
	public String channelCode;
	public int clickCount;
	public int coinRewardCount;
	public boolean complete;
	public String createTime;
	public String description;
	public int frequency;
	public int id;
	public boolean isDelete;
	public String linkUrl;
	public String name;
	public int originPId;
	public int priority;
	public String remark;
	public int skipType;
	public int svipRewardCount;
	public String taskBannerUrl;
	public int taskCount;
	public int taskId;
}

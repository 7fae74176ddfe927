package com.fenneLin.adMgr;

/**
 * A coin task (open an ad link, stay a while, click so deep), as kept in the TaskRecord table.
 * complete is 1 once the task is done; taskCount is the number of runs left.
 */
public class MTaskItem {
	private long iId;
	private long iTaskId;
	private String iName;
	private String iDescription;
	private String iLinkUrl;
	private String iChannelCode;
	private String iRemark;
	private int iComplete;
	private int iTaskCount;
	private int iTotalTaskCount;
	private int iCoinRewardCount;
	private int iAdDuration;
	private int iAdClickDeep;
	private int iSkipType;
	private int iBigPack;

	public long getId() {
		return iId;
	}

	public void setId(long aId) {
		iId = aId;
	}

	public long getTaskId() {
		return iTaskId;
	}

	public void setTaskId(long aTaskId) {
		iTaskId = aTaskId;
	}

	public String getName() {
		return iName;
	}

	public void setName(String aName) {
		iName = aName;
	}

	public String getDescription() {
		return iDescription;
	}

	public void setDescription(String aDescription) {
		iDescription = aDescription;
	}

	public String getLinkUrl() {
		return iLinkUrl;
	}

	public void setLinkUrl(String aLinkUrl) {
		iLinkUrl = aLinkUrl;
	}

	public String getChannelCode() {
		return iChannelCode;
	}

	public void setChannelCode(String aChannelCode) {
		iChannelCode = aChannelCode;
	}

	/** Extra options of the task: a JSON array, option type first. */
	public String getRemark() {
		return iRemark;
	}

	public void setRemark(String aRemark) {
		iRemark = aRemark;
	}

	public int getComplete() {
		return iComplete;
	}

	public void setComplete(int aComplete) {
		iComplete = aComplete;
	}

	public int getTaskCount() {
		return iTaskCount;
	}

	public void setTaskCount(int aTaskCount) {
		iTaskCount = aTaskCount;
	}

	public int getTotalTaskCount() {
		return iTotalTaskCount;
	}

	public void setTotalTaskCount(int aTotalTaskCount) {
		iTotalTaskCount = aTotalTaskCount;
	}

	public int getCoinRewardCount() {
		return iCoinRewardCount;
	}

	public void setCoinRewardCount(int aCoinRewardCount) {
		iCoinRewardCount = aCoinRewardCount;
	}

	/** Seconds to stay on the page. */
	public int getAdDuration() {
		return iAdDuration;
	}

	public void setAdDuration(int aAdDuration) {
		iAdDuration = aAdDuration;
	}

	/** How many links deep to click. */
	public int getAdClickDeep() {
		return iAdClickDeep;
	}

	public void setAdClickDeep(int aAdClickDeep) {
		iAdClickDeep = aAdClickDeep;
	}

	public int getSkipType() {
		return iSkipType;
	}

	public void setSkipType(int aSkipType) {
		iSkipType = aSkipType;
	}

	public int getBigPack() {
		return iBigPack;
	}

	public void setBigPack(int aBigPack) {
		iBigPack = aBigPack;
	}
}

package com.fenneLin.entity;

import com.fenneLin.utils.DisplayUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account. userId is NO_LOGIN when nobody is signed in. The login answer fills the
 * exposed fields; the profile (nick name, portrait, gender, provider) is in UserExtInfo.
 */
public class User {
	public static final long NO_LOGIN = -1;

	/** The profile part of the account. */
	public static class UserExtInfo {
		@Expose
		@SerializedName("nick_name")
		public String iNickName;
		@Expose
		@SerializedName("portrait")
		public String iPortrait;
		@Expose
		@SerializedName("gender")
		public int iGender;
		@Expose
		@SerializedName("provider")
		public String iProvider;
	}

	@Expose
	@SerializedName("user_id")
	private long iUserId = NO_LOGIN;
	@Expose
	@SerializedName("user_name")
	private String iUserName;
	@Expose
	@SerializedName("session_key")
	private String iSessionKey;
	@Expose
	@SerializedName("ext_info")
	private UserExtInfo iExtInfo;

	/** Back to the signed-out state. */
	public void reset() {
		iUserId = NO_LOGIN;
		iUserName = null;
		iSessionKey = null;
		iExtInfo = null;
	}

	public long getUserId() {
		return iUserId;
	}

	public void setUserId(long aUserId) {
		iUserId = aUserId;
	}

	public String getUserName() {
		return iUserName;
	}

	public void setUserName(String aUserName) {
		iUserName = aUserName;
	}

	public String getSessionKey() {
		return iSessionKey;
	}

	public void setSessionKey(String aSessionKey) {
		iSessionKey = aSessionKey;
	}

	public UserExtInfo getExtInfo() {
		return iExtInfo;
	}

	public void setExtInfo(UserExtInfo aExtInfo) {
		iExtInfo = aExtInfo;
	}

	/** The device id the sync server knows this install by. */
	public String getImei() {
		return DisplayUtils.getDeviceId();
	}

	public String getNickName() {
		return iExtInfo == null ? null : iExtInfo.iNickName;
	}

	public void setNickName(String aNickName) {
		extInfo().iNickName = aNickName;
	}

	public String getPortrait() {
		return iExtInfo == null ? null : iExtInfo.iPortrait;
	}

	public void setPortrait(String aPortrait) {
		extInfo().iPortrait = aPortrait;
	}

	public void setGender(int aGender) {
		extInfo().iGender = aGender;
	}

	public void setProvider(String aProvider) {
		extInfo().iProvider = aProvider;
	}

	private UserExtInfo extInfo() {
		if (iExtInfo == null)
			iExtInfo = new UserExtInfo();
		return iExtInfo;
	}
}

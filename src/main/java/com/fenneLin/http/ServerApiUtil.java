package com.fenneLin.http;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;
import android.widget.Toast;

import com.fenneLin.activityComm.Wizard;
import com.fenneLin.application.MyApplication;
import com.fenneLin.config.Config;
import com.fenneLin.config.ConstantValues;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for a newer version of the app and opens Wizard with it. A check made on its
 * own (auto) is counted per day for Splash; one the reader asked for also reports "no update".
 */
public class ServerApiUtil implements HttpCallback {
	public static class UpdateInfo implements Parcelable {
		public int versionCode;
		public String versionName;
		public String downloadUrl;
		public String releaseDate;
		/** 1: the update is required. */
		public int updateType;
		public List<String> descriptions = new ArrayList<String>();

		public UpdateInfo() {
		}

		protected UpdateInfo(Parcel in) {
			versionCode = in.readInt();
			versionName = in.readString();
			downloadUrl = in.readString();
			releaseDate = in.readString();
			updateType = in.readInt();
			in.readStringList(descriptions);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(versionCode);
			dest.writeString(versionName);
			dest.writeString(downloadUrl);
			dest.writeString(releaseDate);
			dest.writeInt(updateType);
			dest.writeStringList(descriptions);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
			@Override
			public UpdateInfo createFromParcel(Parcel in) {
				return new UpdateInfo(in);
			}

			@Override
			public UpdateInfo[] newArray(int size) {
				return new UpdateInfo[size];
			}
		};
	}

	private static final int KRequestUpdate = 1;
	private static ServerApiUtil instance;
	private Context context;

	private ServerApiUtil(Context context) {
		this.context = context;
	}

	public static ServerApiUtil getInstance(Context context) {
		if (instance == null)
			instance = new ServerApiUtil(context);
		return instance;
	}

	public static void release() {
		instance = null;
	}

	public void checkUpdate(boolean auto) {
		if (auto) {
			Time now = new Time();
			now.setToNow();
			int count = Config.GetInt("lastupdateday", -1) == now.monthDay ? Config.GetInt("updatecount_pday", 0) : 0;
			Config.PutInt("lastupdateday", now.monthDay);
			Config.PutInt("updatecount_pday", count + 1);
		}
		String url = ConstantValues.KBaseUrl + "/app/update?versionCode=" + MyApplication.versionCode + "&versionName="
				+ URLEncoder.encode(MyApplication.versionName) + "&product=" + MyApplication.productName;
		HttpManager.getInstance().addRequest(
				new HttpRequest(KRequestUpdate, url, HttpRequest.HttpMethod.METHOD_GET, this, auto));
	}

	@Override
	public void onUpdate(int requestId, int current, int total, Object userData) {
	}

	/** The answer: {versionCode, versionName, downloadUrl, releaseDate, updateType, descriptions[]}. */
	@Override
	public void onComplete(int requestId, int status, Object result, Object userData) {
		boolean auto = (Boolean) userData;
		UpdateInfo info = null;
		if (status == 200) {
			try {
				JSONObject json = new JSONObject((String) result);
				info = new UpdateInfo();
				info.versionCode = json.getInt("versionCode");
				info.versionName = json.optString("versionName");
				info.downloadUrl = json.optString("downloadUrl");
				info.releaseDate = json.optString("releaseDate");
				info.updateType = json.optInt("updateType");
				JSONArray descs = json.optJSONArray("descriptions");
				for (int i = 0; descs != null && i < descs.length(); i++)
					info.descriptions.add(descs.getString(i));
			} catch (Exception e) {
				info = null;
			}
		}
		if (info == null) {
			if (!auto)
				Toast.makeText(context, "检查更新失败，请稍后重试", Toast.LENGTH_SHORT).show();
		} else if (info.versionCode > MyApplication.versionCode) {
			Intent intent = new Intent(context, Wizard.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("isautoupdate", auto);
			intent.putExtra("fromremote", info);
			context.startActivity(intent);
		} else if (!auto) {
			Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}
}

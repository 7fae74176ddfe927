package com.fenneLin.effects;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenneLin.activityComm.Activity_StarShare_SelectBar;
import com.fenneLin.activityComm.BookBarBookSharePublish;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.config.ConstantValues;
import com.fenneLin.utils.WeChatHelper;
import com.person.reader.R;

/**
 * Shares to the social apps by handing the text to the installed app: share type 0 Weibo, 1
 * WeChat chat, 2 WeChat Moments, 3 QQ, 4 Qzone. Posting to the app's own forum opens the
 * publish screen.
 */
public class ShareManager {

	/**
	 * Told whether a share reached the target app.
	 */
	public interface ActionListener {
		void onShareSuccess(int shareType);

		void onShareError(int shareType);

		void onShareCancel(int shareType);
	}

	private static final String[] TARGET_PACKAGES = {
			"com.sina.weibo", "com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq", "com.qzone"
	};

	private static ShareManager instance;

	public static synchronized ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		return instance;
	}

	/**
	 * Shares the app itself, its name and download link, through the system's share sheet.
	 */
	public void share(Activity activity, ActionListener listener) {
		String appName = activity.getResources().getString(R.string.tts_engine_error_config);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, appName);
		send.putExtra(Intent.EXTRA_TEXT, appName + " " + ConstantValues.KShareDownloadUrl);
		try {
			activity.startActivity(Intent.createChooser(send, "分享"));
			if (listener != null) {
				listener.onShareSuccess(-1);
			}
		} catch (ActivityNotFoundException e) {
			if (listener != null) {
				listener.onShareError(-1);
			}
		}
	}

	/**
	 * Sends title, content, link and image link as text to the app of shareType. The WeChat
	 * types go through WeChatHelper (the bitmap being the WeChat thumbnail); without the app
	 * installed the listener gets onShareError.
	 */
	public void share(Activity activity, int shareType, String title, String content, String url,
			String imageUrl, Bitmap bitmap, ActionListener listener) {
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(title)) {
			text.append(title);
		}
		if (!TextUtils.isEmpty(content) && !content.equals(title)) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(content);
		}
		if (!TextUtils.isEmpty(url)) {
			text.append(' ').append(url);
		}
		if (!TextUtils.isEmpty(imageUrl)) {
			text.append(' ').append(imageUrl);
		}
		boolean sent;
		if (shareType == 1 || shareType == 2) {
			WeChatHelper.register(activity);
			sent = WeChatHelper.isInstalled(activity)
					&& (shareType == 1 || WeChatHelper.supportsTimeline(activity))
					&& WeChatHelper.sendText(activity, text.toString(), shareType == 2);
		} else if (shareType >= 0 && shareType < TARGET_PACKAGES.length) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, title);
			send.putExtra(Intent.EXTRA_TEXT, text.toString());
			send.setPackage(TARGET_PACKAGES[shareType]);
			sent = send.resolveActivity(activity.getPackageManager()) != null;
			if (sent) {
				try {
					activity.startActivity(send);
				} catch (ActivityNotFoundException e) {
					sent = false;
				}
			}
		} else {
			sent = false;
		}
		if (!sent) {
			Toast.makeText(activity, "未安装对应的应用，无法分享", Toast.LENGTH_SHORT).show();
		}
		if (listener != null) {
			if (sent) {
				listener.onShareSuccess(shareType);
			} else {
				listener.onShareError(shareType);
			}
		}
	}

	/**
	 * Opens the forum's publish screen filled from args, without a forum first the forum picker (as
	 * the cloud screens do); with finishCaller the calling screen closes.
	 */
	public void publish(Activity activity, BookShareMeta.MBookBarPublishArgs args, boolean finishCaller,
			ActionListener listener) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("default_intent_key", args);
		ActivityNavigator.getInstance().startActivity(args.iForumId > 0 ? BookBarBookSharePublish.class
				: Activity_StarShare_SelectBar.class, bundle);
		if (finishCaller) {
			activity.finish();
		}
	}
}

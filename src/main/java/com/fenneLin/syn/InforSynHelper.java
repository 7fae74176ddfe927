/*
 * Passes InforSyn's answers on to the screen that asked. getInstance creates the single helper and
 * registers it as InforSyn's delegate; destory unregisters it. Each request method first stores
 * the caller in one shared listener field, so only the latest caller receives answers, including
 * answers to earlier requests. When a response arrives, the helper moves the avatar upload on to
 * its next step if needed and then forwards the response to that listener.
 */
package com.fenneLin.syn;

import android.content.Context;

import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.entity.BookExperience;
import com.fenneLin.entity.InfoSynResponse;

import java.util.Map;

/**
 * Takes InforSyn's answers and hands them to the screen that asked. Finishes the avatar upload:
 * the upload ticket (114) sends the picture on, the stored picture (117) refreshes the profile.
 */
public class InforSynHelper implements InforSyn.InforSynDelegate {
	public interface InforSynListener {
		void onInforSynResponse(InfoSynResponse response);
	}

	/**
	 * Sent as the source of the read-history and read-statistic requests, together with the uid
	 * from FileSynHelper.
	 */
	private static final String KSource = "baidu";
	private static InforSynHelper instance;
	/**
	 * This field is not cleared after an answer, so later responses of any kind still reach the
	 * last caller.
	 */
	private InforSynListener listener;

	public static InforSynHelper getInstance() {
		if (instance == null) {
			instance = new InforSynHelper();
			InforSyn.getInstance().setmInfoSynDelegate(instance);
		}
		return instance;
	}

	public static void init() {
		getInstance();
	}

	/**
	 * After this call the next getInstance builds a new helper and registers it with InforSyn
	 * again.
	 */
	public static void destory() {
		if (instance != null) {
			InforSyn.getInstance().setmInfoSynDelegate(null);
			instance = null;
		}
	}

	private static long baiduUid() {
		return FileSynHelper.getInstance().getBaiduUid();
	}

	public void getBookHaveRead(boolean reset, InforSynListener listener) {
		this.listener = listener;
		InforSyn.getInstance().getBookHaveRead(reset, baiduUid(), KSource);
	}

	public void getBookHaveReadComplete(boolean reset, InforSynListener listener) {
		this.listener = listener;
		InforSyn.getInstance().getBookHaveReadComplete(reset, baiduUid(), KSource);
	}

	public void getBookReadStatistic(Context context, InforSynListener listener) {
		this.listener = listener;
		InforSyn.getInstance().getBookReadStatistic(baiduUid(), KSource);
	}

	public BookExperience getLocalBookExperience() {
		return InforSyn.getInstance().getLocalBookExperience();
	}

	/** Asks for an upload ticket; the picture at path goes up when it arrives. */
	public void uploadUserAvatar(String path) {
		InforSyn.getInstance().uploadUserAvatar(path);
	}

	public void updateUserAvatar() {
		InforSyn.getInstance().updateUserAvatar();
	}

	@Override
	public void onInforSynResponseReceived(InfoSynResponse response) {
		if (response.error == null) {
			// The ticket is read as a map of strings, and its four keys feed the picture upload
			// directly.
			if (response.requestId == InforSyn.InforSyn_RequestId_UploadUserAvatar && response.resObj != null) {
				@SuppressWarnings("unchecked")
				Map<String, String> ticket = (Map<String, String>) response.resObj;
				InforSyn.getInstance().uploadUserAvatarToQN(ticket.get("up_key"), ticket.get("up_token"),
						ticket.get("avatar_path"), ticket.get("header_url"));
			} else if (response.requestId == InforSyn.InforSyn_RequestId_UploadUserAvatarToQN) {
				// The picture is stored, so the profile's avatar is refreshed.
				updateUserAvatar();
			}
		}
		// Every response is forwarded, error ones included, after any next upload step has been
		// started.
		if (listener != null)
			listener.onInforSynResponse(response);
	}
}

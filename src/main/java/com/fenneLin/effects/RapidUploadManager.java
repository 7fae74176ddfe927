package com.fenneLin.effects;

import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.font.FontManager;
import com.fenneLin.utils.BackgroundTask;

import java.util.Collections;

/**
 * Runs the "save to my cloud disk" transfers of forum shares (task-list entries of type 24):
 * each file of a task is copied into the user's cloud disk by the cloud's rapid upload, which
 * needs only the file's checksums.
 */
public class RapidUploadManager {

	/** States of MRapidUploadTask.iState: 21 interrupted, 22 transferring, 23 waiting. */
	public static final int STATE_INTERRUPTED = 21;
	public static final int STATE_RUNNING = 22;
	public static final int STATE_WAITING = 23;

	private static final String TARGET_DIR = "/apps/ibook/books/书吧转存/";

	private static RapidUploadManager instance;

	public static synchronized RapidUploadManager getInstance() {
		if (instance == null) {
			instance = new RapidUploadManager();
		}
		return instance;
	}

	/**
	 * Starts an interrupted transfer again for the files not yet copied. Each file is
	 * {content MD5, slice MD5, CRC32, size, "name.format"}, as the share detail screen passes them.
	 */
	public void retry(BookShareMeta.MRapidUploadTask task) {
		task.iState = STATE_WAITING;
		task.iFailedCount = 0;
		notifyTask(task);
		task.iState = STATE_RUNNING;
		for (int i = task.iFinishedCount; i < task.iFiles.size(); i++) {
			String[] file = task.iFiles.get(i);
			try {
				FileSynHelper.getInstance().RapidUpload(file[0], file[1], file[2], TARGET_DIR + file[4],
						Long.parseLong(file[3]));
				Collections.swap(task.iFiles, i, task.iFinishedCount);
				task.iFinishedCount++;
			} catch (Exception e) {
				task.iFailedCount++;
			}
		}
		task.iState = task.iFailedCount > 0 ? STATE_INTERRUPTED : STATE_RUNNING;
		notifyTask(task);
	}

	/**
	 * Lets the task screen redraw the entry that carries the task.
	 */
	private void notifyTask(BookShareMeta.MRapidUploadTask task) {
		for (BackgroundTask t : FontManager.getInstance().getTasks()) {
			if (t.payload == task) {
				FontManager.getInstance().notifyUploadUpdate(t);
			}
		}
	}
}

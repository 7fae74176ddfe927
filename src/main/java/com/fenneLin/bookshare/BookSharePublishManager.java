/*
 * Publishes forum posts and replies from a background thread, one attempt at a time per task item.
 * Each attempt uploads the pictures, then the shared book if one is needed, then sends the publish
 * request, and it mirrors its progress into a transfer entry registered with FontManager. send
 * builds the task item, records its state, book and entry in three maps keyed by that item, and
 * hands off to start. The worker thread posts every state, count and listener change to the main
 * looper; a failed task keeps its map entries for reSendPublish, and success removes them.
 * Re-shares and downloads go through HttpManager's asynchronous queue and come back in onComplete.
 */
package com.fenneLin.bookshare;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenneLin.activityComm.BookBarBookSharePublish;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.config.Config;
import com.fenneLin.config.ConstantValues;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.font.FontManager;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.http.MultipartForm;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.BackgroundTask;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sends forum posts and replies with their pictures and shared book, each as a transfer task
 * (type 13) in FontManager's list; re-shares and downloads shared books. A post's states: 20
 * pictures going up, 24 book going up, 27 post going out, 28 sent; 23, 26, 29 and 31 (reply)
 * failed at that step.
 */
public class BookSharePublishManager implements HttpCallback {
	/** Told when a post with a shared book is sent (flag) or not; iPostBook is the uploaded book. */
	public interface ShareBookState {
		/**
		 * Called on the main looper. It gets true with the uploaded book after a post that had a
		 * book succeeds. It gets false after any failed post step: with "" if the book upload
		 * failed, otherwise with the book value the attempt started with or had uploaded. Replies
		 * never call it.
		 */
		void onShareBookState(boolean flag, String iPostBook);
	}

	/** Told when a post or reply is sent: 0, or not: -1. */
	public interface TopicPublisRfesh {
		/**
		 * Called on the main looper with 0 after a post, reply or re-share succeeds, and with -1
		 * after any of them fails.
		 */
		void onComplete(long result);
	}

	/**
	 * Base of every upload, publish, reply and re-share request; downloads use the item's own
	 * cloud link instead.
	 */
	private static final String KApiUrl = ConstantValues.KBaseUrl + "/bookbar";
	/**
	 * Request ids that let onComplete tell a re-share answer from a download answer.
	 */
	private static final int KRequestReshare = 1;
	private static final int KRequestDownload = 2;
	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static BookSharePublishManager instance;

	/** The uploaded copy of the shared book, kept so a retried post does not send it again. */
	public String iPostBook = "";
	/**
	 * Read by send for posts only. Nothing here clears it after a send, so later posts share the
	 * same book until the setter is called again.
	 */
	private FileSynHelper.BookSynTask currentUploadBook;
	private ShareBookState shareBookStateListener;
	private TopicPublisRfesh topicRefreshListener;
	/**
	 * posts, entries and books are keyed by the same task item. fail leaves all three in place so
	 * reSendPublish can restart the task; only success removes them.
	 */
	private final Map<BookShareMeta.MbookBarTaskItem, BookBarBookSharePublish.PublishState> posts = new HashMap<BookShareMeta.MbookBarTaskItem, BookBarBookSharePublish.PublishState>();
	/**
	 * Holds the transfer entry FontManager returned for each task; every notify call for that task
	 * passes this entry.
	 */
	private final Map<BookShareMeta.MbookBarTaskItem, BackgroundTask> entries = new HashMap<BookShareMeta.MbookBarTaskItem, BackgroundTask>();
	private final Map<BookShareMeta.MbookBarTaskItem, FileSynHelper.BookSynTask> books = new HashMap<BookShareMeta.MbookBarTaskItem, FileSynHelper.BookSynTask>();
	/**
	 * Worker-thread results are posted here, so task fields, FontManager notifications and
	 * listeners run on the main thread in the order the worker issued them.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static BookSharePublishManager getInstance() {
		if (instance == null)
			instance = new BookSharePublishManager();
		return instance;
	}

	/**
	 * Keeps the low 63 bits of the UUID's high half, which makes the value non-negative, and
	 * writes it in base 36, which gives at most 13 characters.
	 */
	public static String buildShortUUID() {
		return Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE, 36);
	}

	/** The local book that the next post shares; null for none. */
	public void setCurrentUploadBook(FileSynHelper.BookSynTask book) {
		currentUploadBook = book;
	}

	public void setShareBookStateListener(ShareBookState listener) {
		shareBookStateListener = listener;
	}

	public void setTopicPublicRefreshListener(TopicPublisRfesh listener) {
		topicRefreshListener = listener;
	}

	public void SendPublishData(BookBarBookSharePublish.PublishState state) {
		send(state, false);
	}

	public void SendTopicReply(BookBarBookSharePublish.PublishState state) {
		send(state, true);
	}

	/** Sends a failed post or reply again. */
	public void reSendPublish(BookShareMeta.MbookBarTaskItem task) {
		// Null once the task has succeeded, so a resend after success does nothing. The reply flag
		// is rebuilt from state.fromSrc, where 1 is treated as a reply.
		BookBarBookSharePublish.PublishState state = posts.get(task);
		if (state != null)
			start(task, state, state.fromSrc == 1, books.get(task));
	}

	private void send(BookBarBookSharePublish.PublishState state, boolean reply) {
		BookShareMeta.MbookBarTaskItem task = new BookShareMeta.MbookBarTaskItem();
		// A reply's list title is its trimmed text; a post's list title is its draft content.
		task.iTitle = reply ? state.trimmedContent : state.draftContent;
		task.iCreater = state.createrName;
		task.iTypeStr = state.typeStr;
		posts.put(task, state);
		// A reply never carries a book, even when one is set.
		books.put(task, reply ? null : currentUploadBook);
		// Type 13 marks a publish task in FontManager's list.
		entries.put(task, FontManager.getInstance().addTask(new BackgroundTask(-10, 13, 0, task)));
		start(task, state, reply, reply ? null : currentUploadBook);
	}

	private void start(final BookShareMeta.MbookBarTaskItem task, final BookBarBookSharePublish.PublishState state,
			final boolean reply, final FileSynHelper.BookSynTask book) {
		// Snapshot taken before the thread starts, so the whole attempt sees one value of
		// iPostBook.
		final String postedBook = iPostBook;
		// One unit per picture, plus one for the book when it still has to be uploaded. For
		// example, 3 pictures and a book with iPostBook empty give 4; with iPostBook set, they
		// give 3.
		task.iTotalCount = state.picPaths.size() + (book != null && postedBook.length() == 0 ? 1 : 0);
		task.iFinishedCount = 0;
		task.iFailedCount = 0;
		task.iProgress = 0;
		setState(task, 20);
		// Uploads and the publish request block, so they run off the main thread; a resend starts
		// a new thread on the same task item.
		new Thread("publish") {
			@Override
			public void run() {
				StringBuilder pics = new StringBuilder();
				for (String path : state.picPaths) {
					String url = upload("/pic_upload", "pic", path);
					if (url == null) {
						// Stops at the first failed picture; pictures that were already uploaded
						// are sent again on a resend.
						fail(task, 23, reply, postedBook);
						return;
					}
					// Urls are joined with commas: u1 and u2 give "u1,u2".
					pics.append(pics.length() > 0 ? "," : "").append(url);
					done(task);
				}
				String sharedBook = postedBook;
				// Uploaded only when the attempt has no earlier uploaded copy.
				if (book != null && sharedBook.length() == 0) {
					setState(task, 24);
					sharedBook = upload("/book_upload", "book", book.book.getLocalFullPath());
					if (sharedBook == null) {
						// Passes "" because no book was uploaded in this attempt.
						fail(task, 26, reply, "");
						return;
					}
					done(task);
				}
				setState(task, 27);
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", String.valueOf(InforSyn.getInstance().getUser().getUserId()));
				params.put("topicId", String.valueOf(state.topicId));
				params.put("forumId", String.valueOf(state.forumId));
				// Nulls go out as "", so each key always has a string value.
				params.put("content", state.trimmedContent == null ? "" : state.trimmedContent);
				params.put("pics", pics.toString());
				// A reply sends only uid, topicId, forumId, content and pics.
				if (!reply) {
					params.put("type", String.valueOf(state.type));
					params.put("originalType", String.valueOf(state.originalType));
					params.put("original", String.valueOf(state.original));
					params.put("title", state.draftContent == null ? "" : state.draftContent);
					params.put("typeStr", state.typeStr == null ? "" : state.typeStr);
					params.put("strColor", String.valueOf(state.strColor));
					params.put("bookId", String.valueOf(state.bookId));
					params.put("bookStore", String.valueOf(state.bookStore));
					params.put("bookName", state.bookName == null ? "" : state.bookName);
					params.put("cloudLink", state.cloudLink == null ? "" : state.cloudLink);
					params.put("cloudPath", state.cloudPath == null ? "" : state.cloudPath);
					params.put("fileSize", String.valueOf(state.fileSize));
					// Empty when the post shares no book.
					params.put("sharedBook", sharedBook);
					params.put("score", String.valueOf(state.scoreValue));
					params.put("supportPoint", String.valueOf(state.supportPoint));
					params.put("supportStr", state.supportStr == null ? "" : state.supportStr);
					params.put("albumId", String.valueOf(state.albumId));
				}
				HttpRequest request = new HttpRequest(0, KApiUrl + (reply ? "/topic_reply" : "/topic_publish"),
						HttpRequest.HttpMethod.METHOD_POST, null);
				request.setParams(params);
				// Success needs a JSON answer with code 0 and a data value; anything else fails
				// this step.
				if (answerData(HttpManager.getInstance().sendSync(request)) == null) {
					// The failure state is 29 for a post and 31 for a reply.
					fail(task, reply ? 31 : 29, reply, sharedBook);
					return;
				}
				final String posted = sharedBook;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						task.iState = 28;
						task.iProgress = 100;
						posts.remove(task);
						books.remove(task);
						// Cleared on success, so the next post uploads its book afresh.
						iPostBook = "";
						// The entry is removed from the map and handed to FontManager in one step.
						FontManager.getInstance().notifyComplete(entries.remove(task));
						// Only a post that carried a book reports its shared book.
						if (!reply && book != null && shareBookStateListener != null)
							shareBookStateListener.onShareBookState(true, posted);
						if (topicRefreshListener != null)
							topicRefreshListener.onComplete(0);
					}
				});
			}
		}.start();
	}

	/** Uploads a file as a multipart field; the url the server kept, or null. */
	private String upload(String path, String field, String filePath) {
		// Any error, from opening the file to a failed answer, becomes null.
		try {
			MultipartForm form = new MultipartForm();
			form.addField("uid", String.valueOf(InforSyn.getInstance().getUser().getUserId()));
			form.addFile(field, new File(filePath).getName(), new FileInputStream(filePath), "application/octet-stream");
			HttpRequest request = new HttpRequest(0, KApiUrl + path, HttpRequest.HttpMethod.METHOD_POST, null);
			request.setMultipartForm(form);
			Object data = answerData(HttpManager.getInstance().sendSync(request));
			// The data value is returned in its string form.
			return data == null ? null : data.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** The data of a {"code":0,"data":..} answer; null for a failed one. */
	private static Object answerData(Object body) {
		try {
			// The cast and the parse throw for a non-string body or bad JSON, and the catch turns
			// that into null.
			JSONObject json = new JSONObject((String) body);
			// opt returns null when data is missing, so a code-0 answer without data also counts
			// as a failure.
			return json.getInt("code") == 0 ? json.opt("data") : null;
		} catch (Exception e) {
			return null;
		}
	}

	private void setState(final BookShareMeta.MbookBarTaskItem task, final int state) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				task.iState = state;
				FontManager.getInstance().notifyUploadUpdate(entries.get(task));
			}
		});
	}

	private void done(final BookShareMeta.MbookBarTaskItem task) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				task.iFinishedCount++;
				// The +1 keeps progress below 100 until success sets it, and it avoids division by
				// zero when there is nothing to upload. With iTotalCount 4, two finished give 200
				// / 5 = 40, and all four give 80.
				task.iProgress = task.iFinishedCount * 100 / (task.iTotalCount + 1);
				FontManager.getInstance().notifyUploadUpdate(entries.get(task));
			}
		});
	}

	private void fail(final BookShareMeta.MbookBarTaskItem task, final int state, final boolean reply,
			final String sharedBook) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				task.iState = state;
				// Grows on each failed attempt; start resets it to 0 on a resend.
				task.iFailedCount++;
				FontManager.getInstance().notifyFail(entries.get(task));
				// Replies do not report to the share-book listener; the refresh listener hears
				// every failure.
				if (!reply && shareBookStateListener != null)
					shareBookStateListener.onShareBookState(false, sharedBook);
				if (topicRefreshListener != null)
					topicRefreshListener.onComplete(-1);
			}
		});
	}

	/** Shares again a book whose share ran out; type as the forum gives it. */
	public void reShareBook(BookShareMeta.MBookBarShareItem item, long topicId, int type) {
		// Queued asynchronously; the item rides along as user data so onComplete can update it.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(InforSyn.getInstance().getUser().getUserId()));
		params.put("contentId", String.valueOf(item.iId));
		params.put("topicId", String.valueOf(topicId));
		params.put("type", String.valueOf(type));
		HttpRequest request = new HttpRequest(KRequestReshare, KApiUrl + "/reshare", HttpRequest.HttpMethod.METHOD_POST,
				this, item);
		request.setParams(params);
		HttpManager.getInstance().addRequest(request);
	}

	/** Downloads a shared book from its cloud link into the download folder and the shelf. */
	public void singleDownLoad(BookShareMeta.MBookBarShareItem item) {
		// getName keeps only the last path part, so a name "a/b" with format "epub" is saved as
		// "b.epub" in the download folder.
		String path = FileUtils.getDownloadDir() + new File(item.iBookName + "." + item.iFormat).getName();
		HttpRequest request = new HttpRequest(KRequestDownload, item.iCloudLink, HttpRequest.HttpMethod.METHOD_GET,
				this, item);
		request.setSavePath(path);
		HttpManager.getInstance().addRequest(request, true);
		// Shown when the download is queued, not when it ends.
		Toast.makeText(MyApplication.getInstance(), "《" + item.iBookName + "》已加入下载", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Download progress is not shown.
	 */
	@Override
	public void onUpdate(int requestId, int current, int total, Object userData) {
	}

	@Override
	public void onComplete(int requestId, int status, Object result, Object userData) {
		// Both request kinds carry the share item as user data.
		BookShareMeta.MBookBarShareItem item = (BookShareMeta.MBookBarShareItem) userData;
		if (requestId == KRequestReshare) {
			// Needs HTTP 200 and a code-0 answer with data; on success the item's upload state
			// goes to 0.
			boolean ok = status == 200 && answerData(result) != null;
			if (ok)
				item.iUpLoadState = 0;
			Toast.makeText(MyApplication.getInstance(), ok ? "重新分享成功" : "重新分享失败", Toast.LENGTH_SHORT).show();
			if (topicRefreshListener != null)
				topicRefreshListener.onComplete(ok ? 0 : -1);
		} else if (requestId == KRequestDownload) {
			if (status != 200) {
				Toast.makeText(MyApplication.getInstance(), "《" + item.iBookName + "》下载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// For a download, result is the path the file was saved to.
			String path = (String) result;
			// Adds the file to the read records with its type and formatted size.
			Config.AddReadRecord(-1L, path, item.iBookName, FileUtils.getFileType(path), 0.0,
					FileUtils.formatSize(new File(path).length()), null, false, false, 1, 2, Integer.MAX_VALUE);
			// Refreshes the foreground screen so the change made by the new read record shows.
			MyApplication.getInstance().refreshForegroundActivity();
			Toast.makeText(MyApplication.getInstance(), "《" + item.iBookName + "》下载成功", Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Sends a reader's book-list and review actions to the server through HttpManager and hands each
 * answer back to the caller's DataArrivalListener. Every request carries the userData pair
 * {listener, extra}. onComplete unpacks that pair, parses the JSON answer and chooses what to
 * report by the request code. POST requests go through post, which adds the signed-in user's uid
 * ahead of the caller's pairs. One lazily created shared instance is the callback for all of these
 * requests.
 */
package com.fenneLin.net;

import com.fenneLin.config.DataMeta;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.syn.InforSyn;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * What a reader does to a book list or a book review: agree, favorite, comment, review, topics.
 * Answers are {"success":..,"msg":..,"data":..}.
 */
public class BookListActionManager implements HttpCallback {
	private static final String KBaseUrl = "http://api.bookstore.example";
	/**
	 * Sent as the count parameter of getComments, so each comment page asks for at most 20 items.
	 */
	private static final int KPageSize = 20;
	private static BookListActionManager instance;
	/**
	 * Used only to map the data of code 10 into a MBookListCommentSet.
	 */
	private final Gson gson = new Gson();

	public static BookListActionManager getInstance() {
		if (instance == null)
			instance = new BookListActionManager();
		return instance;
	}

	/**
	 * keyValues is read in pairs, key then value; an odd trailing element is skipped by the i + 1
	 * test. For example, ("id","5","agree","1") gives uid, id=5 and agree=1, and a caller's "uid"
	 * pair would replace the one put first.
	 */
	private void post(int code, String path, DataArrivalListener listener, Object[] extra, String... keyValues) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(InforSyn.getInstance().getUser().getUserId()));
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			params.put(keyValues[i], keyValues[i + 1]);
		HttpRequest request = new HttpRequest(code, KBaseUrl + path, HttpRequest.HttpMethod.METHOD_POST, this,
				new Object[]{listener, extra});
		request.setParams(params);
		HttpManager.getInstance().addRequest(request);
	}

	/** 20: agree 1 agrees with the list, 0 takes it back; the answer is a Boolean, params {msg}. */
	public void setAgree(int listId, int agree, DataArrivalListener listener) {
		// extra needs one slot because onComplete writes the server's msg into extra[0] for codes
		// 20 and 21.
		post(20, "/books/album/agree", listener, new Object[]{null}, "id", String.valueOf(listId), "agree",
				String.valueOf(agree));
	}

	/** 21: favorite 1 keeps the list, 0 drops it; the answer is a Boolean, params {msg}. */
	public void setFavorite(int listId, int favorite, DataArrivalListener listener) {
		post(21, "/books/album/favorite", listener, new Object[]{null}, "id", String.valueOf(listId), "favorite",
				String.valueOf(favorite));
	}

	/** 10: a page of a list's comments from offset, a DataMeta.MBookListCommentSet; params {clear}. */
	public void getComments(int listId, int offset, DataArrivalListener listener) {
		// Sent as a GET with a query string rather than through post, so no uid is added; extra[0]
		// is true only for offset 0, which marks a first page.
		HttpRequest request = new HttpRequest(10, KBaseUrl + "/books/album/comments?id=" + listId + "&offset="
				+ offset + "&count=" + KPageSize, HttpRequest.HttpMethod.METHOD_GET, this,
				new Object[]{listener, new Object[]{offset == 0}});
		HttpManager.getInstance().addRequest(request);
	}

	/** 11: comments on a book list. */
	public void commentBookList(int listId, String content, DataArrivalListener listener) {
		// An empty extra is enough here: onComplete reports only 0 or -1, with null data.
		post(11, "/books/album/comment", listener, new Object[0], "id", String.valueOf(listId), "content", content);
	}

	/** 1: a new topic (topicId 0, with its title) or a reply to a topic. */
	public void submitTopic(String userId, int topicId, String title, String content, DataArrivalListener listener) {
		// A null title becomes an empty string, which is what a reply with a topicId other than 0
		// normally passes.
		post(1, "/topic/submit", listener, new Object[0], "userId", userId, "topicId", String.valueOf(topicId),
				"title", title == null ? "" : title, "content", content);
	}

	/** 7: a review of a book with its score. */
	public void publishBookReview(String userId, int bookStore, String bookId, String bookName, String title,
			String content, float score, DataArrivalListener listener) {
		// score goes out through String.valueOf, so 4.5f is sent as "4.5".
		post(7, "/book/review/publish", listener, new Object[0], "userId", userId, "bookstore",
				String.valueOf(bookStore), "bid", bookId, "name", bookName, "title", title,
				"content", content, "score", String.valueOf(score));
	}

	/** 4: a reply to a book review. */
	public void replyBookReview(String userId, int topicId, String content, DataArrivalListener listener) {
		post(4, "/book/review/reply", listener, new Object[0], "userId", userId, "topicId", String.valueOf(topicId),
				"content", content);
	}

	@Override
	public void onUpdate(int requestId, int current, int total, Object userData) {
	}

	@Override
	public void onComplete(int code, int status, Object result, Object userData) {
		DataArrivalListener listener = (DataArrivalListener) ((Object[]) userData)[0];
		Object[] extra = (Object[]) ((Object[]) userData)[1];
		// With no listener the answer is dropped without being parsed.
		if (listener == null)
			return;
		if (status != 200) {
			// The HTTP status itself becomes the errorCode, so a listener sees for example 404,
			// not -1.
			listener.OnNewDataArrived(code, status, null, extra);
			return;
		}
		try {
			// Any failure to cast, parse or read "success" falls to the catch below and is
			// reported as -1.
			JsonObject answer = JsonParser.parseString((String) result).getAsJsonObject();
			boolean success = answer.get("success").getAsBoolean();
			JsonElement msg = answer.get("msg");
			if (code == 20 || code == 21) {
				// msg goes to the listener as null when it is missing or JSON null; errorCode
				// stays 0 and data is the Boolean success, even when that is false.
				extra[0] = msg == null || msg.isJsonNull() ? null : msg.getAsString();
				listener.OnNewDataArrived(code, 0, success, extra);
			} else if (code == 10) {
				// Codes for comments: -1 when success is false, Integer.MIN_VALUE for an empty
				// page (no more comments), and 0 with the set. A success with no data maps to null
				// and ends in the catch as -1.
				DataMeta.MBookListCommentSet set = success
						? gson.fromJson(answer.get("data"), DataMeta.MBookListCommentSet.class) : null;
				if (!success)
					listener.OnNewDataArrived(code, -1, null, extra);
				else if (set.comments == null || set.comments.isEmpty())
					listener.OnNewDataArrived(code, Integer.MIN_VALUE, null, extra);
				else
					listener.OnNewDataArrived(code, 0, set, extra);
			} else {
				listener.OnNewDataArrived(code, success ? 0 : -1, null, extra);
			}
		} catch (Exception e) {
			listener.OnNewDataArrived(code, -1, null, extra);
		}
	}
}

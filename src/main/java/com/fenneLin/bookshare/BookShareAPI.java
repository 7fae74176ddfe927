package com.fenneLin.bookshare;

import com.fenneLin.bookstore.BookStoreApi;
import com.fenneLin.config.ConstantValues;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.Logger;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The book forum's requests. Every answer is {"code":0,"data":...}; a non-zero code is passed on
 * as the error, an empty list as Integer.MIN_VALUE, an HTTP failure as its status. Forum objects
 * travel under the field names of the BookShareMeta classes; a list item's class follows its
 * iStyle, or else its iType.
 */
public class BookShareAPI implements HttpCallback {
	private static final String KApiUrl = ConstantValues.KBaseUrl + "/bookbar";
	private static BookShareAPI instance;

	/** Item class of each topic-list iStyle, as BookBarAdapter's style views read them. */
	private static final Map<Integer, Class<?>> KTopicStyles = new HashMap<Integer, Class<?>>();
	/** Item class of each comment-list iStyle, as the BookBarCommentStyle views read them. */
	private static final Map<Integer, Class<?>> KCommentStyles = new HashMap<Integer, Class<?>>();
	/** Item class of a topic-list row whose iStyle names none, by iType, as BookShareTopicFragment opens it. */
	private static final Map<Integer, Class<?>> KTopicTypes = new HashMap<Integer, Class<?>>();
	static {
		int[][] topic = {{0, 31}, {1, 20}, {2, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 22, 32},
				{3, 7, 21, 30, 33}, {4, 5, 6}, {8, 24}, {25}, {28}};
		Class<?>[] topicClasses = {BookShareMeta.MbookBarStyle_0Item.class, BookShareMeta.MbookBarStyle_1Item.class,
				BookShareMeta.MbookBarStyle_2Item.class, BookShareMeta.MbookBarStyle_3Item.class,
				BookShareMeta.MbookBarStyle_4Item.class, BookShareMeta.MbookBarStyle_8Item.class,
				BookShareMeta.MbookBarStyle_9Item.class, BookShareMeta.MbookBarCommentStyleItem.class};
		for (int i = 0; i < topic.length; i++)
			for (int style : topic[i])
				KTopicStyles.put(style, topicClasses[i]);
		KCommentStyles.put(0, BookShareMeta.MbookBarCommentHeaderItem.class);
		for (int style : new int[]{1, 5, 11})
			KCommentStyles.put(style, BookShareMeta.MBookBarCommentItem.class);
		for (int style : new int[]{2, 3, 4})
			KCommentStyles.put(style, BookShareMeta.MBookBarCommentSmallItem.class);
		KTopicTypes.put(1, BookShareMeta.MbookBarStyle_1Item.class);
		KTopicTypes.put(6, BookShareMeta.MbookBarStyle_6Item.class);
		KTopicTypes.put(7, BookShareMeta.MbookBarStyle_7Item.class);
		KTopicTypes.put(12, BookShareMeta.MbookBarStyle_12Item.class);
	}

	private final Gson plainGson;
	private final Gson gson;
	private int bookSearchOffset = 0;

	private BookShareAPI() {
		ExclusionStrategy viewsAndBitmaps = new ExclusionStrategy() {
			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				return false;
			}

			@Override
			public boolean shouldSkipClass(Class<?> c) {
				return c.getName().startsWith("android.");
			}
		};
		plainGson = new GsonBuilder().setExclusionStrategies(viewsAndBitmaps).create();
		gson = new GsonBuilder().setExclusionStrategies(viewsAndBitmaps)
				.registerTypeAdapter(BookShareMeta.MbookBarBaseStyleItem.class,
						new JsonDeserializer<BookShareMeta.MbookBarBaseStyleItem>() {
							@Override
							public BookShareMeta.MbookBarBaseStyleItem deserialize(JsonElement json, Type type,
									JsonDeserializationContext context) throws JsonParseException {
								Class<?> c = styleClass(KTopicStyles, json);
								if (c == null)
									c = classOf(KTopicTypes, json, "iType");
								if (c == BookShareMeta.MbookBarStyle_7Item.class) {
									// Its iForumId is a String, which the base's int iForumId can't take.
									JsonObject o = json.getAsJsonObject().deepCopy();
									JsonElement forumId = o.remove("iForumId");
									BookShareMeta.MbookBarStyle_7Item item = context.deserialize(o, c);
									item.iForumId = forumId == null || forumId.isJsonNull() ? null : forumId.getAsString();
									return item;
								}
								if (c == null)
									return plainGson.fromJson(json, BookShareMeta.MbookBarBaseStyleItem.class);
								return context.deserialize(json, c);
							}
						}).create();
	}

	public static BookShareAPI getInstance() {
		if (instance == null)
			instance = new BookShareAPI();
		return instance;
	}

	private static Class<?> styleClass(Map<Integer, Class<?>> styles, JsonElement json) {
		return classOf(styles, json, "iStyle");
	}

	private static Class<?> classOf(Map<Integer, Class<?>> classes, JsonElement json, String key) {
		JsonElement value = json.isJsonObject() ? json.getAsJsonObject().get(key) : null;
		return value == null || value.isJsonNull() ? null : classes.get(value.getAsInt());
	}

	private static String enc(String s) {
		return s == null ? "" : URLEncoder.encode(s);
	}

	private static long userId() {
		return InforSyn.getInstance().getUser().getUserId();
	}

	private void get(int code, String pathAndQuery, DataArrivalListener listener, Object... extra) {
		send(code, pathAndQuery, null, listener, extra);
	}

	/** postParams null sends a GET; the user's id goes with every request as uid. */
	private void send(int code, String pathAndQuery, Map<String, String> postParams, DataArrivalListener listener,
			Object[] extra) {
		String url = pathAndQuery.startsWith("http") ? pathAndQuery : KApiUrl + pathAndQuery;
		if (!pathAndQuery.startsWith("http"))
			url += (url.indexOf('?') < 0 ? "?" : "&") + "uid=" + userId();
		HttpRequest request = new HttpRequest(code, url,
				postParams == null ? HttpRequest.HttpMethod.METHOD_GET : HttpRequest.HttpMethod.METHOD_POST, this,
				new Object[]{listener, extra});
		if (postParams != null)
			request.setParams(postParams);
		HttpManager.getInstance().addRequest(request);
	}

	private void post(int code, String path, DataArrivalListener listener, Object[] extra, String... keyValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			params.put(keyValues[i], keyValues[i + 1]);
		send(code, path, params, listener, extra);
	}

	// ---- requests ----

	/** 87: {isExpired, payUrl} of the reader's subscription. */
	public void getSubscribeVipState(DataArrivalListener listener) {
		get(87, "/vip_state", listener);
	}

	/** 88: {count, reply, portrait}: the number of comments on a book and the newest one. */
	public void GetBookCommentCount(long bookId, int bookStore, DataArrivalListener listener) {
		get(88, "/book_comment_count?bid=" + bookId + "&bookstore=" + bookStore, listener);
	}

	/** 98: the first ad of the list at the ad path. */
	public void GetBookStorePushVideoAdLists(String path, DataArrivalListener listener) {
		requestAds(98, true, path, listener);
	}

	/** 97: the first ad of the list at the ad path. */
	public void GetPushVideoAdLists(String path, DataArrivalListener listener) {
		requestAds(97, true, path, listener);
	}

	/** 92: the ads at the ad path. */
	public void GetAdLists(String path, DataArrivalListener listener) {
		requestAds(92, false, path, listener);
	}

	/** The ad server's answer is read by BookStoreApi.requestAdUrl; it is handed on under the forum's code. */
	private void requestAds(final int code, final boolean firstOnly, String path, final DataArrivalListener listener) {
		BookStoreApi.getInstance().requestAdUrl(path, new DataArrivalListener() {
			@Override
			public boolean OnNewDataArrived(int requestCode, int errorCode, Object data, Object... params) {
				if (errorCode == 0 && firstOnly)
					data = data instanceof List && ((List<?>) data).size() > 0 ? ((List<?>) data).get(0) : null;
				return listener.OnNewDataArrived(code, errorCode, data);
			}
		});
	}

	/** 50: {header: MbookBarWuMain, intro: [MbookBarWuIntro]} of a forum's owner post. */
	public void GetBookShareSmallBarWu(long forumId, DataArrivalListener listener) {
		get(50, "/forum_master?forumId=" + forumId, listener);
	}

	/** 40: forums of a kind; params {section headers, refresh}. */
	public void GetPersonalForumList(int type, long offset, DataArrivalListener listener, boolean refresh) {
		get(40, "/forums?type=" + type + "&offset=" + offset, listener, null, refresh);
	}

	/** 51: the forums the reader follows; params {null, refresh}. */
	public void GetPersonalForumFocusedList(long offset, DataArrivalListener listener, boolean refresh) {
		get(51, "/forums_focused?offset=" + offset, listener, null, refresh);
	}

	/** 49: the items of a board's "more" page. */
	public void GetBookShareBarMoreMainPage(int boardType, DataArrivalListener listener) {
		get(49, "/board_more?type=" + boardType, listener);
	}

	/** 21: follows or leaves a forum; params {{focus}}. */
	public void BookShareSmallBarFocus(long forumId, boolean focus, DataArrivalListener listener) {
		post(21, "/forum_focus", listener, new Object[]{new Object[]{focus}}, "forumId", String.valueOf(forumId),
				"focus", focus ? "1" : "0");
	}

	/** 22: signs in to a forum; params {answer map}. */
	public void BookShareSmallBarSign(long forumId, DataArrivalListener listener) {
		post(22, "/forum_sign", listener, new Object[]{null}, "forumId", String.valueOf(forumId));
	}

	/** 16: {header, announces} of a forum. */
	public void GetBookShareSmallBarMainPage(long forumId, DataArrivalListener listener) {
		get(16, "/forum_main?forumId=" + forumId, listener);
	}

	/** 17: a page of a forum's topics after lastId (0 for the first); params {refresh}. */
	public void GetBookShareSmallBarTopics(boolean refresh, long forumId, long lastId, int listType, int filter,
			DataArrivalListener listener) {
		get(17, "/forum_topics?forumId=" + forumId + "&lastId=" + (refresh ? 0 : lastId) + "&listType=" + listType
				+ "&filter=" + filter, listener, refresh);
	}

	/** 30: a page of the reader's notices of a tab after lastId; params {{tab, refresh}}. */
	public void GetPersonalNotifies(boolean refresh, int tab, long lastId, DataArrivalListener listener) {
		get(30, "/notifies?tab=" + tab + "&lastId=" + (refresh ? 0 : lastId), listener,
				new Object[]{new Object[]{tab, refresh}});
	}

	/** 32: removes notices (ids joined by commas); params {tab}. */
	public void GetPersonalNotifiesRemove(int tab, String ids, DataArrivalListener listener) {
		post(32, "/notifies_remove", listener, new Object[]{tab}, "tab", String.valueOf(tab), "ids", ids);
	}

	/** 18: a topic's detail; params {{refId, position}}. */
	public void GetBookShareBarTopicDetail(long topicId, long refId, int position, DataArrivalListener listener) {
		get(18, "/topic_detail?topicId=" + topicId, listener, new Object[]{new Object[]{refId, position}});
	}

	/**
	 * 19: {count, comments}: a page of a topic's comments after lastId (0 for the first), oldest
	 * first unless reverse; params {refresh, count of all comments}.
	 */
	public void GetBookShareBarTopicComments(boolean refresh, long topicId, long lastId, boolean reverse,
			DataArrivalListener listener) {
		get(19, "/topic_comments?topicId=" + topicId + "&lastId=" + (refresh ? 0 : lastId) + "&order="
				+ (reverse ? 1 : 0), listener, refresh, null);
	}

	/** 60: a page of a reader's topics (type 0) or replies (type 1) from offset (userId 0: the reader's own). */
	public void GetPersonalTopicList(long userId, int type, int offset, DataArrivalListener listener, boolean refresh) {
		get(60, "/personal_topics?userId=" + userId + "&type=" + type + "&offset=" + offset, listener, refresh);
	}

	/**
	 * 56: {reply, replies} of a reply; params {{replyId, topicId, count, offset, lastId, refresh,
	 * extras}}, extras being the caller's own values.
	 */
	public void GetReplyReplies(long replyId, long topicId, int count, int offset, long lastId, int refresh, int order,
			int type, DataArrivalListener listener, Object... extras) {
		get(56, "/reply_replies?replyId=" + replyId + "&topicId=" + topicId + "&count=" + count + "&offset=" + offset
				+ "&lastId=" + lastId + "&order=" + order + "&type=" + type, listener,
				new Object[]{new Object[]{replyId, topicId, count, offset, lastId, refresh == 1, extras}});
	}

	/** 79: a page of shared books matching the keyword. */
	public void SearchMatchTypeBookList(String keyword, int type, boolean reset, int count,
			DataArrivalListener listener) {
		if (reset)
			bookSearchOffset = 0;
		get(79, "/book_search?key=" + enc(keyword) + "&type=" + type + "&offset=" + bookSearchOffset + "&count="
				+ count, listener);
	}

	/** 33: reports a topic; reasons are the reason ids joined by spaces. */
	public void GetPersonalComplaintPost(long topicId, int type, String reasons, String desc,
			DataArrivalListener listener) {
		post(33, "/complaint", listener, new Object[0], "topicId", String.valueOf(topicId), "type",
				String.valueOf(type), "reasons", reasons.trim(), "desc", desc);
	}

	/** 96: adds today's sign-in card of this version; the answer's text. */
	public void GetMultAdd(String version, DataArrivalListener listener) {
		post(96, "/card_add", listener, new Object[0], "version", version);
	}

	/** 95: the reader's card value text. */
	public void GetMultQuery(DataArrivalListener listener) {
		get(95, "/card_query", listener);
	}

	/** 78: the number of books shared (data, Long) and on the server (params[0], Long). */
	public void GetShuBarShareNum(DataArrivalListener listener) {
		get(78, "/share_num", listener, (Object) null);
	}

	public void GetPersonalInfo(boolean refresh, DataArrivalListener listener) {
		GetPersonalInfo(refresh, listener, 0L);
	}

	/** 61: a reader's page (0: the reader's own): profile, forums, topics and replies. */
	public void GetPersonalInfo(boolean refresh, DataArrivalListener listener, long userId) {
		get(61, "/personal?userId=" + userId + "&refresh=" + (refresh ? 1 : 0), listener);
	}

	public void GetShuBarShare(boolean reset, int offset, int forumId, int sort, int count,
			DataArrivalListener listener) {
		GetShuBarShare(reset, offset, forumId, sort, count, listener, false);
	}

	/** 63: {books, forums}: a page of shared books; params {{reset, withForums}}. */
	public void GetShuBarShare(boolean reset, int offset, int forumId, int sort, int count,
			DataArrivalListener listener, boolean withForums) {
		get(63, "/shares?forumId=" + forumId + "&offset=" + offset + "&sort=" + sort + "&count=" + count
				+ "&forums=" + (withForums ? 1 : 0), listener, new Object[]{new Object[]{reset, withForums}});
	}

	/**
	 * 62: a page of a book's comments after lastId (-1 for the first); params {refresh, count of
	 * all comments, count of the reader's own ("-1": none)}.
	 */
	public void GetBookRelatedCommentTopics(boolean refresh, long bookId, int bookStore, long lastId, boolean hot,
			DataArrivalListener listener) {
		get(62, "/book_comments?bid=" + bookId + "&bookstore=" + bookStore + "&lastId=" + lastId + "&hot="
				+ (hot ? 1 : 0), listener, refresh, null, null);
	}

	/** 4: replies to a shared book's topic. */
	public void CommentBookShare(long topicId, String content, DataArrivalListener listener) {
		post(4, "/topic_reply", listener, new Object[0], "topicId", String.valueOf(topicId), "content", content);
	}

	/** 55: calls a task's return url; params {type}. */
	public void DoUrlConnection(String url, int type, DataArrivalListener listener) {
		get(55, url, listener, type);
	}

	/** 59: {book, postType, forumName, topicName, forumId} of a shared book. */
	public void GetLocalBookInfo(long contentId, DataArrivalListener listener) {
		get(59, "/share_detail?contentId=" + contentId, listener);
	}

	/** 80: the link that shares a book on a platform; params {type}. */
	public void GetShareSocialUrlForLocalBook(long bookId, String bookName, int type, DataArrivalListener listener) {
		get(80, "/share_link?contentId=" + bookId + "&name=" + enc(bookName) + "&type=" + type, listener, type);
	}

	/** 85: the content task of a topic. */
	public void GetRemoteTaskInfo(long topicId, DataArrivalListener listener) {
		get(85, "/content_task?topicId=" + topicId, listener);
	}

	/** 48: {recommends, focusedFeeds} of the discovery page. */
	public void GetBookShareBarDiscoveryMainPage(DataArrivalListener listener) {
		get(48, "/discovery", listener);
	}

	/** 47: {forums, topics} matching the keyword; params {{aReset, aKeyword, aOffset}}. */
	public void GetBookShareBarSearchResult(boolean reset, String keyword, int type, long lastId, int offset,
			DataArrivalListener listener) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("aReset", reset);
		parameters.put("aKeyword", keyword);
		parameters.put("aOffset", offset);
		get(47, "/search?key=" + enc(keyword) + "&type=" + type + "&lastId=" + lastId + "&offset=" + offset, listener,
				parameters);
	}

	/** 15: {forums, recommends, focusedFeeds, banners} of the forum's main page. */
	public void GetBookShareBarMainPage(DataArrivalListener listener) {
		get(15, "/main", listener);
	}

	/** 34: likes a comment of a topic. */
	public void GetBookCommentLike(long topicId, long commentId, DataArrivalListener listener) {
		post(34, "/comment_like", listener, new Object[0], "topicId", String.valueOf(topicId), "commentId",
				String.valueOf(commentId));
	}

	/** 35: likes a reply. */
	public void GetPersonalLikeReply(long replyId, DataArrivalListener listener) {
		post(35, "/reply_like", listener, new Object[0], "replyId", String.valueOf(replyId));
	}

	/** 36: takes side 1 or 2 in a topic's vote. */
	public void GetPersonalOpinion(long topicId, int opinion, DataArrivalListener listener) {
		post(36, "/opinion", listener, new Object[0], "topicId", String.valueOf(topicId), "opinion",
				String.valueOf(opinion));
	}

	// ---- answers ----

	@Override
	public void onUpdate(int requestId, int current, int total, Object userData) {
	}

	@Override
	public void onComplete(int code, int status, Object result, Object userData) {
		DataArrivalListener listener = (DataArrivalListener) ((Object[]) userData)[0];
		Object[] extra = (Object[]) ((Object[]) userData)[1];
		if (listener == null)
			return;
		if (status != 200) {
			listener.OnNewDataArrived(code, status, null, extra);
			return;
		}
		if (code == 55) {
			listener.OnNewDataArrived(code, 0, result, extra);
			return;
		}
		JsonElement data;
		try {
			JsonObject answer = JsonParser.parseString((String) result).getAsJsonObject();
			int err = answer.has("code") ? answer.get("code").getAsInt() : -1;
			if (err != 0) {
				JsonElement msg = answer.get("msg");
				listener.OnNewDataArrived(code, err, msg == null || msg.isJsonNull() ? null : msg.getAsString(), extra);
				return;
			}
			data = answer.get("data");
		} catch (Exception e) {
			Logger.log("BookShareAPI " + code + ": " + e);
			listener.OnNewDataArrived(code, -1, null, extra);
			return;
		}
		Object parsed;
		try {
			parsed = parse(code, data, extra);
		} catch (Exception e) {
			Logger.log("BookShareAPI " + code + ": " + e);
			listener.OnNewDataArrived(code, -1, null, extra);
			return;
		}
		if (parsed instanceof List && ((List<?>) parsed).isEmpty()) {
			listener.OnNewDataArrived(code, Integer.MIN_VALUE, null, extra);
			return;
		}
		listener.OnNewDataArrived(code, 0, parsed, extra);
	}

	/** Turns the answer's data into what the screens read; fills the params that come from it. */
	private Object parse(int code, JsonElement data, Object[] extra) {
		JsonObject obj = data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
		Map<String, Object> map = new HashMap<String, Object>();
		switch (code) {
			case 87:
				map.put("isExpired", obj.get("isExpired").getAsBoolean());
				map.put("payUrl", str(obj, "payUrl"));
				return map;
			case 88:
				map.put("count", obj.get("count").getAsInt());
				map.put("reply", str(obj, "reply"));
				map.put("portrait", str(obj, "portrait"));
				return map;
			case 50:
				map.put("header", gson.fromJson(obj.get("header"), BookShareMeta.MbookBarWuMain.class));
				map.put("intro", list(obj.get("intro"), BookShareMeta.MbookBarWuIntro.class));
				return map;
			case 40:
				extra[0] = items(obj.get("sections"));
				return items(obj.get("forums"));
			case 16:
				map.put("header", gson.fromJson(obj.get("header"), BookShareMeta.MbookSmallBarHeader.class));
				map.put("announces", list(obj.get("announces"), BookShareMeta.MbookBarAnnouncement.class));
				return map;
			case 22:
				map.put("receiptExp", obj.get("receiptExp").getAsInt());
				map.put("badgeIndex", obj.get("badgeIndex").getAsInt());
				map.put("badgeName", str(obj, "badgeName"));
				map.put("signKeepDays", obj.get("signKeepDays").getAsInt());
				map.put("signMsg", str(obj, "signMsg"));
				map.put("badgeNextExp", obj.get("badgeNextExp").getAsInt());
				extra[0] = map;
				return map;
			case 30:
				return list(data, BookShareMeta.MBookBarPersonalNotifies.class);
			case 18:
				return gson.fromJson(data, BookShareMeta.MbookSmallBarTopicDetail.class);
			case 56:
				map.put("reply", gson.fromJson(obj.get("reply"), BookShareMeta.MBookBarCommentItem.class));
				map.put("replies", comments(obj.get("replies")));
				return map;
			case 79: {
				List<BookShareMeta.MbookBarStyle_3Item> books = list(data, BookShareMeta.MbookBarStyle_3Item.class);
				bookSearchOffset += books.size();
				return books;
			}
			case 95:
			case 96:
				return data.getAsString();
			case 78:
				extra[0] = obj.get("serverNum").getAsLong();
				return obj.get("shareNum").getAsLong();
			case 61:
				map.put("gender", obj.has("gender") ? obj.get("gender").getAsInt() : -1);
				map.put("nickname", str(obj, "nickname"));
				map.put("portrait", str(obj, "portrait"));
				map.put("forums", gson.fromJson(obj.get("forums"), BookShareMeta.MBookBarPersonalCenter.class));
				map.put("topics", items(obj.get("topics")));
				map.put("topicCount", obj.has("topicCount") ? obj.get("topicCount").getAsInt() : 0);
				map.put("replies", items(obj.get("replies")));
				map.put("replyCount", obj.has("replyCount") ? obj.get("replyCount").getAsInt() : 0);
				return map;
			case 63:
				map.put("books", items(obj.get("books")));
				map.put("forums", items(obj.get("forums")));
				return map;
			case 19:
				extra[1] = obj.get("count").getAsInt();
				return comments(obj.get("comments"));
			case 62:
				extra[1] = obj.get("count").getAsInt();
				extra[2] = str(obj, "ownCount");
				return comments(obj.get("comments"));
			case 59:
				map.put("book", gson.fromJson(obj.get("book"), BookShareMeta.MBookBarShareItem.class));
				map.put("postType", obj.has("postType") ? obj.get("postType").getAsInt() : 1);
				map.put("forumName", str(obj, "forumName"));
				map.put("topicName", str(obj, "topicName"));
				map.put("forumId", obj.has("forumId") ? obj.get("forumId").getAsLong() : 0L);
				return map;
			case 80:
				return data.getAsString();
			case 85:
				return gson.fromJson(data, BookShareMeta.MBookContentTask.class);
			case 48:
				map.put("recommends", items(obj.get("recommends")));
				map.put("focusedFeeds", items(obj.get("focusedFeeds")));
				return map;
			case 47:
				map.put("forums", items(obj.get("forums")));
				map.put("topics", items(obj.get("topics")));
				return map;
			case 15:
				map.put("forums", list(obj.get("forums"), BookShareMeta.TopForum.class));
				map.put("recommends", items(obj.get("recommends")));
				map.put("focusedFeeds", items(obj.get("focusedFeeds")));
				map.put("banners", list(obj.get("banners"), BookShareMeta.MBookBarBanner.class));
				return map;
			case 60:
			case 51:
			case 49:
			case 17:
				return items(data);
			default:
				return null;
		}
	}

	private static String str(JsonObject obj, String key) {
		JsonElement e = obj.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private <T> List<T> list(JsonElement array, Class<T> c) {
		List<T> out = new ArrayList<T>();
		if (array != null && array.isJsonArray())
			for (JsonElement e : array.getAsJsonArray())
				out.add(gson.fromJson(e, c));
		return out;
	}

	/** Topic-list items, each of the class its iStyle names. */
	private List<BookShareMeta.MbookBarBaseStyleItem> items(JsonElement array) {
		return list(array, BookShareMeta.MbookBarBaseStyleItem.class);
	}

	/** Comment-list items, each of the class its iStyle names. */
	private ArrayList<Object> comments(JsonElement array) {
		ArrayList<Object> out = new ArrayList<Object>();
		if (array != null && array.isJsonArray()) {
			JsonArray a = array.getAsJsonArray();
			for (JsonElement e : a) {
				Class<?> c = styleClass(KCommentStyles, e);
				out.add(gson.fromJson(e, c != null ? c : BookShareMeta.MBookBarCommentItem.class));
			}
		}
		return out;
	}
}

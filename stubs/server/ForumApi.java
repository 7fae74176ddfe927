/*
 * Serves the forum from the catalogue's forums, circles, users, topics and replies, plus what the
 * app has posted, all kept in Data. handle lets a fixed set of paths through and answers 401 to
 * any other path whose uid is not the account's. It then builds the answer and wraps it as code 0
 * with data, or returns early with a failure code. Likes, follows, opinions and removed notices
 * are marks in Data, with counts kept beside them. Daily sign-ins and cards compare day numbers
 * from Data.today. Topic lists sort by id, newest first, and page by lastId or offset. Circles go
 * through handleCircle, sorted by rank.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The book forum, api.reader.example/bookbar: forums, topics, replies, likes, follows, sign-ins,
 * shared books and uploads, computed from the catalogue's forums, topics and users and from what
 * the app posts. Every answer is {"code":0,"data":...}; objects carry the BookShareMeta field
 * names that BookShareAPI reads with Gson.
 */
public class ForumApi {
	private static final int KPage = 10;
	private final Data d;

	public ForumApi(Data aData) {
		d = aData;
	}

	private static JSONObject ok(Object aData) throws Exception {
		return new JSONObject().put("code", 0).put("data", aData == null ? "" : aData);
	}

	private static JSONObject fail(int aCode, String aMsg) throws Exception {
		return new JSONObject().put("code", aCode).put("msg", aMsg);
	}

	public boolean handle(BackendServer.Call c) throws Exception {
		String p = c.iPath.substring("/bookbar".length());
		long me = d.iAccount.getLong("userId");
		if (!p.equals("/vip_state") && !p.equals("/book_comment_count") && !p.equals("/book_comments")
				&& !p.equals("/forums") && !p.equals("/forum_main") && !p.equals("/forum_topics") && !p.equals("/main")
				&& !p.equals("/discovery") && !p.equals("/topic_detail") && !p.equals("/search") && !p.equals("/book_search")
				&& !p.equals("/board_more") && !p.equals("/forum_master") && !p.equals("/topic_comments") && !p.equals("/shares")
				&& !p.equals("/share_detail") && c.getLong("uid", -1) != me) {
			// everything that acts for the reader needs the signed-in account
			c.json(401, fail(401, "请先登录"));
			return true;
		}
		Object answer;
		if (p.equals("/vip_state")) {
			answer = new JSONObject().put("isExpired", true).put("payUrl", "http://server.bookshop.example/pay/pay.html?vip=1");
		} else if (p.equals("/book_comment_count")) {
			List<JSONObject> list = bookComments(c.getLong("bid", 0));
			JSONObject newest = list.isEmpty() ? null : list.get(0);
			answer = new JSONObject().put("count", list.size()).put("reply", newest == null ? "" : newest.getString("content"))
					.put("portrait", newest == null ? "" : Data.portraitOf(d.user(newest.getLong("userId"))));
		} else if (p.equals("/book_comments")) {
			answer = bookCommentPage(c, me);
		} else if (p.equals("/forums") || p.equals("/board_more")) {
			JSONArray forums = new JSONArray();
			// /forums?type=2 is the list of every forum (全部书吧); board_more's type is a board's
			List<JSONObject> all = forums(p.equals("/forums") && c.getInt("type", 0) == 2 ? 0 : c.getInt("type", 0));
			int offset = c.getInt("offset", 0);
			for (int i = offset; i < Math.min(all.size(), offset + 20); i++)
				forums.put(followItem(all.get(i)));
			answer = p.equals("/forums") ? new JSONObject().put("forums", forums).put("sections", new JSONArray()) : forums;
		} else if (p.equals("/forums_focused")) {
			JSONArray forums = new JSONArray();
			for (JSONObject f : forums(0)) {
				if (d.marked("focus", f.getLong("id")))
					forums.put(followItem(f));
			}
			answer = forums;
		} else if (p.equals("/forum_focus")) {
			long id = c.getLong("forumId", 0);
			if (forum(id) == null) {
				c.json(fail(2, "书吧不存在"));
				return true;
			}
			d.mark("focus", id, c.getInt("focus", 1) == 1);
			answer = new JSONObject().put("focused", d.marked("focus", id) ? 1 : 0);
		} else if (p.equals("/forum_sign")) {
			long id = c.getLong("forumId", 0);
			Long last = d.iDays.get("sign:" + id);
			if (last != null && last == Data.today()) {
				c.json(fail(1, "今天已经签到过了"));
				return true;
			}
			d.iCounts.put("signrun:" + id, last != null && last == Data.today() - 1 ? d.count("signrun:" + id) + 1 : 1);
			d.iDays.put("sign:" + id, Data.today());
			int before = d.count("exp:" + id);
			d.addCount("exp:" + id, 5);
			int badge = badge(d.count("exp:" + id));
			boolean up = badge != badge(before);
			answer = new JSONObject().put("receiptExp", 5).put("badgeIndex", up ? badge : -1).put("badgeName", badgeName(badge))
					.put("signKeepDays", d.count("signrun:" + id)).put("signMsg", "签到成功，经验+5")
					.put("badgeNextExp", up ? nextExp(badge) : -1);
		} else if (p.equals("/forum_main")) {
			answer = forumMain(c.getLong("forumId", 0), me);
			if (answer == null) {
				c.json(fail(2, "书吧不存在"));
				return true;
			}
		} else if (p.equals("/forum_master")) {
			// the forum's moderator, as the catalogue names it; none: no header (the screen shows the post vacant)
			JSONObject f = forum(c.getLong("forumId", 0));
			JSONObject u = f == null ? null : d.iUsers.get(f.optLong("master"));
			answer = new JSONObject().put("intro", new JSONArray().put(new JSONObject().put("iTitle", f == null ? "" : f.optString("name"))
					.put("iContent", f == null ? "" : f.optString("intro"))));
			if (u != null)
				((JSONObject) answer).put("header", new JSONObject().put("iNickName", u.optString("nickname"))
						.put("iPortrait", Data.portraitOf(u)).put("iGender", u.optInt("gender")).put("iBadgeIndex", 3));
		} else if (p.equals("/forum_topics")) {
			long forumId = c.getLong("forumId", 0);
			long lastId = c.getLong("lastId", 0);
			JSONArray items = new JSONArray();
			for (JSONObject t : newest(d.iTopics)) {
				if (t.optLong("forumId") == forumId && (lastId <= 0 || t.getLong("id") < lastId) && items.length() < KPage)
					items.put(topicItem(t));
			}
			answer = items;
		} else if (p.equals("/topic_detail")) {
			JSONObject t = topic(c.getLong("topicId", 0));
			if (t == null) {
				c.json(fail(3, "帖子已删除"));
				return true;
			}
			d.addCount("visit:" + t.getLong("id"), 1);
			answer = topicDetail(t);
		} else if (p.equals("/topic_comments")) {
			answer = topicComments(c);
			if (answer == null) {
				c.json(fail(3, "帖子已删除"));
				return true;
			}
		} else if (p.equals("/personal_topics")) {
			answer = personalTopics(c.getLong("userId", 0) <= 0 ? me : c.getLong("userId", 0), c.getInt("type", 0), c.getInt("offset", 0));
		} else if (p.equals("/reply_replies")) {
			answer = replyReplies(c);
			if (answer == null) {
				c.json(fail(3, "回复不存在"));
				return true;
			}
		} else if (p.equals("/main") || p.equals("/discovery")) {
			JSONArray forums = new JSONArray();
			JSONArray forumItems = new JSONArray();
			for (JSONObject f : forums(0)) {
				forums.put(topForum(f));
				forumItems.put(followItem(f));
			}
			List<JSONObject> byReplies = new ArrayList<JSONObject>(d.iTopics);
			Collections.sort(byReplies, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return replies(b.optLong("id")).size() - replies(a.optLong("id")).size();
				}
			});
			JSONArray recommends = new JSONArray();
			for (int i = 0; i < Math.min(KPage, byReplies.size()); i++)
				recommends.put(topicLink(byReplies.get(i)));
			// the catalogue's readers, each opening their page (iType 12)
			JSONArray users = d.iCatalog.getJSONArray("users");
			for (int i = 0; i < users.length(); i++)
				recommends.put(userItem(users.getJSONObject(i)));
			JSONArray feeds = new JSONArray();
			for (JSONObject t : newest(d.iTopics)) {
				if (d.marked("focus", t.optLong("forumId")) && feeds.length() < KPage)
					feeds.put(topicLink(t));
			}
			answer = new JSONObject().put("recommends", p.equals("/main") ? recommends : forumItems).put("focusedFeeds", feeds);
			if (p.equals("/main"))
				((JSONObject) answer).put("forums", forums).put("banners", new JSONArray());
		} else if (p.equals("/search")) {
			String key = c.get("key").toLowerCase();
			JSONArray forums = new JSONArray();
			for (JSONObject f : forums(0)) {
				if (key.length() > 0 && f.optString("name").toLowerCase().contains(key))
					forums.put(hit(link(forumItem(f).put("iHeadStr", "书吧"), String.valueOf(f.getLong("id"))), key));
			}
			JSONArray topics = new JSONArray();
			long lastId = c.getLong("lastId", 0);
			for (JSONObject t : newest(d.iTopics)) {
				boolean hit = key.length() > 0 && (t.optString("title") + " " + t.optString("content")).toLowerCase().contains(key);
				if (hit && (lastId <= 0 || t.getLong("id") < lastId) && topics.length() < KPage)
					topics.put(hit(topicLink(t), key));
			}
			answer = new JSONObject().put("forums", forums).put("topics", topics);
		} else if (p.equals("/book_search") || p.equals("/shares")) {
			answer = shares(c, p.equals("/book_search"));
		} else if (p.equals("/share_num")) {
			int mine = 0;
			int all = 0;
			for (JSONObject t : d.iTopics) {
				if (t.optString("sharedBook").length() > 0) {
					all++;
					mine += t.optLong("userId") == me ? 1 : 0;
				}
			}
			answer = new JSONObject().put("shareNum", mine).put("serverNum", all);
		} else if (p.equals("/share_detail") || p.equals("/share_link") || p.equals("/content_task") || p.equals("/reshare")) {
			JSONObject t = topic(c.getLong(p.equals("/content_task") ? "topicId" : "contentId", 0));
			if (t == null || (!p.equals("/content_task") && t.optString("sharedBook").length() == 0)) {
				c.json(fail(3, "分享不存在"));
				return true;
			}
			JSONObject f = forum(t.optLong("forumId"));
			if (p.equals("/share_detail"))
				answer = new JSONObject().put("book", shareItem(t)).put("postType", 1).put("forumName", f == null ? "" : f.optString("name"))
						.put("topicName", t.optString("title")).put("forumId", t.optLong("forumId"));
			else if (p.equals("/share_link"))
				answer = "http://m.reader.example/share/" + t.getLong("id") + "?type=" + c.getInt("type", 0);
			else if (p.equals("/content_task"))
				answer = new JSONObject().put("iType", t.optInt("type")).put("iDescription", t.optString("content"))
						.put("iJoinCount", replies(t.getLong("id")).size()).put("iAmount", 0).put("iPicture", "")
						.put("iTags", new JSONArray());
			else
				answer = new JSONObject().put("contentId", t.put("shareTime", System.currentTimeMillis()).getLong("id"));
		} else if (p.equals("/personal")) {
			answer = personal(c.getLong("userId", 0) <= 0 ? me : c.getLong("userId", 0));
		} else if (p.equals("/notifies")) {
			answer = notifies(c, me);
		} else if (p.equals("/notifies_remove")) {
			for (String id : c.get("ids").split(","))
				if (id.trim().length() > 0)
					d.mark("notice_removed", Long.parseLong(id.trim()), true);
			answer = "";
		} else if (p.equals("/complaint")) {
			if (topic(c.getLong("topicId", 0)) == null) {
				c.json(fail(3, "帖子不存在"));
				return true;
			}
			d.mark("complaint", c.getLong("topicId", 0), true);
			answer = "举报已提交";
		} else if (p.equals("/card_add")) {
			Long last = d.iDays.get("card");
			if (last != null && last == Data.today()) {
				c.json(fail(1, "今日已领取，当前共" + cardText()));
				return true;
			}
			d.iDays.put("card", Data.today());
			d.addCount("card_tenths", (int) Math.round(Double.parseDouble(c.get("version", "0")) * 10));
			answer = "已领取，当前共" + cardText();
		} else if (p.equals("/card_query")) {
			answer = cardText();
		} else if (p.equals("/comment_like")) {
			d.mark("comment_like", c.getLong("commentId", 0), true);
			answer = new JSONObject().put("likeCount", d.count("comment_like:" + c.getLong("commentId", 0)));
		} else if (p.equals("/reply_like")) {
			d.mark("reply_like", c.getLong("replyId", 0), true);
			answer = new JSONObject().put("likeCount", d.count("reply_like:" + c.getLong("replyId", 0)));
		} else if (p.equals("/opinion")) {
			long id = c.getLong("topicId", 0);
			int side = c.getInt("opinion", 1);
			if (topic(id) == null || d.marked("opinion1", id) || d.marked("opinion2", id)) {
				c.json(fail(1, "已经表过态了"));
				return true;
			}
			d.mark("opinion" + side, id, true);
			d.addCount("side" + side + ":" + id, 1);
			answer = "";
		} else if (p.equals("/pic_upload") || p.equals("/book_upload")) {
			String field = p.equals("/pic_upload") ? "pic" : "book";
			byte[] file = c.iFiles.get(field);
			if (file == null) {
				c.json(fail(4, "没有文件"));
				return true;
			}
			String name = c.iFileNames.get(field);
			String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
			String key = field + "/" + d.nextId() + ext;
			d.iUploads.put(key, file);
			d.iUploadNames.put(key, name);
			answer = Data.KUploadUrl + key;
		} else if (p.equals("/topic_publish")) {
			answer = publish(c, me);
			if (answer == null)
				return true;
		} else if (p.equals("/topic_reply")) {
			JSONObject t = topic(c.getLong("topicId", 0));
			String content = c.get("content").trim();
			if (t == null || (content.length() == 0 && c.get("pics").length() == 0)) {
				c.json(fail(t == null ? 3 : 5, t == null ? "帖子不存在" : "内容不能为空"));
				return true;
			}
			JSONObject r = new JSONObject().put("id", d.nextId()).put("topicId", t.getLong("id")).put("userId", me)
					.put("content", content).put("pics", c.get("pics")).put("time", System.currentTimeMillis());
			d.iReplies.add(r);
			answer = new JSONObject().put("replyId", r.getLong("id"));
		} else {
			return false;
		}
		c.json(ok(answer));
		return true;
	}

	// ---- book circles (api.bookstore.example and catalog.example /circle/...), answered {"circles":[...]}

	/**
	 * /circle/list: every circle, by rank; /circle/expert: the expert ones; /circle/query: title or description has
	 * the title parameter; /circle/focus: userId follows circleId; /circle/focus_list: the circles userId follows;
	 * circle.example/webview/: the store's circle page (HTML).
	 */
	public boolean handleCircle(BackendServer.Call c) throws Exception {
		String p = c.iPath;
		if (p.equals("/circle/focus")) {
			// the user follows the circle (a book of its owner went to the shelf)
			d.mark("focus:" + c.getLong("userId", 0), c.getLong("circleId", 0), true);
			c.json(new JSONObject().put("success", true));
			return true;
		}
		boolean page = p.startsWith("/webview/");
		if (!page && !p.equals("/circle/list") && !p.equals("/circle/expert") && !p.equals("/circle/query") && !p.equals("/circle/focus_list"))
			return false;
		String key = c.get("title").toLowerCase();
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = d.iCatalog.getJSONArray("circles");
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (p.equals("/circle/expert") && !o.optBoolean("expert"))
				continue;
			if (p.equals("/circle/query") && !(o.optString("title") + " " + o.optString("description")).toLowerCase().contains(key))
				continue;
			if (p.equals("/circle/focus_list") && !d.marked("focus:" + c.getLong("userId", 0), o.getLong("id")))
				continue;
			// the store's circle page: all circles, or with shareCode those of that owner
			if (page && c.getLong("shareCode", 0) > 0 && o.getLong("userId") != c.getLong("shareCode", 0))
				continue;
			found.add(o);
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Integer.parseInt(a.optString("rank", "0")) - Integer.parseInt(b.optString("rank", "0"));
			}
		});
		int offset = c.getInt("offset", 0);
		JSONArray circles = new JSONArray();
		for (int i = offset; i < Math.min(found.size(), offset + c.getInt("count", 20)); i++) {
			JSONObject o = found.get(i);
			circles.put(new JSONObject().put("id", o.getInt("id")).put("userId", o.getLong("userId")).put("productId", o.optInt("productId"))
					.put("title", o.optString("title")).put("description", o.optString("description")).put("image", o.optString("image"))
					.put("bookFriendsCount", o.optInt("friends"))
					.put("createTime", o.optLong("createTime")).put("remark", o.optString("remark")).put("rank", o.optString("rank", "0")));
		}
		if (page) {
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>书友圈</h3>");
			for (int i = 0; i < circles.length(); i++) {
				JSONObject o = circles.getJSONObject(i);
				html.append("<p><img src=\"").append(o.getString("image")).append("\" width=\"48\"> <b>").append(o.getString("title"))
						.append("</b> ").append(o.getInt("bookFriendsCount")).append("位书友<br>").append(o.getString("description")).append("</p>");
			}
			c.send(200, "text/html; charset=UTF-8", html.append("</body></html>").toString().getBytes("UTF-8"));
			return true;
		}
		c.json(new JSONObject().put("circles", circles));
		return true;
	}

	// ---- forums

	private List<JSONObject> forums(int aType) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = d.iCatalog.getJSONArray("forums");
		for (int i = 0; i < all.length(); i++) {
			if (aType <= 0 || all.getJSONObject(i).optInt("type") == aType)
				out.add(all.getJSONObject(i));
		}
		return out;
	}

	private JSONObject forum(long aId) throws Exception {
		for (JSONObject f : forums(0)) {
			if (f.getLong("id") == aId)
				return f;
		}
		return null;
	}

	private String thumb(JSONObject f) {
		return Data.KPortraitUrl + "forum" + f.optLong("id");
	}

	private int topicCount(long aForumId) {
		int n = 0;
		for (JSONObject t : d.iTopics)
			n += t.optLong("forumId") == aForumId ? 1 : 0;
		return n;
	}

	/** A forum as a list row (iStyle 4). */
	private JSONObject forumItem(JSONObject f) throws Exception {
		long id = f.getLong("id");
		return new JSONObject().put("iStyle", 4).put("iForumId", id).put("iTitle", f.getString("name"))
				.put("iForumName", f.getString("name")).put("iContent", f.optString("intro")).put("iAvatar", thumb(f))
				.put("iConcerned", d.marked("focus", id) ? 1 : 0).put("iConcernedCount", d.count("focus:" + id))
				.put("iNoteCount", topicCount(id)).put("iType", f.optInt("type"));
	}

	/** A forum as a row with a follow button: 5 (关注) while not followed, 6 (取消关注) once followed. */
	private JSONObject followItem(JSONObject f) throws Exception {
		return forumItem(f).put("iStyle", d.marked("focus", f.getLong("id")) ? 6 : 5);
	}

	/** A reader as a row that opens their page (iType 12). */
	private JSONObject userItem(JSONObject u) throws Exception {
		int topics = 0;
		for (JSONObject t : d.iTopics)
			topics += t.optLong("userId") == u.getLong("id") ? 1 : 0;
		return new JSONObject().put("iStyle", 23).put("iType", 12).put("iUserId", u.getLong("id")).put("iHeadStr", "书友")
				.put("iTypeStrColor", 0xff808080).put("iTitle", u.optString("nickname")).put("iContent", "发帖 " + topics)
				.put("iAvatar", Data.portraitOf(u));
	}

	private JSONObject topForum(JSONObject f) throws Exception {
		long id = f.getLong("id");
		return new JSONObject().put("iId", id).put("iForumId", String.valueOf(id)).put("iName", f.getString("name"))
				.put("iPortrait", thumb(f)).put("iFocused", d.marked("focus", id) ? 1 : 0).put("iRole", 0)
				.put("iBadgeIndex", badge(d.count("exp:" + id)));
	}

	private static final int[] KBadgeExp = {0, 10, 30, 80, 200, 500};

	private static int badge(int aExp) {
		int i = 0;
		while (i + 1 < KBadgeExp.length && aExp >= KBadgeExp[i + 1])
			i++;
		return i;
	}

	private static int nextExp(int aBadge) {
		return aBadge + 1 < KBadgeExp.length ? KBadgeExp[aBadge + 1] : KBadgeExp[aBadge];
	}

	private static String badgeName(int aBadge) {
		return new String[]{"新人", "书童", "书生", "秀才", "举人", "进士"}[aBadge];
	}

	private JSONObject forumMain(long aId, long aMe) throws Exception {
		JSONObject f = forum(aId);
		if (f == null)
			return null;
		int exp = d.count("exp:" + aId);
		Long last = d.iDays.get("sign:" + aId);
		JSONObject header = new JSONObject().put("iName", f.getString("name")).put("iThumb", thumb(f))
				.put("iFocusCount", d.count("focus:" + aId)).put("iFocused", d.marked("focus", aId) ? 1 : 0)
				.put("iTopicCount", topicCount(aId)).put("iExp", exp).put("iBadgeIndex", badge(exp))
				.put("iBadgeName", badgeName(badge(exp))).put("iBadgeCurrentExp", KBadgeExp[badge(exp)])
				.put("iBadgeNextExp", nextExp(badge(exp))).put("iSignKeepDays", d.count("signrun:" + aId))
				.put("iSignedToday", last != null && last == Data.today() ? 1 : 0).put("iRole", f.optInt("role"))
				.put("iBanners", new JSONArray());
		JSONArray announces = new JSONArray();
		JSONArray texts = f.optJSONArray("announces");
		for (int i = 0; texts != null && i < texts.length(); i++)
			announces.put(new JSONObject().put("iTitle", texts.getString(i)));
		return new JSONObject().put("header", header).put("announces", announces);
	}

	// ---- topics and replies

	private JSONObject topic(long aId) {
		for (JSONObject t : d.iTopics) {
			if (t.optLong("id") == aId)
				return t;
		}
		return null;
	}

	private List<JSONObject> replies(long aTopicId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : d.iReplies) {
			if (r.optLong("topicId") == aTopicId && !r.has("albumId"))
				out.add(r);
		}
		return out;
	}

	private static List<JSONObject> newest(List<JSONObject> aList) {
		List<JSONObject> out = new ArrayList<JSONObject>(aList);
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("id"), a.optLong("id"));
			}
		});
		return out;
	}

	private static JSONArray pics(JSONObject aPost) {
		JSONArray out = new JSONArray();
		for (String s : aPost.optString("pics").split(","))
			if (s.length() > 0)
				out.put(s);
		return out;
	}

	/** A topic as a list row (iStyle 2, 22 in a chat forum (type 2), or 3 for a shared book). */
	private JSONObject topicItem(JSONObject t) throws Exception {
		long id = t.getLong("id");
		JSONObject u = d.user(t.optLong("userId"));
		JSONObject f = forum(t.optLong("forumId"));
		boolean shared = t.optString("sharedBook").length() > 0;
		JSONObject o = new JSONObject().put("iStyle", shared ? 3 : f != null && f.optInt("type") == 2 ? 22 : 2).put("iSubjectId", id).put("iForumId", t.optLong("forumId"))
				.put("iForumName", f == null ? "" : f.optString("name")).put("iTitle", t.optString("title"))
				.put("iContent", t.optString("content")).put("iCreateTime", t.optLong("time"))
				.put("iHeadStr", t.optString("typeStr")).put("iTypeStrColor", forumColor(f)).put("iCreaterName", u.optString("nickname"))
				.put("iHeadImg", Data.portraitOf(u)).put("iReplyCount", replies(id).size()).put("iCommentCount", replies(id).size())
				.put("iUpCount", d.count("comment_like:" + id)).put("iVisitCount", d.count("visit:" + id))
				.put("iOtherPics", pics(t)).put("iLevel", 1);
		JSONObject b = d.book(t.optLong("bid"));
		if (b != null)
			o.put("iBookName", b.optString("name"));
		if (shared)
			o.put("iBookInfo", shareItem(t));
		return o;
	}

	private static int forumColor(JSONObject f) {
		return f == null || f.optString("color").length() == 0 ? 0xff808080 : 0xff000000 | Integer.parseInt(f.optString("color"), 16);
	}

	/** A row that the main page opens by iType 7: iForumId is a forum id or "t_" and a topic id (iStyle 23). */
	private static JSONObject link(JSONObject aRow, String aTarget) throws Exception {
		return aRow.put("iStyle", 23).put("iType", 7).put("iForumId", aTarget);
	}

	private JSONObject topicLink(JSONObject t) throws Exception {
		return link(topicItem(t), "t_" + t.getLong("id"));
	}

	/** Marks a search row and the keyword's place in its title. */
	private static JSONObject hit(JSONObject aRow, String aKey) throws Exception {
		int at = aRow.optString("iTitle").toLowerCase().indexOf(aKey);
		return aRow.put("iSearchMode", true).put("iStartIndex", Math.max(at, 0)).put("iEndIndex", at < 0 ? 0 : at + aKey.length());
	}

	/** A page of a topic's replies after lastId, oldest first (order 0) or newest first, with their floors. */
	private JSONObject topicComments(BackendServer.Call c) throws Exception {
		JSONObject t = topic(c.getLong("topicId", 0));
		if (t == null)
			return null;
		List<JSONObject> all = replies(t.getLong("id"));
		List<JSONObject> ordered = new ArrayList<JSONObject>(all);
		if (c.getInt("order", 0) == 1)
			Collections.reverse(ordered);
		long lastId = c.getLong("lastId", 0);
		boolean started = lastId <= 0;
		JSONArray comments = new JSONArray();
		for (JSONObject r : ordered) {
			if (started && comments.length() < KPage)
				comments.put(commentItem(r, all.indexOf(r) + 1, "reply_like"));
			started |= r.getLong("id") == lastId;
		}
		return new JSONObject().put("count", all.size()).put("comments", comments);
	}

	/** A page of a reader's topics (type 0) or replies (type 1) from offset. */
	private JSONArray personalTopics(long aUser, int aType, int aOffset) throws Exception {
		JSONObject all = personal(aUser, Integer.MAX_VALUE);
		JSONArray list = all.getJSONArray(aType == 1 ? "replies" : "topics");
		JSONArray out = new JSONArray();
		for (int i = aOffset; i < Math.min(list.length(), aOffset + KPage); i++)
			out.put(list.get(i));
		return out;
	}

	private JSONObject topicDetail(JSONObject t) throws Exception {
		JSONObject u = d.user(t.optLong("userId"));
		JSONObject f = forum(t.optLong("forumId"));
		JSONObject o = new JSONObject().put("iId", t.getLong("id")).put("iTitle", t.optString("title"))
				.put("iContent", t.optString("content")).put("iNickName", u.optString("nickname")).put("iPortrait", Data.portraitOf(u))
				.put("iBaiduPortrait", u.optString("portrait")).put("iGender", u.optInt("gender")).put("iPostTime", t.optLong("time"))
				.put("iForumId", t.optLong("forumId")).put("iForumName", f == null ? "" : f.optString("name"))
				.put("iTypeName", t.optString("typeStr")).put("iVisitCount", d.count("visit:" + t.getLong("id")))
				.put("iUniqueReplyCount", replies(t.getLong("id")).size()).put("iOthers", pics(t));
		if (t.optString("supportStr").length() > 0) {
			String[] sides = t.optString("supportStr").split("\\|");
			long id = t.getLong("id");
			o.put("iPoint", new JSONObject().put("iTopicId", id).put("iPoint1", sides[0]).put("iPoint2", sides.length > 1 ? sides[1] : "")
					.put("iPoint1Count", d.count("side1:" + id)).put("iPoint2Count", d.count("side2:" + id))
					.put("iOpinion", d.marked("opinion1", id) ? 1 : d.marked("opinion2", id) ? 2 : 0));
		}
		if (t.optString("sharedBook").length() > 0)
			o.put("iBookInfo", shareItem(t));
		return o;
	}

	/** A reply or a book comment as a comment row (iStyle 1). */
	private JSONObject commentItem(JSONObject r, int aFloor, String aLikeKind) throws Exception {
		long id = r.getLong("id");
		JSONObject u = d.user(r.optLong("userId"));
		JSONObject t = topic(r.optLong("topicId", id));
		return new JSONObject().put("iStyle", 1).put("iId", id).put("iTopicId", r.optLong("topicId", id))
				.put("iContent", r.optString("content")).put("iNickName", u.optString("nickname"))
				.put("iPortrait", Data.portraitOf(u)).put("iGender", u.optInt("gender")).put("iPostTime", r.optLong("time"))
				.put("iPosterId", r.optLong("userId")).put("iFloor", aFloor).put("iOtherPics", pics(r))
				.put("iLikeCount", d.count(aLikeKind + ":" + id)).put("iLiked", d.marked(aLikeKind, id) ? 1 : 0).put("iInnerResponsable", true)
				.put("iTopicPosterId", t == null ? 0 : t.optLong("userId")).put("iOpinion", r.optInt("opinion"));
	}

	/** A book's comments: the reviews and topics about it, newest first. */
	private List<JSONObject> bookComments(long aBid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : newest(d.iTopics)) {
			if (t.optLong("bid") == aBid)
				out.add(t);
		}
		return out;
	}

	private JSONObject bookCommentPage(BackendServer.Call c, long aMe) throws Exception {
		List<JSONObject> all = bookComments(c.getLong("bid", 0));
		if (c.getInt("hot", 0) == 1) {
			Collections.sort(all, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return d.count("comment_like:" + b.optLong("id")) - d.count("comment_like:" + a.optLong("id"));
				}
			});
		}
		long lastId = c.getLong("lastId", -1);
		boolean started = lastId <= 0;
		int own = 0;
		JSONArray comments = new JSONArray();
		for (JSONObject t : all) {
			own += t.optLong("userId") == aMe ? 1 : 0;
			if (started && comments.length() < KPage)
				comments.put(commentItem(t, 0, "comment_like"));
			started |= t.optLong("id") == lastId;
		}
		return new JSONObject().put("count", all.size()).put("ownCount", own == 0 ? "-1" : String.valueOf(own)).put("comments", comments);
	}

	private JSONObject replyReplies(BackendServer.Call c) throws Exception {
		List<JSONObject> all = replies(c.getLong("topicId", 0));
		long replyId = c.getLong("replyId", 0);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).getLong("id") != replyId)
				continue;
			JSONArray later = new JSONArray();
			int offset = c.getInt("offset", 0);
			for (int j = i + 1 + offset; j < Math.min(all.size(), i + 1 + offset + c.getInt("count", KPage)); j++)
				later.put(commentItem(all.get(j), j + 1, "reply_like").put("iStyle", 2));
			return new JSONObject().put("reply", commentItem(all.get(i), i + 1, "reply_like")).put("replies", later);
		}
		return null;
	}

	private JSONObject publish(BackendServer.Call c, long aMe) throws Exception {
		String title = c.get("title").trim();
		String content = c.get("content").trim();
		long forumId = c.getLong("forumId", 0);
		if (forum(forumId) == null) {
			c.json(fail(2, "书吧不存在"));
			return null;
		}
		if (title.length() == 0 && content.length() == 0) {
			c.json(fail(5, "标题和内容不能都为空"));
			return null;
		}
		JSONObject t = new JSONObject().put("id", d.nextId()).put("forumId", forumId).put("userId", aMe).put("title", title)
				.put("content", content).put("time", System.currentTimeMillis()).put("type", c.getInt("type", 0))
				.put("typeStr", c.get("typeStr")).put("pics", c.get("pics")).put("bid", c.getLong("bookId", 0))
				.put("bookStore", c.getInt("bookStore", 0)).put("bookName", c.get("bookName")).put("sharedBook", c.get("sharedBook"))
				.put("cloudLink", c.get("cloudLink")).put("cloudPath", c.get("cloudPath")).put("fileSize", c.getLong("fileSize", 0))
				.put("score", Double.parseDouble(c.get("score", "0"))).put("supportStr", c.get("supportStr"))
				.put("albumId", c.getLong("albumId", 0)).put("original", c.getInt("original", 0));
		d.iTopics.add(t);
		return new JSONObject().put("topicId", t.getLong("id"));
	}

	// ---- shared books

	private JSONObject shareItem(JSONObject t) throws Exception {
		JSONObject u = d.user(t.optLong("userId"));
		String name = t.optString("bookName");
		String file = t.optString("sharedBook");
		String format = file.lastIndexOf('.') > file.lastIndexOf('/') ? file.substring(file.lastIndexOf('.') + 1) : "txt";
		String key = file.startsWith(Data.KUploadUrl) ? file.substring(Data.KUploadUrl.length()) : "";
		byte[] bytes = d.iUploads.get(key);
		if (name.length() == 0 && d.iUploadNames.containsKey(key))
			name = d.iUploadNames.get(key).replaceAll("\\.[^.]*$", "");
		return new JSONObject().put("iId", t.getLong("id")).put("iTopicId", t.getLong("id")).put("iBookName", name)
				.put("iAuthor", "").put("iFormat", format).put("iCloudLink", file).put("iCloudPath", t.optString("cloudPath"))
				.put("iFileSize", bytes == null ? t.optLong("fileSize") : bytes.length)
				.put("iContentMD5", bytes == null ? "" : Data.md5(bytes, bytes.length))
				.put("iSliceMD5", bytes == null ? "" : Data.md5(bytes, 262144)).put("iCRC32", bytes == null ? "" : crc32(bytes))
				.put("iPosterId", t.optLong("userId")).put("iPosterNickName", u.optString("nickname"))
				.put("iPosterPortrait", Data.portraitOf(u)).put("iTopicTitle", t.optString("title"))
				.put("iTopicContent", t.optString("content")).put("iTopicReplyCount", replies(t.getLong("id")).size())
				.put("iScore", t.optDouble("score", 0)).put("iIsExpired", false).put("iUpLoadState", 0)
				.put("iBookStore", t.optInt("bookStore")).put("iBid", t.optLong("bid")).put("iStyle", 3);
	}

	/** The CRC32 in hex, as the cloud's rapid upload takes it. */
	private static String crc32(byte[] aBytes) {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(aBytes);
		return Long.toHexString(crc.getValue());
	}

	private Object shares(BackendServer.Call c, boolean aSearch) throws Exception {
		String key = c.get("key").toLowerCase();
		long forumId = c.getLong("forumId", 0);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject t : newest(d.iTopics)) {
			if (t.optString("sharedBook").length() == 0)
				continue;
			if (aSearch ? shareItem(t).getString("iBookName").toLowerCase().contains(key) && key.length() > 0
					: forumId <= 0 || t.optLong("forumId") == forumId)
				found.add(t);
		}
		int offset = c.getInt("offset", 0);
		JSONArray items = new JSONArray();
		for (int i = offset; i < Math.min(found.size(), offset + c.getInt("count", KPage)); i++)
			items.put(topicItem(found.get(i)));
		if (aSearch)
			return items;
		JSONArray forums = new JSONArray();
		if (c.getInt("forums", 0) == 1) {
			for (JSONObject f : forums(0))
				forums.put(forumItem(f));
		}
		return new JSONObject().put("books", items).put("forums", forums);
	}

	// ---- the reader

	private JSONObject personal(long aUser) throws Exception {
		return personal(aUser, KPage);
	}

	private JSONObject personal(long aUser, int aLimit) throws Exception {
		JSONObject u = d.user(aUser);
		JSONArray forums = new JSONArray();
		for (JSONObject f : forums(0)) {
			if (d.marked("focus", f.getLong("id")))
				forums.put(topForum(f));
		}
		JSONArray topics = new JSONArray();
		int topicCount = 0;
		for (JSONObject t : newest(d.iTopics)) {
			if (t.optLong("userId") != aUser)
				continue;
			topicCount++;
			if (topics.length() < aLimit)
				topics.put(topicItem(t));
		}
		JSONArray replies = new JSONArray();
		int replyCount = 0;
		for (JSONObject r : newest(d.iReplies)) {
			JSONObject t = topic(r.optLong("topicId"));
			if (r.optLong("userId") != aUser || t == null)
				continue;
			replyCount++;
			if (replies.length() < aLimit)
				replies.put(new JSONObject().put("iStyle", 28).put("iSubjectId", t.getLong("id")).put("iContent", r.optString("content"))
						.put("iPostTime", r.optLong("time")).put("iTopicTitle", t.optString("title"))
						.put("iForumId", t.optLong("forumId")));
		}
		return new JSONObject().put("gender", u.optInt("gender")).put("nickname", u.optString("nickname"))
				.put("portrait", Data.portraitOf(u)).put("forums", new JSONObject().put("iTopForums", forums))
				.put("topics", topics).put("topicCount", topicCount).put("replies", replies).put("replyCount", replyCount);
	}

	/** Replies others wrote to the reader's topics, newest first, without the removed ones. */
	private JSONArray notifies(BackendServer.Call c, long aMe) throws Exception {
		long lastId = c.getLong("lastId", 0);
		JSONArray out = new JSONArray();
		for (JSONObject r : newest(d.iReplies)) {
			JSONObject t = topic(r.optLong("topicId"));
			long id = r.getLong("id");
			if (t == null || t.optLong("userId") != aMe || r.optLong("userId") == aMe || d.marked("notice_removed", id))
				continue;
			if ((lastId > 0 && id >= lastId) || out.length() >= KPage)
				continue;
			JSONObject u = d.user(r.optLong("userId"));
			JSONObject f = forum(t.optLong("forumId"));
			out.put(new JSONObject().put("id", id).put("iType", c.getInt("tab", 0)).put("iTopicId", t.getLong("id"))
					.put("iReplyId", id).put("iCommentId", id).put("iTitle", t.optString("title")).put("iContent", r.optString("content"))
					.put("iNickName", u.optString("nickname")).put("iPortrait", Data.portraitOf(u)).put("iCreateTime", r.optLong("time"))
					.put("iForumName", f == null ? "" : f.optString("name")));
		}
		return out;
	}

	private String cardText() {
		int tenths = d.count("card_tenths");
		return (tenths / 10) + "." + (tenths % 10) + "张签到卡";
	}
}

/*
 * Answers book-store calls from the shared Data object. handle picks a handler by the call's host
 * and path, and returns false when no branch matches or the cover's book is missing. Handlers
 * build JSON from the catalogue, books, account and stored lists; a few send a PNG cover, an HTML
 * page or a redirect instead. Most list handlers cut their result with page, using the call's
 * offset and count. Some calls change Data as well: click, visit and search counts, reading
 * progress, marks, comments and topics, and the points and day stamps that make tasks and the
 * launch reward pay once a day. The balance is zero, no package is subscribed, and orders and
 * payments stay unpaid.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The book store (api.bookstore.example, catalog.example, api.novelstore.example,
 * progress.example), its tasks (www.rewardtasks.example, www.readerstats.example, rewards.example),
 * the ad server (no ads) and the cover pictures. Answers in the forms that BookStoreApi and
 * BookStoreDataHandler parse.
 */
public class StoreApi {
	private final Data d;

	public StoreApi(Data aData) {
		d = aData;
	}

	public boolean handle(BackendServer.Call c) throws Exception {
		String p = c.iPath;
		if (c.iHost.equals("img.bookstore.example") && p.startsWith("/cover/")) {
			JSONObject b = d.book(Long.parseLong(p.substring(7).replace(".png", "")));
			if (b == null)
				return false;
			c.send(200, "image/png", Data.png(60, 80, b.optString("color")));
		} else if (c.iHost.equals("speed.ads.example")) {
			// no ads
			c.json(new JSONObject().put("ads", new JSONArray()));
		} else if (p.equals("/book/detail_info")) {
			detail(c);
		} else if (p.equals("/book/chapters")) {
			chapterList(c);
		} else if (p.equals("/book/chapter")) {
			chapter(c);
		} else if (p.equals("/publish_books/mix_query")) {
			search(c);
		} else if (p.equals("/books/category_recommends")) {
			JSONObject b = d.book(c.getLong("bid", 0));
			JSONArray items = new JSONArray();
			for (JSONObject o : d.iBooks.values()) {
				if (b != null && o != b && o.optLong("category") == b.optLong("category"))
					items.put(d.bookItem(o));
			}
			c.json(items);
		} else if (p.equals("/social/share")) {
			// type 1: a book list's link, else a book's
			boolean list = c.getInt("type", 0) == 1;
			JSONObject b = list ? album(c.getLong("id", 0)) : d.book(c.getLong("id", 0));
			c.json(new JSONObject().put("success", b != null).put("data", b == null ? "" : list
					? "书单「" + b.optString("name") + "」 http://m.bookstore.example/album/" + b.optLong("id")
					: "《" + b.optString("name") + "》 http://m.bookstore.example/book/" + b.optLong("bid")));
		} else if (p.equals("/user/info")) {
			JSONObject profile = new JSONObject().put("userId", String.valueOf(d.iAccount.getLong("userId")))
					.put("newScore", 0).put("isCircleMaster", d.iAccount.optInt("isCircleMaster", 0)).put("masterUserId", 0).put("restDayCount", 0);
			c.json(new JSONObject().put("success", true).put("data", new JSONObject().put("balance", 0.0)
					.put("points", d.iPoints).put("codeScale", 100).put("grantsScale", 0).put("profile", profile)
					.put("newUserEndTime", "")));
		} else if (p.equals("/publish_books/synthesize_recommend")) {
			JSONObject s = subject(c.getLong("recommendId", 0));
			JSONArray books = new JSONArray();
			for (JSONObject b : s == null ? popular() : subjectBooks(s))
				books.put(d.bookItem(b));
			c.json(new JSONObject().put("id", c.getLong("recommendId", 0)).put("name", s == null ? "" : s.optString("name"))
					.put("style", 0).put("books", books));
		} else if (p.equals("/books/store")) {
			store(c);
		} else if (p.equals("/books/free_subject") || p.equals("/books/free_subject_by_page")) {
			freeSubject(c);
		} else if (p.equals("/books/monthly_package") || p.equals("/user/book/package")) {
			packages(c);
		} else if (p.equals("/books/activity_list")) {
			JSONObject a = find("activities", c.getLong("activityId", 0));
			JSONArray items = new JSONArray();
			for (JSONObject b : a == null ? new ArrayList<JSONObject>() : subjectBooks(a))
				items.put(d.bookItem(b));
			c.json(new JSONObject().put("style", 0).put("items", items));
		} else if (p.equals("/client_books/mix_hot_keyword")) {
			hotKeywords(c);
		} else if (p.equals("/client_books/get_rec") || p.equals("/book/query_by_bookName")) {
			List<JSONObject> books = popular();
			if (p.equals("/book/query_by_bookName")) {
				books = new ArrayList<JSONObject>();
				for (JSONObject b : d.iBooks.values()) {
					if (b.optString("name").equals(c.get("book_name")))
						books.add(b);
				}
			}
			bookPage(c, books, "books");
		} else if (p.equals("/user/order/mix_history")) {
			orders(c);
		} else if (p.equals("/book/order")) {
			order(c);
		} else if (p.equals("/redeem/code")) {
			// the catalogue holds no redeem codes: every code is unknown
			c.json(new JSONObject().put("success", false).put("msg", "兑换码" + c.get("code").trim() + "不存在"));
		} else if (p.equals("/pay/pay.html")) {
			// no payment can be made here: the order stays unpaid
			c.html(c.getInt("vip", 0) == 1 ? "开通会员" : "充值", (c.getInt("price", 0) > 0 ? "<p>金额：" + c.getInt("price", 0) + "元</p>" : "") + "<p>订单状态：未支付</p>");
		} else if (p.equals("/html/redirect")) {
			c.redirect(c.get("url"));
		} else if (p.equals("/books/tags")) {
			// every category is a tag, as the first-run wizard lists them
			JSONArray tags = new JSONArray();
			for (JSONObject cat : d.iCategories.values())
				tags.put(new JSONObject().put("id", cat.getLong("id")).put("name", cat.getString("name")));
			c.json(new JSONObject().put("tags", tags));
		} else if (p.equals("/books/categories")) {
			categories(c);
		} else if (p.equals("/books/category_book")) {
			long id = c.getLong("categoryId", 0);
			List<JSONObject> books = new ArrayList<JSONObject>();
			for (JSONObject b : d.iBooks.values()) {
				if (d.inCategory(b, id))
					books.add(b);
			}
			int offset = c.getInt("offset", 0);
			JSONArray items = new JSONArray();
			for (JSONObject b : page(books, offset, c.getInt("count", 20)))
				items.put(d.bookItem(b));
			c.json(new JSONObject().put("offset", offset + items.length()).put("style", 0).put("books", items));
		} else if (p.equals("/books/album/list")) {
			albumList(c);
		} else if (p.equals("/books/album/detail")) {
			albumDetail(c);
		} else if (p.startsWith("/books/album/")) {
			albumAction(c, p.substring(13));
		} else if (p.equals("/topic/submit") || p.equals("/book/review/publish") || p.equals("/book/review/reply")) {
			review(c, p);
		} else if (p.equals("/personal/html_read_progress")) {
			JSONObject b = d.book(c.getLong("bookId", 0));
			JSONObject r = new JSONObject().put("bookId", c.getLong("bookId", 0)).put("bookStore", c.getInt("bookstore", 3))
					.put("position", c.getInt("position", 1)).put("chapterSize", c.getInt("chapterSize", 0))
					.put("chapterName", c.get("chapterName")).put("chapterId", c.getInt("chapterId", 0))
					.put("percent", Double.parseDouble(c.get("percent", "0"))).put("time", System.currentTimeMillis())
					.put("userId", c.getLong("localUserId", d.iAccount.getLong("userId")))
					.put("bookName", b == null ? c.get("chapterName") : b.optString("name"));
			d.iProgress.remove(r.getLong("bookId"));
			d.iProgress.put(r.getLong("bookId"), r);
			c.json(new JSONObject().put("success", true).put("msg", ""));
		} else if (p.equals("/personal/html_read_progress_circle") || p.equals("/personal/html_read_progress_circle_invitee")) {
			progressList(c);
		} else if (p.equals("/user/html_progress_delete")) {
			boolean had = d.iProgress.remove(c.getLong("bookId", 0)) != null;
			c.json(new JSONObject().put("success", had));
		} else if (p.equals("/personal/transfer_read_progress")) {
			long to = c.getLong("masterId", 0);
			for (JSONObject r : d.iProgress.values())
				r.put("userId", to);
			c.json(new JSONObject().put("success", true));
		} else if (p.equals("/user/like/tag")) {
			for (String t : c.get("tags").split(","))
				if (t.length() > 0)
					d.mark("tag", Long.parseLong(t), true);
			c.json(new JSONObject().put("success", true));
		} else if (p.equals("/books/store/tags")) {
			storeTags(c);
		} else if (p.equals("/user/like/subject")) {
			long id = c.getLong("subjectId", 0);
			boolean like = c.getInt("like", 1) == 1;
			d.mark("like_subject", id, like);
			c.json(new JSONObject().put("success", true));
		} else if (p.equals("/product_h5_setup/config")) {
			JSONObject s = new JSONObject(d.iCatalog.getJSONObject("productSetup").toString());
			s.put("onlineparam", d.iCatalog.getJSONObject("onlineparam").toString());
			c.json(s);
		} else if (p.equals("/rpads/score/getReadDurationRange")) {
			c.json(new JSONObject().put("data", new JSONObject().put("readDuration",
					d.iCatalog.getJSONObject("productSetup").getJSONArray("readDuration"))));
		} else if (p.equals("/rpads/score/readTimeAward")) {
			long end = System.currentTimeMillis();
			long seconds = c.getLong("timeDuration", 0);
			d.iReadTimes.add(new long[]{end - seconds * 1000, end});
			c.json(new JSONObject().put("success", seconds > 0).put("msg", "已记录阅读" + seconds + "秒"));
		} else if (p.equals("/rpads/score_task/list")) {
			tasks(c);
		} else if (p.equals("/rpads/score_task/report")) {
			reportTask(c);
		} else if (p.equals("/books/yunying/check") || p.equals("/books/launch_push")) {
			// the catalogue's launch reward: at start until the account was granted it today; to a
			// signed-out check while its version is newer than the one asked
			JSONObject r = d.iCatalog.getJSONObject("launchReward");
			JSONObject banner = new JSONObject().put("itemType", 2).put("bid", r.getLong("bid")).put("bookstore", 3)
					.put("banner_url", "").put("name", r.getString("text")).put("ad_type", 1);
			JSONObject subject = new JSONObject().put("id", r.getLong("id")).put("style", 0).put("items", new JSONArray().put(new JSONObject()
					.put("itemType", 3).put("style", 4).put("id", r.getLong("id")).put("name", r.getString("name"))
					.put("items", new JSONArray().put(banner))));
			JSONObject answer = new JSONObject();
			if (p.equals("/books/launch_push") && launchRewardDue())
				answer.put("subject", subject);
			else if (p.equals("/books/yunying/check"))
				answer.put("data", new JSONObject().put("version", r.getInt("version")).put("id", r.getLong("id"))
						.put("subject", c.getInt("verCode", 0) < r.getInt("version") ? subject : null));
			c.json(answer);
		} else if (p.equals("/books/book_store_push")) {
			JSONObject b = d.book(c.getLong("bookId", 0));
			JSONObject answer = new JSONObject();
			if (b != null)
				answer.put("book", new JSONObject().put("name", b.optString("name")).put("bookId", b.optLong("bid"))
						.put("bigThumb", Data.KCoverUrl + b.optLong("bid") + ".png").put("localBookId", 0));
			c.json(answer);
		} else if (p.equals("/books/report_push")) {
			// a pushed notice was taken up: the launch reward's coins, once a day
			d.addCount("push:" + c.getLong("subjectId", 0), 1);
			JSONObject r = d.iCatalog.getJSONObject("launchReward");
			JSONObject data = new JSONObject();
			if (launchRewardDue()) {
				d.iDays.put("launch_reward", Data.today());
				d.iPoints += r.getInt("coin");
				data.put("tip", r.getString("name") + " +" + r.getInt("coin") + "金币");
			}
			c.json(new JSONObject().put("data", data));
		} else {
			return false;
		}
		return true;
	}

	// ---- books

	private void detail(BackendServer.Call c) throws Exception {
		JSONObject b = d.book(c.getLong("bid", 0));
		if (b == null) {
			c.json(new JSONObject().put("error", "no such book"));
			return;
		}
		d.addCount("click:" + b.getLong("bid"), 1);
		JSONObject item = d.bookItem(b);
		JSONObject o = new JSONObject().put("bid", b.getLong("bid")).put("id", b.getLong("bid")).put("bookstore", 3)
				.put("showName", b.getString("name")).put("author", b.getString("author")).put("desc", b.optString("intro"))
				.put("wordSize", item.getString("word_count")).put("clickValue", String.valueOf(item.getLong("click_count")))
				.put("chapterSize", d.chapters(b).length()).put("bigCoverLogo", item.getString("bigCoverLogo"))
				.put("category", item.getString("category")).put("categoryId", b.optLong("category"))
				.put("categorySubjectId", b.optLong("sub")).put("kw", b.optString("tags")).put("format", b.optString("format", "0"))
				.put("status", b.optInt("status")).put("score", b.optDouble("score")).put("price", b.has("price") ? b.getDouble("price") + "元" : "")
				.put("fileSize", item.getString("word_count").length() > 0 ? Long.parseLong(item.getString("word_count")) * 3 : 0)
				.put("lastChapterUpdateTime", b.optString("updated"));
		JSONObject synthetic = new JSONObject().put("comments", bookComments(b.getLong("bid")));
		int byAuthor = 0;
		JSONArray same = new JSONArray();
		for (JSONObject other : d.iBooks.values()) {
			if (other == b)
				continue;
			if (other.optString("author").equals(b.optString("author")))
				byAuthor++;
			if (other.optLong("category") == b.optLong("category") || other.optString("author").equals(b.optString("author")))
				same.put(d.bookItem(other));
		}
		o.put("syntheticData", synthetic.put("authorCount", byAuthor));
		if (b.has("price"))
			o.put("toOrderUrl", "/book/order?bid=" + b.getLong("bid"));
		if (same.length() > 0)
			o.put("list", new JSONArray().put(new JSONObject().put("items", same)));
		c.json(o);
	}

	private int bookComments(long aBid) {
		int n = 0;
		for (JSONObject t : d.iTopics) {
			if (t.optLong("bid") == aBid)
				n++;
		}
		return n;
	}

	private void chapterList(BackendServer.Call c) throws Exception {
		JSONObject b = d.book(c.getLong("bid", 0));
		if (b == null) {
			c.json(new JSONObject().put("success", false));
			return;
		}
		JSONArray all = d.chapters(b);
		int size = Math.max(1, c.getInt("page.size", 50));
		int page = Math.max(1, c.getInt("page.page", 1));
		boolean reverse = c.getInt("order", 0) == 1;
		JSONArray content = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
			JSONObject ch = all.getJSONObject(reverse ? all.length() - 1 - i : i);
			content.put(new JSONObject().put("id", ch.getLong("id")).put("name", ch.getString("name")).put("fee", false)
					.put("url", "http://api.novelstore.example/book/chapter?bid=" + b.getLong("bid") + "&cid=" + ch.getLong("id")));
		}
		c.json(new JSONObject().put("success", true).put("data",
				new JSONObject().put("totalCount", all.length()).put("content", content)));
	}

	private void chapter(BackendServer.Call c) throws Exception {
		JSONObject b = d.book(c.getLong("bid", 0));
		JSONObject ch = b == null ? null : d.chapter(b, c.getLong("cid", -1));
		if (ch == null) {
			c.json(new JSONObject().put("success", false).put("code", 4).put("msg", "章节不存在"));
			return;
		}
		// every chapter of the catalogue is free. contentType 0: the text AES-encrypted with the MD5
		// of encryptKey, its bytes as ISO-8859-1 chars (1 would make content a link to the text)
		String key = "k" + b.getLong("bid") + "-" + ch.getLong("id");
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
				java.security.MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
		String content = new String(cipher.doFinal(ch.getString("text").getBytes("UTF-8")), "ISO-8859-1");
		c.json(new JSONObject().put("success", true).put("data", new JSONObject().put("contentType", 0)
				.put("name", ch.getString("name")).put("encryptKey", key).put("content", content)));
	}

	/** Books by clicks, most first. */
	private List<JSONObject> popular() {
		List<JSONObject> books = new ArrayList<JSONObject>(d.iBooks.values());
		Collections.sort(books, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(d.bookItem(b).optLong("click_count"), d.bookItem(a).optLong("click_count"));
			}
		});
		return books;
	}

	private static <T> List<T> page(List<T> aAll, int aOffset, int aCount) {
		if (aOffset >= aAll.size() || aCount <= 0)
			return new ArrayList<T>();
		return aAll.subList(Math.max(0, aOffset), Math.min(aAll.size(), aOffset + aCount));
	}

	/** {count, offset (the next one), books} as parseBookPage reads it. */
	private void bookPage(BackendServer.Call c, List<JSONObject> aBooks, String aKey) throws Exception {
		int offset = c.getInt("offset", 0);
		JSONArray items = new JSONArray();
		for (JSONObject b : page(aBooks, offset, c.getInt("count", 20)))
			items.put(d.bookItem(b));
		c.json(new JSONObject().put("count", items.length()).put("offset", offset + items.length()).put(aKey, items));
	}

	private void search(BackendServer.Call c) throws Exception {
		String key = c.get("key").trim();
		String lower = key.toLowerCase();
		List<JSONObject> found = new ArrayList<JSONObject>();
		Map<JSONObject, JSONArray> matches = new LinkedHashMap<JSONObject, JSONArray>();
		for (JSONObject b : d.iBooks.values()) {
			JSONArray types = new JSONArray();
			if (key.length() > 0 && b.optString("name").toLowerCase().contains(lower))
				types.put(1);
			if (key.length() > 0 && b.optString("author").toLowerCase().contains(lower))
				types.put(2);
			for (String t : b.optString("tags").split(" ")) {
				if (key.length() > 0 && t.equalsIgnoreCase(key)) {
					types.put(3);
					break;
				}
			}
			if (types.length() > 0) {
				found.add(b);
				matches.put(b, types);
			}
		}
		if (key.length() > 0 && c.getInt("offset", 0) == 0) {
			Integer n = d.iSearchCounts.get(key);
			d.iSearchCounts.put(key, n == null ? 1 : n + 1);
		}
		int offset = c.getInt("offset", 0);
		JSONArray items = new JSONArray();
		for (JSONObject b : page(found, offset, c.getInt("count", 15)))
			items.put(d.bookItem(b).put("match_types", matches.get(b)));
		c.json(new JSONObject().put("total", found.size()).put("offset", offset + items.length())
				.put("count", items.length()).put("books", items));
	}

	private void hotKeywords(BackendServer.Call c) throws Exception {
		// the keywords searched most, then the books' tags
		final Map<String, Integer> counts = new LinkedHashMap<String, Integer>(d.iSearchCounts);
		for (JSONObject b : d.iBooks.values()) {
			for (String t : b.optString("tags").split(" ")) {
				if (t.length() > 0 && !counts.containsKey(t))
					counts.put(t, 0);
			}
		}
		List<String> words = new ArrayList<String>(counts.keySet());
		Collections.sort(words, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return counts.get(b) - counts.get(a);
			}
		});
		int offset = c.getInt("offset", 0);
		JSONArray keywords = new JSONArray();
		for (String w : page(words, offset, c.getInt("count", 20)))
			keywords.put(new JSONObject().put("keyword", w));
		JSONObject answer = new JSONObject().put("offset", offset).put("count", keywords.length()).put("keywords", keywords);
		if (!words.isEmpty())
			answer.put("hottest", new JSONObject().put("keyword", words.get(0)));
		c.json(answer);
	}

	private void categories(BackendServer.Call c) throws Exception {
		// without a type (the first request): the first tab's
		int type = c.getInt("type", 1);
		JSONArray out = new JSONArray();
		JSONArray hot = new JSONArray();
		JSONArray all = d.iCatalog.getJSONArray("categories");
		for (int i = 0; i < all.length(); i++) {
			JSONObject cat = all.getJSONObject(i);
			if (type > 0 && cat.optInt("type") != type)
				continue;
			int count = 0;
			JSONObject sample = null;
			for (JSONObject b : d.iBooks.values()) {
				if (d.inCategory(b, cat.getLong("id"))) {
					count++;
					sample = sample == null ? b : sample;
				}
			}
			JSONArray subs = new JSONArray();
			JSONArray sub = cat.optJSONArray("sub");
			for (int j = 0; sub != null && j < sub.length(); j++) {
				JSONObject s = sub.getJSONObject(j);
				subs.put(new JSONObject().put("id", s.getLong("id")).put("name", s.getString("name"))
						.put("type", cat.optInt("type")).put("style", 0));
				hot.put(new JSONObject().put("id", s.getLong("id")).put("name", s.getString("name")).put("parentId", cat.getLong("id")));
			}
			out.put(new JSONObject().put("id", cat.getLong("id")).put("name", cat.getString("name")).put("type", cat.optInt("type"))
					.put("count", count).put("description", cat.optString("description")).put("sub_categories", subs)
					.put("thumb", sample == null ? "" : Data.KCoverUrl + sample.optLong("bid") + ".png"));
		}
		JSONArray types = new JSONArray().put(new JSONObject().put("id", 1).put("name", "男生"))
				.put(new JSONObject().put("id", 2).put("name", "女生"));
		c.json(new JSONObject().put("categories", out).put("hotCategories", hot).put("types", types));
	}

	/**
	 * Ordering a book with a price: first the price to confirm, then, the balance being 0 (no
	 * payment comes in), the call to recharge. Nothing is ever bought.
	 */
	private void order(BackendServer.Call c) throws Exception {
		JSONObject b = d.book(c.getLong("bid", 0));
		if (b == null || !b.has("price")) {
			c.json(new JSONObject().put("success", false).put("code", 0).put("msg", "无需订购"));
			return;
		}
		double price = b.getDouble("price");
		JSONObject data = new JSONObject().put("price", price).put("btn2", "取消");
		if (c.getInt("confirm", 0) == 0)
			data.put("type", 1).put("btn1", "确认订购").put("msg", "订购《" + b.getString("name") + "》需" + price + "元")
					.put("orderUrl", "/book/order?bid=" + b.getLong("bid") + "&confirm=1");
		else
			data.put("type", 2).put("btn1", "去充值").put("msg", "余额不足：本书需" + price + "元，余额0.00元")
					.put("rechargeUrl", "http://server.bookshop.example/pay/pay.html?price=" + (int) Math.ceil(price));
		c.json(new JSONObject().put("success", false).put("code", 1).put("data", data));
	}

	/** The account's orders of one kind (source 1 books, 2 packages), newest first, with both totals. */
	private void orders(BackendServer.Call c) throws Exception {
		int source = c.getInt("source", 1);
		List<JSONObject> list = new ArrayList<JSONObject>();
		int books = 0;
		for (JSONObject o : d.iOrders) {
			int type = o.optInt("oderType", 1);
			books += type == 1 ? 1 : 0;
			if (type == source)
				list.add(0, o);
		}
		JSONArray out = new JSONArray();
		for (JSONObject o : page(list, c.getInt("offset", 0), c.getInt("count", 20)))
			out.put(o);
		c.json(new JSONObject().put("total", books).put("pkgtotal", d.iOrders.size() - books).put("list", out));
	}

	/** An entry of a catalogue list by its id. */
	private JSONObject find(String aList, long aId) {
		JSONArray all = d.iCatalog.optJSONArray(aList);
		for (int i = 0; all != null && i < all.length(); i++) {
			if (all.optJSONObject(i).optLong("id") == aId)
				return all.optJSONObject(i);
		}
		return null;
	}

	/**
	 * Monthly packages: all of them as one group of package rows (itemType 11, style 38), or as the
	 * logs of /user/book/package those that hold bookId, a page of them. None is subscribed.
	 */
	private void packages(BackendServer.Call c) throws Exception {
		boolean byBook = c.iPath.equals("/user/book/package");
		List<JSONObject> found = packagesHolding(byBook ? c.getLong("bookId", 0) : null);
		JSONArray out = new JSONArray();
		for (JSONObject p : byBook ? page(found, c.getInt("offset", 0), c.getInt("count", 20)) : found) {
			JSONArray thumbs = new JSONArray();
			JSONArray names = new JSONArray();
			for (JSONObject b : subjectBooks(p)) {
				thumbs.put(Data.KCoverUrl + b.getLong("bid") + ".png");
				names.put(b.getString("name"));
			}
			out.put(new JSONObject().put("itemType", 11).put("id", p.getLong("id")).put("nid", p.getLong("id"))
					.put("name", p.getString("name")).put("count", names.length()).put("description", p.optString("description"))
					.put("price", p.getDouble("price")).put("originPrice", p.optDouble("originPrice", 0))
					.put("channel", p.optString("channel")).put("subscribeCount", "0")
					.put("subscribed", 0).put("thumbs", thumbs).put("thumbBooks", names));
		}
		if (byBook)
			c.json(new JSONObject().put("logs", out));
		else
			c.json(new JSONArray().put(new JSONObject().put("itemType", 3).put("style", 38).put("name", "包月书包").put("items", out)));
	}

	/** The catalogue's packages: those that hold the book, or all of them when it is null. */
	private List<JSONObject> packagesHolding(Long aBookId) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = d.iCatalog.getJSONArray("packages");
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			if (aBookId == null || (" " + p.getJSONArray("books").join(" ") + " ").contains(" " + aBookId + " "))
				found.add(p);
		}
		return found;
	}

	// ---- store sections

	private JSONObject subject(long aId) {
		JSONArray all = d.iCatalog.optJSONArray("subjects");
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optLong("id") == aId)
				return all.optJSONObject(i);
		}
		return null;
	}

	private List<JSONObject> subjectBooks(JSONObject aSubject) {
		List<JSONObject> books = new ArrayList<JSONObject>();
		JSONArray ids = aSubject.optJSONArray("books");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject b = d.book(ids.optLong(i));
			if (b != null)
				books.add(b);
		}
		return books;
	}

	/**
	 * A subject's items: its books with its style, or one group row (itemType 3) of groupStyle;
	 * on the first page also its links (itemType 5 unless a link names its own, e.g. 2 banners) and book lists (itemType 1).
	 */
	private JSONArray subjectItems(JSONObject aSubject, int aOffset, int aCount) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject b : page(subjectBooks(aSubject), aOffset, aCount))
			items.put(d.bookItem(b));
		JSONArray links = aSubject.optJSONArray("links");
		for (int i = 0; aOffset == 0 && links != null && i < links.length(); i++) {
			JSONObject l = new JSONObject(links.getJSONObject(i).toString()).put("itemType", links.getJSONObject(i).optInt("itemType", 5)).put("id", i + 1);
			if (l.optInt("contentType") == 9) // a package link: how many packages hold its book
				l.put("count", packagesHolding(l.getLong("labelId")).size());
			items.put(l);
		}
		JSONArray albums = aSubject.optJSONArray("albums");
		for (int i = 0; aOffset == 0 && albums != null && i < albums.length(); i++) {
			JSONObject a = album(albums.getLong(i));
			items.put(new JSONObject().put("itemType", 1).put("id", a.getLong("id")).put("name", a.getString("name"))
					.put("remarks", a.optString("remarks")).put("count", a.getJSONArray("books").length())
					.put("extraText", a.getJSONArray("books").length() + "本"));
		}
		if (aSubject.has("groupStyle") && items.length() > 0)
			items = new JSONArray().put(new JSONObject().put("itemType", 3).put("style", aSubject.getInt("groupStyle"))
					.put("name", aSubject.getString("name")).put("id", aSubject.getLong("id")).put("items", items)
					.put("recommendWords", aSubject.optString("recommendWords")).put("cover", aSubject.optString("cover")));
		return items;
	}

	private void store(BackendServer.Call c) throws Exception {
		List<JSONObject> home = new ArrayList<JSONObject>();
		JSONArray all = d.iCatalog.getJSONArray("subjects");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optBoolean("home"))
				home.add(all.getJSONObject(i));
		}
		int offset = c.getInt("offset", 0);
		int itemCount = c.getInt("itemCount", 10);
		JSONArray subjects = new JSONArray();
		for (JSONObject s : page(home, offset, c.getInt("count", 10))) {
			long id = s.getLong("id");
			subjects.put(new JSONObject().put("id", id).put("name", s.getString("name")).put("titleStyle", s.optInt("titleStyle"))
					.put("style", s.optInt("style")).put("likeCount", d.count("like_subject:" + id)).put("dislikeCount", 0)
					.put("interest", d.marked("like_subject", id) ? 1 : 0).put("items", subjectItems(s, 0, itemCount))
					.put("loadMoreFlag", subjectBooks(s).size() > itemCount ? 1 : 0));
		}
		c.json(new JSONObject().put("count", subjects.length()).put("offset", offset + subjects.length()).put("subjects", subjects));
	}

	private void freeSubject(BackendServer.Call c) throws Exception {
		JSONObject s = subject(c.getLong("id", 0));
		if (s == null) // a package's id: its books
			s = find("packages", c.getLong("id", 0));
		JSONObject o = new JSONObject().put("id", c.getLong("id", 0));
		if (s == null) {
			c.json(o.put("name", "").put("style", 0).put("items", new JSONArray()));
			return;
		}
		int offset = c.iPath.endsWith("by_page") ? c.getInt("offset", 0) : 0;
		c.json(o.put("name", s.getString("name")).put("style", s.optInt("style"))
				.put("items", subjectItems(s, offset, c.getInt("count", 100))));
	}

	/** Sections (a category type each) with their categories as tags, and the tags the reader likes. */
	private void storeTags(BackendServer.Call c) throws Exception {
		JSONArray types = new JSONArray();
		JSONArray userTags = new JSONArray();
		for (int type = 1; type <= 2; type++) {
			JSONArray tags = new JSONArray();
			for (JSONObject cat : d.iCategories.values()) {
				JSONObject top = cat.has("parent") ? d.iCategories.get(cat.getLong("parent")) : cat;
				if (top.optInt("type") != type)
					continue;
				long id = cat.getLong("id");
				int books = 0;
				for (JSONObject b : d.iBooks.values())
					books += d.inCategory(b, id) ? 1 : 0;
				JSONObject tag = new JSONObject().put("id", id).put("name", cat.getString("name")).put("weight", books)
						.put("highlight", d.marked("tag", id) ? 1 : 0).put("subjectCount", books);
				tags.put(tag);
				if (d.marked("tag", id))
					userTags.put(new JSONObject(tag.toString()).put("channel", type));
			}
			types.put(new JSONObject().put("id", type).put("name", type == 1 ? "男生" : "女生").put("tags", tags));
		}
		c.json(new JSONObject().put("types", types).put("userTags", userTags));
	}

	// ---- book lists

	private JSONObject albumJson(JSONObject a) throws Exception {
		long id = a.getLong("id");
		JSONObject u = d.user(a.optLong("userId"));
		JSONArray books = a.getJSONArray("books");
		JSONObject first = d.book(books.optLong(0));
		String cover = first == null ? "" : Data.KCoverUrl + first.getLong("bid") + ".png";
		return new JSONObject().put("id", id).put("name", a.getString("name")).put("count", books.length())
				.put("tags", a.optString("tags")).put("remarks", a.optString("remarks")).put("cover", cover)
				.put("big_cover_url", cover).put("commentCount", d.count("album_comment:" + id))
				.put("collectCount", d.count("favorite:" + id)).put("upVoteCount", d.count("agree:" + id))
				.put("voteStatus", d.marked("agree", id) ? 1 : 0).put("collectStatus", d.marked("favorite", id) ? 1 : 0)
				.put("collected", d.marked("favorite", id) ? 1 : 0).put("visit", d.count("album_visit:" + id))
				.put("userId", u.optLong("id", u.optLong("userId"))).put("username", u.optString("nickname"))
				.put("portrait", u.optString("portrait")).put("customPortrait", Data.portraitOf(u));
	}

	private void albumList(BackendServer.Call c) throws Exception {
		String tag = c.get("tag");
		long bid = c.getLong("bid", -1);
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray tags = new JSONArray();
		JSONArray all = d.iCatalog.getJSONArray("albums");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			for (String t : a.optString("tags").split(" "))
				if (!tags.toString().contains("\"" + t + "\""))
					tags.put(t);
			boolean hasBook = bid < 0 || a.getJSONArray("books").toString().matches(".*\\b" + bid + "\\b.*");
			if (hasBook && (tag.length() == 0 || (" " + a.optString("tags") + " ").contains(" " + tag + " ")))
				found.add(a);
		}
		int offset = c.getInt("offset", 0);
		JSONArray albums = new JSONArray();
		for (JSONObject a : page(found, offset, c.getInt("count", 20)))
			albums.put(albumJson(a));
		c.json(new JSONObject().put("offset", offset + albums.length()).put("totalCount", found.size())
				.put("albums", albums).put("tags", tags));
	}

	private JSONObject album(long aId) {
		JSONArray all = d.iCatalog.optJSONArray("albums");
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optLong("id") == aId)
				return all.optJSONObject(i);
		}
		return null;
	}

	private void albumDetail(BackendServer.Call c) throws Exception {
		JSONObject a = album(c.getLong("id", 0));
		if (a == null) {
			c.json(new JSONObject().put("offset", 0).put("items", new JSONArray()));
			return;
		}
		d.addCount("album_visit:" + a.getLong("id"), 1);
		List<JSONObject> books = new ArrayList<JSONObject>();
		JSONArray ids = a.getJSONArray("books");
		for (int i = 0; i < ids.length(); i++)
			books.add(d.book(ids.getLong(i)));
		int offset = c.getInt("offset", 0);
		JSONArray items = new JSONArray();
		for (JSONObject b : page(books, offset, c.getInt("count", 20)))
			items.put(d.bookItem(b));
		c.json(new JSONObject().put("offset", offset + items.length()).put("album", albumJson(a)).put("items", items));
	}

	/** agree, favorite, comments, comment of a book list; {success, msg, data}. */
	private void albumAction(BackendServer.Call c, String aAction) throws Exception {
		long id = c.getLong("id", 0);
		JSONObject answer = new JSONObject().put("success", album(id) != null).put("msg", "");
		if (album(id) == null) {
			c.json(answer.put("msg", "书单不存在"));
			return;
		}
		if (aAction.equals("agree") || aAction.equals("favorite")) {
			boolean on = c.getInt(aAction, 1) == 1;
			d.mark(aAction, id, on);
			answer.put("msg", on ? (aAction.equals("agree") ? "已点赞" : "已收藏") : "已取消");
		} else if (aAction.equals("comment")) {
			String content = c.get("content").trim();
			if (content.length() == 0) {
				c.json(answer.put("success", false).put("msg", "评论不能为空"));
				return;
			}
			JSONObject r = new JSONObject().put("id", d.nextId()).put("albumId", id).put("userId", d.iAccount.getLong("userId"))
					.put("content", content).put("time", System.currentTimeMillis());
			d.iReplies.add(r);
			d.addCount("album_comment:" + id, 1);
		} else if (aAction.equals("comments")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = d.iReplies.size() - 1; i >= 0; i--) {
				if (d.iReplies.get(i).optLong("albumId") == id)
					list.add(d.iReplies.get(i));
			}
			JSONArray comments = new JSONArray();
			for (JSONObject r : page(list, c.getInt("offset", 0), c.getInt("count", 20))) {
				JSONObject u = d.user(r.getLong("userId"));
				comments.put(new JSONObject().put("content", r.getString("content")).put("createTime", r.getLong("time"))
						.put("username", u.optString("nickname")).put("portrait", u.optString("portrait"))
						.put("customPortrait", Data.portraitOf(u)));
			}
			answer.put("data", new JSONObject().put("totalCount", list.size()).put("comments", comments));
		} else {
			return;
		}
		c.json(answer);
	}

	/** A forum topic (topic/submit, a book review) or a reply to one; kept with the forum's posts. */
	private void review(BackendServer.Call c, String aPath) throws Exception {
		String content = c.get("content").trim();
		long topicId = c.getLong("topicId", 0);
		long now = System.currentTimeMillis();
		long user = d.iAccount.getLong("userId");
		if (content.length() == 0) {
			c.json(new JSONObject().put("success", false).put("msg", "内容不能为空"));
			return;
		}
		if (aPath.equals("/book/review/reply") || (aPath.equals("/topic/submit") && topicId > 0)) {
			d.iReplies.add(new JSONObject().put("id", d.nextId()).put("topicId", topicId).put("userId", user)
					.put("content", content).put("time", now));
		} else {
			JSONObject t = new JSONObject().put("id", d.nextId()).put("userId", user).put("title", c.get("title"))
					.put("content", content).put("time", now).put("type", 0);
			if (aPath.equals("/book/review/publish")) {
				JSONObject b = d.book(c.getLong("bid", 0));
				t.put("forumId", 401).put("typeStr", "书评").put("bid", c.getLong("bid", 0))
						.put("score", Double.parseDouble(c.get("score", "0")));
				if (t.getString("title").length() == 0 && b != null)
					t.put("title", "《" + b.getString("name") + "》书评");
			} else {
				t.put("forumId", 401).put("typeStr", "话题");
			}
			d.iTopics.add(t);
		}
		c.json(new JSONObject().put("success", true).put("msg", "发表成功"));
	}

	/** The account was not granted the launch reward today. */
	private boolean launchRewardDue() {
		Long granted = d.iDays.get("launch_reward");
		return granted == null || granted != Data.today();
	}

	// ---- reading progress

	/**
	 * Without masterId the account's own progress; with it the owner's reading (html_read_progress_circle)
	 * or that of the readers who follow the owner's circles (..._invitee), the catalogue's readings and uploaded ones.
	 */
	private void progressList(BackendServer.Call c) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>(d.iProgress.values());
		Collections.reverse(list);
		long master = c.getLong("masterId", 0);
		if (master > 0)
			list = readings(c.iPath.endsWith("_invitee") ? followers(master) : Collections.singleton(master));
		JSONArray records = new JSONArray();
		for (JSONObject r : page(list, c.getInt("offset", 0), c.getInt("count", 20))) {
			JSONObject b = d.book(r.getLong("bookId"));
			JSONObject u = d.user(r.optLong("userId"));
			records.put(new JSONObject().put("bookId", r.getLong("bookId")).put("bookStore", r.getInt("bookStore"))
					.put("bookName", r.getString("bookName")).put("position", r.getInt("position"))
					.put("chapterId", r.getInt("chapterId")).put("chapterCount", r.getInt("chapterSize"))
					.put("percent", r.getDouble("percent")).put("userId", r.optLong("userId"))
					.put("updateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(r.getLong("time"))))
					.put("cover", b == null ? "" : Data.KCoverUrl + b.getLong("bid") + ".png")
					.put("description", b == null ? "" : b.optString("intro")).put("recommendWords", b == null ? "" : b.optString("intro"))
					.put("readCount", 1).put("name", u.optString("nickname")).put("portrait", Data.portraitOf(u)));
		}
		c.json(new JSONObject().put("success", true).put("data", new JSONObject().put("records", records)));
	}

	/** The readers who follow a circle of aOwner: the catalogue's followers and those the app followed for. */
	private java.util.Set<Long> followers(long aOwner) throws Exception {
		java.util.Set<Long> out = new java.util.HashSet<Long>();
		JSONArray circles = d.iCatalog.getJSONArray("circles");
		for (int i = 0; i < circles.length(); i++) {
			JSONObject o = circles.getJSONObject(i);
			JSONArray list = o.optJSONArray("followers");
			for (int j = 0; o.optLong("userId") == aOwner && list != null && j < list.length(); j++)
				out.add(list.getLong(j));
			for (long u : d.iUsers.keySet())
				if (o.optLong("userId") == aOwner && d.marked("focus:" + u, o.getLong("id")))
					out.add(u);
		}
		return out;
	}

	/** What aUsers read, newest first, in the form of the uploaded progress. */
	private List<JSONObject> readings(java.util.Set<Long> aUsers) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : d.iProgress.values())
			if (aUsers.contains(r.optLong("userId")))
				out.add(r);
		JSONArray all = d.iCatalog.optJSONArray("readings");
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			JSONObject b = d.book(r.getLong("bookId"));
			JSONObject ch = b == null ? null : d.chapter(b, r.getLong("chapterId"));
			if (ch != null && aUsers.contains(r.getLong("userId")))
				out.add(new JSONObject().put("bookId", r.getLong("bookId")).put("bookStore", 3).put("position", r.getInt("chapterId"))
						.put("chapterSize", d.chapters(b).length()).put("chapterName", ch.getString("name")).put("chapterId", r.getInt("chapterId"))
						.put("percent", r.getDouble("chapterId") / d.chapters(b).length()).put("time", r.getLong("time"))
						.put("userId", r.getLong("userId")).put("bookName", b.getString("name")));
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("time"), a.optLong("time"));
			}
		});
		return out;
	}

	// ---- tasks and coins

	private void tasks(BackendServer.Call c) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray all = d.iCatalog.getJSONArray("tasks");
		for (int i = 0; i < all.length(); i++) {
			JSONObject t = all.getJSONObject(i);
			long id = t.getLong("taskId");
			boolean done = d.iDays.containsKey("task:" + id) && d.iDays.get("task:" + id) == Data.today();
			out.put(new JSONObject().put("id", id).put("taskId", id).put("name", t.getString("name"))
					.put("description", t.getString("description")).put("coinRewardCount", t.getInt("coin"))
					.put("svipRewardCount", 0).put("complete", done).put("frequency", t.optInt("frequency", 1))
					.put("taskCount", done ? 1 : 0).put("clickCount", 0).put("actionType", t.optInt("actionType"))
					.put("adClickDeep", t.optInt("adClickDeep")).put("adDuration", t.optInt("adDuration"))
					.put("createTime", t.optString("createTime")).put("isDelete", false).put("linkUrl", t.optString("linkUrl")).put("originPId", 0)
					.put("priority", i).put("remark", "").put("taskBannerUrl", "").put("skipType", t.optInt("skipType"))
					.put("channelCode", ""));
		}
		c.json(new JSONObject().put("code", 0).put("data", new JSONObject().put("tasks", out)));
	}

	private void reportTask(BackendServer.Call c) throws Exception {
		long id = c.getLong("taskId", 0);
		JSONArray all = d.iCatalog.getJSONArray("tasks");
		for (int i = 0; i < all.length(); i++) {
			JSONObject t = all.getJSONObject(i);
			if (t.getLong("taskId") != id)
				continue;
			Long day = d.iDays.get("task:" + id);
			if (day != null && day == Data.today()) {
				c.json(new JSONObject().put("code", 1).put("data", "今日已完成"));
				return;
			}
			d.iDays.put("task:" + id, Data.today());
			d.iPoints += t.getInt("coin");
			c.json(new JSONObject().put("code", 0).put("data", String.valueOf(t.getInt("coin"))));
			return;
		}
		c.json(new JSONObject().put("code", 2).put("data", "任务不存在"));
	}
}

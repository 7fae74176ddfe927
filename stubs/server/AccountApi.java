/*
 * Answers requests for several hosts from the shared in-memory Data, which holds one local
 * account. It covers an implicit-grant sign-in whose token the user lookup then checks, nickname
 * and profile answers, and avatar uploads gated by one-use tokens from the header-upload call.
 * Posted reading records feed the history and statistics answers. It also gives daily sign-in
 * points, the release record and its file, and a city lookup by IP prefix. handle returns false
 * for any host and path it does not match.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The account: sign-in (openapi.baidu.com, api.reader.example/personal/user_login) for the one
 * local account, its profile, nickname (sso.novelstore.example) and avatar (upload.qiniu.com,
 * tb.himg.baidu.com), its reading records, history and statistics (api.reader.example/personal),
 * the daily sign-in points (m.readerhub.example), the update check and its release file, and the
 * city lookup.
 */
public class AccountApi {
	private static final String KRedirect = "http://openapi.baidu.com/oauth/2.0/login_success";
	private final Data d;
	private String mPreviousPortrait;

	public AccountApi(Data aData) {
		d = aData;
	}

	public boolean handle(BackendServer.Call c) throws Exception {
		String p = c.iPath;
		JSONObject a = d.iAccount;
		if (c.iHost.equals("openapi.baidu.com") && p.equals("/oauth/2.0/authorize")) {
			if (!KRedirect.equals(c.get("redirect_uri")) || !c.get("response_type").equals("token")) {
				c.redirect(KRedirect + "?error=access_denied");
				return true;
			}
			// Each authorize call issues a fresh token that replaces the last, so only the newest
			// token passes the user lookup. No client or expiry is checked; the 30-day expiry is
			// only reported.
			d.iToken = "T" + d.nextId() + Long.toHexString(System.nanoTime());
			c.redirect(KRedirect + "#expires_in=2592000&access_token=" + d.iToken + "&refresh_token=R" + d.iToken
					+ "&scope=" + c.get("scope").replace(",", "+"));
		} else if (c.iHost.equals("openapi.baidu.com") && p.equals("/rest/2.0/passport/users/getLoggedInUser")) {
			if (d.iToken == null || !d.iToken.equals(c.get("access_token"))) {
				c.json(401, new JSONObject().put("error_code", 110).put("error_msg", "Access token invalid or no longer valid"));
				return true;
			}
			c.json(new JSONObject().put("uid", String.valueOf(a.getLong("baiduUid"))).put("uname", a.getString("uname"))
					.put("portrait", a.getString("portrait")));
		} else if (c.iHost.equals("upload.qiniu.com")) {
			upload(c);
		} else if (c.iHost.equals("tb.himg.baidu.com") && p.startsWith("/sys/portrait/item/")) {
			String id = p.substring(19);
			c.send(200, "image/png", Data.png(48, 48, Data.colorOf(id)));
		} else if (c.iHost.equals("ip.taobao.com")) {
			city(c);
		} else if (c.iHost.equals("sso.novelstore.example") && p.equals("/user/up_nick")) {
			String nick = c.get("nickname").trim();
			if (nick.length() == 0 || nick.length() > 16) {
				c.json(new JSONObject().put("success", false).put("msg", "昵称须为1到16个字"));
				return true;
			}
			a.put("nickname", nick);
			c.json(new JSONObject().put("success", true).put("msg", "修改成功"));
		} else if (c.iHost.equals("m.readerhub.example") && p.equals("/signinInfo/daily")) {
			signIn(c);
		} else if (p.equals("/app/update")) {
			c.json(d.iCatalog.getJSONObject("release"));
		} else if (("http://" + c.iHost + p).equals(d.iCatalog.getJSONObject("release").optString("downloadUrl"))) {
			c.send(200, "application/vnd.android.package-archive", releasePackage());
		} else if (p.equals("/personal/user_login")) {
			if (c.getLong("uid", 0) != a.getLong("baiduUid")) {
				c.json(new JSONObject().put("error_code", 1).put("error_msg", "未知的账号"));
				return true;
			}
			c.json(new JSONObject().put("error_code", 0).put("user_id", a.getLong("userId"))
					.put("user_name", a.getString("uname")).put("session_key", "S" + d.iToken).put("ext_info", extInfo()));
		} else if (p.equals("/personal/info")) {
			c.json(extInfo());
		} else if (p.equals("/personal/user_header_upload")) {
			String key = "avatar/" + a.getLong("userId") + "_" + d.nextId() + ".jpg";
			String token = "U" + d.nextId();
			d.iUploadTokens.add(token + " " + key);
			c.json(new JSONObject().put("success", true).put("data", new JSONObject().put("up_key", key)
					.put("up_token", token).put("header_url", Data.KUploadUrl + key)));
		} else if (p.equals("/personal/user_header_upload_recover")) {
			if (mPreviousPortrait != null)
				a.put("portraitUrl", mPreviousPortrait);
			c.json(new JSONObject().put("error_code", 0));
		} else if (p.equals("/personal/batch_add_book_read_record") || p.equals("/personal/batch_add_book_read_log")) {
			JSONArray data = new JSONArray(c.get("data", "[]"));
			for (int i = 0; i < data.length(); i++) {
				JSONObject r = data.getJSONObject(i);
				if (p.endsWith("log"))
					d.iReadTimes.add(new long[]{r.optLong("begin_time"), r.optLong("end_time")});
				else
					d.iHistory.add(r);
			}
			c.json(new JSONObject().put("error_code", 0).put("count", data.length()));
		} else if (p.equals("/mall/index.html")) {
			if (c.getLong("userId", 0) != a.getLong("userId"))
				c.html("积分商城", "<p>请先登录</p>");
			else
				c.html("积分商城", "<p>" + a.getString("nickname") + "的积分：" + d.iPoints + "</p><p>暂无可兑换的商品</p>");
		} else if (p.equals("/cmcc/sign_up.html")) {
			// a plain form; its answer page is the one the app catches
			c.html("移动注册", "<form action=\"http://api.reader.example/cmcc/sign_up_result.html\"><input type=\"hidden\" name=\"userId\" value=\""
					+ c.getLong("userId", 0) + "\">手机号 <input name=\"mobile\"><br>密码 <input name=\"password\" type=\"password\"><br>"
					+ "<input type=\"submit\" value=\"注册\"></form>");
		} else if (p.equals("/personal/book_have_read")) {
			haveRead(c);
		} else if (p.equals("/personal/book_read_statistic")) {
			statistic(c);
		} else {
			return false;
		}
		return true;
	}

	/** The release's package: a zip, as an apk is, holding the release record. */
	private byte[] releasePackage() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("release.json"));
		zip.write(d.iCatalog.getJSONObject("release").toString().getBytes("UTF-8"));
		zip.close();
		return bytes.toByteArray();
	}

	private JSONObject extInfo() throws Exception {
		JSONObject a = d.iAccount;
		return new JSONObject().put("nick_name", a.getString("nickname")).put("portrait", Data.portraitOf(a))
				.put("gender", a.optInt("gender")).put("provider", a.optString("provider"));
	}

	/** A multipart upload with a token: stored under its key (the avatar's key or a new one). */
	private void upload(BackendServer.Call c) throws Exception {
		if (c.iMethod.equals("GET")) {
			byte[] bytes = d.iUploads.get(c.iPath.substring(1));
			if (bytes == null)
				c.json(404, new JSONObject().put("error", "no such file or directory"));
			else
				c.send(200, "application/octet-stream", bytes);
			return;
		}
		byte[] file = c.iFiles.get("file");
		String token = c.get("token");
		String key = c.get("key", null);
		if (file == null || token.length() == 0) {
			c.json(400, new JSONObject().put("error", "file or token missing"));
			return;
		}
		if (key != null) {
			// an avatar: the token must be the one handed out for this key
			if (!d.iUploadTokens.remove(token + " " + key)) {
				c.json(401, new JSONObject().put("error", "bad token"));
				return;
			}
			mPreviousPortrait = Data.portraitOf(d.iAccount);
			d.iAccount.put("portraitUrl", Data.KUploadUrl + key);
		} else {
			key = "file/" + d.nextId() + "_" + Data.md5(file, file.length).substring(0, 8);
		}
		d.iUploads.put(key, file);
		c.json(new JSONObject().put("key", key).put("hash", Data.md5(file, file.length)));
	}

	private void city(BackendServer.Call c) throws Exception {
		String ip = c.remoteAddress();
		JSONArray table = d.iCatalog.getJSONArray("ipCities");
		for (int i = 0; i < table.length(); i++) {
			JSONObject row = table.getJSONObject(i);
			if (ip.startsWith(row.getString("prefix"))) {
				c.json(new JSONObject().put("code", 0).put("data", new JSONObject().put("ip", ip)
						.put("country", row.getString("country")).put("region", row.getString("region"))
						.put("city", row.getString("city"))));
				return;
			}
		}
		c.json(new JSONObject().put("code", 1).put("data", "invaild ip."));
	}

	/** Once a day: points for it, more the longer the run of days. Code 1: signed already today. */
	private void signIn(BackendServer.Call c) throws Exception {
		long today = Data.today();
		Long last = d.iDays.get("signin");
		int amount = 0;
		int code = 1;
		if (last == null || last != today) {
			int run = last != null && last == today - 1 ? d.count("signin_run") + 1 : 1;
			d.iCounts.put("signin_run", run);
			d.iDays.put("signin", today);
			amount = 5 * Math.min(run, 7);
			d.iPoints += amount;
			code = 0;
		}
		c.json(new JSONObject().put("code", code).put("data", new JSONObject().put("strength", d.count("signin_run"))
				.put("total", d.iPoints).put("amount", amount)));
	}

	/** The books the reader has read (type 0), or finished (type 2): newest first, paged. */
	private void haveRead(BackendServer.Call c) throws Exception {
		List<JSONObject> list = readBooks(c.getInt("type", 0));
		int offset = c.getInt("offset", 0);
		JSONArray records = new JSONArray();
		for (int i = offset; i < Math.min(list.size(), offset + c.getInt("count", 20)); i++)
			records.put(list.get(i));
		c.json(new JSONObject().put("offset", offset + records.length()).put("records", records));
	}

	/** The books read (type 0) or finished (type 2), newest first. */
	private List<JSONObject> readBooks(int aType) throws Exception {
		Map<String, JSONObject> books = new LinkedHashMap<String, JSONObject>();
		for (JSONObject r : d.iHistory) {
			String name = r.optString("book_name");
			if (name.length() == 0) {
				JSONObject b = d.book(r.optLong("book_id"));
				name = b == null ? "" : b.optString("name");
			}
			if (name.length() > 0)
				books.put(name, record(name, r.optString("author"), parseTime(r.optString("time"))));
		}
		for (JSONObject p : d.iProgress.values()) {
			JSONObject b = d.book(p.getLong("bookId"));
			String name = p.optString("bookName");
			if (aType == 2 && !finished(p))
				continue;
			books.remove(name);
			books.put(name, record(name, b == null ? "" : b.optString("author"), p.getLong("time")));
		}
		if (aType == 2) {
			for (String name : new ArrayList<String>(books.keySet())) {
				if (!finished(name))
					books.remove(name);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>(books.values());
		Collections.reverse(list);
		return list;
	}

	private boolean finished(String aName) {
		for (JSONObject p : d.iProgress.values()) {
			if (p.optString("bookName").equals(aName))
				return finished(p);
		}
		return false;
	}

	/** Whether the progress record is at the book's end. */
	private static boolean finished(JSONObject p) {
		return p.optDouble("percent") >= 100 || (p.optInt("chapterSize") > 0 && p.optInt("position") >= p.optInt("chapterSize"));
	}

	private static JSONObject record(String aName, String aAuthor, long aTime) throws Exception {
		return new JSONObject().put("book_name", aName).put("author", aAuthor).put("read_time", aTime);
	}

	private static long parseTime(String aText) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(aText).getTime();
		} catch (Exception e) {
			try {
				return Long.parseLong(aText);
			} catch (Exception e2) {
				return System.currentTimeMillis();
			}
		}
	}

	/** Books read and finished, by category; reading hours and days, by hour of the day. */
	private void statistic(BackendServer.Call c) throws Exception {
		Set<Long> read = new HashSet<Long>();
		for (JSONObject r : d.iHistory) {
			if (d.book(r.optLong("book_id")) != null)
				read.add(r.optLong("book_id"));
		}
		read.addAll(d.iProgress.keySet());
		Map<String, Integer> byCategory = new HashMap<String, Integer>();
		long first = 0;
		for (Long bid : read) {
			JSONObject b = d.book(bid);
			String cat = b == null ? "" : d.categoryName(b.optLong("category"));
			byCategory.put(cat, byCategory.containsKey(cat) ? byCategory.get(cat) + 1 : 1);
		}
		for (JSONObject r : d.iHistory) {
			long t = parseTime(r.optString("time"));
			first = first == 0 ? t : Math.min(first, t);
		}
		JSONArray cats = new JSONArray();
		for (Map.Entry<String, Integer> e : byCategory.entrySet())
			cats.put(new JSONObject().put("category", e.getKey()).put("count", e.getValue()));
		long ms = 0;
		int[] hours = new int[24];
		Set<Long> days = new HashSet<Long>();
		Calendar cal = Calendar.getInstance();
		for (long[] t : d.iReadTimes) {
			ms += Math.max(0, t[1] - t[0]);
			cal.setTimeInMillis(t[0]);
			hours[cal.get(Calendar.HOUR_OF_DAY)]++;
			days.add((t[0] + 8 * 3600000L) / 86400000L);
			first = first == 0 ? t[0] : Math.min(first, t[0]);
		}
		JSONArray hourBeans = new JSONArray();
		for (int h = 0; h < 24; h++) {
			if (hours[h] > 0)
				hourBeans.put(new JSONObject().put("hour", h).put("count", hours[h]));
		}
		JSONObject answer = new JSONObject().put("score", read.size() * 10 + (int) (ms / 60000))
				.put("firstReadTime", first == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(first)))
				.put("countBean", new JSONObject().put("bookCount", readBooks(0).size()).put("finishCount", readBooks(2).size())
						.put("categoryCountBeans", cats))
				.put("timeBean", new JSONObject().put("hours", (int) (ms / 3600000)).put("days", days.size())
						.put("hourCountBeans", hourBeans));
		c.json(answer);
	}
}

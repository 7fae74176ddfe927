package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The catalogue read from catalog.json and everything the app has sent since the start: the
 * account, reading progress and history, searches, forum posts and replies, likes and follows,
 * uploads and cloud files. Also the JSON forms of a book and the generated cover pictures.
 */
public class Data {
	public static final String KCoverUrl = "http://img.bookstore.example/cover/";
	public static final String KUploadUrl = "http://upload.qiniu.com/";
	public static final String KPortraitUrl = "http://tb.himg.baidu.com/sys/portrait/item/";

	public final JSONObject iCatalog;
	public final Map<Long, JSONObject> iBooks = new LinkedHashMap<Long, JSONObject>();
	/** Categories and sub-categories by id; a sub-category holds "parent". */
	public final Map<Long, JSONObject> iCategories = new LinkedHashMap<Long, JSONObject>();
	public final Map<Long, JSONObject> iUsers = new HashMap<Long, JSONObject>();
	/** The one local account; nickname and portrait change. */
	public final JSONObject iAccount;
	/** The access token handed out at sign-in, null before. */
	public String iToken;
	public int iPoints;
	public final Map<String, Integer> iSearchCounts = new HashMap<String, Integer>();
	/** Reading progress by book id, as the app uploaded it. */
	public final Map<Long, JSONObject> iProgress = new LinkedHashMap<Long, JSONObject>();
	/** Reading records (book added, shared, ...) in the order they came. */
	public final List<JSONObject> iHistory = new ArrayList<JSONObject>();
	/** Reading times: {begin, end} in ms. */
	public final List<long[]> iReadTimes = new ArrayList<long[]>();
	/** Uploaded pictures and books by key. */
	public final Map<String, byte[]> iUploads = new HashMap<String, byte[]>();
	/** The file names the uploads came with. */
	public final Map<String, String> iUploadNames = new HashMap<String, String>();
	public final Set<String> iUploadTokens = new HashSet<String>();
	/** Cloud files by path; a folder has no bytes. */
	public final TreeMap<String, CloudFile> iCloud = new TreeMap<String, CloudFile>();
	public final List<JSONObject> iTopics = new ArrayList<JSONObject>();
	public final List<JSONObject> iReplies = new ArrayList<JSONObject>();
	/** Likes, follows, votes and the like, as "kind:id" keys. */
	public final Set<String> iMarks = new HashSet<String>();
	public final Map<String, Integer> iCounts = new HashMap<String, Integer>();
	/**
	 * Orders of the account, newest last: {oderType 1 (a book: bid, name, author, category) or 2
	 * (a package: id, name, remainDay), orderDate}. Payments answer unpaid, so none come in.
	 */
	public final List<JSONObject> iOrders = new ArrayList<JSONObject>();
	/** Day numbers of the last daily actions by kind. */
	public final Map<String, Long> iDays = new HashMap<String, Long>();
	private long mNextId = 90000;

	public static class CloudFile {
		public long iFsId;
		public String iPath;
		public byte[] iBytes;
		public long iCtime;
		public long iMtime;
		public String iMd5;

		public boolean isDir() {
			return iBytes == null;
		}
	}

	public Data(File aCatalog) throws IOException {
		FileInputStream in = new FileInputStream(aCatalog);
		try {
			iCatalog = new JSONObject(new String(BackendServer.readAll(in), "UTF-8"));
			JSONArray a = iCatalog.getJSONArray("categories");
			for (int i = 0; i < a.length(); i++) {
				JSONObject c = a.getJSONObject(i);
				iCategories.put(c.getLong("id"), c);
				JSONArray sub = c.optJSONArray("sub");
				for (int j = 0; sub != null && j < sub.length(); j++)
					iCategories.put(sub.getJSONObject(j).getLong("id"), sub.getJSONObject(j).put("parent", c.getLong("id")));
			}
			a = iCatalog.getJSONArray("books");
			for (int i = 0; i < a.length(); i++)
				iBooks.put(a.getJSONObject(i).getLong("bid"), a.getJSONObject(i));
			a = iCatalog.getJSONArray("users");
			for (int i = 0; i < a.length(); i++)
				iUsers.put(a.getJSONObject(i).getLong("id"), a.getJSONObject(i));
			iAccount = iCatalog.getJSONObject("account");
			iAccount.put("portraitUrl", KPortraitUrl + iAccount.getString("portrait"));
			iUsers.put(iAccount.getLong("userId"), iAccount);
			a = iCatalog.getJSONArray("topics");
			for (int i = 0; i < a.length(); i++)
				iTopics.add(a.getJSONObject(i));
			a = iCatalog.getJSONArray("replies");
			for (int i = 0; i < a.length(); i++)
				iReplies.add(a.getJSONObject(i));
			a = iAccount.getJSONArray("cloudFolders");
			for (int i = 0; i < a.length(); i++)
				putCloud(a.getString(i), null);
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	public synchronized long nextId() {
		return ++mNextId;
	}

	public static long today() {
		return (System.currentTimeMillis() + 8 * 3600000L) / 86400000L;
	}

	public int count(String aKey) {
		Integer n = iCounts.get(aKey);
		return n == null ? 0 : n;
	}

	public void addCount(String aKey, int aDelta) {
		iCounts.put(aKey, count(aKey) + aDelta);
	}

	/** Sets or clears a mark; the count of aKind:aId follows. Returns whether it changed. */
	public boolean mark(String aKind, long aId, boolean aOn) {
		String key = aKind + ":" + aId;
		boolean changed = aOn ? iMarks.add(key) : iMarks.remove(key);
		if (changed)
			addCount(key, aOn ? 1 : -1);
		return changed;
	}

	public boolean marked(String aKind, long aId) {
		return iMarks.contains(aKind + ":" + aId);
	}

	public JSONObject user(long aId) {
		JSONObject u = iUsers.get(aId);
		return u != null ? u : iAccount;
	}

	public static String portraitOf(JSONObject aUser) {
		return aUser.has("portraitUrl") ? aUser.optString("portraitUrl") : KPortraitUrl + aUser.optString("portrait");
	}

	// ---- books

	public JSONObject book(long aBid) {
		return iBooks.get(aBid);
	}

	public JSONArray chapters(JSONObject aBook) {
		return aBook.optJSONArray("chapters");
	}

	public JSONObject chapter(JSONObject aBook, long aId) {
		JSONArray a = chapters(aBook);
		for (int i = 0; i < a.length(); i++) {
			if (a.optJSONObject(i).optLong("id") == aId)
				return a.optJSONObject(i);
		}
		return null;
	}

	public int wordCount(JSONObject aBook) {
		int n = 0;
		JSONArray a = chapters(aBook);
		for (int i = 0; i < a.length(); i++)
			n += a.optJSONObject(i).optString("text").length();
		return n;
	}

	public String categoryName(long aId) {
		JSONObject c = iCategories.get(aId);
		return c == null ? "" : c.optString("name");
	}

	/** Whether the book is in the category or one of its sub-categories. */
	public boolean inCategory(JSONObject aBook, long aCategory) {
		return aBook.optLong("category") == aCategory || aBook.optLong("sub") == aCategory;
	}

	public String status(JSONObject aBook) {
		return aBook.optInt("status") == 1 ? "完结" : "连载";
	}

	/**
	 * A book as the store's lists carry it; the keys of every list parser (the styles, the search,
	 * the category and recommend lists, the book pages) are all there.
	 */
	public JSONObject bookItem(JSONObject aBook) {
		JSONObject o = new JSONObject();
		try {
			long bid = aBook.getLong("bid");
			String cover = KCoverUrl + bid + ".png";
			o.put("id", bid).put("bid", bid).put("bookstore", 3).put("itemType", 0).put("type", 0);
			o.put("name", aBook.getString("name")).put("author", aBook.getString("author"));
			o.put("smallCoverLogo", cover).put("bigCoverLogo", cover).put("cover_url", cover).put("big_cover_url", cover);
			o.put("introduction", aBook.optString("intro")).put("long_sub_title", aBook.optString("intro"));
			o.put("sub_title", aBook.optString("intro")).put("status", status(aBook));
			o.put("click_count", aBook.optLong("clicks") + count("click:" + bid));
			o.put("current_chapter", chapters(aBook).length()).put("word_count", String.valueOf(wordCount(aBook)));
			o.put("category", categoryName(aBook.optLong("category"))).put("categoryId", aBook.optLong("category"));
			o.put("categorySubjectId", aBook.optLong("sub")).put("keywords", aBook.optString("tags"));
			o.put("score", aBook.optDouble("score", 4.0)).put("format", aBook.optString("format", "0"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	// ---- cloud

	public CloudFile putCloud(String aPath, byte[] aBytes) {
		// parent folders come first
		int slash = aPath.lastIndexOf('/');
		if (slash > 0 && !iCloud.containsKey(aPath.substring(0, slash)))
			putCloud(aPath.substring(0, slash), null);
		CloudFile f = iCloud.get(aPath);
		long now = System.currentTimeMillis() / 1000;
		if (f == null) {
			f = new CloudFile();
			f.iFsId = nextId();
			f.iPath = aPath;
			f.iCtime = now;
			iCloud.put(aPath, f);
		}
		f.iBytes = aBytes;
		f.iMtime = now;
		f.iMd5 = aBytes == null ? "" : md5(aBytes, aBytes.length);
		return f;
	}

	public long cloudUsed() {
		long n = 0;
		for (CloudFile f : iCloud.values())
			n += f.iBytes == null ? 0 : f.iBytes.length;
		return n;
	}

	public static String md5(byte[] aBytes, int aLength) {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			md.update(aBytes, 0, Math.min(aLength, aBytes.length));
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest())
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- pictures

	/** A small PNG in one colour with a lighter band, e.g. a book cover (rgb "3a6b8c"). */
	public static byte[] png(int aWidth, int aHeight, String aRgb) {
		try {
			int rgb = Integer.parseInt(aRgb, 16);
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < aHeight; y++) {
				raw.write(0);
				boolean band = y > aHeight / 3 && y < aHeight / 2;
				for (int x = 0; x < aWidth; x++) {
					for (int shift = 16; shift >= 0; shift -= 8) {
						int c = (rgb >> shift) & 0xff;
						raw.write(band ? 255 - (255 - c) / 3 : c);
					}
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!deflater.finished())
				z.write(buf, 0, deflater.deflate(buf));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			writeInt(ihdr, aWidth);
			writeInt(ihdr, aHeight);
			ihdr.write(new byte[]{8, 2, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream aOut, String aType, byte[] aData) throws IOException {
		writeInt(aOut, aData.length);
		byte[] type = aType.getBytes("ISO-8859-1");
		aOut.write(type);
		aOut.write(aData);
		CRC32 crc = new CRC32();
		crc.update(type);
		crc.update(aData);
		writeInt(aOut, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream aOut, int aValue) {
		aOut.write(aValue >>> 24);
		aOut.write(aValue >>> 16);
		aOut.write(aValue >>> 8);
		aOut.write(aValue);
	}

	/** A colour made from a name, for portraits. */
	public static String colorOf(String aName) {
		return String.format("%06x", (aName.hashCode() & 0x7f7f7f) | 0x202020);
	}
}

/*
 * Answers the cloud storage calls from Data's path-sorted file tree. The token handed out at
 * sign-in must match access_token, and then the method parameter picks the action. A listing takes
 * the direct children found by a tailMap scan, and delete removes a path together with everything
 * under it.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud storage of the signed-in account (pcs.baidu.com, d.pcs.baidu.com): list, search,
 * meta, quota, mkdir, delete, upload, rapid upload and download of real files kept in Data. Every
 * call needs the token that the sign-in handed out; a failure is an HTTP 4xx with
 * {"error_code","error_msg"}.
 */
public class CloudApi {
	private final Data d;

	public CloudApi(Data aData) {
		d = aData;
	}

	public boolean handle(BackendServer.Call c) throws Exception {
		if (d.iToken == null || !d.iToken.equals(c.get("access_token"))) {
			error(c, 401, 110, "Access token invalid or no longer valid");
			return true;
		}
		String method = c.get("method");
		String path = folder(c.get("path"));
		if (c.iPath.endsWith("/pcs/quota")) {
			c.json(new JSONObject().put("quota", d.iAccount.getLong("quota")).put("used", d.cloudUsed()));
		} else if (!c.iPath.endsWith("/pcs/file")) {
			return false;
		} else if (method.equals("list")) {
			if (!isDir(path)) {
				error(c, 404, 31066, "file does not exist");
				return true;
			}
			List<Data.CloudFile> files = new ArrayList<Data.CloudFile>();
			String prefix = path.equals("/") ? "/" : path + "/";
			for (Data.CloudFile f : d.iCloud.tailMap(prefix).values()) {
				if (!f.iPath.startsWith(prefix))
					break;
				if (f.iPath.indexOf('/', prefix.length()) < 0)
					files.add(f);
			}
			boolean desc = c.get("order").equals("desc");
			JSONArray list = new JSONArray();
			for (int i = 0; i < files.size(); i++)
				list.put(entry(files.get(desc ? files.size() - 1 - i : i)));
			c.json(new JSONObject().put("list", list));
		} else if (method.equals("search")) {
			String word = c.get("wd").toLowerCase();
			boolean deep = c.get("re").equals("1");
			JSONArray list = new JSONArray();
			for (Data.CloudFile f : d.iCloud.values()) {
				String name = f.iPath.substring(f.iPath.lastIndexOf('/') + 1);
				boolean inside = f.iPath.startsWith(path + "/") && (deep || f.iPath.indexOf('/', path.length() + 1) < 0);
				if (inside && word.length() > 0 && name.toLowerCase().contains(word))
					list.put(entry(f));
			}
			c.json(new JSONObject().put("list", list));
		} else if (method.equals("meta")) {
			Data.CloudFile f = d.iCloud.get(path);
			if (f == null)
				error(c, 404, 31066, "file does not exist");
			else
				c.json(new JSONObject().put("list", new JSONArray().put(entry(f))));
		} else if (method.equals("mkdir")) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (d.iCloud.containsKey(path))
				error(c, 400, 31061, "file already exists");
			else if (name.length() == 0 || name.matches(".*[\\\\:*?\"<>|].*"))
				error(c, 400, 31062, "file name is invalid");
			else
				c.json(entry(d.putCloud(path, null)));
		} else if (method.equals("delete")) {
			JSONArray list = new JSONObject(c.get("param", "{\"list\":[]}")).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				String p = folder(list.getJSONObject(i).getString("path"));
				d.iCloud.remove(p);
				d.iCloud.subMap(p + "/", p + "0").clear();
			}
			c.json(new JSONObject().put("request_id", d.nextId()));
		} else if (method.equals("rapidupload")) {
			long length = c.getLong("content-length", -1);
			String md5 = c.get("content-md5").toLowerCase();
			String slice = c.get("slice-md5").toLowerCase();
			// any file the storage holds: cloud files and the forum's uploaded books
			List<byte[]> held = new ArrayList<byte[]>(d.iUploads.values());
			for (Data.CloudFile f : d.iCloud.values())
				if (!f.isDir())
					held.add(f.iBytes);
			// Rapid upload matches the length, the whole-file MD5 and the MD5 of the first 262144
			// bytes only against bytes this process holds, that is cloud files and forum uploads.
			// This is unlike the real service, which looks across its whole store, so a file never
			// uploaded here fails with 31079.
			for (byte[] bytes : held) {
				if (bytes.length == length && Data.md5(bytes, bytes.length).equals(md5)
						&& Data.md5(bytes, 262144).equals(slice)) {
					String target = target(path, c.get("ondup"));
					c.json(entry(d.putCloud(target, bytes)));
					return true;
				}
			}
			error(c, 404, 31079, "file md5 not found, you should use upload API.");
		} else if (method.equals("upload")) {
			byte[] bytes = c.iFiles.get("file");
			if (bytes == null) {
				error(c, 400, 31023, "param error");
				return true;
			}
			c.json(entry(d.putCloud(target(path, c.get("ondup")), bytes)));
		} else if (method.equals("download")) {
			Data.CloudFile f = d.iCloud.get(path);
			if (f == null || f.isDir())
				error(c, 404, 31066, "file does not exist");
			else
				c.send(200, "application/octet-stream", f.iBytes);
		} else {
			return false;
		}
		return true;
	}

	/** Where a file goes: its path, or with newcopy beside an existing one under a new name. */
	private String target(String aPath, String aOndup) {
		if (!aOndup.equals("newcopy") || !d.iCloud.containsKey(aPath))
			return aPath;
		int dot = aPath.lastIndexOf('.') > aPath.lastIndexOf('/') ? aPath.lastIndexOf('.') : aPath.length();
		for (int n = 1; ; n++) {
			String p = aPath.substring(0, dot) + "(" + n + ")" + aPath.substring(dot);
			if (!d.iCloud.containsKey(p))
				return p;
		}
	}

	private boolean isDir(String aPath) {
		Data.CloudFile f = d.iCloud.get(aPath);
		return aPath.equals("/") || (f != null && f.isDir());
	}

	private static String folder(String aPath) {
		return aPath.length() > 1 && aPath.endsWith("/") ? aPath.substring(0, aPath.length() - 1) : aPath;
	}

	private static JSONObject entry(Data.CloudFile f) throws Exception {
		return new JSONObject().put("fs_id", f.iFsId).put("path", f.iPath).put("size", f.iBytes == null ? 0 : f.iBytes.length)
				.put("ctime", f.iCtime).put("mtime", f.iMtime).put("md5", f.iMd5).put("isdir", f.isDir() ? 1 : 0);
	}

	private static void error(BackendServer.Call c, int aStatus, int aCode, String aMsg) throws Exception {
		c.json(aStatus, new JSONObject().put("error_code", aCode).put("error_msg", aMsg).put("request_id", System.nanoTime()));
	}
}

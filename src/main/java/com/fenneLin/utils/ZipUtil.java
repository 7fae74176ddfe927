package com.fenneLin.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.fenneLin.filetype.FileUtils;
import com.person.reader.R;

/**
 * Zip archives: listing, extracting all or the selected entries, and packing files.
 */
public class ZipUtil {
	private static ZipFile openFile;
	private static String openPath;
	private static List<String> selected;

	/** Opens the archive for the next list or extract call; the handle can be closed to stop them. */
	public static synchronized ZipFile open(String path) throws IOException {
		if (openFile != null && path.equals(openPath))
			return openFile;
		close();
		openFile = new ZipFile(path);
		openPath = path;
		return openFile;
	}

	private static synchronized void close() {
		if (openFile != null) {
			try {
				openFile.close();
			} catch (IOException e) {
			}
		}
		openFile = null;
		openPath = null;
	}

	/**
	 * The entries as maps: name (path in the archive), isdir, image (icon drawable id), info (size
	 * text) and rawinfo (size in bytes).
	 */
	public static List<Map<String, Object>> listEntries(File archive) throws IOException {
		ZipFile zf = open(archive.getAbsolutePath());
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Enumeration<? extends ZipEntry> en = zf.entries();
		while (en.hasMoreElements()) {
			ZipEntry e = en.nextElement();
			list.add(entryMap(e.getName(), e.isDirectory(), e.getSize()));
		}
		close();
		return list;
	}

	static Map<String, Object> entryMap(String name, boolean dir, long size) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("name", name);
		m.put("isdir", dir);
		m.put("image", dir ? R.drawable.folder : R.drawable.fileextention_txt + FileUtils.getTypeIndex(name));
		m.put("info", dir ? "" : FileUtils.formatSize(size));
		m.put("rawinfo", size);
		return m;
	}

	/** The entry names (a folder ends in "/" and takes what is under it) the next extract takes. */
	public static synchronized void setSelectedEntries(List<String> names) {
		selected = names == null ? null : new ArrayList<String>(names);
	}

	static boolean isSelected(List<String> sel, String name) {
		if (sel == null || sel.isEmpty())
			return true;
		for (String s : sel)
			if (name.equals(s) || (s.endsWith("/") && name.startsWith(s)))
				return true;
		return false;
	}

	/** Extracts into the archive's own folder. */
	public static void extractHere(String archivePath) throws IOException {
		extractTo(archivePath, new File(archivePath).getParent());
	}

	/** Extracts the selected entries (all when none are selected) into dest. */
	public static void extractTo(String archivePath, String dest) throws IOException {
		List<String> sel;
		synchronized (ZipUtil.class) {
			sel = selected;
			selected = null;
		}
		ZipFile zf = open(archivePath);
		try {
			File root = new File(dest);
			Enumeration<? extends ZipEntry> en = zf.entries();
			while (en.hasMoreElements()) {
				ZipEntry e = en.nextElement();
				if (!isSelected(sel, e.getName()))
					continue;
				File out = safeFile(root, e.getName());
				if (e.isDirectory()) {
					out.mkdirs();
					continue;
				}
				InputStream in = zf.getInputStream(e);
				try {
					write(in, out);
				} finally {
					in.close();
				}
			}
		} finally {
			close();
		}
	}

	/** A file under root; names that would leave root are refused. */
	static File safeFile(File root, String name) throws IOException {
		File f = new File(root, name);
		String r = root.getCanonicalPath();
		String p = f.getCanonicalPath();
		if (!p.equals(r) && !p.startsWith(r.endsWith(File.separator) ? r : r + File.separator))
			throw new IOException("bad entry " + name);
		return f;
	}

	static void write(InputStream in, File out) throws IOException {
		out.getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(out);
		try {
			byte[] buf = new byte[16384];
			int n;
			while ((n = in.read(buf)) > 0)
				os.write(buf, 0, n);
		} finally {
			os.close();
		}
	}

	public static void unzip(String zipPath, String destDir) throws IOException {
		unzip(new File(zipPath), new File(destDir));
	}

	/** Extracts every entry of the zip into destDir. */
	public static void unzip(File zip, File destDir) throws IOException {
		ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
		try {
			ZipEntry e;
			while ((e = zin.getNextEntry()) != null) {
				File out = safeFile(destDir, e.getName());
				if (e.isDirectory())
					out.mkdirs();
				else
					write(zin, out);
			}
		} finally {
			zin.close();
		}
	}

	/** Packs the files (folders with their content) into the zip file target. */
	public static void zipFiles(List<File> files, String target) throws IOException {
		File t = new File(target);
		t.getParentFile().mkdirs();
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(t));
		java.util.Set<String> names = new java.util.HashSet<String>();
		try {
			for (File f : files)
				add(zos, f, f.getName(), names);
		} finally {
			zos.close();
		}
	}

	/** Packs the files into dir, as a zip named after the first of them. */
	public static void compress(List<File> files, String dir) throws IOException {
		if (files == null || files.isEmpty())
			return;
		String base = FileNameUtils.stripExtension(files.get(0).getName());
		File target = new File(dir, base + ".zip");
		for (int i = 1; target.exists(); i++)
			target = new File(dir, base + "(" + i + ").zip");
		zipFiles(files, target.getAbsolutePath());
	}

	private static void add(ZipOutputStream zos, File f, String name, java.util.Set<String> names) throws IOException {
		if (f.isDirectory()) {
			if (names.add(name + "/")) {
				zos.putNextEntry(new ZipEntry(name + "/"));
				zos.closeEntry();
			}
			File[] children = f.listFiles();
			if (children != null)
				for (File c : children)
					add(zos, c, name + "/" + c.getName(), names);
			return;
		}
		if (!f.exists() || !names.add(name))
			return;
		zos.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[16384];
			int n;
			while ((n = in.read(buf)) > 0)
				zos.write(buf, 0, n);
		} finally {
			in.close();
		}
		zos.closeEntry();
	}
}

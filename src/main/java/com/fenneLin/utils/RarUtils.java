/*
 * Wraps junrar to list a RAR archive's entries and to extract them, all or a chosen set, into a
 * folder. One Archive is kept in shared static state and reused while its path matches, and
 * listEntries and extractTo each close it when done. A selection given to setSelectedEntries is
 * taken and cleared by the next extract call, so it applies to one extraction only.
 */
package com.fenneLin.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

/**
 * RAR archives through junrar: listing and extracting all or the selected entries.
 */
public class RarUtils {
	private static Archive openArchive;
	private static String openPath;
	private static List<String> selected;

	/** Opens the archive for the next list or extract call; closing it stops them. */
	public static synchronized Archive open(String path) throws IOException {
		// Asking for the same path while it is open reuses the archive. Another path closes the
		// old one first, so at most one is open.
		if (openArchive != null && path.equals(openPath))
			return openArchive;
		close();
		try {
			openArchive = new Archive(new File(path));
		} catch (RarException e) {
			// junrar errors are wrapped so that callers deal only with IOException.
			throw new IOException(e);
		}
		openPath = path;
		return openArchive;
	}

	private static synchronized void close() {
		if (openArchive != null) {
			try {
				openArchive.close();
			} catch (IOException e) {
			}
		}
		openArchive = null;
		openPath = null;
	}

	private static String nameOf(FileHeader h) {
		// Backslash separators become "/" and folders get a trailing "/", so names compared with
		// the selection use one form.
		return h.getFileName().replace('\\', '/') + (h.isDirectory() ? "/" : "");
	}

	/** The entries, as ZipUtil.listEntries gives them. */
	public static List<Map<String, Object>> listEntries(File archive) throws IOException {
		Archive a = open(archive.getAbsolutePath());
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (FileHeader h : a.getFileHeaders())
			list.add(ZipUtil.entryMap(nameOf(h), h.isDirectory(), h.getFullUnpackSize()));
		close();
		return list;
	}

	public static synchronized void setSelectedEntries(List<String> names) {
		selected = names == null ? null : new ArrayList<String>(names);
	}

	public static void extractHere(String archivePath) throws IOException {
		// The destination is the archive's own folder.
		extractTo(archivePath, new File(archivePath).getParent());
	}

	/** Extracts the selected entries (all when none are selected) into dest. */
	public static void extractTo(String archivePath, String dest) throws IOException {
		List<String> sel;
		synchronized (RarUtils.class) {
			sel = selected;
			selected = null;
		}
		Archive a = open(archivePath);
		try {
			File root = new File(dest);
			for (FileHeader h : a.getFileHeaders()) {
				String name = nameOf(h);
				if (!ZipUtil.isSelected(sel, name))
					continue;
				File out = ZipUtil.safeFile(root, name);
				if (h.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are made first, since a file entry may come before its folder
				// entry or have none.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					a.extractFile(h, os);
				} catch (RarException e) {
					throw new IOException(e);
				} finally {
					os.close();
				}
			}
		} finally {
			// Closed even when extraction fails, so the next open starts fresh.
			close();
		}
	}
}

package com.fenneLin.utils;

import java.io.File;

import android.content.Context;

/**
 * Path and file name pieces. An instance splits one path into folder (ending in "/") and name.
 */
public class FileNameUtils {
	private String iDirectory = "";
	private String iFileName = "";

	public FileNameUtils(String path) {
		setPath(path);
	}

	public void setPath(String path) {
		String[] parts = splitPath(path);
		if (parts == null) {
			iDirectory = path == null ? "" : path;
			iFileName = "";
		} else {
			iDirectory = parts[0];
			iFileName = parts[1];
		}
	}

	/** The folder with a trailing "/". */
	public String getDirectory() {
		return iDirectory;
	}

	/** The name with its extension. */
	public String getFileName() {
		return iFileName;
	}

	/** The name without its extension. */
	public String getBaseName() {
		return stripExtension(iFileName);
	}

	/**
	 * {folder with trailing "/", last name} of a path; a trailing "/" on the path is ignored.
	 * null for the root or an empty path.
	 */
	public static String[] splitPath(String path) {
		if (path == null)
			return null;
		String p = path;
		while (p.length() > 1 && p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		int i = p.lastIndexOf('/');
		if (p.length() == 0 || p.equals("/"))
			return null;
		if (i < 0)
			return new String[] { "", p };
		return new String[] { p.substring(0, i + 1), p.substring(i + 1) };
	}

	/** The extension without the dot, or "" when there is none. */
	public static String getExtension(String path) {
		if (path == null)
			return "";
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** The last name of a path. */
	public static String getFileName(String path) {
		String[] parts = splitPath(path);
		return parts == null ? "" : parts[1];
	}

	public static String stripExtension(String name) {
		if (name == null)
			return "";
		int dot = name.lastIndexOf('.');
		int slash = name.lastIndexOf('/');
		return dot > slash + 0 && dot > 0 ? name.substring(0, dot) : name;
	}

	/** Length of the name before its extension, for selecting it in an edit box. */
	public static int getBaseNameLength(String name) {
		return stripExtension(name).length();
	}

	/** The folder part of a file path, with a trailing "/". */
	public static String normalizePath(String path) {
		String[] parts = splitPath(path);
		return parts == null ? path : parts[0];
	}

	/** {the path with a trailing "/", its last name}. */
	public static String[] getRootParts(String path) {
		String root = path.endsWith("/") ? path : path + "/";
		String[] parts = splitPath(root);
		return new String[] { root, parts == null ? "" : parts[1] };
	}

	/** {root of a removable storage, "/"}, or null when there is only the main storage. */
	public static String[] getStorageRoots(Context context) {
		File[] dirs = context.getExternalFilesDirs(null);
		if (dirs == null)
			return null;
		for (int i = 1; i < dirs.length; i++) {
			if (dirs[i] == null)
				continue;
			String p = dirs[i].getAbsolutePath();
			int a = p.indexOf("/Android/");
			if (a > 0)
				return new String[] { p.substring(0, a), "/" };
		}
		return null;
	}

	/** A folder path for display, without its trailing "/". */
	public static String formatDisplayPath(String path) {
		String p = path;
		while (p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		return p;
	}

	/** The book folder that holds an online book's chapter file. */
	public static String getArchiveFilePath(String path) {
		String[] parts = splitPath(path);
		return parts == null ? path : parts[0];
	}
}

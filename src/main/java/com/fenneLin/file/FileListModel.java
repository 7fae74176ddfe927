package com.fenneLin.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.fenneLin.filetype.FileUtils;
import com.fenneLin.utils.BackgroundTask;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.FileNameUtils;

/**
 * The files of one folder for the file manager, with the operations on them: rename, create,
 * delete, the copy/move clipboard (marked paths kept in the system clipboard, split by "`~"),
 * the book scan and the file search.
 */
public class FileListModel {
	/** Books the last scan found. */
	public static List<File> scannedBooks = new ArrayList<File>();
	/** Name of the folder the last scan started in, the title of the shelf group it fills. */
	public static String scanTitle = "";
	/** Files the last search found. */
	public static List<File> searchResults = new ArrayList<File>();

	/** The folder's files and folders; null when it cannot be listed. */
	public List<File> files;
	/** Whether the folder could be read. */
	public boolean accessible;
	private String path;
	private boolean showHidden;

	public FileListModel(String path, boolean showHidden) {
		this.showHidden = showHidden;
		setPath(path);
	}

	public void setShowHidden(boolean show) {
		showHidden = show;
		setPath(path);
	}

	public void setPath(String path) {
		this.path = path;
		File dir = new File(path);
		accessible = dir.isDirectory() && dir.canRead();
		File[] list = accessible ? dir.listFiles() : null;
		if (list == null) {
			files = null;
			return;
		}
		files = new ArrayList<File>(list.length);
		for (File f : list)
			if (showHidden || !f.getName().startsWith("."))
				files.add(f);
	}

	/**
	 * sortType 0 name, 1 size, 2 date, 3 type; folderOrder 0 folders first, 1 files first,
	 * other values mixed.
	 */
	public void sort(final int sortType, final int folderOrder, final boolean ascend) {
		if (files == null)
			return;
		Collections.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory() && (folderOrder == 0 || folderOrder == 1)) {
					boolean aFirst = a.isDirectory() == (folderOrder == 0);
					return aFirst ? -1 : 1;
				}
				int c;
				if (sortType == 1)
					c = compareLong(a.isDirectory() ? 0 : a.length(), b.isDirectory() ? 0 : b.length());
				else if (sortType == 2)
					c = compareLong(a.lastModified(), b.lastModified());
				else if (sortType == 3)
					c = FileNameUtils.getExtension(a.getName()).compareToIgnoreCase(FileNameUtils.getExtension(b.getName()));
				else
					c = 0;
				if (c == 0)
					c = a.getName().compareToIgnoreCase(b.getName());
				return ascend ? c : -c;
			}
		});
	}

	private static int compareLong(long a, long b) {
		return a < b ? -1 : a > b ? 1 : 0;
	}

	public String getName(int i) {
		return files.get(i).getName();
	}

	public boolean rename(int i, String newName) {
		File f = files.get(i);
		File to = new File(f.getParentFile(), newName);
		if (to.exists() || !f.renameTo(to))
			return false;
		files.set(i, to);
		return true;
	}

	/** Makes an empty file or a folder; false when the name is taken. */
	public boolean createFile(String dir, String name, boolean isDir) {
		File f = new File(dir, name);
		if (f.exists())
			return false;
		try {
			return isDir ? f.mkdirs() : f.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	/** Puts item i's path on the clipboard for a later paste. */
	public void markForClipboard(int i) {
		File f = files.get(i);
		DisplayUtils.setClipboardText(f.getAbsolutePath() + (f.isDirectory() ? "/" : "") + "`~");
	}

	/** Number of files item i holds (1 for a file). */
	public int countFiles(int i) {
		return count(files.get(i));
	}

	private static int count(File f) {
		if (!f.isDirectory())
			return 1;
		int n = 0;
		File[] list = f.listFiles();
		if (list != null)
			for (File c : list)
				n += count(c);
		return n;
	}

	/** Deletes item i from the disk (a folder with its content); the list stays as it is. */
	public boolean delete(int i) {
		File f = files.get(i);
		return f.isDirectory() ? FileUtils.deleteDirectory(f.getAbsolutePath()) : f.delete();
	}

	public static boolean deleteFolder(String path) {
		return FileUtils.deleteDirectory(path);
	}

	/**
	 * Copies (or moves) the clipboard's paths into dir. Returns 1 when a name is taken and
	 * overwrite is false (nothing is done), 0 when done (the clipboard then holds the new path of
	 * the first item), -1 on failure or cancel.
	 */
	public static int paste(String dir, boolean copy, boolean overwrite) {
		String clip = DisplayUtils.getClipboardText();
		if (clip == null || clip.length() == 0)
			return -1;
		List<File> sources = new ArrayList<File>();
		for (String p : clip.split("`~"))
			if (p.trim().length() > 0)
				sources.add(new File(p.trim()));
		if (sources.isEmpty())
			return -1;
		File target = new File(dir);
		if (!overwrite)
			for (File s : sources)
				if (new File(target, s.getName()).exists())
					return 1;
		int total = 0;
		for (File s : sources)
			total += count(s);
		BackgroundTask.setProgressMax(total);
		boolean ok = true;
		for (File s : sources) {
			if (BackgroundTask.isTaskCancelled())
				return -1;
			File to = new File(target, s.getName());
			if (to.getAbsolutePath().equals(s.getAbsolutePath()))
				continue;
			if (to.getAbsolutePath().startsWith(s.getAbsolutePath() + "/")) {
				ok = false;
				continue;
			}
			if (!copy && !to.exists() && s.renameTo(to)) {
				BackgroundTask.addProgress(count(to));
				continue;
			}
			ok &= copyTree(s, to);
			if (ok && !copy)
				FileUtils.deleteDirectory(s.getAbsolutePath());
		}
		if (!ok)
			return -1;
		DisplayUtils.setClipboardText(new File(target, sources.get(0).getName()).getAbsolutePath());
		return 0;
	}

	private static boolean copyTree(File from, File to) {
		if (BackgroundTask.isTaskCancelled())
			return false;
		if (from.isDirectory()) {
			to.mkdirs();
			File[] list = from.listFiles();
			boolean ok = true;
			if (list != null)
				for (File c : list)
					ok &= copyTree(c, new File(to, c.getName()));
			return ok;
		}
		try {
			InputStream in = new FileInputStream(from);
			boolean ok = FileUtils.copyToFile(in, to);
			BackgroundTask.addProgress(1);
			return ok;
		} catch (IOException e) {
			return false;
		}
	}

	/** Content URIs of a file, or of every file in a folder, added to list (made when null). */
	public static ArrayList<Uri> collectUris(String path, ArrayList<Uri> list) {
		if (list == null)
			list = new ArrayList<Uri>();
		File f = new File(path);
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children != null)
				for (File c : children)
					collectUris(c.getAbsolutePath(), list);
		} else if (f.isFile()) {
			list.add(Uri.fromFile(f));
		}
		return list;
	}

	/** A view intent for the file; without mime it is taken from the extension. */
	public static Intent createViewIntent(String path, String mime) {
		if (mime == null) {
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileNameUtils.getExtension(path).toLowerCase(Locale.US));
			if (mime == null)
				mime = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), mime);
		return intent;
	}

	/**
	 * Finds the books under dir (into scannedBooks), skipping folders named skipDir (a path under
	 * the storage root or a folder name) and, when not recursive, sub-folders below depth.
	 * Returns 0 when books were found, -1001 when none, -1002 when cancelled.
	 */
	public static int scanBooks(String dir, String skipDir, boolean recursive, int depth) {
		scannedBooks.clear();
		File root = new File(dir);
		scanTitle = root.getName().length() > 0 ? root.getName() : "扫描书籍";
		if (!scan(root, skipDir, recursive, depth))
			return -1002;
		return scannedBooks.isEmpty() ? -1001 : 0;
	}

	private static boolean scan(File dir, String skipDir, boolean recursive, int depth) {
		File[] list = dir.listFiles();
		if (list == null)
			return true;
		Arrays.sort(list);
		for (File f : list) {
			if (BackgroundTask.isTaskCancelled())
				return false;
			if (f.isDirectory()) {
				if (skipDir != null && (f.getName().equals(skipDir) || f.getAbsolutePath().endsWith("/" + skipDir)))
					continue;
				if (recursive || depth > 0)
					if (!scan(f, skipDir, recursive, depth - 1))
						return false;
			} else if (FileUtils.isBookFile(f.getName()) && f.length() > 0) {
				scannedBooks.add(f);
				BackgroundTask.addProgress(1);
			}
		}
		return true;
	}

	/**
	 * Finds files under dir whose names contain keyword (into searchResults). Returns the count,
	 * -1001 when none, -1002 when cancelled.
	 */
	public static int searchFiles(String dir, String keyword, boolean caseSensitive) {
		searchResults.clear();
		String key = caseSensitive ? keyword : keyword.toLowerCase(Locale.getDefault());
		if (!search(new File(dir), key, caseSensitive))
			return -1002;
		return searchResults.isEmpty() ? -1001 : searchResults.size();
	}

	private static boolean search(File dir, String key, boolean caseSensitive) {
		File[] list = dir.listFiles();
		if (list == null)
			return true;
		for (File f : list) {
			if (BackgroundTask.isTaskCancelled())
				return false;
			String name = caseSensitive ? f.getName() : f.getName().toLowerCase(Locale.getDefault());
			if (name.contains(key)) {
				searchResults.add(f);
				BackgroundTask.addProgress(1);
			}
			if (f.isDirectory() && !f.getName().startsWith(".") && !search(f, key, caseSensitive))
				return false;
		}
		return true;
	}
}

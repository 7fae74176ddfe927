/*
 * Finds book files under the configured start folder, builds the two row arrangements the "my
 * books" screen shows, and lets that screen import, delete, rename and share them. A scan runs on
 * its own thread and collects Files into a local list. It then posts back through runOnUi, where
 * found is replaced, buildLists rebuilds dirItems, fileItems, groupNames and headerInfo, and
 * publish tells the listener and handler. bind and the setters connect a screen and release
 * disconnects it. The static scanState keeps a second scan from starting, and every edit goes back
 * through found, buildLists and publish.
 */
package com.fenneLin.filetype;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenneLin.config.Config;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.file.FileListModel;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.PinyinHelper;
import com.fenneLin.utils.ScanDirs;
import com.person.reader.R;

/**
 * Finds the book files on the storage for "my books" and keeps them two ways: by folder
 * (dirItems: a folder row followed by its files, headerInfo "sections"/"counts") and by the first
 * letter of their names (fileItems with the letters in groupNames). Rows are maps: path (folder
 * with "/"), name, is_dir, image (icon id), info (size), update_time, son_count (folder rows),
 * check_type (0, or the selected/unselected icon in edit mode) and imported (1 when on the
 * shelf). The screen's handler gets 10 (folder list ready), 11 (letter list ready), 15 (loading
 * title), 12 (a scan starts) and 16 (rows changed); arg1 1 means still loading.
 */
public class FileScanController {

	public interface FileDataListener {
		void onScanProgress(int delayMs, int found);

		void onButtonTextChanged(String name);

		void onDirListChanged(boolean loading);

		void onTipChanged(String tip);

		void onFileListChanged(boolean loading);
	}

	public interface OperationListener {
		void onValidated(boolean allSelected);

		void onStart();

		void onMessage(String msg);

		void onFinished(int type);

		/** The number imported, or -1 when nothing suitable was found. */
		void onImportDone(int num);
	}

	/** 1 while a scan runs, 2 when one has finished, 0 before any. */
	public static int scanState = 0;
	/** 1 while the folder list / letter list is being built or changed. */
	public static int dirListLoading = 0, dirListBusy = 0, fileListLoading = 0, fileListBusy = 0;

	/**
	 * One instance shared by the screens, so found and the lists outlive any one Activity.
	 */
	private static FileScanController instance;

	public Map<String, Object> headerInfo = new HashMap<String, Object>();
	public List<Map<String, Object>> dirItems = new ArrayList<Map<String, Object>>();
	public List<Map<String, Object>> fileItems = new ArrayList<Map<String, Object>>();
	public List<String> groupNames = new ArrayList<String>();

	private Activity activity;
	private Handler handler;
	private boolean byFolder;
	/**
	 * Integer.MAX_VALUE until bindGroup is called; importFiles passes it to Config.AddReadRecord
	 * unless a per-folder shelf group replaces it.
	 */
	private int groupId = Integer.MAX_VALUE;
	private OperationListener opListener;
	private FileDataListener dataListener;
	/**
	 * The files of the last finished scan, which buildLists works from. Delete and rename edit it
	 * in place, and it is only replaced on the main thread.
	 */
	private final List<File> found = new ArrayList<File>();
	/**
	 * Volatile so that a stopScan call on the main thread is seen by the scanning thread at its
	 * next check.
	 */
	private volatile boolean stopped;
	private Thread worker;

	/**
	 * Synchronized so that two threads calling at once still get a single instance.
	 */
	public static synchronized FileScanController getInstance() {
		if (instance == null)
			instance = new FileScanController();
		return instance;
	}

	/** The shelf group imported books go to. */
	public void bindGroup(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * Must be called before results can reach a screen. byFolder picks the arrangement that
	 * rows(), selection, deletion and renaming act on.
	 */
	public void bind(Activity activity, boolean byFolder, Handler handler) {
		this.activity = activity;
		this.byFolder = byFolder;
		this.handler = handler;
	}

	public void setOperationListener(OperationListener l) {
		opListener = l;
	}

	public void setDataListener(FileDataListener l) {
		dataListener = l;
	}

	public void setArrangeByName(boolean byFolder) {
		this.byFolder = byFolder;
	}

	/** The screen is gone: no more reports go to it. */
	public void release() {
		// A running scan still finishes: runOnUi falls back to a main-looper handler, and every
		// callback checks its listener for null.
		activity = null;
		handler = null;
		opListener = null;
		dataListener = null;
	}

	/** Tells the screen that the list of the current arrangement is shown. */
	public static void notifyEmptyState(boolean byFolder, int state) {
		// Only sets the static flag; no message is sent.
		if (byFolder)
			dirListLoading = state;
		else
			fileListLoading = state;
	}

	/** 4 shows the lists again, 6 starts a scan. */
	public void dispatchAction(int action) {
		if (action == 4)
			reloadData();
		else if (action == 6)
			startScanning();
	}

	/** Shows the lists of the last scan; scans when there was none. During a scan it waits for it. */
	public void reloadData() {
		// A running scan publishes its own results, so nothing is done here.
		if (scanState == 1)
			return;
		// When scanState is 2 and found is empty because a scan found nothing, empty lists are
		// rebuilt rather than starting another scan.
		if (scanState == 0 && found.isEmpty()) {
			startScanning();
			return;
		}
		// buildLists replaces the lists the screen reads, so it runs on the main thread.
		runOnUi(new Runnable() {
			public void run() {
				buildLists();
				publish(false);
			}
		});
	}

	public void stopScan() {
		// The scan thread stops at its next check. Whatever it found so far is still posted as a
		// finished result, and scanState becomes 2.
		stopped = true;
	}

	/** Scans Config.SystemSec.iBeginSearchPath for book files on a worker thread. */
	public void startScanning() {
		if (scanState == 1)
			return;
		stopped = false;
		// Set before the thread starts, so a second startScanning call, or a smartScan call,
		// returns at once.
		scanState = 1;
		dirListLoading = fileListLoading = 1;
		if (handler != null)
			handler.sendEmptyMessage(12);
		// Read once, so a change to the setting during the scan does not affect it.
		final String root = Config.SystemSec.iBeginSearchPath;
		worker = new Thread("FileScan") {
			public void run() {
				// Collected into a local list because found is only touched on the main thread, so
				// the screen never sees a half-filled list.
				final List<File> result = new ArrayList<File>();
				scan(new File(root), result, null);
				runOnUi(new Runnable() {
					public void run() {
						found.clear();
						found.addAll(result);
						scanState = 2;
						buildLists();
						publish(false);
						if (opListener != null)
							opListener.onFinished(0);
					}
				});
			}
		};
		worker.start();
	}

	/**
	 * Depth-first walk. A null pattern means book files by extension; otherwise the whole name
	 * must match the regex. Folders whose listFiles returns null are skipped.
	 */
	private void scan(File dir, List<File> out, Pattern pattern) {
		if (stopped)
			return;
		File[] list = dir.listFiles();
		if (list == null)
			return;
		for (File f : list) {
			if (stopped)
				return;
			String name = f.getName();
			if (f.isDirectory()) {
				// With smart scan on, hidden folders, "Android" and the folder named by
				// ScanDirs.dirs[3] are not entered.
				if (Config.SystemSec.iSmartScan == 1
						&& (name.startsWith(".") || name.equals("Android") || name.equals(ScanDirs.dirs[3])))
					continue;
				scan(f, out, pattern);
			} else if (pattern != null ? pattern.matcher(name).matches() : FileUtils.isBookFile(name)) {
				// Empty files are never listed.
				if (f.length() <= 0)
					continue;
				out.add(f);
				final int n = out.size();
				// Copied to a local so that a release() on the main thread between the check and
				// the send cannot null it.
				Handler h = handler;
				// n % 10 == 1 updates the title at the 1st, 11th, 21st and later books, so the
				// screen gets one message per ten finds.
				if (n % 10 == 1 && h != null)
					h.sendMessage(h.obtainMessage(15, "正在扫描(" + n + "本)"));
			}
		}
	}

	/**
	 * Paths of all shelf books, used for "imported". If reading the shelf fails, the set is empty
	 * and every row shows as not imported.
	 */
	private Set<String> shelfPaths() {
		Set<String> set = new HashSet<String>();
		try {
			List<BookShelfItem> all = new ArrayList<BookShelfItem>();
			Config.getAllBooks(all, new ArrayList<BookShelfItem>(), null);
			for (BookShelfItem b : all)
				if (b.iFileFullName != null)
					set.add(b.iFileFullName);
		} catch (Exception e) {
		}
		return set;
	}

	private Map<String, Object> fileRow(File f, Set<String> shelf, SimpleDateFormat df) {
		Map<String, Object> m = new HashMap<String, Object>();
		// The parent folder with a trailing slash, so fileOf can join path and name back into the
		// file.
		String dir = f.getParent() + "/";
		m.put("path", dir);
		m.put("name", f.getName());
		m.put("is_dir", false);
		// The icon id is fileextention_txt plus the type index, so these drawable ids must stay
		// consecutive in that order.
		m.put("image", R.drawable.fileextention_txt + FileUtils.getTypeIndex(f.getName()));
		m.put("info", FileUtils.formatSize(f.length()));
		m.put("update_time", df.format(new Date(f.lastModified())));
		m.put("check_type", 0);
		m.put("imported", shelf.contains(f.getAbsolutePath()) ? 1 : 0);
		return m;
	}

	private static String letterOf(String name) {
		PinyinHelper.Options o = new PinyinHelper.Options();
		o.capitalize = true;
		o.separator = "";
		PinyinHelper.Result r = PinyinHelper.toPinyin(name, o);
		// A null or empty result, or a first letter outside A–Z after upper-casing, files the book
		// under "#".
		char c = r == null || r.simpleSpelling.length() == 0 ? '#' : Character.toUpperCase(r.simpleSpelling.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	/** Builds both arrangements from the files found. */
	private void buildLists() {
		Set<String> shelf = shelfPaths();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		LinkedHashMap<String, List<File>> byDir = new LinkedHashMap<String, List<File>>();
		List<File> sorted = new ArrayList<File>(found);
		// Sorting by parent, then by name, puts each folder's files together, and the
		// LinkedHashMap keeps the folders in that sorted order.
		Collections.sort(sorted, new Comparator<File>() {
			public int compare(File a, File b) {
				int c = a.getParent().compareToIgnoreCase(b.getParent());
				return c != 0 ? c : a.getName().compareToIgnoreCase(b.getName());
			}
		});
		for (File f : sorted) {
			List<File> l = byDir.get(f.getParent());
			if (l == null)
				byDir.put(f.getParent(), l = new ArrayList<File>());
			l.add(f);
		}
		List<Map<String, Object>> dirs = new ArrayList<Map<String, Object>>();
		String[] sections = new String[byDir.size()];
		int[] counts = new int[byDir.size()];
		int s = 0;
		for (Map.Entry<String, List<File>> e : byDir.entrySet()) {
			Map<String, Object> d = new HashMap<String, Object>();
			d.put("path", e.getKey() + "/");
			d.put("name", new File(e.getKey()).getName());
			d.put("is_dir", true);
			d.put("image", R.drawable.folder);
			d.put("son_count", e.getValue().size());
			d.put("check_type", 0);
			dirs.add(d);
			for (File f : e.getValue())
				dirs.add(fileRow(f, shelf, df));
			sections[s] = e.getKey() + "/";
			// Counts the folder row plus its files. For example, a folder with 3 books gives 4:
			// the header row followed by 3 file rows.
			counts[s] = e.getValue().size() + 1;
			s++;
		}
		// Letters are computed once per file, so the comparator does not call PinyinHelper on
		// every comparison.
		final Map<File, String> letters = new HashMap<File, String>();
		for (File f : found)
			letters.put(f, letterOf(f.getName()));
		List<File> byName = new ArrayList<File>(found);
		Collections.sort(byName, new Comparator<File>() {
			public int compare(File a, File b) {
				String la = letters.get(a), lb = letters.get(b);
				if (!la.equals(lb))
					return la.equals("#") ? -1 : lb.equals("#") ? 1 : la.compareTo(lb);
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
		List<String> names = new ArrayList<String>();
		for (File f : byName) {
			files.add(fileRow(f, shelf, df));
			// groupNames holds one letter per fileItems row, at the same index.
			names.add(letters.get(f));
		}
		// New lists are assigned instead of clearing the old ones, so the previous lists stay
		// unchanged.
		dirItems = dirs;
		fileItems = files;
		groupNames = names;
		headerInfo = new HashMap<String, Object>();
		headerInfo.put("sections", sections);
		headerInfo.put("counts", counts);
	}

	private void publish(boolean loading) {
		// The static loading flags follow every publish, so after each rebuild they go back to 0.
		dirListLoading = fileListLoading = loading ? 1 : 0;
		if (dataListener != null) {
			dataListener.onDirListChanged(loading);
			dataListener.onFileListChanged(loading);
		}
		if (handler != null) {
			// arg1 carries the loading flag: 1 while still loading.
			handler.sendMessage(handler.obtainMessage(10, loading ? 1 : 0, 0));
			handler.sendMessage(handler.obtainMessage(11, loading ? 1 : 0, 0));
		}
	}

	private void runOnUi(Runnable r) {
		Handler h = handler;
		Activity a = activity;
		// Prefers the bound handler, then the Activity. With neither bound, a main-looper handler
		// still runs r, so a scan's results reach found even after release.
		if (h != null)
			h.post(r);
		else if (a != null)
			a.runOnUiThread(r);
		else
			new Handler(Looper.getMainLooper()).post(r);
	}

	private List<Map<String, Object>> rows() {
		return byFolder ? dirItems : fileItems;
	}

	private List<Map<String, Object>> selectedRows() {
		List<Map<String, Object>> sel = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : rows()) {
			Object ct = m.get("check_type");
			// Only file rows whose check_type is the selected_pin icon count; folder rows and rows
			// marked 0 are skipped.
			if (!Boolean.TRUE.equals(m.get("is_dir")) && ct instanceof Integer && (Integer) ct == R.drawable.selected_pin)
				sel.add(m);
		}
		return sel;
	}

	private static File fileOf(Map<String, Object> m) {
		// path already ends in "/", so plain concatenation gives the full file path.
		return new File((String) m.get("path") + (String) m.get("name"));
	}

	/** Marks the row as on the shelf, in both arrangements. */
	public void markImported(boolean byFolder, Map<String, Object> row) {
		String path = fileOf(row).getAbsolutePath();
		// Each arrangement has its own row map for the same file, so both lists are searched by
		// absolute path; message 16 then redraws.
		for (List<Map<String, Object>> l : new List[] { dirItems, fileItems })
			for (Map<String, Object> m : (List<Map<String, Object>>) l)
				if (!Boolean.TRUE.equals(m.get("is_dir")) && fileOf(m).getAbsolutePath().equals(path))
					m.put("imported", 1);
		if (handler != null)
			handler.sendEmptyMessage(16);
	}

	private int importFiles(List<Map<String, Object>> rowsToImport, boolean folderShelves) {
		int added = 0;
		Map<String, Integer> groups = new HashMap<String, Integer>();
		for (Map<String, Object> m : rowsToImport) {
			File f = fileOf(m);
			// Files removed from the disk since the scan are skipped.
			if (!f.isFile())
				continue;
			int group = groupId;
			if (folderShelves) {
				String dirName = f.getParentFile().getName();
				// Groups are cached by folder name for this call, so two folders with the same
				// name share one group. If AddBookshelf returns -1, the book stays in groupId.
				Integer g = groups.get(dirName);
				if (g == null) {
					g = Config.AddBookshelf(dirName, true);
					groups.put(dirName, g);
				}
				if (g != -1)
					group = g;
			}
			Map<String, Object> info = DisplayUtils.getBookInfo(f.getAbsolutePath(), f.getName());
			String bookName = info != null && info.get("novel_name") != null ? (String) info.get("novel_name") : "";
			long[] r = Config.AddReadRecord(-1L, f.getAbsolutePath(), bookName, FileUtils.getFileType(f.getName()), 0.0,
					FileUtils.formatSize(f.length()), null, false, false, 0, 0, group);
			// A first element of -10 counts as newly added. Any result other than -1 still marks
			// the row imported, so a book already on the shelf is marked but not counted.
			if (r[0] == -10L)
				added++;
			if (r[0] != -1L)
				markImported(byFolder, m);
		}
		return added;
	}

	/** Puts the selected books on the shelf; folderShelves makes a shelf group per folder. */
	public void importBooks(boolean folderShelves) {
		List<Map<String, Object>> sel = selectedRows();
		if (sel.isEmpty()) {
			if (opListener != null)
				opListener.onValidated(false);
			return;
		}
		int n = importFiles(sel, folderShelves);
		// A count of zero is reported as -1.
		if (opListener != null)
			opListener.onImportDone(n > 0 ? n : -1);
	}

	/** Puts the books of the folder row (a section header) on the shelf. */
	public void importFile(Map<String, Object> folderRow, boolean folderShelf) {
		// A folder row and its file rows hold the same path string, so matching on path picks out
		// that folder's books.
		String dir = (String) folderRow.get("path");
		List<Map<String, Object>> rowsOfDir = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : dirItems)
			if (!Boolean.TRUE.equals(m.get("is_dir")) && dir != null && dir.equals(m.get("path")))
				rowsOfDir.add(m);
		int n = importFiles(rowsOfDir, folderShelf);
		if (opListener != null)
			opListener.onImportDone(n > 0 ? n : -1);
	}

	/**
	 * Scans for files whose names match pattern and puts them on the shelf. sizeType picks the
	 * smallest size taken: 0 any, 1 10 KB, 2 100 KB, 3 1 MB; importType 1 skips books already on
	 * the shelf. folderShelves makes a shelf group per folder.
	 */
	public void smartScan(final int importType, final int sizeType, String pattern, final boolean folderShelves) {
		if (scanState == 1)
			return;
		// Compiled before scanState changes, so an invalid pattern throws here and leaves no scan
		// marked as running.
		final Pattern p = Pattern.compile(pattern);
		// Minimum size in bytes; for example, sizeType 2 gives 102400. Any other value gives 1,
		// which only excludes empty files, and scan already drops those.
		final long min = sizeType == 1 ? 10 * 1024 : sizeType == 2 ? 100 * 1024 : sizeType == 3 ? 1024 * 1024 : 1;
		stopped = false;
		scanState = 1;
		if (opListener != null)
			opListener.onStart();
		final String root = Config.SystemSec.iBeginSearchPath;
		// Unlike startScanning, this leaves found and the lists unchanged; it only marks the rows
		// it imports.
		new Thread("SmartScan") {
			public void run() {
				final List<File> result = new ArrayList<File>();
				scan(new File(root), result, p);
				runOnUi(new Runnable() {
					public void run() {
						scanState = 2;
						Set<String> shelf = shelfPaths();
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
						List<Map<String, Object>> rowsToImport = new ArrayList<Map<String, Object>>();
						for (File f : result)
							if (f.length() >= min && (importType != 1 || !shelf.contains(f.getAbsolutePath())))
								rowsToImport.add(fileRow(f, shelf, df));
						int n = importFiles(rowsToImport, folderShelves);
						if (opListener != null)
							opListener.onImportDone(n > 0 ? n : -1);
					}
				});
			}
		}.start();
	}

	/** Deletes the file of row i from the disk and the lists. */
	public void deleteItem(int i) {
		List<Map<String, Object>> l = rows();
		if (i < 0 || i >= l.size())
			return;
		deleteRows(java.util.Collections.singletonList(l.get(i)));
	}

	public void deleteSelected() {
		List<Map<String, Object>> sel = selectedRows();
		if (sel.isEmpty()) {
			if (opListener != null)
				opListener.onValidated(false);
			return;
		}
		deleteRows(sel);
		if (opListener != null)
			opListener.onFinished(1);
	}

	private void deleteRows(List<Map<String, Object>> rowsToDelete) {
		int deleted = 0;
		for (Map<String, Object> m : rowsToDelete) {
			File f = fileOf(m);
			// A file that is already missing also counts as deleted. found.remove relies on
			// File.equals comparing paths, which fileOf rebuilds from the parent and name.
			if (f.delete() || !f.exists()) {
				found.remove(f);
				deleted++;
			}
		}
		// Rebuilding from found drops the deleted rows and resets every check mark to 0.
		buildLists();
		publish(false);
		if (opListener != null)
			opListener.onMessage(deleted > 0 ? "已删除" + deleted + "个文件" : "删除失败");
	}

	/** Renames the file of row i. */
	public void renameItem(int i, String newName) {
		List<Map<String, Object>> l = rows();
		if (i < 0 || i >= l.size())
			return;
		File f = fileOf(l.get(i));
		File to = new File(f.getParentFile(), newName);
		// If the new name is taken, nothing is renamed, so no file is overwritten.
		if (to.exists() || !f.renameTo(to)) {
			if (opListener != null)
				opListener.onMessage("重命名失败");
			return;
		}
		int idx = found.indexOf(f);
		// Replaced at the same index, so the rebuilt lists show the renamed file.
		if (idx >= 0)
			found.set(idx, to);
		buildLists();
		publish(false);
	}

	/** Hands the selected files to the system share sheet. */
	public void shareSelected() {
		List<Map<String, Object>> sel = selectedRows();
		if (sel.isEmpty() || activity == null) {
			if (opListener != null)
				opListener.onValidated(false);
			return;
		}
		ArrayList<Uri> uris = null;
		// collectUris creates the list on its first call and appends to it afterwards; a folder is
		// expanded into its files.
		for (Map<String, Object> m : sel)
			uris = FileListModel.collectUris(fileOf(m).getAbsolutePath(), uris);
		FileUtils.shareUris(activity, uris);
		if (opListener != null)
			opListener.onValidated(true);
	}
}

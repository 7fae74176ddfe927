package com.fenneLin.reader;

import com.fenneLin.book.UmdFile;
import com.fenneLin.filetype.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * Tells which reader a book file needs: after detectType, type is 1 for the text reader, 2 for
 * the cartoon reader (UMD cartoons and comic archives) and 0 for a UMD book of a kind that is
 * not read.
 */
public class FileTypeDetector {
	public static final int TYPE_UNSUPPORTED = 0;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_CARTOON = 2;

	private static FileTypeDetector instance = null;

	public int type = TYPE_UNSUPPORTED;

	public static synchronized FileTypeDetector getInstance() {
		if (instance == null) {
			instance = new FileTypeDetector();
		}
		return instance;
	}

	/**
	 * Returns 0 and sets type when the file can be read, -1 when it is missing, unreadable or not
	 * a UMD file though named so.
	 */
	public int detectType(String path) {
		type = TYPE_UNSUPPORTED;
		if (path == null) {
			return -1;
		}
		File file = new File(path);
		if (!file.isFile() || !file.canRead()) {
			return -1;
		}
		String name = file.getName().toLowerCase(Locale.US);
		if (name.endsWith(".umd")) {
			try {
				int kind = UmdFile.open(path, true).type;
				type = kind == UmdFile.TYPE_TEXT ? TYPE_TEXT : kind == UmdFile.TYPE_CARTOON ? TYPE_CARTOON : TYPE_UNSUPPORTED;
			} catch (Exception e) {
				return -1;
			}
		} else if (FileUtils.getFileType(path) == 1) {
			type = TYPE_CARTOON;
		} else {
			type = TYPE_TEXT;
		}
		return 0;
	}
}

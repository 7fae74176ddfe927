package com.fenneLin.storage;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Cache files on the storage card.
 */
public class Utils {

	/**
	 * Writes the text to aPath as UTF-8, making its folders. Returns the path, or null when it could
	 * not be written (e.g. no storage card or no space).
	 */
	public static String cacheContent(String aPath, CharSequence aContent) {
		if (aPath == null || aContent == null)
			return null;
		FileOutputStream fos = null;
		try {
			File file = new File(aPath);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists() && !parent.mkdirs())
				return null;
			fos = new FileOutputStream(file);
			fos.write(aContent.toString().getBytes("UTF-8"));
			fos.flush();
			return aPath;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}

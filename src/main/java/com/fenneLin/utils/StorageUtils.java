package com.fenneLin.utils;

import android.os.StatFs;

import java.util.Locale;

/**
 * Free and total space of a storage volume.
 */
public class StorageUtils {

	/** {available bytes, total bytes} of the volume holding aPath; zeros when it cannot be read. */
	public static long[] getStorageSize(String aPath) {
		try {
			StatFs stat = new StatFs(aPath);
			return new long[]{stat.getAvailableBytes(), stat.getTotalBytes()};
		} catch (Exception e) {
			return new long[]{0, 0};
		}
	}

	/** "available/total", e.g. "1.5GB/8.0GB". */
	public static String formatStorage(long[] aSize) {
		return formatBytes(aSize[0]) + "/" + formatBytes(aSize[1]);
	}

	private static String formatBytes(long aBytes) {
		if (aBytes >= 1024L * 1024 * 1024)
			return String.format(Locale.US, "%.1fGB", aBytes / 1024.0 / 1024.0 / 1024.0);
		if (aBytes >= 1024L * 1024)
			return String.format(Locale.US, "%.1fMB", aBytes / 1024.0 / 1024.0);
		return String.format(Locale.US, "%.1fKB", aBytes / 1024.0);
	}
}

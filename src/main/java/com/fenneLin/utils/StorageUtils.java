package com.fenneLin.utils;

import android.os.StatFs;

import com.fenneLin.filetype.FileUtils;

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

	/** "available/total", e.g. "1.5GB/8.00GB". */
	public static String formatStorage(long[] aSize) {
		return FileUtils.formatSize(aSize[0]) + "/" + FileUtils.formatSize(aSize[1]);
	}
}

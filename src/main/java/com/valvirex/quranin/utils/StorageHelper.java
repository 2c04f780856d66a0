package com.valvirex.quranin.utils;

import android.os.Environment;

/**
 * Checks the external storage before DownloaderTask writes to it.
 */
public class StorageHelper {

	/**
	 * True when the external storage is mounted and has room for the given number of bytes. An
	 * unknown size (-1) only needs the storage to be mounted.
	 */
	public boolean isStorageLoadable(int bytes) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return false;
		return Environment.getExternalStorageDirectory().getUsableSpace() >= bytes;
	}
}

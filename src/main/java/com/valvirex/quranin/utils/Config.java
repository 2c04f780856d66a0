/*
 * Download constants: folders under external storage, the broadcast action and extra keys, and the
 * status codes that DownloaderTask sends to receivers.
 */
package com.valvirex.quranin.utils;

public class Config {

	public static int DEFAULT_TIMEOUT = 20000;
	public final static int API_RETURN_COUNT = 20;

	public static String DOWNLOAD_DIR = "quranin";
	public static String CACHE_DIR = "quranin/cache";
	
	public static final String INTENT_FILTER_DOWNLOAD = "INTENT_FILTER_DOWNLOAD"; 
	
	/**
	 * Each code is sent under KEY_DOWNLOAD_RESULT, together with the id string under KEY_ID_AUDIO
	 * and an int under KEY_DOWNLOAD_PERCENT.
	 */
	public static final int MESSAGE_DOWNLOAD_FINISH = 1000;
	public static final int MESSAGE_DOWNLOAD_ONPROGRESS = 1001;
	public static final int MESSAGE_DOWNLOAD_ONPREPARE = 1002;
	public static final int MESSAGE_DOWNLOAD_STORAGE_UNAVAILABLE = 1003;
	public static final int MESSAGE_DOWNLOAD_STORAGE_UNLOADABLE = 1004;
	public static final int MESSAGE_DOWNLOAD_ERROR = 1005;
	
	public static final String KEY_ID_AUDIO = "ID_AUDIO";
	public static final String KEY_FILENAME_AUDIO = "NAME_AUDIO";
	public static final String KEY_DOWNLOAD_PERCENT = "PERCENT";
	public static final String KEY_DOWNLOAD_RESULT = "RESULT";
}

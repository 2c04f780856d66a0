/*
 * App-wide settings in public static fields: the API address and seal, a release flag, the log tag
 * DownloaderTask writes under, four tag strings and a timeout. None is final, so any code can
 * reassign them.
 */
package com.valvirex.quranin.utils;

public class AppVars {

	public static String API_URL = "http://192.168.43.159/quranicaudio";
	public static String SEAL = "YOUR_API_SEAL";
	public static boolean IS_RELEASE = false;
	/**
	 * Log tag of the app's debug output.
	 */
	public static String TAG = "IX";
	
	public static String TAG_RECITATION = "$recitation";
	public static String TAG_TARAWEHS = "$tarwehs";
	public static String TAG_NONHAFSH = "$nonhafsh";
	public static String TAG_WITHTRANS = "$withtrans";

	public static int DEFAULT_TIMEOUT = 20000;
}

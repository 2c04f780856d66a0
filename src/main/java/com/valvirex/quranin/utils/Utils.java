package com.valvirex.quranin.utils;

import android.util.Log;

public class Utils {
	
	/**
	 * Log if this is debug instance
	 * 
	 * @param msg message to output
	 */
	public static void log(String msg) {
		// Release builds log nothing. Debug output all goes under AppVars.TAG.
		if (!AppVars.IS_RELEASE) {
			Log.d(AppVars.TAG, msg);
		}
	}
	

}

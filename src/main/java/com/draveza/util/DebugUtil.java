package com.draveza.util;

import android.util.Log;

/**
 * Debug and error lines for the Android log. A null message is logged as "null".
 */
public class DebugUtil {

	private static final String TAG = "DebugUtil";

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}

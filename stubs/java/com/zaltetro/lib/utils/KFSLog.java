/*
 * Stand-in for the chat SDK's KFSLog (com.zaltetro.lib.utils), outside code that cannot be had:
 * the SDK's lines in the Android log.
 */
package com.zaltetro.lib.utils;

import android.util.Log;

public class KFSLog {
	private static final String TAG = "KFSLog";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}

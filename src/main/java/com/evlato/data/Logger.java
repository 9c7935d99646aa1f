/*
 * Sends every message to android.util.Log under the single tag "evlato", at debug, verbose or info
 * level. debugLogTagged puts its tag argument in front of the message instead of using it as the
 * Log tag.
 */
package com.evlato.data;

import android.util.Log;

/**
 * Log helper: every message goes through android.util.Log under one tag.
 */
public class Logger {
	private static final String TAG = "evlato";

	public static void debugLog(String msg) {
		Log.d(TAG, msg);
	}

	public static void debugLogTagged(String tag, String msg) {
		Log.d(TAG, tag + msg);
	}

	public static void verboseLog(String msg) {
		Log.v(TAG, msg);
	}

	public static void forceLog(String msg) {
		Log.i(TAG, msg);
	}

	public static void debugException(Exception e) {
		Log.d(TAG, Log.getStackTraceString(e));
	}
}

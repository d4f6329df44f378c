/*
 * Static helpers only. Each call forwards straight to android.util.Log, with no buffering or level
 * filter.
 */
package com.kd.SmartTok.utils;

import android.util.Log;

/**
 * Thin wrapper on android.util.Log. The one-argument forms use TAG. A null message is logged as
 * "null", because android.util.Log throws on a null message and callers pass e.getMessage().
 */
public class Logs {

	public static final String TAG = "SmartTok";

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}

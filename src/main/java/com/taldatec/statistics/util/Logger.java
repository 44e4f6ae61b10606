/*
 * Static wrappers that send debug, info, warning and error lines to Android's log, all under one
 * fixed tag.
 */
package com.taldatec.statistics.util;

import android.util.Log;

/**
 * Logs under the statistics module's tag.
 */
public class Logger {
	private static final String TAG = "LK_Statistics";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}

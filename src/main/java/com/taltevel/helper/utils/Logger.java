/*
 * Static wrappers that write debug, info and warning lines to Android's log under one fixed tag.
 */
package com.taltevel.helper.utils;

import android.util.Log;

/**
 * Logs under the plug-in's tag.
 */
public class Logger {
	private static final String TAG = "LK_Platform";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}
}

/*
 * Reads one application meta-data entry from the manifest as text.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Helper {

	/**
	 * The application's meta-data value for key, or "" when the manifest has none.
	 */
	public static String getMeteDataByKey(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				// String.valueOf turns any stored type into text, so an integer entry 42 gives
				// "42"; an unknown package only prints its trace and falls through to the empty
				// result.
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}

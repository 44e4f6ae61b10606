package com.taldatec.statistics.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taldatec.statistics.convert.LKInAppTrack;
import com.taldatec.statistics.db.DBManager;
import com.taldatec.statistics.db.DBOperator;

import java.io.File;

public class Utils {

	/**
	 * Past this size the oldest cached events are dropped.
	 */
	private static final long MAX_DB_SIZE = 5 * 1024 * 1024;

	public static String getPackgeName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Opens the events database once for writing, so its table exists before the first event.
	 */
	public static void goSql() {
		DBManager.getDBManager(LKInAppTrack.getContext(), true).closeDB();
	}

	/**
	 * The collector's url from the manifest meta-data "LK_STATISTICS_URL", or "" without one.
	 */
	public static String getConfigUrl(Activity activity) {
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return info.metaData.getString("LK_STATISTICS_URL", "");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean networkStatusOK(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void checkDBSize(String path) {
		if (new File(path).length() > MAX_DB_SIZE) {
			Logger.w("Chece db is over " + MAX_DB_SIZE + " bytes, drop the oldest events.");
			DBOperator.getInstance().delete();
		}
	}
}

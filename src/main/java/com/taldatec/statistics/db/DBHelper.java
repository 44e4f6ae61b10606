/*
 * Defines the SQLite schema for one event-cache table, whose rows hold an auto-increment id, a
 * required text log entry and a numeric time. The database name comes from LKInAppTrack. onUpgrade
 * does nothing, so raising DATABASE_VERSION alone leaves an existing table unchanged.
 */
package com.taldatec.statistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.taldatec.statistics.convert.LKInAppTrack;
import com.taldatec.statistics.util.Logger;

public class DBHelper extends SDSQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "chece_events";
	
	public static String mDBPath = "";
	
	public DBHelper(Context context) {
		super(context, "", LKInAppTrack.getDataBaseName(), null, DATABASE_VERSION);
		Logger.i("Chece logdata db name: " + LKInAppTrack.getDataBaseName() 
				+ ", table name: " + TABLE_NAME);
		// Builds a path under the app cache directory from the same database name. The field is
		// static, so the most recently constructed helper decides its value.
		mDBPath = context.getCacheDir() + "/" + LKInAppTrack.getDataBaseName();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
	               + "logdata TEXT NOT NULL, logtime LONG)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

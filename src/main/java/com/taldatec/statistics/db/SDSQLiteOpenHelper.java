package com.taldatec.statistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * An open helper whose database lives in the given directory, or in the cache dir when the path
 * is empty.
 */
public abstract class SDSQLiteOpenHelper extends SQLiteOpenHelper {

	public SDSQLiteOpenHelper(Context context, String path, String name, CursorFactory factory, int version) {
		// An absolute file name makes SQLiteOpenHelper open that file rather than one in databases/.
		super(context, (TextUtils.isEmpty(path) ? context.getCacheDir().getPath() : path) + "/" + name,
				factory, version);
	}
}

/*
 * Wraps one shared DBHelper and one shared SQLiteDatabase handle, used to insert, delete and read
 * cached event rows. getDBManager must run before any other method, because it is what opens the
 * static db handle that every operation uses. It opens the handle writable or readable. DBOperator
 * then runs one operation and calls closeDB. Both helper and db are static, so every caller works
 * on the handle opened last.
 */
package com.taldatec.statistics.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.taldatec.statistics.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private static DBHelper helper;
	private static SQLiteDatabase db;
	
	private static DBManager _instance;
	
	private DBManager(Context context) {
		helper = new DBHelper(context);
	}
	
	/**
	 * Creates the single instance lazily with double-checked locking. The helper keeps the Context
	 * from the first call, and contexts passed later are ignored. The db handle is reopened on
	 * every call, as chosen by isWrite.
	 */
	public final static DBManager getDBManager(Context context, boolean isWrite) {
		if (_instance == null) {
			synchronized (DBManager.class) {
				if (_instance == null) {
					_instance = new DBManager(context);
				}
			}
		}
		
		if (isWrite) {
			db = helper.getWritableDatabase();
		} else {
			db = helper.getReadableDatabase();
		}
		
		return _instance;
	}
	
	/**
	 * Inserts every event in one transaction, and null in the first column lets SQLite assign the
	 * id. An exception from any insert propagates. endTransaction then runs without the success
	 * mark, which rolls back every row of the batch.
	 */
	public void add(List<EventHistory> eventHistories) {  
	    db.beginTransaction();  
	    try {  
	        for (EventHistory eventHistory : eventHistories) {  
	            db.execSQL("INSERT INTO " + DBHelper.TABLE_NAME + " VALUES(null, ?, ?)",  
	                    new Object[] { eventHistory.getLogdata(), eventHistory.getLogtime()});  
	        }  
	        db.setTransactionSuccessful();  
	    } finally {  
	        db.endTransaction();  
	    }  
	}  
	
	/**
	 * Inserts a single row. An SQLException is printed and swallowed, so the row is not stored and
	 * the caller gets no signal.
	 */
	public synchronized void add(EventHistory eventHistory) {  
		db.beginTransaction();  
		try {  
			db.execSQL("INSERT INTO " + DBHelper.TABLE_NAME + "(logdata,logtime)VALUES(?, ?)",  
					new Object[] { eventHistory.getLogdata(), eventHistory.getLogtime()});  
			db.setTransactionSuccessful();  
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {  
			db.endTransaction();  
		}  
	}  
	
	/**
	 * Deletes the row with this id. Any exception is logged and not rethrown, and the success
	 * message is logged only when execSQL returned normally.
	 */
	public synchronized void delete(int id) {
		boolean isDelete = true;
		try {
			db.execSQL("DELETE FROM " + DBHelper.TABLE_NAME + " WHERE ID=?",  new Object[]{id});
		} catch (Exception e) {
			isDelete = false;
			Logger.w("Delete data failed !");
			e.printStackTrace();
		}
		
		if (isDelete) {
			Logger.i("Delete data successful.");
		}
	}
	
	/**
	 * Removes the 50 rows with the smallest logtime, which are the oldest. For example, 120 rows
	 * leave 70, and a table with 50 rows or fewer ends up empty.
	 */
	public void delete() {
		db.execSQL("DELETE FROM " + DBHelper.TABLE_NAME 
				+ " WHERE id IN (SELECT id FROM " + DBHelper.TABLE_NAME 
				+ " ORDER BY logtime ASC LIMIT 50)");
	}
	
	/**
	 * Reads every row from queryTheCursor into EventHistory objects, looking up column positions
	 * by name, then closes the cursor.
	 */
	public List<EventHistory> queryAll() {
		ArrayList<EventHistory> eventHistories = new ArrayList<EventHistory>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			EventHistory eventHistory = new EventHistory();
			eventHistory.setId(c.getInt(c.getColumnIndex("id")));
			eventHistory.setLogdata(c.getString(c.getColumnIndex("logdata")));
			eventHistory.setLogtime(c.getLong(c.getColumnIndex("logtime")));
			eventHistories.add(eventHistory);
		}
		c.close();
		return eventHistories;
	}
	
	public synchronized Cursor queryTheCursor() {  
	    Cursor c = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_NAME, null);  
	    return c;  
	}  
	
	/**
	 * Closes the shared handle. The next getDBManager call opens it again.
	 */
	public void closeDB() {
		if (db != null) {
			db.close();
		}
	}
	
}

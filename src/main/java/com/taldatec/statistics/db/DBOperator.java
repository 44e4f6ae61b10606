/*
 * Offers a process-wide singleton front end for the event cache. Each synchronized method fetches
 * the DBManager with the context from LKInAppTrack, runs one operation and closes the database
 * again. Because all four methods lock the one instance, these open-use-close sequences never
 * overlap with each other.
 */
package com.taldatec.statistics.db;

import com.taldatec.statistics.convert.LKInAppTrack;
import com.taldatec.statistics.util.DeviceUtils;

import java.util.ArrayList;

public class DBOperator {
	private DBOperator() {
		
	}
	
	/**
	 * Holder idiom: the instance is created the first time getInstance touches this class, and
	 * class initialization makes that happen once.
	 */
	private static final class DBOperatorHolder {
		private static DBOperator INSTANCE = new DBOperator();
	}
	
	public final static DBOperator getInstance() {
		return DBOperatorHolder.INSTANCE;
	}
	
	public synchronized void deleteById(int id) {
		DBManager dbManager = DBManager.getDBManager(LKInAppTrack.getContext(), true);
		dbManager.delete(id);
		dbManager.closeDB();
	}
	
	public synchronized void addLogData(String logdata) {
		DBManager dbManager = DBManager.getDBManager(LKInAppTrack.getContext(), true);
		EventHistory eventHistory = new EventHistory();
		eventHistory.setLogdata(logdata);
		// Stamps the row with the current time from DeviceUtils. That logtime decides which rows
		// delete() removes first.
		eventHistory.setLogtime(DeviceUtils.getNowTime());
		dbManager.add(eventHistory);
		dbManager.closeDB();
	}
	
	public synchronized ArrayList<EventHistory> queryAll() {
		DBManager mDbManager = DBManager.getDBManager(LKInAppTrack.getContext(), false);
		// The cast holds because DBManager.queryAll builds and returns an ArrayList.
		ArrayList<EventHistory> caches = (ArrayList<EventHistory>) mDbManager.queryAll();
		mDbManager.closeDB();
		
		return caches;
	}
	
	public synchronized void delete() {
		DBManager mDbManager = DBManager.getDBManager(LKInAppTrack.getContext(), true);
		mDbManager.delete();
		mDbManager.closeDB();
	}

}

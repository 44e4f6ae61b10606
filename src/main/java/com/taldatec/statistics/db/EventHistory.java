package com.taldatec.statistics.db;

/**
 * One cached event row: its id, the encrypted event and the time it was cached.
 */
public class EventHistory {
	private int id;
	private String logdata;
	private long logtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogdata() {
		return logdata;
	}

	public void setLogdata(String logdata) {
		this.logdata = logdata;
	}

	public long getLogtime() {
		return logtime;
	}

	public void setLogtime(long logtime) {
		this.logtime = logtime;
	}
}

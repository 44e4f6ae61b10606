/*
 * Keeps one process-wide record of four account strings, filled by setters and read back as a
 * string map. getInstance creates it on first use, checking once outside and once inside a lock on
 * the class. toMap copies the current fields into the one map this object owns.
 */
package com.taldatec.statistics.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The account of the last successful login.
 * Every field starts as an empty string.
 */
public class LKAccountInfo {
	
	private static LKAccountInfo _instance;
	
	private String passportId = "";
	private String passportName = "";
	/**
	 * This and passportBalance have no getter, so only toMap exposes them.
	 */
	private String passportType = "";
	private String passportBalance = "";
	
	private Map<String, String> accountInfo = new HashMap<String, String>();
	
	private LKAccountInfo() {
	}
	
	public static LKAccountInfo getInstance() {
		if (_instance == null) {
			synchronized (LKAccountInfo.class) {
				if (_instance == null) {
					_instance = new LKAccountInfo();
				}
			}
		}
		
		return _instance;
	}
	
	public String getPassportId() {
		return passportId;
	}
	
	public void setPassportId(String passportId) {
		this.passportId = passportId;
	}
	
	public String getPassportName() {
		return passportName;
	}
	
	public void setPassportName(String passportName) {
		this.passportName = passportName;
	}
	
	public void setPassportType(String passportType) {
		this.passportType = passportType;
	}
	
	public void setPassportBalance(String passportBalance) {
		this.passportBalance = passportBalance;
	}
	
	/**
	 * Refills and returns the same shared map each time, so earlier results change with it.
	 */
	public Map<String, String> toMap() {
		// Clearing first drops any key a caller added to an earlier result.
		accountInfo.clear();
		accountInfo.put("passportId", passportId);
		accountInfo.put("passportName", passportName);
		accountInfo.put("passportType", passportType);
		accountInfo.put("passportBalance", passportBalance);
		
		return accountInfo;
	}
}

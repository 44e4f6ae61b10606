/*
 * Keeps one process-wide record of a session's login and logout times and the money and experience
 * values, read back as a string map keyed by the field names. Like the other model holders,
 * getInstance makes the object once under the class lock, and setters overwrite fields until the
 * next call.
 */
package com.taldatec.statistics.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Session times and the values the game gives on logout.
 * Every field starts as an empty string.
 */
public class LKLogoutExtInfo {
	
	private static LKLogoutExtInfo _instance;
	
	private String loginTime = "";
	private String logoutTime = "";
	private String money1 = "";
	private String money2 = "";
	private String experience = "";
	
	private Map<String, String> logoutExtInfo = new HashMap<String, String>();
	
	private LKLogoutExtInfo() {
	}
	
	public static LKLogoutExtInfo getInstance() {
		if (_instance == null) {
			synchronized (LKLogoutExtInfo.class) {
				if (_instance == null) {
					_instance = new LKLogoutExtInfo();
				}
			}
		}
		
		return _instance;
	}
	
	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
	
	public void setLogoutTime(String logoutTime) {
		this.logoutTime = logoutTime;
	}
	
	public void setMoney1(String money1) {
		this.money1 = money1;
	}
	
	public void setMoney2(String money2) {
		this.money2 = money2;
	}
	
	public void setExperience(String experience) {
		this.experience = experience;
	}
	
	/**
	 * Clears and refills the same map on each call rather than making a new one, so a caller that
	 * keeps a result sees it change the next time toMap runs.
	 */
	public Map<String, String> toMap() {
		logoutExtInfo.clear();
		logoutExtInfo.put("loginTime", loginTime);
		logoutExtInfo.put("logoutTime", logoutTime);
		logoutExtInfo.put("money1", money1);
		logoutExtInfo.put("money2", money2);
		logoutExtInfo.put("experience", experience);
		
		return logoutExtInfo;
	}
}

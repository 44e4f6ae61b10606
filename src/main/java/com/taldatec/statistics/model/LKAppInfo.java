/*
 * Keeps one process-wide set of app ids, set one by one and read back as a string map keyed
 * lkAdId, gameId, channelId and appId. getInstance checks again inside the class lock, so two
 * threads that race on the first call get the same object.
 */
package com.taldatec.statistics.model;

import java.util.HashMap;
import java.util.Map;

/**
 * App ids given by the game on activation.
 * Every field starts as an empty string.
 */
public class LKAppInfo {
	
	private static LKAppInfo _instance;
	
	private String lkAdId = "";
	private String gameId = "";
	private String channelId = "";
	private String appId = "";
	
	private Map<String, String> appInfo = new HashMap<String, String>();
	
	private LKAppInfo() {
	}
	
	public static LKAppInfo getInstance() {
		if (_instance == null) {
			synchronized (LKAppInfo.class) {
				if (_instance == null) {
					_instance = new LKAppInfo();
				}
			}
		}
		
		return _instance;
	}
	
	public void setLkAdId(String lkAdId) {
		this.lkAdId = lkAdId;
	}
	
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	public String getAppId() {
		return appId;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	/**
	 * Clears and refills the one map it keeps, so a map taken earlier changes with each later
	 * call; a setter given null puts a null value here.
	 */
	public Map<String, String> toMap() {
		appInfo.clear();
		appInfo.put("lkAdId", lkAdId);
		appInfo.put("gameId", gameId);
		appInfo.put("channelId", channelId);
		appInfo.put("appId", appId);
		
		return appInfo;
	}
}

package com.solnonia.symevo.business;

/**
 * The device's id and the game's id, set by SymeVo.initAsync.
 */
public class Device {
	private static String deviceId;
	private static String gameId;
	
	public static String getDeviceId() {
		return deviceId;
	}
	
	public static void setDeviceId(String deviceId) {
		Device.deviceId = deviceId;
	}
	
	public static String getGameId() {
		return gameId;
	}
	
	public static void setGameId(String gameId) {
		Device.gameId = gameId;
	}
}

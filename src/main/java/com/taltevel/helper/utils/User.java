package com.taltevel.helper.utils;

/**
 * The player's current role and ids, shared by the whole plug-in.
 */
public class User {
	public static String serverId = "";
	public static String roleId = "";
	public static String roleLevel = "";
	public static String channelUserId = "";
	public static String gameId = "";
}

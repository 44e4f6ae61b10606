package com.solnonia.symevo.business;

/**
 * The signed-in player: the token is set by the sign-in, the gid by SymeVo.getGid.
 */
public class LoginInfo {
	private static String pgid;
	private static String loginToken;
	
	public static String getPgid() {
		return pgid;
	}
	
	public static void setPgid(String pgid) {
		LoginInfo.pgid = pgid;
	}
	
	public static String getLoginToken() {
		return loginToken;
	}
	
	public static void setLoginToken(String loginToken) {
		LoginInfo.loginToken = loginToken;
	}
}

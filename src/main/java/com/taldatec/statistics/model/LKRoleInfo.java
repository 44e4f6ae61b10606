/*
 * Keeps one process-wide record of the player's role, eleven strings set one by one as the game
 * reports them, and flattens them into a string map. getInstance creates it on first use, checking
 * once outside and once inside a lock on the class. Only serverId, roleId and roleLevel can be
 * read back singly; the other eight leave only through toMap.
 */
package com.taldatec.statistics.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The game role, kept from create role, enter game and role upgrade.
 * Every field starts as an empty string.
 */
public class LKRoleInfo {
	
	private static LKRoleInfo _instance;
	
	/**
	 * Each field stays "" until its setter runs, so a map taken before any role event holds eleven
	 * empty strings.
	 */
	private String serverId = "";
	private String serverName = "";
	private String roleId = "";
	private String roleName = "";
	private String roleLevel = "";
	private String createRoleTime = "";
	private String roleUnion = "";
	private String roleBalance = "";
	private String roleCareer = "";
	private String roleGender = "";
	private String roleFaction = "";
	
	/**
	 * Made with the instance and never replaced, so every toMap result is this object.
	 */
	private Map<String, String> roleInfo = new HashMap<String, String>();
	
	private LKRoleInfo() {
	}
	
	public static LKRoleInfo getInstance() {
		if (_instance == null) {
			synchronized (LKRoleInfo.class) {
				if (_instance == null) {
					_instance = new LKRoleInfo();
				}
			}
		}
		
		return _instance;
	}
	
	public String getServerId() {
		return serverId;
	}
	
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	public String getRoleId() {
		return roleId;
	}
	
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	
	public String getRoleLevel() {
		return roleLevel;
	}
	
	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}
	
	public void setCreateRoleTime(String createRoleTime) {
		this.createRoleTime = createRoleTime;
	}
	
	public void setRoleUnion(String roleUnion) {
		this.roleUnion = roleUnion;
	}
	
	public void setRoleBalance(String roleBalance) {
		this.roleBalance = roleBalance;
	}
	
	public void setRoleCareer(String roleCareer) {
		this.roleCareer = roleCareer;
	}
	
	public void setRoleGender(String roleGender) {
		this.roleGender = roleGender;
	}
	
	public void setRoleFaction(String roleFaction) {
		this.roleFaction = roleFaction;
	}
	
	/**
	 * Refills and returns the same shared map each time, so earlier results change with it.
	 */
	public Map<String, String> toMap() {
		// Clearing before the eleven puts drops any key a caller added, leaving exactly one entry
		// per field.
		roleInfo.clear();
		roleInfo.put("serverId", serverId);
		roleInfo.put("serverName", serverName);
		roleInfo.put("roleId", roleId);
		roleInfo.put("roleName", roleName);
		roleInfo.put("roleLevel", roleLevel);
		roleInfo.put("createRoleTime", createRoleTime);
		roleInfo.put("roleUnion", roleUnion);
		roleInfo.put("roleBalance", roleBalance);
		roleInfo.put("roleCareer", roleCareer);
		roleInfo.put("roleGender", roleGender);
		roleInfo.put("roleFaction", roleFaction);
		
		return roleInfo;
	}
}

/*
 * Immutable holder of the entering role's ids, names and levels. BaseInterface copies only
 * serverId, roleId, roleLevel and channelUserId into User, and leaves the other fields unread.
 */
package com.taltevel.helper.modle;

/**
 * The role that enters the game, in the order Scan passes it.
 */
public class EnterGameParams {
	public final String userId;
	public final String channelUserId;
	public final String serverId;
	public final String serverName;
	public final String roleId;
	public final String roleName;
	/**
	 * Stored in User as its decimal text.
	 */
	public final int roleLevel;
	public final long createRoleTime;
	public final int vipLevel;

	public EnterGameParams(String userId, String channelUserId, String serverId, String serverName,
			String roleId, String roleName, int roleLevel, long createRoleTime, int vipLevel) {
		this.userId = userId;
		this.channelUserId = channelUserId;
		this.serverId = serverId;
		this.serverName = serverName;
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.createRoleTime = createRoleTime;
		this.vipLevel = vipLevel;
	}
}

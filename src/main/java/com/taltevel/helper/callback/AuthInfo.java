package com.taltevel.helper.callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login result text (Result.Login) read back: the channel's user is the SDK's gid.
 */
public class AuthInfo {
	private String gid = "";
	private String token = "";

	public AuthInfo(String loginResult) {
		try {
			JSONObject json = new JSONObject(loginResult);
			gid = json.optString("gid");
			token = json.optString("token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getUserId() {
		return gid;
	}

	public String getChannelUserId() {
		return gid;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "AuthInfo [gid=" + gid + "]";
	}
}

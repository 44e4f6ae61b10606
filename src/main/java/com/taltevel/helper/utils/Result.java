/*
 * Builds the JSON texts handed to the game through toString: Init tells which optional screens the
 * channel offers, and Login carries the session's gid and token.
 */
package com.taltevel.helper.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results handed to the game as JSON texts.
 */
public class Result {

	public static class Init {
		private boolean hasUserCenter;
		private boolean hasLogoutUI;

		public Init(boolean hasUserCenter, boolean hasLogoutUI) {
			this.hasUserCenter = hasUserCenter;
			this.hasLogoutUI = hasLogoutUI;
		}

		public void setHasUserCenter(boolean hasUserCenter) {
			this.hasUserCenter = hasUserCenter;
		}

		public void setHasLogoutUI(boolean hasLogoutUI) {
			this.hasLogoutUI = hasLogoutUI;
		}

		@Override
		public String toString() {
			// A new object is built on each call, so changes made with the setters after
			// construction show up in the next text, for example
			// {"hasUserCenter":true,"hasLogoutUI":false}.
			JSONObject json = new JSONObject();
			try {
				json.put("hasUserCenter", hasUserCenter);
				json.put("hasLogoutUI", hasLogoutUI);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json.toString();
		}
	}

	public static class Login {
		private final String gid;
		private final String token;

		public Login(String gid, String token) {
			this.gid = gid;
			this.token = token;
		}

		@Override
		public String toString() {
			JSONObject json = new JSONObject();
			try {
				// AuthInfo reads these same two keys back from this text.
				json.put("gid", gid);
				json.put("token", token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json.toString();
		}
	}
}

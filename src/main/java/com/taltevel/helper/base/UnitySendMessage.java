/*
 * Relays plug-in outcomes to Unity. Each public method fixes the Unity method name and passes the
 * state and payload to send, which builds the message and calls UnityPlayer.UnitySendMessage on
 * the object named by gameObj.
 */
package com.taltevel.helper.base;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each outcome to the Unity object named by gameObj: the method is the callback's own name
 * and the message a JSON text {"state":..., "data":...}.
 */
public class UnitySendMessage {

	public enum State {
		SUCCESS, FAILED, CANCEL
	}

	public void onInitFinish(State state, String gameObj, String data) {
		send(gameObj, "onInitFinish", state, data);
	}

	public void onLoginFinish(State state, String gameObj, String data) {
		send(gameObj, "onLoginFinish", state, data);
	}

	public void onLogoutFinish(State state, String gameObj, String data) {
		send(gameObj, "onLogoutFinish", state, data);
	}

	public void onPayFinish(State state, String gameObj, String data) {
		send(gameObj, "onPayFinish", state, data);
	}

	public void onExitFinish(State state, String gameObj, String data) {
		send(gameObj, "onExitFinish", state, data);
	}

	public void onSwitchAccountFinish(State state, String gameObj, String data) {
		send(gameObj, "onSwitchAccountFinish", state, data);
	}

	/**
	 * This int overload puts code into data as a JSON number, as in {"state":"FAILED","data":3},
	 * where the other forms send text.
	 */
	public void onSwitchAccountFinish(State state, String gameObj, int code) {
		send(gameObj, "onSwitchAccountFinish", state, code);
	}

	private void send(String gameObj, String method, State state, Object data) {
		JSONObject message = new JSONObject();
		try {
			message.put("state", state.name());
			// A null data leaves the key out, because JSONObject.put removes a key when given
			// null, so the message then holds only the state.
			message.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(gameObj, method, message.toString());
	}
}

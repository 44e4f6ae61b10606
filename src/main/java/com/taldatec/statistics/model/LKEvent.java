/*
 * Holds one analytics event and turns it into an encrypted string through toString. The event has
 * an id, a JSON value, a time, a status, a message and the SDK version from LKBuild. status starts
 * as "1" and message as "", so an event that never sets them still carries those values.
 */
package com.taldatec.statistics.model;

import com.taldatec.statistics.convert.LKBuild;
import com.taldatec.statistics.util.SecurityUtil;

import org.json.JSONObject;

public class LKEvent {
	
	private String SDKVersion = LKBuild.VERSION;
	private String eventId;
	private JSONObject eventValue;
	private String eventTime;
	private String status = "1";
	private String message = "";
	
	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public JSONObject getEventValue() {
		return eventValue;
	}

	public void setEventValue(JSONObject eventValue) {
		this.eventValue = eventValue;
	}
	
	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public String getSDKVersion() {
		return SDKVersion;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 返回加密后的json数据
	 */
	@Override
	public String toString() {
		// Builds a JSON object with six keys, encrypts its text with SecurityUtil and removes the
		// newlines so the result is a single line. org.json drops a key whose value is null, so an
		// unset eventId, eventValue or eventTime is simply absent. If any step throws, the trace
		// is printed and null is returned.
		JSONObject json = new JSONObject();
		String str = null;
		try {
			json.put("SDKVersion", SDKVersion);
			json.put("eventId", eventId);
			json.put("eventValue", eventValue);
			json.put("eventTime", eventTime);
			json.put("status", status);
			json.put("message", message);
			
			str = SecurityUtil.Encrypt(json.toString(), "REPLACE_WITH_KEY").replace("\n", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

}

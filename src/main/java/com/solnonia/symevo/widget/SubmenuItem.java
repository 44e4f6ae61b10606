package com.solnonia.symevo.widget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of a menu item's submenu dialog, made from one SUBMENU entry.
 */
public class SubmenuItem {
	private String name;
	private String serviceUrl;
	
	public SubmenuItem(JSONObject info) throws JSONException {
		name = info.getString("NAME");
		serviceUrl = info.getString("SERVICE_URL");
	}
	
	public String getName() {
		return name;
	}
	
	public String getServiceUrl(String token) {
		return MenuItem.withToken(serviceUrl, token);
	}
}

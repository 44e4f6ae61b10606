package com.solnonia.symevo.widget;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One first-level button of the floating menu, made from one BUTTON_INFO entry of the
 * getButtonbar reply. An entry released after the player's CUSTOMER_RELEASE shows its "new"
 * icon until it is clicked.
 */
public class MenuItem implements Comparable<MenuItem> {
	/** The last release this player has seen, from the reply's CUSTOMER_RELEASE. */
	public static String customerRelease;
	
	private int order;
	private int release;
	private String iconUrl;
	private String newIconUrl;
	private String serviceUrl;
	private String submenuTitle;
	private String submenuIconUrl;
	private List<SubmenuItem> submenuItemList = new ArrayList<>();
	private boolean everClicked;
	
	public MenuItem(JSONObject info) throws JSONException {
		order = info.getInt("ORDER");
		release = info.getInt("RELEASE");
		iconUrl = info.getString("ICON_URL");
		newIconUrl = info.getString("NEW_ICON_URL");
		serviceUrl = info.optString("SERVICE_URL");
		submenuTitle = info.optString("SUBMENU_TITLE");
		submenuIconUrl = info.optString("SUBMENU_ICON_URL");
		JSONArray submenu = info.optJSONArray("SUBMENU");
		if (submenu != null) {
			for (int i = 0; i < submenu.length(); i++) {
				submenuItemList.add(new SubmenuItem(submenu.getJSONObject(i)));
			}
		}
	}
	
	@Override
	public int compareTo(MenuItem other) {
		return Integer.compare(order, other.order);
	}
	
	public void setEverClicked(boolean everClicked) {
		this.everClicked = everClicked;
	}
	
	public String getIconUrl() {
		if (!everClicked && release > Integer.parseInt(customerRelease)) {
			return newIconUrl;
		}
		return iconUrl;
	}
	
	public boolean hasSubmenu() {
		return !submenuItemList.isEmpty();
	}
	
	public String getServiceUrl(String token) {
		return withToken(serviceUrl, token);
	}
	
	public List<SubmenuItem> getSubmenuItemList() {
		return submenuItemList;
	}
	
	public String getSubmenuTitle() {
		return submenuTitle;
	}
	
	public String getSubmenuIconUrl() {
		return submenuIconUrl;
	}
	
	/**
	 * Adds the coop token to a service page's URL, which may already carry a query.
	 */
	static String withToken(String url, String token) {
		return url + (url.contains("?") ? "&" : "?") + "token=" + Uri.encode(token);
	}
}

package com.solnonia.symevo.service;

import android.net.Uri;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.solnonia.symevo.business.Device;
import com.solnonia.symevo.business.LoginInfo;

import java.io.IOException;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member server's client. Each call is a GET on HOST plus the path named in the settings,
 * and answers the reply's JSONObject. Calls block, so they run off the UI thread.
 */
public class MyplayService {
	private static MyplayService instance;
	
	private OkHttpClient httpClient = new OkHttpClient();
	private Properties config;
	
	// 單例模式
	public static MyplayService getInstance() {
		if (instance == null) {
			instance = new MyplayService();
		}
		return instance;
	}
	
	/**
	 * Set by SymeVo.initAsync before any call.
	 */
	public void setConfig(Properties config) {
		this.config = config;
	}
	
	/**
	 * HOST plus the path under pathKey, then each name and value pair of params, the values
	 * URL-encoded.
	 */
	public String getUrl(String pathKey, String... params) {
		StringBuilder url = new StringBuilder(config.getProperty("HOST") + config.getProperty(pathKey));
		for (int i = 0; i < params.length; i += 2) {
			url.append(i == 0 ? "?" : "&").append(params[i]).append("=").append(Uri.encode(params[i + 1]));
		}
		return url.toString();
	}
	
	public JSONObject checkApiKey(String apiKey) throws IOException, JSONException {
		return get(getUrl("PATH_INIT",
				"apiKey", apiKey,
				"gameId", Device.getGameId(),
				"deviceId", Device.getDeviceId()));
	}
	
	public JSONObject login(String account, String password) throws IOException, JSONException {
		return get(getUrl("PATH_LOGIN",
				"account", account,
				"password", password,
				"gameId", Device.getGameId(),
				"deviceId", Device.getDeviceId()));
	}
	
	public JSONObject getGid(String token) throws IOException, JSONException {
		return get(getUrl("PATH_GID", "token", token));
	}
	
	public JSONObject pay(String productId, String serverId, String roleId, String roleLevel) throws IOException, JSONException {
		return get(getUrl("PATH_PAY",
				"gid", LoginInfo.getPgid(),
				"token", LoginInfo.getLoginToken(),
				"gameId", Device.getGameId(),
				"productId", productId,
				"serverId", serverId,
				"roleId", roleId,
				"roleLevel", roleLevel));
	}
	
	public JSONObject uploadLoginInfo(String type, String serverId, String roleId, String roleLevel) throws IOException, JSONException {
		return get(getUrl("PATH_ROLE_LOGIN",
				"gid", LoginInfo.getPgid(),
				"token", LoginInfo.getLoginToken(),
				"gameId", Device.getGameId(),
				"type", type,
				"serverId", serverId,
				"roleId", roleId,
				"roleLevel", roleLevel));
	}
	
	public JSONObject getButtonbar() throws IOException, JSONException {
		return get(getUrl("PATH_BUTTONBAR",
				"gid", LoginInfo.getPgid(),
				"gameId", Device.getGameId()));
	}
	
	/**
	 * A token for the menu's service pages, made for the gid of the signed-in player.
	 */
	public JSONObject getCoopToken(String pgid) throws IOException, JSONException {
		return get(getUrl("PATH_COOP_TOKEN",
				"gid", pgid,
				"token", LoginInfo.getLoginToken()));
	}
	
	/**
	 * A non-2xx status throws IOException, as in OnlineService.
	 */
	private JSONObject get(String url) throws IOException, JSONException {
		Request request = new Request.Builder()
			.url(url)
			.build();
		Response response = httpClient.newCall(request).execute();
		if (!response.isSuccessful()) {
			response.body().close();
			throw new IOException("http response code error:" + response.code());
		}
		return new JSONObject(response.body().string());
	}
}

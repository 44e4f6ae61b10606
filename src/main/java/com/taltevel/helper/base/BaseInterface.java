/*
 * Abstract base for a channel plug-in: the game calls the TALTEVEL methods, which keep the
 * player's ids in the shared static User fields and then hand on to the abstract channel methods.
 * TALTEVELInit records gameId before onInit runs, and both enter-game forms fill User before
 * calling the enterGame hook, so an override of that hook can read the role. The parameter-object
 * forms of login and pay repackage their fields into the string forms. Each Activity lifecycle
 * form calls its no-argument form, so a subclass may override either level.
 */
package com.taltevel.helper.base;

import android.app.Activity;
import android.content.Intent;

import com.taltevel.helper.Listener;
import com.taltevel.helper.modle.EnterGameParams;
import com.taltevel.helper.modle.LoginParams;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.utils.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls a channel's plug-in answers. The forms that take parameter objects and the lifecycle
 * forms that take an Activity hand on to the channel's own forms.
 */
public abstract class BaseInterface {

	public void TALTEVELInit(Activity activity, String gameObj, Listener.InitListener listener) {
		try {
			// If gameObj is not valid JSON, gameId keeps its old value, the stack trace is printed
			// and init still goes on; a missing key gives an empty string.
			User.gameId = new JSONObject(gameObj).optString("gameId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onInit(activity, gameObj, listener);
	}

	protected abstract void onInit(Activity activity, String gameObj, Listener.InitListener listener);

	public abstract void TALTEVELLogin(Activity activity, String gameObj, Listener.LoginListener listener);

	public abstract void TALTEVELLogout(Activity activity, String gameObj, Listener.LogoutListener listener);

	public abstract void TALTEVELExit(Activity activity, Listener.ExitListener listener);

	public abstract void TALTEVELPay(Activity activity, String amount, String otherInfo, String productName,
			String productID, String ext, Listener.PayListener listener);

	public void TALTEVELLogin(Activity activity, LoginParams params, Listener.LoginListener listener) {
		// The enum constant's name, such as "QQ", takes the place of gameObj in the string form.
		TALTEVELLogin(activity, params.loginType.name(), listener);
	}

	public void TALTEVELEnterGame(String roleJson) {
		storeRole(roleJson);
		enterGame();
	}

	public void TALTEVELEnterGame(EnterGameParams params) {
		User.serverId = params.serverId;
		User.roleId = params.roleId;
		// roleLevel is kept as text, so level 12 becomes "12"; userId, serverName, roleName,
		// createRoleTime and vipLevel are not stored.
		User.roleLevel = String.valueOf(params.roleLevel);
		User.channelUserId = params.channelUserId;
		enterGame();
	}

	public void TALTEVELPay(Activity activity, PayParams params, Listener.PayListener listener) {
		// productDesc and goodsNum travel in ext as a JSON text, for example
		// {"productDesc":"gems","goodsNum":"10"}, and customInfo becomes the otherInfo argument.
		JSONObject ext = new JSONObject();
		try {
			ext.put("productDesc", params.productDesc);
			ext.put("goodsNum", params.goodsNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TALTEVELPay(activity, params.amount, params.customInfo, params.productName, params.productId,
				ext.toString(), listener);
	}

	/**
	 * Keeps "serverId", "roleId" and "roleLevel" of the role JSON in User; missing keys become "".
	 */
	static void storeRole(String roleJson) {
		try {
			JSONObject role = new JSONObject(roleJson);
			User.serverId = role.optString("serverId");
			User.roleId = role.optString("roleId");
			User.roleLevel = role.optString("roleLevel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void enterGame() {
	}

	public void TALTEVELUserCenter(Activity activity, String gameObj) {
	}

	public void onCreate(Activity activity) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onRestart(Activity activity) {
	}

	public void onStart(Activity activity) {
		onStart();
	}

	public void onResume(Activity activity) {
		onResume();
	}

	public void onPause(Activity activity) {
		onPause();
	}

	public void onStop(Activity activity) {
		onStop();
	}

	public void onDestroy(Activity activity) {
		onDestroy();
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

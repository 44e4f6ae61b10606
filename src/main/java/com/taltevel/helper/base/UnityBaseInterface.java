package com.taltevel.helper.base;

import android.content.Intent;

/**
 * The calls Unity makes on a channel's plug-in; outcomes go back through UnitySendMessage.
 */
public abstract class UnityBaseInterface extends UnitySendMessage {

	public abstract void onInit(String gameObj, String otherInfo);

	public abstract void TALTEVELLogin(String gameObj, String otherInfo);

	public abstract void TALTEVELLogout(String gameObj, String otherInfo);

	public abstract void TALTEVELPay(String gameObj, String amount, String customInfo, String productName,
			String productId, String ext);

	public abstract void TALTEVELExit(String gameObj);

	/**
	 * Keeps the role as BaseInterface does, then reports it through enterGame.
	 */
	public void TALTEVELEnterGame(String roleJson) {
		BaseInterface.storeRole(roleJson);
		enterGame();
	}

	public void createRole() {
	}

	protected void enterGame() {
	}

	public void TALTEVELUserCenter(String gameInfo) {
	}

	public void TALTEVELEnterBBS(String gameObj) {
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

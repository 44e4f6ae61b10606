/*
 * An exit listener that reports each outcome to the given UnityPluginInterface's onExitFinish,
 * with a one-field JSON reason addressed to gameObj. For example, success sends {"reason":"Exit
 * success."}.
 */
package com.taltevel.helper;

import com.taltevel.helper.base.UnitySendMessage;

class UnityExitListener implements Listener.ExitListener {
	final UnityPluginInterface plugin;
	private final String gameObj;

	UnityExitListener(final UnityPluginInterface plugin, final String gameObj) {
		this.plugin = plugin;
		this.gameObj = gameObj;
	}

	@Override
	public void onExitSuccess() {
		plugin.onExitFinish(UnitySendMessage.State.SUCCESS, gameObj, String.format(
				"{\"reason\":%s}", "\"Exit success.\""));
	}

	@Override
	public void onExitCancel() {
		plugin.onExitFinish(UnitySendMessage.State.CANCEL, gameObj, String.format(
				"{\"reason\":%s}", "\"Exit cancel.\""));
	}
}

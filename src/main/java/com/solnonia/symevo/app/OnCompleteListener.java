package com.solnonia.symevo.app;

import org.json.JSONObject;

/**
 * Told the member server's reply on the UI thread.
 */
public interface OnCompleteListener {
	void onComplete(JSONObject result);
}

/*
 * Relays the activity's lifecycle callbacks, new intents and activity results to the shared
 * PluginInterface instance, each after the matching super call, so the framework's own handling
 * finishes first.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltevel.helper.utils.Logger;

public class OKUnityActivity extends Activity{

	/**
	 * Fetched when the activity object is built. Because getInstance hands back one shared object,
	 * every instance of this activity drives the same plugin state.
	 */
	PluginInterface mPluginInterface = PluginInterface.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("OKUnityActivity onCreate !");
		// Hands this activity over on each callback instead of keeping it here, so the plugin
		// always gets the current instance.
		mPluginInterface.onCreate(OKUnityActivity.this);
	}
 
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mPluginInterface.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mPluginInterface.onStart(OKUnityActivity.this);
	}
    		 
	@Override
	protected void onRestart() {
		super.onRestart();
		mPluginInterface.onRestart(OKUnityActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mPluginInterface.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPluginInterface.onResume(OKUnityActivity.this);		
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPluginInterface.onPause(OKUnityActivity.this);		
	}
 
	@Override
	protected void onStop() {
		super.onStop();
		mPluginInterface.onStop(OKUnityActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPluginInterface.onDestroy(OKUnityActivity.this);
	}

}

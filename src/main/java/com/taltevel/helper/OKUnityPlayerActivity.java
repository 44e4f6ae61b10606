/*
 * A NativeActivity host that starts the PlatformState integration when it is created. After each
 * superclass call, it forwards start, resume, pause, stop, destroy and activity results to the
 * shared UnityPluginInterface.
 */
package com.taltevel.helper;

import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;

import com.taltevel.channel.PlatformState;

public class OKUnityPlayerActivity extends NativeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Placed after super.onCreate so the activity is fully created before dgdInit gets it.
        // This is the only forward that passes the activity itself.
        PlatformState.getInstance().dgdInit(this);

	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		UnityPluginInterface.getInstance().onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		UnityPluginInterface.getInstance().onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		UnityPluginInterface.getInstance().onResume();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		UnityPluginInterface.getInstance().onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		UnityPluginInterface.getInstance().onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		UnityPluginInterface.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	

}

/*
 * A UnityPlayerActivity subclass wired like the NativeActivity host. PlatformState's dgdInit runs
 * once on creation. Start, resume, pause, stop, destroy and activity results go to the shared
 * UnityPluginInterface after the superclass call.
 */
package com.taltevel.helper;

import android.content.Intent;
import android.os.Bundle;

import com.taltevel.channel.PlatformState;
import com.unity3d.player.UnityPlayerActivity;

public class OKUnityPlayerNativeActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Placed after super.onCreate so Unity's own player setup has already run on this activity
        // before it is handed to dgdInit.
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

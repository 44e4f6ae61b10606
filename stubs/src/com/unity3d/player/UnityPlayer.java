/*
 * Stand-in for Unity's player class, which the Unity engine (the host program) provides: it keeps
 * the activity Unity runs in and prints and logs each message sent to a game object.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObj, String method, String message) {
		String line = gameObj + "." + method + " " + message;
		System.out.println("UnitySendMessage " + line);
		Log.i("UnityPlayer", line);
	}
}

/*
 * Broadcast receiver that passes each received intent to the onReceive of a new AppsFlyerLib
 * instance, doing no work of its own.
 */
package com.taltevel.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;

public class InstallEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppsFlyerLib appsFlyerLib = new AppsFlyerLib();
        appsFlyerLib.onReceive(context, intent);
    }
}

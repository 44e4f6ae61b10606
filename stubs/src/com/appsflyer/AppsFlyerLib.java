// Stand-in for the AppsFlyer ad SDK (com.appsflyer.AppsFlyerLib), an ad service that is not rebuilt here:
// the members that com.symevo.ads.Appsflyer and InstallEventReceiver call, each logging its call
// with its values under the tag "AppsFlyerLib". Tracking calls carry the key and customer user id set before them.
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib extends BroadcastReceiver {
    private static final String TAG = "AppsFlyerLib";
    private static boolean collectIMEI = true;
    private static String appsFlyerKey;
    private static String customerUserId;

    public static void setCollectIMEI(boolean collect) {
        collectIMEI = collect;
        Log.i(TAG, "setCollectIMEI " + collect);
    }

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
        Log.i(TAG, "setAppsFlyerKey " + key);
    }

    public static void setCustomerUserId(String id) {
        customerUserId = id;
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public static void sendTracking(Context context) {
        Log.i(TAG, "sendTracking " + context.getPackageName() + " key=" + appsFlyerKey
                + " customerUserId=" + customerUserId + " collectIMEI=" + collectIMEI);
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i(TAG, "sendTrackingWithEvent " + eventName + " value=" + eventValue + " key=" + appsFlyerKey
                + " customerUserId=" + customerUserId);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + new TreeMap<String, Object>(eventValues) + " key=" + appsFlyerKey
                + " customerUserId=" + customerUserId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive " + intent.getAction() + " referrer=" + intent.getStringExtra("referrer"));
    }
}

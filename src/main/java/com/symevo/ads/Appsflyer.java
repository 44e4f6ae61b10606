/*
 * Static helpers that report in-app events to the AppsFlyer SDK. Each one logs its arguments with
 * Log.d under one shared tag, builds a fresh HashMap keyed with AppsFlyer's af_ value names, and
 * passes it with a fixed af_ event name to AppsFlyerLib.trackEvent. launchEvent is the only method
 * here that sets the AppsFlyer key and the customer user id, and it does so before sending
 * tracking. installedEvent hands an install Intent to a new AppsFlyerLib instance. No state is
 * kept between calls, so each method stands alone.
 */
package com.symevo.ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.solnonia.symevo.business.Device;

import java.util.HashMap;
import java.util.Map;

public class Appsflyer {

    /**
     * af_score is always sent as 0; only the level string varies between calls.
     */
    public static void levelUpEvent(Context context, String level) {
        Log.d("myPlay1 SDK", "appsflyer level up");
        Log.d("myPlay1 SDK", "appsflyer level = " + level);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", level);
        eventValue.put("af_score", 0);
        AppsFlyerLib.trackEvent(context, "af_level_achieved", eventValue);
    }

    /**
     * Only the registration method reaches the event; nothing identifies the user beyond what
     * AppsFlyerLib already holds.
     */
    public static void registedEvent(Context context, String registration_method) {
        Log.d("myPlay1 SDK", "appsflyer registed");
        Log.d("myPlay1 SDK", "appsflyer method = " + registration_method);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_registration_method", registration_method);
        AppsFlyerLib.trackEvent(context, "af_complete_registration", eventValue);
    }

    /**
     * af_success is always the string YES, so this event can only report a completed tutorial.
     */
    public static void tutorialCompletionEvent(Context context, String contentId) {
        Log.d("myPlay1 SDK", "appsflyer tutorial completion");
        Log.d("myPlay1 SDK", "appsflyer contentId = " + contentId);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_success", "YES");
        eventValue.put("af_content_id", contentId);
        AppsFlyerLib.trackEvent(context, "af_tutorial_completion", eventValue);
    }

    /**
     * af_quantity is fixed at 1 and the price goes in as a boxed int, so a call with price 60
     * sends af_price 60 for a single item.
     */
    public static void initedCheckoutEvent(Context context, String contentId, String contentType, int price) {
        Log.d("myPlay1 SDK", "appsflyer inited checkout");
        Log.d("myPlay1 SDK", "appsflyer contentId = " + contentId);
        Log.d("myPlay1 SDK", "appsflyer contentType = " + contentType);
        Log.d("myPlay1 SDK", "appsflyer price = " + price);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_price", price);
        eventValue.put("af_content_type", contentType);
        eventValue.put("af_content_id", contentId);
        eventValue.put("af_quantity", 1);
        AppsFlyerLib.trackEvent(context, "af_initiated_checkout", eventValue);
    }

    /**
     * Takes no amount: the event always carries af_price 0 with the currency code TWD.
     */
    public static void purchasedEvent(Context context) {
        Log.d("myPlay1 SDK", "appsflyer purchased");

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_price", 0);
        eventValue.put("af_currency", "TWD");
        AppsFlyerLib.trackEvent(context, "af_purchase", eventValue);
    }

    /**
     * Uses the same value keys as initedCheckoutEvent, minus af_quantity.
     */
    public static void spendCreditEvent(Context context, String contentId, String contentType, int price) {
        Log.d("myPlay1 SDK", "appsflyer spend credit");
        Log.d("myPlay1 SDK", "appsflyer contentId = " + contentId);
        Log.d("myPlay1 SDK", "appsflyer contentType = " + contentType);
        Log.d("myPlay1 SDK", "appsflyer price = " + price);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_price", price);
        eventValue.put("af_content_type", contentType);
        eventValue.put("af_content_id", contentId);
        AppsFlyerLib.trackEvent(context, "af_spent_credits", eventValue);
    }

    public static void unlockedAchievementAcEvent(Context context, String desc) {
        Log.d("myPlay1 SDK", "appsflyer unlocked achievement");
        Log.d("myPlay1 SDK", "appsflyer desc = " + desc);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_description", desc);
        AppsFlyerLib.trackEvent(context, "af_achievement_unlocked", eventValue);
    }

    /**
     * The key and the customer user id, which comes from Device.getDeviceId, are set before
     * sendTracking so both are in place when tracking goes out; IMEI collection is switched off
     * first for the same reason.
     */
    public static void launchEvent(Context context, String key) {
        Log.d("myPlay1 SDK", "appsflyer launch");
        Log.d("myPlay1 SDK", "appsflyer key = " + key);
        Log.d("myPlay1 SDK", "appsflyer customerUserId = " + Device.getDeviceId());

        AppsFlyerLib.setCollectIMEI(false);
        AppsFlyerLib.setAppsFlyerKey(key);
        AppsFlyerLib.setCustomerUserId(Device.getDeviceId());
        AppsFlyerLib.sendTracking(context);
        AppsFlyerLib.sendTrackingWithEvent(context, "launch", "");
    }

    /**
     * Does the same hand-off as InstallEventReceiver, for callers that already hold the Intent
     * instead of receiving it as a broadcast.
     */
    public static void installedEvent(Context context, Intent data) {
        Log.d("myPlay1 SDK", "appsflyer installed");

        AppsFlyerLib appsFlyerLib = new AppsFlyerLib();
        appsFlyerLib.onReceive(context, data);
    }
}

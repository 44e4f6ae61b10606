/*
 * Sends a one-time activation event. A SharedPreferences flag, which reads true when absent, gates
 * the send, and only the success callback sets it to false. A failed or offline attempt leaves the
 * flag true, so the next call sends again. The failed body is also stored by LKHttpClient for
 * replay.
 */
package com.taldatec.statistics.net.warp;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldatec.statistics.config.UrlConfig;
import com.taldatec.statistics.convert.LKInAppTrack;
import com.taldatec.statistics.model.LKAppInfo;
import com.taldatec.statistics.model.LKEvent;
import com.taldatec.statistics.net.LKHttpClient;
import com.taldatec.statistics.net.LKStringHttpClient;
import com.taldatec.statistics.util.DeviceUtils;
import com.taldatec.statistics.util.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * Request activation interface class, and only callback information to log the number of activations, the rest not used
 */
public class LKActiveClient {

    private static final String SPRE_FILE_NAME = "spre_statistics"; 
    private static final String KEY_NAME = "isFristLaucher";
    
    /**
     * Request interface to activate
     * @param appInfo
     */
    public static void onActive(final Context context, LKAppInfo appInfo) {
        SharedPreferences spre = context.getSharedPreferences(SPRE_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as true, so a fresh install counts as a first launch.
        boolean isFristLaucher = spre.getBoolean(KEY_NAME, true);
        
        if (!isFristLaucher) {
            Logger.d("This not first laucher, not execute active event.");
            return;
        }
        
        // App info comes from the argument, not from LKInAppTrack. Device and package fields are
        // merged after it and override it on shared keys.
        Map<String, String> map = appInfo.toMap();
        map.putAll(LKInAppTrack.getDeviceInfo().toMap());
        map.putAll(LKInAppTrack.getPackageInfo().toMap());
        
        LKEvent logevent = new LKEvent();
        logevent.setEventId("lk_sdk_active");
        logevent.setEventTime(String.valueOf(DeviceUtils.getNowTime()));
        logevent.setEventValue(new JSONObject(map));
        
        LKStringHttpClient client = new LKStringHttpClient();
        client.requestByPost(UrlConfig.getUrl(), logevent.toString(), new LKHttpClient.RequestCallback() {  
            
            @Override
            public void onRequestSuccess(String response) {
                Logger.d("The first laucher, active event request success.");
                // This runs on the pool thread. commit writes synchronously, so the flag is stored
                // before the callback returns.
                SharedPreferences spre = context.getSharedPreferences(SPRE_FILE_NAME, Context.MODE_PRIVATE);
                spre.edit().putBoolean(KEY_NAME, false).commit();
            }
            
            @Override
            public void onRequestFailed() {
                Logger.d("onRequestFailed.");
            }
        });
    }
}

/*
 * Reports an activity event. Caller parameters are merged over app info, and then role info,
 * passport id and ip are laid on top. The JSON event is posted through LKStringHttpClient with
 * callbacks that only log.
 */
package com.taldatec.statistics.net.warp;

import com.taldatec.statistics.config.UrlConfig;
import com.taldatec.statistics.convert.LKInAppTrack;
import com.taldatec.statistics.model.LKEvent;
import com.taldatec.statistics.net.LKHttpClient;
import com.taldatec.statistics.net.LKStringHttpClient;
import com.taldatec.statistics.util.DeviceUtils;
import com.taldatec.statistics.util.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * activity request class
 */
public class LKActivityClient {
    
    /**
     * Request interface to activity
     * 
     * @param params
     */
    public static void activity(Map<String, String> params) {
        String eventId = "lk_sdk_activity";
        String reqUrl = UrlConfig.getUrl();
        request(eventId, reqUrl, params);
    }
    
    /**
     * Initiate network request
     * @param eventId
     * @param reqUrl
     * @param params
     */
    private static void request(String eventId, String reqUrl, Map<String, String> params) {
        // Caller params are merged before the role info and the fixed keys. A caller key that
        // shares a name with a role field, passportId or ip is therefore overwritten, and null
        // params are skipped.
        Map<String, String> map = LKInAppTrack.getAppInfo().toMap();
        if(params != null){
            map.putAll(params);
        }
        map.putAll(LKInAppTrack.getRoleInfo().toMap());
        // Only these two account and device fields are added here, not the whole maps as in the
        // account and custom-event clients.
        map.put("passportId", LKInAppTrack.getAccountInfo().getPassportId());
        map.put("ip", LKInAppTrack.getDeviceInfo().getIp());
        
        LKEvent logevent = new LKEvent();
        logevent.setEventId(eventId);
        logevent.setEventTime(String.valueOf(DeviceUtils.getNowTime()));
        logevent.setEventValue(new JSONObject(map));
        
        // A failed or offline post leaves the body in the cache table for a later replay.
        LKStringHttpClient client = new LKStringHttpClient();
        client.requestByPost(reqUrl, logevent.toString(), new LKHttpClient.RequestCallback() {  
            
            @Override
            public void onRequestSuccess(String response) {
                Logger.i("onRequestSuccess=" + response);
            }
            
            @Override
            public void onRequestFailed() {
                Logger.i("onRequestFailed.");
            }
        });
    }
}

/*
 * Reports custom and fixed events through one shared request path. onEvent wraps a single string
 * under customInfo, while fixedEventInfo passes a caller map through as it is. Both merge app,
 * account, role and package info, then set the device id and ip, and post the JSON event with
 * log-only callbacks.
 */
package com.taldatec.statistics.net.warp;

import com.taldatec.statistics.config.UrlConfig;
import com.taldatec.statistics.convert.LKInAppTrack;
import com.taldatec.statistics.model.LKEvent;
import com.taldatec.statistics.net.LKHttpClient;
import com.taldatec.statistics.net.LKStringHttpClient;
import com.taldatec.statistics.util.DeviceUtils;
import com.taldatec.statistics.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Custom events, API exposed
 */
public class LKCustomEventClient {

    /**
     * Customer event report
     * @param customInfo
     */
    public static void onEvent(String customInfo) {
        String eventId = "lk_sdk_custom";
        String reqUrl = UrlConfig.getUrl();
        
        // A fresh map is built on each call, so the only caller-supplied key is customInfo.
        Map<String, String> params = new HashMap<String, String>();
        params.put("customInfo", customInfo);
        
        request(eventId, reqUrl, params);
    }
    
    
    /**
     * Fixed event information uploading
     * @param params
     */
    public static void fixedEventInfo(Map<String, String> params) {
        // Unlike onEvent, the map is passed straight through and may be null, which request()
        // skips.
        request("lk_sdk_fixed_event", UrlConfig.getUrl(), params);
    }
    
    /**
     * Initiate network request
     * @param eventId
     * @param reqUrl
     * @param params
     */
    private static void request(String eventId, String reqUrl, Map<String, String> params) {
        // Caller params are merged after the shared maps, so they override app, account, role or
        // package keys. dvid and ip are set last and always take the device values.
        Map<String, String> map = LKInAppTrack.getAppInfo().toMap();
        map.putAll(LKInAppTrack.getAccountInfo().toMap());
        map.putAll(LKInAppTrack.getRoleInfo().toMap());
        map.putAll(LKInAppTrack.getPackageInfo().toMap());
        if(params != null){
            map.putAll(params);
        }
        map.put("dvid", LKInAppTrack.getDeviceInfo().getDvid());
        map.put("ip", LKInAppTrack.getDeviceInfo().getIp());
        
        LKEvent logevent = new LKEvent();
        logevent.setEventId(eventId);
        logevent.setEventTime(String.valueOf(DeviceUtils.getNowTime()));
        logevent.setEventValue(new JSONObject(map));
        
        // As in the other clients, a failed or offline post stores the body in the cache table
        // rather than dropping it.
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

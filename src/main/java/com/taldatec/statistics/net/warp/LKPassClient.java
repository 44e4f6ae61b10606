/*
 * Reports level-start and level-result events. Both entry points pass caller parameters to one
 * request path, which merges them over app info. It then sets server id, role id, role level,
 * passport id and ip on top, and posts the JSON event with log-only callbacks.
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
 * Through class, for points carry game from the item class, augment the data
 */
public class LKPassClient {
    
    /**
     * Start through method
     * 
     * @param params
     */
    public static void passEnter(Map<String, String> params) {
        String eventId = "lk_sdk_pass_enter";
        String reqUrl = UrlConfig.getUrl();
        request(eventId, reqUrl, params);
    }

    /**
     * End of passage method
     * 
     * @param params
     */
    public static void passResult(Map<String, String> params) {
        String eventId = "lk_sdk_pass_result";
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
        // Caller params may be null, in which case they are skipped. Any caller key that matches
        // one of the five fixed keys below is overwritten.
        Map<String, String> map = LKInAppTrack.getAppInfo().toMap();
        if(params != null){
            map.putAll(params);
        }
        // Only three role fields are sent here, unlike the full role map used by the activity and
        // pay clients.
        map.put("serverId", LKInAppTrack.getRoleInfo().getServerId());
        map.put("roleId", LKInAppTrack.getRoleInfo().getRoleId());
        map.put("roleLevel", LKInAppTrack.getRoleInfo().getRoleLevel());
        map.put("passportId", LKInAppTrack.getAccountInfo().getPassportId());
        map.put("ip", LKInAppTrack.getDeviceInfo().getIp());
        
        LKEvent logevent = new LKEvent();
        logevent.setEventId(eventId);
        logevent.setEventTime(String.valueOf(DeviceUtils.getNowTime()));
        logevent.setEventValue(new JSONObject(map));
        
        // If the post fails or there is no network, the body is stored for a later replay, as done
        // in LKHttpClient.requestByPost.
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

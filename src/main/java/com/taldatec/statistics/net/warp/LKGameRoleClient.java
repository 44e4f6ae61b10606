/*
 * Reports enter-game, create-role and role-upgrade events. Each one passes the given role's map to
 * one shared request path. That path adds app info, passport id and name, and package info, lays
 * the role map over those, and merges device info last. It then posts the JSON event with
 * callbacks that only log.
 */
package com.taldatec.statistics.net.warp;

import com.taldatec.statistics.config.UrlConfig;
import com.taldatec.statistics.convert.LKInAppTrack;
import com.taldatec.statistics.model.LKEvent;
import com.taldatec.statistics.model.LKRoleInfo;
import com.taldatec.statistics.net.LKHttpClient;
import com.taldatec.statistics.net.LKStringHttpClient;
import com.taldatec.statistics.util.DeviceUtils;
import com.taldatec.statistics.util.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * Roles correlation interface packaging, not exposed
 */
public class LKGameRoleClient {
    
    /**
     * Accessing data in server interface
     */
    public static void onEnterGame(LKRoleInfo roleInfo) {
        // The role comes from the argument, not from LKInAppTrack.getRoleInfo(), so the event
        // reflects the passed object even if the stored role differs.
        request("lk_sdk_enter_game",UrlConfig.getUrl(), roleInfo.toMap());
    }

    /**
     * Create the role interface
     */
    public static void onCreateRole(LKRoleInfo roleInfo) {
        request("lk_sdk_create_role",UrlConfig.getUrl(), roleInfo.toMap());
    }
    
    /**
     * Role upgrade Interface
     */
    public static void onRoleUpgrade(LKRoleInfo roleInfo){
        request("lk_sdk_role_upgrade", UrlConfig.getUrl(), roleInfo.toMap());
    }
    
    /**
     * Initiate network request
     * @param eventId
     * @param url
     * @param jsonMap
     */
    private static void request(String eventId, String url, Map<String,String> jsonMap) {
        // Device info is merged after the role map, so on any shared key the device value is the
        // one sent.
        Map<String, String> map = LKInAppTrack.getAppInfo().toMap();
        map.put("passportId", LKInAppTrack.getAccountInfo().getPassportId());
        map.put("passportName", LKInAppTrack.getAccountInfo().getPassportName());
        map.putAll(LKInAppTrack.getPackageInfo().toMap());
        if(jsonMap != null){
            map.putAll(jsonMap);
        }
        map.putAll(LKInAppTrack.getDeviceInfo().toMap());
        
        LKEvent logevent = new LKEvent();
        logevent.setEventId(eventId);
        logevent.setEventTime(String.valueOf(DeviceUtils.getNowTime()));
        logevent.setEventValue(new JSONObject(map));
        
        // A failed or offline post is stored by LKHttpClient for a later replay. The callbacks
        // only log.
        LKStringHttpClient client = new LKStringHttpClient();  
        client.requestByPost(url, logevent.toString(), new LKHttpClient.RequestCallback() {
            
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

/*
 * Builds login and logout events and sends them through LKStringHttpClient. Account, app, device
 * and package fields are merged into the event value, along with any optional extras. Login always
 * posts. Logout first checks LKStatus.priorityCeche, which LKInitClient sets from the server
 * config. When that flag is true the logout event is only written to the local cache, and it goes
 * out when a later successful new request replays the cache.
 */
package com.taldatec.statistics.net.warp;

import com.taldatec.statistics.config.UrlConfig;
import com.taldatec.statistics.convert.LKInAppTrack;
import com.taldatec.statistics.convert.LKStatus;
import com.taldatec.statistics.db.DBOperator;
import com.taldatec.statistics.model.LKAccountInfo;
import com.taldatec.statistics.model.LKEvent;
import com.taldatec.statistics.net.LKHttpClient;
import com.taldatec.statistics.net.LKStringHttpClient;
import com.taldatec.statistics.util.DeviceUtils;
import com.taldatec.statistics.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Account system to login and to exit request class
 */
public class LKAccountClient {
    
    /**
     * Present method packaging , not exposed
     * 
     * Send a request interface to login
     */
    public static void onSDKLogin(String status, String message) {
        // Login passes no extra map, so request() merges only the shared info. Status and message
        // sit on the event itself, not in its value.
        LKEvent logevent = new LKEvent();
        logevent.setEventId("lk_sdk_login");
        logevent.setEventTime(String.valueOf(DeviceUtils.getNowTime()));
        logevent.setStatus(status);
        logevent.setMessage(message);
        request(logevent, null);
    }
    
    /**
     * Present method packaging , not exposed
     * 
     * Send a request interface to logout
     */
    public static void onSDKLogout(LKAccountInfo acountInfo) {
        LKEvent logevent = new LKEvent();
        logevent.setEventId("lk_sdk_logout");
        logevent.setEventTime(String.valueOf(DeviceUtils.getNowTime()));

        // The logout extras are the logout info and then the role info. On a key present in both,
        // the role value is kept, because the later putAll wins.
        Map<String, String> logoutExtInfo = new HashMap<String, String>();
        logoutExtInfo.putAll(LKInAppTrack.getLogoutExtInfo().toMap());
        logoutExtInfo.putAll(LKInAppTrack.getRoleInfo().toMap());
        // If you choose to block transmission method is the highest priority
        if(LKStatus.priorityCeche){
            // On this branch the event does not touch the network. It becomes a cache row, and it
            // is sent only when some later new request succeeds and LKHttpClient.requestCache
            // replays the table.
            cecheLogoutRequest(logevent, logoutExtInfo);
        }else{// Otherwise, according to the usual
            request(logevent, logoutExtInfo);
        }
    }
    
    /**
     * Initiate network request
     * @param logevent
     * @param jsonMap
     */
    private static void request(LKEvent logevent, Map<String,String> jsonMap) {
        // Merge order decides collisions: account, then app, device and package, with the caller's
        // extras last. An extras key therefore overrides a same-named shared field, and the null
        // map that login passes simply skips that step.
        Map<String, String> map = LKInAppTrack.getAccountInfo().toMap();
        map.putAll(LKInAppTrack.getAppInfo().toMap());
        map.putAll(LKInAppTrack.getDeviceInfo().toMap());
        map.putAll(LKInAppTrack.getPackageInfo().toMap());
        if(jsonMap != null){
            map.putAll(jsonMap);
        }
        logevent.setEventValue(new JSONObject(map));
        
        LKStringHttpClient client = new LKStringHttpClient();  
        // requestByPost runs the POST on the thread pool with up to three retries. If it fails, or
        // the network check fails up front, the serialized event is stored in the cache table
        // instead. The callbacks here only log.
        client.requestByPost(UrlConfig.getUrl(), logevent.toString(), new LKHttpClient.RequestCallback() {
            
            @Override
            public void onRequestSuccess(String response) {
                Logger.i("onRequestSuccess=" + response);
            }
            
            @Override
            public void onRequestFailed() {
                Logger.i("onRequestFailed");
            }
        });
    }
    
    
    /**
     * Logout interface, urgent data processing
     * @param logevent
     * @param jsonMap
     */
    private static void cecheLogoutRequest(LKEvent logevent, Map<String,String> jsonMap){
        Logger.d("priorityCeche="+LKStatus.priorityCeche+", only ceche, next request.");
        // Builds the same merged value as request(), in the same order, so a cached logout carries
        // the same fields a posted one would.
        Map<String, String> map = LKInAppTrack.getAccountInfo().toMap();
        map.putAll(LKInAppTrack.getAppInfo().toMap());
        map.putAll(LKInAppTrack.getDeviceInfo().toMap());
        map.putAll(LKInAppTrack.getPackageInfo().toMap());
        if(jsonMap != null){
            map.putAll(jsonMap);
        }
        logevent.setEventValue(new JSONObject(map));
        // Only the cache row is written. No callback fires and nothing is sent at this point.
        DBOperator.getInstance().addLogData(logevent.toString());
    }
}

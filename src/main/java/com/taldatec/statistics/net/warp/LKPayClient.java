/*
 * Reports a purchase result. The status code and message go on the event itself. The payment map
 * goes into the value along with app, account, device and role fields, and the event is posted
 * with log-only callbacks.
 */
package com.taldatec.statistics.net.warp;

import com.taldatec.statistics.config.UrlConfig;
import com.taldatec.statistics.convert.LKInAppTrack;
import com.taldatec.statistics.model.LKEvent;
import com.taldatec.statistics.model.LKPayInfo;
import com.taldatec.statistics.net.LKHttpClient;
import com.taldatec.statistics.net.LKStringHttpClient;
import com.taldatec.statistics.util.DeviceUtils;
import com.taldatec.statistics.util.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * payment class, not exposed
 */
public class LKPayClient {
    
    /**
     * Payment callback interface
     * @param msgCode
     * @param msg
     * @param payInfo
     */
    public static void onPayment(String msgCode, String msg, LKPayInfo payInfo) {
        LKEvent logevent = new LKEvent();
        logevent.setEventId("lk_sdk_purchase");
        logevent.setEventTime(String.valueOf(DeviceUtils.getNowTime()));
        logevent.setStatus(msgCode);
        logevent.setMessage(msg);
        
        // payInfo must be non-null, because toMap() is called on it here; request() guards only
        // against a null map.
        request(logevent, payInfo.toMap());
    }
    
    /**
     * Initiate network request
     * @param logevent
     * @param jsonMap
     */
    private static void request(LKEvent logevent, Map<String,String> jsonMap) {
        // The order is app info, then four fixed account and device keys, then the payment map,
        // with the role map last. Role keys therefore override same-named payment or fixed fields.
        Map<String, String> map = LKInAppTrack.getAppInfo().toMap();
        map.put("passportId", LKInAppTrack.getAccountInfo().getPassportId());
        map.put("passportName", LKInAppTrack.getAccountInfo().getPassportName());
        map.put("dvid", LKInAppTrack.getDeviceInfo().getDvid());
        map.put("ip", LKInAppTrack.getDeviceInfo().getIp());
        if(jsonMap != null){
            map.putAll(jsonMap);
        }
        map.putAll(LKInAppTrack.getRoleInfo().toMap());
        logevent.setEventValue(new JSONObject(map));
        
        LKStringHttpClient client = new LKStringHttpClient();  
        // A failed or offline post leaves the body in the cache table, to be replayed after a
        // later successful new request.
        client.requestByPost(UrlConfig.getUrl(), logevent.toString(), new LKHttpClient.RequestCallback() {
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

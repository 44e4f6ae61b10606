/*
 * Fetches the remote configuration. It posts an encrypted JSON holding only the appId to the
 * config URL. On success it reads logoutSendMethod from the reply to set LKStatus.priorityCeche,
 * which LKAccountClient checks before sending a logout event.
 */
package com.taldatec.statistics.net.warp;

import com.taldatec.statistics.config.UrlConfig;
import com.taldatec.statistics.convert.LKStatus;
import com.taldatec.statistics.net.LKHttpClient;
import com.taldatec.statistics.net.LKStringHttpClient;
import com.taldatec.statistics.util.Logger;
import com.taldatec.statistics.util.SecurityUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log initialization
 */
public class LKInitClient {
        
    /**
     * Initialization request, only a separate set of AppId
     * @param appId
     */
    public static void onInit(String appId) {
        request(appId);
    }
    
    /**
     * Initiate network request, asynchronous request, not exposed
     * @param appId
     */
    private static void request(String appId) {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            
            // The posted body is the output of SecurityUtil.Encrypt, not the JSON text itself.
            String params = SecurityUtil.Encrypt(json.toString(), "YOUR_ENCRYPT_KEY");
            
            LKStringHttpClient client = new LKStringHttpClient();
            // This goes to GET_CONFIG_URL rather than the getUrl() used by the event clients.
            client.requestByPost(UrlConfig.GET_CONFIG_URL, params, new LKHttpClient.RequestCallback() {
                
                @Override
                public void onRequestSuccess(String response) {
                    Logger.i("onRequestSuccess=" + response);
                    try {
                        // Logout request data is forced ceche, other data are sent at the default.
                        JSONObject json = new JSONObject(response);
                        // Only the exact string "1" turns priorityCeche on. A missing key or any
                        // other value sets it to false, so each successful init rewrites the flag.
                        LKStatus.priorityCeche = "1".equals(json.optString("logoutSendMethod"));
                        Logger.d("priorityCeche="+LKStatus.priorityCeche);
                    } catch (JSONException e) {
                        // A reply that is not a JSON object leaves priorityCeche unchanged.
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onRequestFailed() {
                    Logger.i("onRequestFailed");
                }
                
            });
        } catch (Exception e) {
            // An exception thrown before requestByPost means nothing is sent or cached.
            e.printStackTrace();
        }
    }
}

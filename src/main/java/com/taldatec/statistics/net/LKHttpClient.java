package com.taldatec.statistics.net;

import com.taldatec.statistics.convert.LKInAppTrack;
import com.taldatec.statistics.db.DBHelper;
import com.taldatec.statistics.db.DBOperator;
import com.taldatec.statistics.db.EventHistory;
import com.taldatec.statistics.util.Logger;
import com.taldatec.statistics.util.ThreadPoolManager;
import com.taldatec.statistics.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Http client
 * 
 * parseResponse()---Need to re-parse the returned data when developers have the implementation 
 * 
 * @param <T>
 */
public abstract class LKHttpClient<T> {

    /**
     * read timeout 
     */
    private static final int READ_TIME_OUT = 10000;
    
    /**
     * connection timeout
     */
    private static final int CONNECT_TIME_OUT = 15000;
    
    /**
     * Ids of the cached rows whose replay is in flight
     */
    private static final Set<Integer> SENDING = new HashSet<Integer>();
    
    /**
     * Request callback
     */
    public interface RequestCallback {
        
        /**
         * The response success callback interface
         * @param response
         */
        public void onRequestSuccess(String response);
        
        /**
         * The response failed callback interface
         */
        public void onRequestFailed();
    }
    
    /**
     * Re-parse the returned data
     * 
     * @param response
     * @return
     */
    abstract T parseResponse(byte[] response);
    
    /**
     * Asynchronous request
     * @param reqUrl
     * @param isDBCache
     * @param logId
     * @param requestParams
     * @param callback
     */
    private void request(final String reqUrl, final boolean isDBCache, 
            final int logId, final String requestParams, final RequestCallback callback) {
        // Work runs on the shared pool, so both callbacks fire on a pool thread and never on the
        // caller's thread.
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL requestURL = new URL(reqUrl);
                    // A null result means every attempt failed. A retry count of 3 allows up to
                    // four POSTs in all.
                    byte[] response = getHttpResponseContentByPost(requestURL, requestParams, 3);
                    if (response != null) {
                        if (callback != null) {
                            callback.onRequestSuccess(new String(response));
                        }
                        // A replayed cache row deletes itself by id once it has been sent. The
                        // failure branch never re-adds a replay, so a failed replay stays in the
                        // table until a later flush.
                        if (isDBCache) {
                            Logger.d("Submit history event success, eventId=" + logId); 
                            synchronized (SENDING) {
                                DBOperator.getInstance().deleteById(logId);
                                SENDING.remove(logId);
                            }
                        } else {
                            // The parsed value is not kept. What matters here is that a successful
                            // new request flushes every cached row to this same URL.
                            parseResponse(response);
                            requestCache(reqUrl);
                        }
                    } else { // submission failed is written to the cache 
                        if(callback != null) {
                            callback.onRequestFailed();
                        }
                        // Only new requests are cached on failure, because replays already have
                        // their row, which a later flush sends again.
                        if (!isDBCache) {
                            DBOperator.getInstance().addLogData(requestParams);
                        } else {
                            synchronized (SENDING) {
                                SENDING.remove(logId);
                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Request was successful, then find the cache data
     * @param reqUrl
     */
    public void requestCache(String reqUrl) {
        // Each cached row is sent as its own asynchronous request with no callback. Rows are
        // deleted one by one as their own requests succeed, and a row whose replay is still in
        // flight is not sent again.
        synchronized (SENDING) {
            ArrayList<EventHistory> cacheList = DBOperator.getInstance().queryAll();
            for(EventHistory history : cacheList) {
                if (SENDING.add(history.getId())) {
                    request(reqUrl, true, history.getId(), history.getLogdata(), null);
                }
            }
        }
    }
    
    /**
     * post mode submit data
     * @param reqUrl
     * @param requestParams
     * @param callback
     */
    public void requestByPost(String reqUrl, String requestParams, RequestCallback callback) {
        Logger.d("Request url=" + reqUrl + ", requestParams=" + requestParams);
        // When offline, nothing is attempted. The size check runs before the insert, then the
        // caller is told it failed right away.
        if (Utils.networkStatusOK(LKInAppTrack.getContext())) {
            request(reqUrl, false, 0, requestParams, callback);
        } else {
            Utils.checkDBSize(DBHelper.mDBPath);
            DBOperator.getInstance().addLogData(requestParams);
            if (callback != null) {
                callback.onRequestFailed();
            }
        }
    }
    
    /**
     * Get response data, POST mode
     * @param requestURL
     * @param paramsMap
     * @return
     */
    private byte[] getHttpResponseContentByPost(URL requestURL, String paramsMap, int retryCount) {
        InputStream inputStream = null;
        byte[] responseBytes = null;
        HttpURLConnection request = null;
        try {
            request = (HttpURLConnection) requestURL.openConnection();
            request.setReadTimeout(READ_TIME_OUT);
            request.setConnectTimeout(CONNECT_TIME_OUT);
            request.setRequestMethod("POST");
            request.setDoOutput(true);
            request.setDoInput(true);
            
            OutputStream os = request.getOutputStream();
            os.write(paramsMap.getBytes("UTF-8"));
            os.flush();
            
            int responseCode = request.getResponseCode();
            Logger.i("Response code is: " + responseCode);  // 400-500 client error; 500-600 service error
            // Only exactly 200 counts as success. Any other code, including other 2xx codes, is
            // retried like an error.
            if (responseCode == 200) {
                inputStream = request.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int ch = -1;
                // The loop stops when read returns 0 or -1.
                while ((ch = inputStream.read(data)) > 0) {
                    bos.write(data, 0, ch);
                }
                responseBytes = bos.toByteArray();
            } else {
                // Each retry is a recursive call on a new connection. Starting at 3, attempts run
                // with counts 3, 2, 1 and 0, which is four in total.
                if(retryCount>0){
                    --retryCount;
                    responseBytes = getHttpResponseContentByPost(requestURL, paramsMap, retryCount);
                }else{
                    Logger.d("Retry 3 times, but still failed.");
                }
            }
            request.disconnect();
            if (inputStream != null) {
                inputStream.close();
            }
            os.close();
        } catch (Exception e) {
            // Exceptions such as timeouts also use up a retry. Once the count reaches 0, null is
            // returned.
            if (request != null) {
                request.disconnect();
            }
            if(retryCount>0){
                --retryCount;
                responseBytes = getHttpResponseContentByPost(requestURL, paramsMap, retryCount);
            }
        }
        return responseBytes;
    }
}

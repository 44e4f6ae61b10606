/*
 * Counts the seconds the app spends in the foreground with the screen on and unlocked, keeps those
 * counts in a private preferences file, and sends finished sessions to a server. After
 * getInstance, the caller sets the hosts and then calls init, which archives the previous
 * session's record, starts a fresh one, uploads every archived record on a background thread and
 * restarts the per-second counter. The counter is a Runnable that reposts itself on the UI thread
 * every 1000 ms while the "online" flag in the preferences is 1. The stored context is cast to
 * Activity, so it must be one.
 */
package com.solnonia.symevo.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Display;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.solnonia.symevo.business.Device;
import com.solnonia.symevo.business.LoginInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class OnlineService {
	/**
	 * Created by the first getInstance call; the context from that call is the one every later
	 * call uses.
	 */
	private static OnlineService instance;
	private static Context mContext;
	
	
	private String host;
	private String cbsHost;
	private OkHttpClient httpClient;
	private Properties config;
	private String privateKey;
	private String loginTime;
	private LoginTimeObject loginTimeObj;
	/**
	 * Id of the latest countdown; volatile so the sleeping countdown thread sees an increment made
	 * by a later init on another thread.
	 */
	private volatile int countDowns;
	
	// 單例模式
	public static OnlineService getInstance(Context mContext) 	{
		// Only the first call stores its context; later calls return the same instance and ignore
		// their argument.
		if (instance == null) {
			instance = new OnlineService();
			OnlineService.mContext = mContext;
		} 
		return instance;
	}
	
	public void setHost(String host) {
		this.host = host;
	}
	
	public String getHost() {
		return this.host;
	}
	
	public String getCbsHost() {
		return this.cbsHost;
	}
	
	public void setCbsHost(String cbsHost) {
		this.cbsHost = cbsHost;
	}
	
	/**
	 * The upload thread reads host, config and privateKey when it runs, so setHost must be called
	 * before init.
	 */
	public void init(String privateKey, Properties config, String loginTime) throws IOException, JSONException {
		this.privateKey = privateKey;
		this.config = config;
		this.loginTime = loginTime;
		this.httpClient = new OkHttpClient();
		this.loginTimeObj = new LoginTimeObject();
		
		// 將暫存的 currentOnline 存進資料庫
		loginTimeObj.commitCurrentOnlineData();
		// The commit call above has already appended the previous session to the stored array, so
		// that session is part of this upload attempt.
		loginTimeObj.uploadActiveTimeLog();
		countDown();		
	}
	
	/**
	 * The flag is set to 0 for 3 seconds, which covers at least one 1-second tick. Any showTime
	 * chain already running sees 0 and stops, and only the latest countdown starts a new one, so
	 * only one chain keeps counting once the flag is 1 again.
	 */
	private void countDown() {
		setOnlineFlag(0);
		final int countDownId = ++countDowns;
		Thread thread = new Thread() {
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException ie) {
				}
				// A later init's countdown starts the one chain.
				if (countDownId != countDowns) {
					return;
				}
				
				setOnlineFlag(1);
				
				// runOnUiThread makes showTime, its Handler and its preference writes run on the
				// main thread.
				Activity a = (Activity)mContext;
				a.runOnUiThread(showTime);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Each run counts as one second of activity, added only when a foreground process lists this
	 * app's package and the screen is on and unlocked.
	 */
	private Runnable showTime = new Runnable() {
		@Override
		public void run() {
			
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> taskInfo = am.getRunningAppProcesses();

			for (ActivityManager.RunningAppProcessInfo i : taskInfo) {
				if (i.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (String activeProcess : i.pkgList) {
						if (activeProcess.equals(mContext.getPackageName())) {
							if (isScreenOn() && !isScreenLocked()) {
								// 添加online資料
								try {
									loginTimeObj.addCurrentOnlineData();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

				}
			}
			
			// Created inside run, which is on the UI thread, so the delayed post goes back to the
			// main looper.
			Handler handler = new Handler();
			// A flag of 0, as set during countDown's 3-second wait, ends this chain at the next
			// tick.
			if (mContext != null && getOnlineFlag() == 1) {
				handler.postDelayed(showTime, 1000);
			}
		}
	};
	
	private String doGetUrl(String url) throws IOException {
    	Request request = new Request.Builder()
           .url(url)
           .build();
	    Response response = httpClient.newCall(request).execute();
	    if (!response.isSuccessful()) {
	    	response.body().close();
	    	throw new IOException("http response code error:" + response.code());
	    }
	    return response.body().string();
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or an empty string if either
	 * exception is caught.
	 */
	private String md5(String s) {
    	String result = "";
    	
    	try {
	    	MessageDigest md = MessageDigest.getInstance("MD5");
	    	byte[] byteData = md.digest(s.getBytes("UTF-8"));
	    	StringBuilder sb = new StringBuilder();
	    	for (int i = 0; i < byteData.length; i++) {
	    		// Adding 0x100 and dropping the first character keeps a leading zero, e.g. byte
	    		// 0x0a gives "10a" and then "0a".
	    		sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
	    	}
	    	
	    	result = sb.toString();
	    	
    	} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return result;
    }
	
	private boolean isScreenOn() {
		boolean isScreenOn;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) { 
			// KITKAT_WATCH == 20
			DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
			boolean screenOn = false;
			for (Display display : dm.getDisplays())  {
				// Any state other than off, including doze, counts as on, and one such display is
				// enough.
				if (display.getState() != Display.STATE_OFF) {
					screenOn = true;
				}
			}
			
			isScreenOn = screenOn;
		} else {
	        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);            
	        isScreenOn = pm.isScreenOn();
        }
	
	    return isScreenOn;
	}
	
	private boolean isScreenLocked() {
		KeyguardManager myKM = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
	    if( myKM.inKeyguardRestrictedInputMode()) {
	    	return true;
	    }
	    else {
	    	return false;
	    }
	}
	
	public void setOnlineFlag(int isOnline) {
		SharedPreferences pref = mContext.getSharedPreferences("myplay1", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putInt("online", isOnline);
		e.commit();
	 } 
	
	
	public int getOnlineFlag() {
		SharedPreferences pref = mContext.getSharedPreferences("myplay1", Context.MODE_PRIVATE);
		// Defaults to 1 when the flag was never written.
		return pref.getInt("online", 1);
	}
	
	private String trimJsonStringGarbage(String jsonString) {
		// Removes every backslash and one double quote at each end, so a reply of "{\"A\":1}" in
		// quotes becomes {"A":1}; escaped characters inside strings lose their backslash too.
		return jsonString.replace("\\", "").replaceAll("^\"", "").replaceAll("\"$", "");
	}
	
	/**
	 * A JSON record of one session's loginTime and activeTime in seconds; as an inner class it
	 * falls back to the outer loginTime.
	 */
	public class LoginTimeObject extends JSONObject{
		public LoginTimeObject() {
			super();
		}
		
		/**
		 * Copies only the two known keys; a missing loginTime takes the current session's value
		 * and a missing activeTime becomes 0.
		 */
		public LoginTimeObject(String s) throws JSONException {
			JSONObject obj = new JSONObject(s);
			setLoginTime(obj.optString("loginTime", loginTime));
			setActiveTime(obj.optInt("activeTime", 0));
		}
		
		
		public void setLoginTime(String loginTime) throws JSONException {
			this.put("loginTime", loginTime);
		}
		
		public void setActiveTime(int activeTime) throws JSONException {
			this.put("activeTime", activeTime);
		}
		
		public String getLoginTime() throws JSONException {
			return this.getString("loginTime");
		}
		
		public int getActiveTime() throws JSONException {
			return this.getInt("activeTime");
		}
		
		/**
		 * Appends the given record to the stored array without checking for duplicates; this
		 * object's own fields are not used.
		 */
		public void setOnlineDataStorage(LoginTimeObject obj) throws JSONException {
			SharedPreferences pref = mContext.getSharedPreferences("myplay1", Context.MODE_PRIVATE);
			String onlineArrayString =  pref.getString("onlineArray", new JSONArray().toString());
			JSONArray onlineDataArray = new JSONArray(onlineArrayString);
			onlineDataArray.put(obj);
			SharedPreferences.Editor e = pref.edit();
			e.putString("onlineArray", onlineDataArray.toString());
			e.commit();
		}
		
		/**
		 * Overwrites the stored current record with the current loginTime and a count of 0.
		 */
		public void resetCurrentOnlineData() throws JSONException {
			setLoginTime(loginTime);
			setActiveTime(0);
			// 暫存這一回合的online data
			SharedPreferences pref = mContext.getSharedPreferences("myplay1", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = pref.edit();
			e.putString("currentOnline", this.toString());
			e.commit();
		}
		
		public void addCurrentOnlineData() throws JSONException {
			SharedPreferences pref = mContext.getSharedPreferences("myplay1", Context.MODE_PRIVATE);
			// With no stored record the default parses to the current loginTime and 0, so the
			// first tick stores 1.
			String currentOnlineDataString = pref.getString("currentOnline", new LoginTimeObject().toString());
			LoginTimeObject currentOnlineDataObject = new LoginTimeObject(currentOnlineDataString);
			int activeTime = currentOnlineDataObject.getActiveTime();
			// Read, increment and write each tick, e.g. a stored activeTime of 41 becomes 42.
			currentOnlineDataObject.setActiveTime(++activeTime);
			SharedPreferences.Editor e = pref.edit();
			e.putString("currentOnline", currentOnlineDataObject.toString());
			e.commit();
		}
		
		public void commitCurrentOnlineData() throws JSONException {
			SharedPreferences pref = mContext.getSharedPreferences("myplay1", Context.MODE_PRIVATE);
			// An empty value means no earlier session was stored, so nothing is archived; either
			// way a fresh record replaces it.
			String lastOnline = pref.getString("currentOnline", "");
			if (!lastOnline.equals("")) {
				LoginTimeObject obj = new LoginTimeObject(lastOnline);
				setOnlineDataStorage(obj);
			}
			
			resetCurrentOnlineData();
		}
		
		public void uploadActiveTimeLog() {
			new Thread() {
				@Override
				public void run() {
					try {
					    // Collects the records to keep; the stored array is replaced by this list
					    // when the loop ends.
					    JSONArray newOnlineDataArray = new JSONArray();
						SharedPreferences pref = mContext.getSharedPreferences("myplay1", Context.MODE_PRIVATE);
						String jsonString = pref.getString("onlineArray", new JSONArray().toString());
						JSONArray onlineArray = new JSONArray(jsonString);
						for (int i = 0; i < onlineArray.length(); i++) {
							JSONObject jo = onlineArray.getJSONObject(i);
							LoginTimeObject item = new LoginTimeObject(jo.toString());
							try {
								String loginTime = item.getLoginTime();
								String verify = String.format("myplay1_%s_%s_%s_%s_%s",
										Device.getDeviceId(), LoginInfo.getPgid(), Device.getGameId(), loginTime, privateKey);
								// Keeps hex characters 5 to 14 of the digest, ten in all,
								// uppercased; an empty digest makes substring throw and the record
								// is kept.
								verify = md5(verify).substring(5, 15).toUpperCase(Locale.US);
								
								String urlString = 
										host + 
										config.getProperty("PATH_GUEST_ACTIVETIME") + "?" +
										"deviceId=" + Device.getDeviceId() + 
										"&gameId=" + Device.getGameId() +
										"&gid=" + LoginInfo.getPgid() +
										"&logintime=" + loginTime +
										"&ACTIVE_SEC=" + item.getActiveTime() +
										"&verify=" + verify;
									
								String returnJsonString = doGetUrl(urlString);
								JSONObject returnJson = new JSONObject(trimJsonStringGarbage(returnJsonString));
								try {
									// The value is compared with the String "-100", so only that
									// string value drops the record; any other value, or a missing
									// key, keeps it for a later upload.
									if (!returnJson.get("RETURN_CODE").equals("-100")) {
										newOnlineDataArray.put(item);
									}
								} catch (Exception e) {
									e.printStackTrace();
									newOnlineDataArray.put(item);
								}	
								
							} catch (Exception e) {
								e.printStackTrace();
								newOnlineDataArray.put(item);
							}
							
						}
						SharedPreferences.Editor e = pref.edit();
						e.putString("onlineArray", newOnlineDataArray.toString());
						e.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		
	}
	
}

/*
 * Receives named tracking events with JSON payloads through runInBackground, copies each payload's
 * fields into shared model objects and hands them to the matching network client. The
 * lk_sdk_active event has to come first: it runs onInit, which fills the static model fields,
 * registers a battery receiver on the activity and sets the server url. Handlers that use those
 * fields fail while they are still null; some catch the exception and drop the event, others let
 * it propagate. onResume and onPause stamp login and logout times on the logout model, and onPause
 * also reports a logout. The getters expose this state to other classes and fall back to
 * getInstance() when init has not run.
 */
package com.taldatec.statistics.convert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.taldatec.statistics.config.UrlConfig;
import com.taldatec.statistics.model.LKAccountInfo;
import com.taldatec.statistics.model.LKAppInfo;
import com.taldatec.statistics.model.LKDeviceInfo;
import com.taldatec.statistics.model.LKLogoutExtInfo;
import com.taldatec.statistics.model.LKPackageInfo;
import com.taldatec.statistics.model.LKPayInfo;
import com.taldatec.statistics.model.LKRoleInfo;
import com.taldatec.statistics.net.warp.LKAccountClient;
import com.taldatec.statistics.net.warp.LKActiveClient;
import com.taldatec.statistics.net.warp.LKActivityClient;
import com.taldatec.statistics.net.warp.LKCustomEventClient;
import com.taldatec.statistics.net.warp.LKGameRoleClient;
import com.taldatec.statistics.net.warp.LKInitClient;
import com.taldatec.statistics.net.warp.LKPassClient;
import com.taldatec.statistics.net.warp.LKPayClient;
import com.taldatec.statistics.util.DeviceUtils;
import com.taldatec.statistics.util.Logger;
import com.taldatec.statistics.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LKInAppTrack {

	/**
	 * Activity from the latest lk_sdk_active event; it is used to register the receiver, is
	 * returned by getContext and is passed to getInstance in two getters.
	 */
	private static Activity mActivity;
	/**
	 * Non-null only between onInit and onDestory.
	 */
	private static DeviceUtils.BatteryReceiver receiver;
	private static LKAppInfo appInfo;
	private static LKAccountInfo accountInfo;
	private static LKRoleInfo roleInfo;
	private static LKPayInfo payInfo;
	private static LKDeviceInfo deviceInfo;
	private static LKPackageInfo packageInfo;
	private static LKLogoutExtInfo logoutExtInfo;
	/**
	 * Stays null until onInit computes it.
	 */
	private static String databaseName;


	/**
	 * Unregisters through mActivity, the activity the receiver was registered on, not the
	 * argument. Does nothing unless onInit ran since the last unregister.
	 */
	public static void onDestory(Activity activity) {
		if (receiver != null && mActivity != null) {
			mActivity.unregisterReceiver(receiver);
			// Cleared so a second onDestory skips unregisterReceiver, which throws
			// IllegalArgumentException for a receiver that is no longer registered.
			receiver = null;
		}
	}

	/**
	 * logoutExtInfo is null until lk_sdk_active has run, so resume and pause events before init
	 * are ignored.
	 */
	public static void onResume(Activity activity) {
		if (logoutExtInfo != null) {
			logoutExtInfo.setLoginTime(DeviceUtils.getNowTime() + "");
		}
	}

	public static void onPause(Activity activity) {
		if (logoutExtInfo != null) {
			logoutExtInfo.setLogoutTime(DeviceUtils.getNowTime() + "");
			// The empty string makes onSDKLogout skip parsing and keep the money and experience
			// values from the last explicit logout; only the logout time is refreshed before
			// reporting.
			onSDKLogout("");
		}
	}

	/*
	 * 按事件名分发统计事件
	 */
	public static  void runInBackground(Activity activity,String event,String eventValues){
		// event must not be null, because equals is called on it; a name that matches no branch is
		// silently ignored.
		if(event.equals("lk_sdk_active")){
			onInit(activity);
			onActivation(eventValues);
		} else if (event.equals("lk_sdk_login_success")) {
			onSDKLogin(LKStatus.SUCCESS, eventValues);
		} else if (event.equals("lk_sdk_login_fail")) {
			onSDKLogin(LKStatus.FAILED, eventValues);
		} else if (event.equals("lk_sdk_login_cancel")) {
			onSDKLogin(LKStatus.CANCEL, eventValues);
		} else if (event.equals("lk_sdk_logout")) {
			onSDKLogout(eventValues);
		} else if (event.equals("lk_sdk_create_role")) {
			onCreateRole(eventValues);
		} else if (event.equals("lk_sdk_enter_game")) {
			onEnterGame(eventValues);
		} else if (event.equals("lk_sdk_role_upgrade")) {
			onRoleUpgrade(eventValues);
		} else if (event.equals("lk_sdk_purchase_success")) {
			onPayment(LKStatus.SUCCESS, eventValues);
		} else if (event.equals("lk_sdk_purchase_fail")) {
			onPayment(LKStatus.FAILED, eventValues);
		} else if (event.equals("lk_sdk_purchase_cancel")) {
			onPayment(LKStatus.CANCEL, eventValues);
		} else if (event.equals("lk_sdk_custom")) {
			onCustomEvent(eventValues);
		} else if (event.equals("lk_sdk_pass_enter")) {
			passEnter(eventValues);
		} else if (event.equals("lk_sdk_pass_result")) {
			passResult(eventValues);
		} else if (event.equals("lk_sdk_fixed_event")) {
			fixedEvent(eventValues);
		} else if (event.equals("lk_sdk_activity")){
			activity(eventValues);
		}
	}


	/*
	 * 初始化所需要的实例
	 */
	private static void onInit(Activity activity) {
		// mActivity is set first because the receiver registration and the config url lookup below
		// both go through it.
		mActivity = activity;
		accountInfo = LKAccountInfo.getInstance();
		appInfo = LKAppInfo.getInstance();
		payInfo = LKPayInfo.getInstance();
		roleInfo = LKRoleInfo.getInstance();
		packageInfo = LKPackageInfo.getInstance(activity);
		logoutExtInfo = LKLogoutExtInfo.getInstance();
		// Dots in the package name become underscores, so a package "a.b.c" gives
		// "a_b_c_statistics.db".
		databaseName=Utils.getPackgeName(activity).replace(".", "_")+"_statistics.db";
		Utils.goSql();
		receiver = new DeviceUtils.BatteryReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		mActivity.registerReceiver(receiver, filter);
		deviceInfo = LKDeviceInfo.getInstance(activity);
		// A null or empty config url leaves the previously set server url in place.
		UrlConfig.setUrl(Utils.getConfigUrl(mActivity));

	}

	private static void onActivation(String eventValues) {

		// A malformed payload is only logged; onActive and onInit still run and report whatever
		// ids appInfo already holds.
		try {
			JSONObject js = new JSONObject(eventValues);
			appInfo.setLkAdId(js.optString("lk_track_ad_id"));
			appInfo.setGameId(js.optString("lk_track_game_id"));
			appInfo.setChannelId(js.optString("lk_track_channel_id"));
			appInfo.setAppId(js.optString("lk_track_app_id"));
			// The GPU fields are written only if at least one key is present; then any missing key
			// sets its field to an empty string, since optString returns "" for absent keys.
			if(js.has("lk_track_gpu_model")||js.has("lk_track_gpu_memory_size")||js.has("lk_track_gpu_version")){
				deviceInfo.setGPUModle(js.optString("lk_track_gpu_model"));
				deviceInfo.setGPUMemorySize(js.optString("lk_track_gpu_memory_size"));
				deviceInfo.setGPUVersion(js.optString("lk_track_gpu_version"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LKActiveClient.onActive(mActivity, appInfo);
		LKInitClient.onInit(appInfo.getAppId());
	}

	/**
	 * Only a success payload updates the passport fields; failure and cancel read just
	 * lk_track_message. An empty payload still stamps the login time and reports with an empty
	 * message.
	 */
	private static void onSDKLogin(String status, String eventValues) {
		try {
			String message = "";
			if(!TextUtils.isEmpty(eventValues)) {
				JSONObject js = new JSONObject(eventValues);
				if (status.equals(LKStatus.SUCCESS)) {
					accountInfo.setPassportId(js.optString("lk_track_passport_id"));
					accountInfo.setPassportName(js.optString("lk_track_passport_name"));
					accountInfo.setPassportType(js.optString("lk_track_passport_type"));
					accountInfo.setPassportBalance(js.optString("lk_track_passport_balance"));
				} else {
					message = js.optString("lk_track_message");
				}
			}
			logoutExtInfo.setLoginTime(DeviceUtils.getNowTime()+"");
	        Logger.i("status=" + status + ", message=" + message);
			LKAccountClient.onSDKLogin(status, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The logout time is set before parsing, so it is recorded even when the payload is empty or
	 * malformed, as long as init has run.
	 */
	private static void onSDKLogout(String eventValues) {
		try {
			logoutExtInfo.setLogoutTime(DeviceUtils.getNowTime()+"");
			if(!TextUtils.isEmpty(eventValues)){
				JSONObject js = new JSONObject(eventValues);
				logoutExtInfo.setMoney1(js.optString("lk_track_money1"));
				logoutExtInfo.setMoney2(js.optString("lk_track_money2"));
				logoutExtInfo.setExperience(js.optString("lk_track_exprience"));
			}
			LKAccountClient.onSDKLogout(accountInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only JSONException is caught, so a null roleInfo before init throws out of this method.
	 */
	private static void onCreateRole(String eventValues) {
		try {
			JSONObject js = new JSONObject(eventValues);
			roleInfo.setServerId(js.optString("lk_track_server_id"));
			roleInfo.setServerName(js.optString("lk_track_server_name"));
			roleInfo.setRoleId(js.optString("lk_track_role_id"));
			roleInfo.setRoleName(js.optString("lk_track_role_name"));
			roleInfo.setCreateRoleTime(js.optString("lk_track_role_create_time"));
			roleInfo.setRoleCareer(js.optString("lk_track_role_career"));
			roleInfo.setRoleGender(js.optString("lk_track_role_gender"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after a parse failure too, reporting the role fields left from earlier events.
		LKGameRoleClient.onCreateRole(roleInfo);
	}
	
	/**
	 * Overwrites every role field that onCreateRole sets and also level, union, balance and
	 * faction, so the role snapshot is complete after this event.
	 */
	private static void onEnterGame(String eventValues){
		try {
			JSONObject js = new JSONObject(eventValues);
			roleInfo.setServerId(js.optString("lk_track_server_id"));
			roleInfo.setServerName(js.optString("lk_track_server_name"));
			roleInfo.setRoleId(js.optString("lk_track_role_id"));
			roleInfo.setRoleName(js.optString("lk_track_role_name"));
			roleInfo.setRoleLevel(js.optString("lk_track_role_level"));
			roleInfo.setCreateRoleTime(js.optString("lk_track_role_create_time"));
			roleInfo.setRoleUnion(js.optString("lk_track_role_union"));
			roleInfo.setRoleBalance(js.optString("lk_track_role_balance"));
			roleInfo.setRoleCareer(js.optString("lk_track_role_career"));
			roleInfo.setRoleGender(js.optString("lk_track_role_gender"));
			roleInfo.setRoleFaction(js.optString("lk_track_role_faction"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LKGameRoleClient.onEnterGame(roleInfo);
	}

	/**
	 * The report sits inside the try, so a malformed payload sends nothing; server and role
	 * identity come from the last create or enter event.
	 */
	private static void onRoleUpgrade(String eventValues) {
		try{
			JSONObject js = new JSONObject(eventValues);
			roleInfo.setRoleLevel(js.optString("lk_track_role_level"));
			roleInfo.setRoleBalance(js.optString("lk_track_role_balance"));
			roleInfo.setRoleUnion(js.optString("lk_track_role_union"));
			roleInfo.setRoleFaction(js.optString("lk_track_role_faction"));
			LKGameRoleClient.onRoleUpgrade(roleInfo);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Failure and cancel leave payInfo unchanged, so the client receives whatever product and
	 * amount it last held along with the status and message.
	 */
	private static void onPayment(String status, String eventValues) {
		try {
			String message = "";
			if(!TextUtils.isEmpty(eventValues)) {
				JSONObject js = new JSONObject(eventValues);
				if (status.equals(LKStatus.SUCCESS)) {
					payInfo.setAmount(js.optString("lk_track_money_amount"));
					payInfo.setProductId(js.optString("lk_track_product_id"));
					payInfo.setProductName(js.optString("lk_track_product_name"));
				} else {
					message = js.optString("lk_track_message");
				}
			}
			Logger.i("status=" + status + ", message=" + message);
			LKPayClient.onPayment(status, message, payInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs no prior init, since it touches no shared field; a missing customInfo key is sent as
	 * an empty string.
	 */
	public static void onCustomEvent(String eventValues){
		JSONObject js = null;
		try {
			js = new JSONObject(eventValues);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (js == null) {
			return;
		}
		String customInfo = js.optString("customInfo");
		LKCustomEventClient.onEvent(customInfo);
	}
	
	/**
	 * An empty payload is ignored without a log entry; the lk_track_ keys are renamed to the short
	 * names the client expects.
	 */
	private static void passEnter(String eventValues){
		if(!TextUtils.isEmpty(eventValues)) {
			try {
				JSONObject js = new JSONObject(eventValues);
				Map<String,String> passEnterInfo = new HashMap<String,String>();
				passEnterInfo.put("enterTime", js.optString("lk_track_enter_time"));
				passEnterInfo.put("passId", js.optString("lk_track_pass_id"));
				passEnterInfo.put("key1", js.optString("lk_track_key1"));
				passEnterInfo.put("key2", js.optString("lk_track_key2"));
				passEnterInfo.put("key3", js.optString("lk_track_key3"));
				LKPassClient.passEnter(passEnterInfo);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same as passEnter plus resultId and resultTime.
	 */
	private static void passResult(String eventValues){
		if(!TextUtils.isEmpty(eventValues)) {
			try {
				JSONObject js = new JSONObject(eventValues);
				Map<String,String> passResultInfo = new HashMap<String,String>();
				passResultInfo.put("enterTime", js.optString("lk_track_enter_time"));
				passResultInfo.put("passId", js.optString("lk_track_pass_id"));
				passResultInfo.put("resultId", js.optString("lk_track_result_id"));
				passResultInfo.put("resultTime", js.optString("lk_track_result_time"));
				passResultInfo.put("key1", js.optString("lk_track_key1"));
				passResultInfo.put("key2", js.optString("lk_track_key2"));
				passResultInfo.put("key3", js.optString("lk_track_key3"));
				LKPassClient.passResult(passResultInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * An empty payload is logged as an error and nothing is sent.
	 */
	private static void fixedEvent(String eventValues){
		if(TextUtils.isEmpty(eventValues)){
			Logger.e("fixedEvent eventValues is empty !");
		}else{
			try {
				JSONObject js = new JSONObject(eventValues);
				Map<String,String> eventInfo =new HashMap<String,String>();
				eventInfo.put("eventPid", js.optString("lk_track_event_pid"));
				eventInfo.put("eventGid", js.optString("lk_track_event_gid"));
				// The description is read from key LKEventParamEventDesc, unlike the lk_track_
				// keys beside it.
				eventInfo.put("eventDesc", js.optString("LKEventParamEventDesc"));
				LKCustomEventClient.fixedEventInfo(eventInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies nine keys into a map for the client; an empty payload is logged and skipped.
	 */
	private static void activity(String eventValues){
		if(TextUtils.isEmpty(eventValues)){
			Logger.e("Activity eventValues is empty !");
		}else{
			try {
				JSONObject js = new JSONObject(eventValues);
				Map<String,String> activityInfo =new HashMap<String,String>();
				activityInfo.put("activityId", js.optString("lk_track_product_activity_id"));
				activityInfo.put("activityTime", js.optString("lk_track_product_activity_time"));
				activityInfo.put("operationType", js.optString("lk_track_operation_type"));
				activityInfo.put("activityType1", js.optString("lk_track_product_activity_type1"));
				activityInfo.put("activityType2", js.optString("lk_track_product_activity_type2"));
				activityInfo.put("activityType3", js.optString("lk_track_product_activity_type3"));
				activityInfo.put("key1", js.optString("lk_track_key1"));
				activityInfo.put("key2", js.optString("lk_track_key2"));
				activityInfo.put("key3", js.optString("lk_track_key3"));
				LKActivityClient.activity(activityInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Before init each getter calls getInstance() instead of returning the field.
	 */
	public static LKAppInfo getAppInfo(){
        return appInfo == null ? LKAppInfo.getInstance() : appInfo;
    }

    public static LKDeviceInfo getDeviceInfo(){
        // Before init mActivity is null, so getInstance receives null here and in getPackageInfo.
        return deviceInfo == null ? LKDeviceInfo.getInstance(mActivity) : deviceInfo;
    }
    
    public static LKAccountInfo getAccountInfo(){
        return accountInfo == null ? LKAccountInfo.getInstance() : accountInfo;
    }
    
    public static LKRoleInfo getRoleInfo(){
        return roleInfo == null ? LKRoleInfo.getInstance() : roleInfo;
    }

    public static LKPackageInfo getPackageInfo(){
        return packageInfo == null ? LKPackageInfo.getInstance(mActivity) : packageInfo;
    }

    public static LKLogoutExtInfo getLogoutExtInfo(){
        return logoutExtInfo == null ? LKLogoutExtInfo.getInstance() : logoutExtInfo;
    }

    /**
     * Null until lk_sdk_active has run.
     */
    public static Context getContext(){
        return mActivity;
    }

    /**
     * Null until onInit has run.
     */
    public static String getDataBaseName(){
        return databaseName;
    }
}

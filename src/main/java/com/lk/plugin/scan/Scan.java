/*
 * Runs a QR-code scan that pairs the phone with a server named in the code, then logs in or pays
 * through the plugin SDK. A native caller, or Unity through the string-typed overload, opens
 * CaptureActivity; the scan result reaches ScanFinish, which checks the host, posts a ScanFinish
 * request and, by the returned scanType, goes on to loginOK and loginMethod or to payOK and
 * callTALTEVELPayMethod. The single instance keeps the activity and listener of the latest
 * startScan, and the static connectionid, loginUrl and imei that ScanFinish sets are read by the
 * later login request, so a new scan replaces them. Progress goes back through
 * Listener.GameListener, which the Unity path forwards as UnitySendMessage calls.
 */
package com.lk.plugin.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lk.helper.Listener;
import com.lk.helper.ScanHelper;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.modle.EnterGameParams;
import com.taltevel.helper.modle.LoginParams;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class Scan {
	private static final String TAG = "onScanFinish";

	public static final int SCAN_REQUEST_CODE = 2;

	/**
	 * Set again by each startScan; later plugin calls, dialogs and the device-id lookup use
	 * whichever activity was passed last.
	 */
	private Activity mActivity;
	private PluginInterface mPluginInterface;
	private static String imei;
	private String ext;
	private String customInfo;
	private String productId;
	private String productName;
	private String amount;
	private String userId;
	private String serverId;
	private String roleLevel;
	/**
	 * Static and shared across scans; it starts as "login" and is overwritten by each successful
	 * server reply, so a reply whose sdkinfo fails to parse reuses the previous scan's value.
	 */
	private static String type = "login";
	private String roleName;
	private String roleId;
	private String createRoleTime;
	private String channelName;
	private String serverName;

	/**
	 * Listener of the most recent startScan; the pay path reports through this field rather than a
	 * captured parameter.
	 */
	private Listener.GameListener mGameListener;

	/**
	 * Filled only after a scanned code passes the host check, and read by loginMethod when it
	 * builds the LoginOK request.
	 */
	private static String connectionid;
	private static String loginUrl;
	
	/**
	 * Name of the Unity GameObject that sendMessageToUnity targets; set only by the string-typed
	 * startScan.
	 */
	public static String mGameObj;


	/**
	 * Holder idiom: INSTANCE is built when getInstance first touches this class, and the JVM's
	 * class initialisation makes that happen once.
	 */
	private static final class ScanHolder {
		public static final Scan INSTANCE = new Scan();
	}

	public static final Scan getInstance() {
		return ScanHolder.INSTANCE;
	}

	/**
	 * Looks up the plugin class by name and calls its static getInstance reflectively, storing the
	 * result in mPluginInterface. It returns true only when all of that succeeds; loginOK, payOK
	 * and callTALTEVELPayMethod rely on this field, so ScanFinish runs only after a true result.
	 */
	private boolean checkPluginInterface() {
		boolean hasPlugin = false;

		Class<?> clazz;
		try {
			clazz = Class.forName("com.taltevel.helper.PluginInterface");
			Method getInstance = clazz.getMethod("getInstance");
			mPluginInterface = (PluginInterface) getInstance.invoke(null);

			hasPlugin = true;
		} catch (Exception e) {
			Logger.w("Not find com.taltevel.helper.PluginInterface.");
		}
		return hasPlugin;
	}

	public void startScan(final Activity activity, LoginParams.LoginType loginType, final boolean status,
			final String userId, final String token, 
			final String extra, final boolean isAction,
			final Listener.GameListener listener) {
		Log.d(TAG, "activity=" + activity + ", loginType=" + loginType + ", status=" + status + ", userId=" + userId
				+ ", hasToken=" + (token != null) + ", extra=" + extra + ", isAction=" + isAction);
		mActivity = activity;
		mGameListener = listener;

		// On a finished scan the game listener gets the raw content first, then the server action
		// runs only if isAction is set and the plugin is present. A cancel also goes to
		// onScanFinish, but carrying the extra string instead of scan content.
		OnScanListener onScanListener = new OnScanListener() {
			
			@Override
			public void onScanFinish(String scanInfo, String extra) {

				if (listener != null) {
					Log.d(TAG, "onScanFinish scanInfo=" + scanInfo + ", extra=" + extra);
					listener.onScanFinish(scanInfo);
				} 
				
				if (isAction) {
					if (checkPluginInterface()) {
						ScanFinish(extra, loginType, scanInfo, status, userId, token, listener);
					}  else {
						Logger.d("Not find \"com.taltevel.helper.PluginInterface\" class, Not exector action.");
					}
				} else {
					Logger.d("Not exec request server.");
				}
			}
			
			@Override
			public void onScanCancel(String extra) { 
				Logger.d("Scan cancel.");
				if (listener != null) listener.onScanFinish(extra);
			}
		};

		// Opening the activity is posted to the UI thread; the listener is handed to
		// CaptureActivity through a static setter, so only the most recent scan's listener is kept
		// there.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(mActivity, CaptureActivity.class);
				intent.putExtra("extra", extra);
				activity.startActivity(intent);
				CaptureActivity.setScanListener(onScanListener);  //设置扫描回调
			} 
		});
	}
	
	public void startScan(String gameObj,
			final String extra, final String loginType, final boolean status,
			final String userId, final String token, final boolean isAction) {
		// 接收Unity的GameObject名称
		Logger.d("startScan loginType="+loginType);
		mGameObj = gameObj;
		
		LoginParams.LoginType login_type;
		// Matching ignores case, so "qq" or "Wx" also match; null or any other text falls back to
		// COMMON, since equalsIgnoreCase returns false for null.
		if ("QQ".equalsIgnoreCase(loginType)) {
			login_type = LoginParams.LoginType.QQ;
		} else if ("WX".equalsIgnoreCase(loginType)) {
			login_type = LoginParams.LoginType.WX;
		}  else {
			login_type = LoginParams.LoginType.COMMON;
		}
		
		// Uses the activity that UnityPlayer currently holds, and turns both listener callbacks
		// into Unity messages named by SCAN_FINISH and ACTION_FINISH.
		startScan(getUnityCurrentActivity(), login_type, status, userId,
				token, extra, isAction, new Listener.GameListener() { 

					@Override
					public void onScanFinish(String content) {
						Log.d(TAG, "UnitySendMessage onScanFinish: " + content);
						sendMessageToUnity(SCAN_FINISH, content);
					}

					@Override
					public void onActionFinish() {
						Log.d(TAG, "UnitySendMessage onActionFinish");
						sendMessageToUnity(ACTION_FINISH, "");
					}
					
				});
	}


	private void ScanFinish(String extra, LoginParams.LoginType loginType, String scanInfo, final boolean status,
			final String userId, final String token, final Listener.GameListener listener) {
	
		  // Read before the format check, so the device id is refreshed even for a code that is
		  // then rejected.
		  imei = ScanHelper.getImei(mActivity);
		 
		try {	
			// Only the scan host that the manifest's LK_SCAN_HOST names gets the device id, uid and token.
			if (TextUtils.isEmpty(scanInfo) || scanInfo.split(":").length < 3
					|| !scanInfo.split(":")[1].equals(Helper.getMeteDataByKey(mActivity, "LK_SCAN_HOST"))) {
				// A code with fewer than three colon-separated parts, or whose second part differs
				// from the manifest value, ends the action here and reports finish.
				Log.d(TAG, "qrcode data is error.");
				if (listener != null) listener.onActionFinish();
				return;
			}
			
			// 二维码内容格式: connectionid:ip:port
			connectionid = scanInfo.split(":")[0];
			String ip = scanInfo.split(":")[1];
			String port = scanInfo.split(":")[2];
			loginUrl = "http://" + ip + ":" + port + "/";

			JSONObject scan = new JSONObject();
			scan.put("command", "ScanFinish");
			scan.put("phonemac", imei);
			scan.put("connectionid", connectionid);
			scan.put("custominfo", extra);
			
			Log.d(TAG, "ScanFinishJson:" + scan.toString());

			new ScanHelper().ScanFinishWithHttps(
					loginUrl, scan.toString(),
					new ScanHelper.ScanLoginListener() {

						@Override
						public void ScanLoginFinish(String result) {

							if (TextUtils.isEmpty(result)) {
								Log.d(TAG, "result is null!");
							} else {
								String code = null;
								String sdkinfoString = null;

								try {
									JSONObject json  = new JSONObject(result);
									
									// getString throws when "result" is absent, leaving code null,
									// and the reply is then treated as a failure.
									code = json.getString("result");
									sdkinfoString = json.optString("sdkinfo", "{}");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								
								Log.d(TAG, "Scan success and request server callback code=" + code);

								// Only a result of "1" goes on; the listener learns the scan step
								// is done before any login or pay starts.
								if ("1".equals(code)) {
									if (listener != null) {
										Log.d(TAG, "Request server success, notify game client.");
										listener.onActionFinish();
										
									}
									
									JSONObject sdkInfo = null;
									try {
										sdkInfo = new JSONObject(sdkinfoString);
										// optString yields an empty string when scanType is
										// missing, which matches neither branch below, so nothing
										// further runs.
										type = sdkInfo.optString("scanType");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									
									if (type.equals("login")) {
										loginOK(status, userId, 
												token, loginType, listener);
									} else if (type.equals("charge")) {
										payOK(loginType, sdkInfo);
									}
								} else {
									Log.d(TAG, "Scan finish, but request server faield.");
								}
								

							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loginOK(final boolean status, final String userId,
			final String token, final LoginParams.LoginType loginType,
			final Listener.GameListener listener) {
		Log.d(TAG, "Call loginOK.");
		// A fresh plugin login is needed when the caller is not logged in or lacks either id;
		// otherwise the caller's uid and token are sent unchanged.
		if (!status || userId == null || token == null) {
			Log.d(TAG, "Executor Login opration.");
			mPluginInterface.TALTEVELLogin(mActivity, new LoginParams(loginType),
					new com.taltevel.helper.Listener.LoginListener() {
						public void onloginFailed(int code, String reason) {
							Log.d(TAG, "onloginFailed, reason=" + reason);
							
							if (listener != null) listener.onActionFinish();
						}

						public void onLoginSuccess(String result) {
							AuthInfo authInfo = new AuthInfo(result);

							Logger.d("loginSuccess=" + authInfo);
							// After a plugin login the server is sent the channel user id and
							// token from AuthInfo, not the caller's userId.
							loginMethod(loginType, authInfo.getChannelUserId(),
									authInfo.getToken(), listener);
						}

						@Override
						public void onLoginCancel() {
							Log.d(TAG, "Login cancel.");
							if (listener != null) listener.onActionFinish();
						}
					});

		} else {
			Log.d(TAG, "Already login, current userId=" + userId);
			loginMethod(loginType, userId, token, listener);
		}
	}

	private void payOK(final LoginParams.LoginType loginType, JSONObject sdkinfo) {

		 try { 
			 Logger.d("sdkinfo:" +  sdkinfo.toString());

			// optString gives an empty string for any missing key, so every field here holds a
			// string, possibly empty, before the login below.
			userId = sdkinfo.optString("userId");
			amount = sdkinfo.optString("amount");
			productName = sdkinfo.optString("productName");
			customInfo = sdkinfo.optString("customInfo");
			productId = sdkinfo.optString("productId");
			serverId = sdkinfo.optString("serverId");
			
			 ext = sdkinfo.optString("ext"); 
			 roleLevel = sdkinfo.optString("roleLevel");
			 roleName = sdkinfo.optString("roleName"); 
			 roleId = sdkinfo.optString("roleId");
			 createRoleTime = sdkinfo.optString("createRoleTime");
			 channelName = sdkinfo.optString("channelName");
			 serverName = sdkinfo.optString("serverName");

			Logger.d("From server obtain params: userId=" + userId
					+ ", serverId=" + serverId + ", amount=" + amount
					+ "productId=" + productId + ", productName="
			 		+ productName + ", customInfo=" + customInfo
					+ ", channelName=" + channelName 
					 + ", ext=" + ext + ", serverName=" + serverName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Payment always starts with a plugin login, even if the user was already logged in, so
		// that enter-game data and the account check use a fresh AuthInfo.
		mPluginInterface.TALTEVELLogin(mActivity, new LoginParams(loginType),
				new com.taltevel.helper.Listener.LoginListener() {

					public void onloginFailed(int code, String reason) {
						Log.d(TAG, "onloginFailed, reason=" + reason);
						if (mGameListener != null) mGameListener.onActionFinish();
					}

					public void onLoginSuccess(String result) {
						AuthInfo authInfo = new AuthInfo(result);

						Logger.d("authInfo=" + authInfo);

						// Role level and creation time arrive as strings and are converted here;
						// the plugin user id comes from the login, the game userId from the server
						// reply.
						EnterGameParams enterGameParams = new EnterGameParams(
								authInfo.getUserId(), userId, serverId,
								serverName, roleId, roleName,
								Integer.valueOf(roleLevel),
								Long.valueOf(createRoleTime), 0);

						mPluginInterface.TALTEVELEnterGame(enterGameParams);

						// Payment stops with a dialog when the phone's channel account differs
						// from User.channelUserId, except for the "wdj" and "uc" channels; an
						// empty channel id skips the check.
						if (TextUtils.isEmpty(authInfo.getChannelUserId())) {
							Logger.d("Channel userId is empty !");
						} else if (!authInfo.getChannelUserId().equals(
								User.channelUserId)
								&& !channelName.equals("wdj")
								&& !channelName.equals("uc")) {
							Logger.d("The moblie phone account is not consistent with web.");
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									mActivity);
							dialog.setTitle("请使用pc端的账号进行充值！");
							dialog.setMessage("手机端账号与网页端不一致");
							dialog.setCancelable(true);
							dialog.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							dialog.show();
							return;
						}

						try {
							// Payment starts two seconds after enter-game data is sent;
							// productDesc and goodsNum come from the JSON inside ext.
							Thread.sleep(2000);

							JSONObject json = new JSONObject(ext);
							PayParams payParams = new PayParams(
									amount, customInfo, productName,
									productId, json.optString("productDesc"),
									json.optString("goodsNum"));

							callTALTEVELPayMethod(payParams);
						} catch (Exception e) {
						}
					}

					@Override
					public void onLoginCancel() {
						Log.d(TAG, "onLoginCancel.");
						if (mGameListener != null) mGameListener.onActionFinish();
					}
				});

	}

	private void callTALTEVELPayMethod(PayParams payParams) {
		// Success, failure and cancel all end the same way for the game, calling onActionFinish on
		// the latest listener; only the log differs.
		mPluginInterface.TALTEVELPay(mActivity, payParams,
				new com.taltevel.helper.Listener.PayListener() {
					public void onPaySuccess(String result) {
						PayInfo payInfo = new PayInfo(result);
						Log.d(TAG, "payInfo=" + payInfo.toString());
						if (mGameListener != null)
							mGameListener.onActionFinish();
					}

					public void onPayFailed() {
						Log.d(TAG, "Pay failed.");
						if (mGameListener != null)
							mGameListener.onActionFinish();
					}

					@Override
					public void onPayCancel() {
						Log.d(TAG, "Pay cancel.");
						if (mGameListener != null)
							mGameListener.onActionFinish();
					}

				});
	}

	private void loginMethod(LoginParams.LoginType loginType, String uid, String token,
			final Listener.GameListener listener) {
		// The plugin's LoginType is put as an object, so the JSON holds its string form;
		// sdkVersion is always sent empty.
		JSONObject login = new JSONObject();
		try {
			login.put("command", "LoginOK");
			login.put("connectionid", connectionid);
			login.put("phonemac", imei);
			login.put("gameid", User.gameId);
			login.put("uid", uid);
			login.put("token", token);
			login.put("sdkVersion", "");
			login.put("loginType", loginType);
			Log.i(TAG, "login: uid=" + uid + ", loginType=" + loginType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new ScanHelper().LoginOKWithHttps(loginUrl, login.toString(),
				new ScanHelper.ScanLoginOKListener() {
					@Override
					public void ScanLoginOKFinish(String result) {
						try {
							if (TextUtils.isEmpty(result)) {
								Log.d(TAG, "result is null!");
							} else {
								JSONObject res = new JSONObject(result);
								
								String LoginOKcode = res.getString("result");
								Log.d(TAG, "Login success and request server callback code=" + LoginOKcode);

								// Both result codes call onActionFinish, so the game gets the same
								// signal on success or failure; an empty reply or bad JSON sends
								// none.
								if (LoginOKcode.equals("1")) {
									if (listener != null) {
										listener.onActionFinish();
										
									}
									Log.d(TAG, "Request server success, notify game client.");
								} else {
									if (listener != null) {
										listener.onActionFinish();
										
									}
									Log.d(TAG, "Request server failed, notify game client.");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	
	/**
	 * Calls UnityPlayer.UnitySendMessage by reflection; since it is a static method the first
	 * invoke argument is ignored. Any failure, such as running outside Unity, is only printed.
	 */
	private static void sendMessageToUnity(String func, String msg) {
		try {
			Class<?> clazz = Class
					.forName("com.unity3d.player.UnityPlayer");
			Method method = clazz.getMethod("UnitySendMessage", String.class,
					String.class, String.class);

			method.invoke(method, mGameObj, func, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the UnityPlayer class or its currentActivity field cannot be read.
	 */
	public Activity getUnityCurrentActivity() {
		Field currentActivity;
		Activity activity = null;
		try {
			currentActivity = Class.forName("com.unity3d.player.UnityPlayer")
					.getField("currentActivity");
			activity = (Activity) currentActivity.get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return activity;
	}
	
	/**
	 * Names of the Unity methods that sendMessageToUnity calls on mGameObj.
	 */
	public static final String SCAN_FINISH = "onScanFinish";
	public static final String ACTION_FINISH = "onActionFinish";

	/**
	 * Implemented by startScan and handed to CaptureActivity, which reports the scan result or a
	 * cancel together with the extra string put in the intent.
	 */
	public interface OnScanListener {
		public void onScanFinish(String scanContent, String extra);
		public void onScanCancel(String extra);
	}
}

package com.solnonia.symevo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.solnonia.symevo.R;
import com.solnonia.symevo.business.Device;
import com.solnonia.symevo.business.LoginInfo;
import com.solnonia.symevo.service.MyplayService;
import com.solnonia.symevo.service.OnlineService;
import com.solnonia.symevo.widget.AssistiveTouch;
import com.symevo.ads.Appsflyer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point, one shared instance. Settings come from assets/symevo.properties.
 * Member-server calls run off the UI thread; their outcome comes back as a message to the
 * handlers given to initAsync (0 init, 1 to 3 sign-in, 4 and 5 pay) or on the UI thread.
 */
public class SymeVo {
	private static final String TAG = "myPlay1 SDK";
	/** RETURN_CODE of a reply made here when the member server gave none. */
	private static final String CODE_NO_REPLY = "-900";
	
	private static SymeVo instance;
	
	private Activity activity;
	private String apiKey;
	private Handler initHandler;
	private Handler handler;
	private Properties settings;
	private AssistiveTouch assistiveTouch;
	
	// 單例模式
	public static SymeVo getInstance() {
		if (instance == null) {
			instance = new SymeVo();
		}
		return instance;
	}
	
	/**
	 * Message 0 goes to initHandler with the reply of the api key check; every other message goes
	 * to handler.
	 */
	public void initAsync(Activity activity, final String apiKey, Handler initHandler, Handler handler) {
		this.activity = activity;
		this.apiKey = apiKey;
		this.initHandler = initHandler;
		this.handler = handler;
		// A floating button left from an earlier init belongs to an earlier screen.
		if (assistiveTouch != null) {
			assistiveTouch.dismiss();
			assistiveTouch = null;
		}
		
		settings = new Properties();
		try {
			InputStream in = activity.getAssets().open("symevo.properties");
			settings.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			initHandler.obtainMessage(0, noReply("SDK settings not loaded: " + e.getMessage())).sendToTarget();
			return;
		}
		Device.setDeviceId(readDeviceId(activity));
		Device.setGameId(settings.getProperty("GAME_ID"));
		MyplayService.getInstance().setConfig(settings);
		
		Appsflyer.launchEvent(activity, settings.getProperty("APPSFLYER_KEY"));
		
		new Thread() {
			@Override
			public void run() {
				JSONObject reply;
				try {
					reply = MyplayService.getInstance().checkApiKey(apiKey);
				} catch (IOException | JSONException e) {
					e.printStackTrace();
					reply = noReply("member server not reached: " + e.getMessage());
				}
				Log.i(TAG, "init: " + reply);
				SymeVo.this.initHandler.obtainMessage(0, reply).sendToTarget();
			}
		}.start();
	}
	
	/**
	 * ANDROID_ID, or else a UUID made once and kept in the app's prefs.
	 */
	private String readDeviceId(Activity activity) {
		String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			SharedPreferences pref = activity.getSharedPreferences("symevo", Context.MODE_PRIVATE);
			id = pref.getString("deviceId", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				pref.edit().putString("deviceId", id).commit();
			}
		}
		return id;
	}
	
	private JSONObject noReply(String why) {
		JSONObject reply = new JSONObject();
		try {
			reply.put("RETURN_CODE", CODE_NO_REPLY);
			reply.put("RETURN_MSG", why);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reply;
	}
	
	/**
	 * The sign-in dialog. Login sends message 1 with the token kept in LoginInfo, or message 2;
	 * Cancel sends message 3.
	 */
	public void showMemberCenter() {
		View form = LayoutInflater.from(activity).inflate(R.layout.symevo_member_center, null);
		final EditText account = (EditText) form.findViewById(R.id.symevo_account);
		final EditText password = (EditText) form.findViewById(R.id.symevo_password);
		new AlertDialog.Builder(activity)
			.setView(form)
			// Only the two buttons end it, so each sign-in has an outcome.
			.setCancelable(false)
			.setPositiveButton(R.string.button_login, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					login(account.getText().toString(), password.getText().toString());
				}
			})
			.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i(TAG, "login cancelled");
					handler.sendEmptyMessage(3);
				}
			})
			.show();
	}
	
	private void login(final String account, final String password) {
		new Thread() {
			@Override
			public void run() {
				JSONObject reply;
				try {
					reply = MyplayService.getInstance().login(account, password);
				} catch (IOException | JSONException e) {
					e.printStackTrace();
					reply = noReply("member server not reached: " + e.getMessage());
				}
				Log.i(TAG, "login: " + reply);
				if ("-100".equals(reply.optString("RETURN_CODE"))) {
					LoginInfo.setLoginToken(reply.optString("TOKEN"));
					handler.obtainMessage(1, reply).sendToTarget();
				} else {
					handler.obtainMessage(2, reply).sendToTarget();
				}
			}
		}.start();
	}
	
	/**
	 * Asks the gid of the sign-in's token and keeps it in LoginInfo. Once it is known, the online
	 * time counting and the floating button start.
	 */
	public void getGid(final OnCompleteListener listener) {
		new Thread() {
			@Override
			public void run() {
				JSONObject reply;
				try {
					reply = MyplayService.getInstance().getGid(LoginInfo.getLoginToken());
				} catch (IOException | JSONException e) {
					e.printStackTrace();
					reply = noReply("member server not reached: " + e.getMessage());
				}
				Log.i(TAG, "getGid: " + reply);
				final JSONObject result = reply;
				final boolean known = "-100".equals(reply.optString("RETURN_CODE"));
				if (known) {
					LoginInfo.setPgid(reply.optString("GID"));
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(result);
						if (known) {
							startMemberServices();
						}
					}
				});
			}
		}.start();
	}
	
	private void startMemberServices() {
		OnlineService onlineService = OnlineService.getInstance(activity);
		onlineService.setHost(settings.getProperty("HOST"));
		try {
			onlineService.init(apiKey, settings, String.valueOf(System.currentTimeMillis() / 1000));
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		
		if (assistiveTouch != null) {
			assistiveTouch.dismiss();
		}
		assistiveTouch = new AssistiveTouch(activity);
		assistiveTouch.show();
	}
	
	/**
	 * Sends message 4 when the member server charged the player, else message 5.
	 */
	public void payFor(final String productId, final String serverId, final String roleId, final String roleLevel) {
		new Thread() {
			@Override
			public void run() {
				JSONObject reply;
				try {
					reply = MyplayService.getInstance().pay(productId, serverId, roleId, roleLevel);
				} catch (IOException | JSONException e) {
					e.printStackTrace();
					reply = noReply("member server not reached: " + e.getMessage());
				}
				Log.i(TAG, "payFor " + productId + ": " + reply);
				if ("-100".equals(reply.optString("RETURN_CODE"))) {
					Appsflyer.purchasedEvent(activity);
					handler.obtainMessage(4, reply).sendToTarget();
				} else {
					handler.obtainMessage(5, reply).sendToTarget();
				}
			}
		}.start();
	}
	
	public void uploadLoginInfo(final String type, final String serverId, final String roleId, final String roleLevel) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject reply = MyplayService.getInstance().uploadLoginInfo(type, serverId, roleId, roleLevel);
					Log.i(TAG, "uploadLoginInfo: " + reply);
				} catch (IOException | JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void showCommunityPage(String serverId, String roleId, String content) {
		showMemberPageWith(MyplayService.getInstance().getUrl("PATH_COMMUNITY",
				"gid", LoginInfo.getPgid(),
				"token", LoginInfo.getLoginToken(),
				"gameId", Device.getGameId(),
				"serverId", serverId,
				"roleId", roleId,
				"content", content));
	}
	
	public void showHelpPage(String serverId, String roleId) {
		showMemberPageWith(MyplayService.getInstance().getUrl("PATH_HELP",
				"gid", LoginInfo.getPgid(),
				"token", LoginInfo.getLoginToken(),
				"gameId", Device.getGameId(),
				"serverId", serverId,
				"roleId", roleId));
	}
	
	/**
	 * levelReached: the game calls this when the role reaches the level that earns free MyCard.
	 */
	public void invokeFreeMycard(boolean levelReached) {
		showMemberPageWith(MyplayService.getInstance().getUrl("PATH_FREE_MYCARD",
				"gid", LoginInfo.getPgid(),
				"token", LoginInfo.getLoginToken(),
				"gameId", Device.getGameId(),
				"levelReached", String.valueOf(levelReached)));
	}
	
	/**
	 * Opens the URL in the device's browser.
	 */
	public void showMemberPageWith(String url) {
		Log.i(TAG, "showMemberPageWith: " + url);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	public void showAlert(Activity activity, String message) {
		new AlertDialog.Builder(activity)
			.setMessage(message)
			.setPositiveButton(R.string.button_ok, null)
			.show();
	}
	
	public void onResume() {
		if (assistiveTouch != null) {
			assistiveTouch.show();
		}
	}
	
	public void onPause() {
		if (assistiveTouch != null) {
			assistiveTouch.dismiss();
		}
	}
	
	/**
	 * The floating button goes, and OnlineService's counting stops.
	 */
	public void onDestroy() {
		if (assistiveTouch != null) {
			assistiveTouch.dismiss();
			OnlineService.getInstance(activity).setOnlineFlag(0);
		}
	}
	
	// The SDK needs nothing of onStart, onStop and onActivityResult.
	public void onStart() {
	}
	
	public void onStop() {
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

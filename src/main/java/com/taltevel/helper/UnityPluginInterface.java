/*
 * A singleton bridge between Unity-side requests and the PlatformState singleton. onInit captures
 * Unity's current activity and registers one listener. Login, logout and exit reuse that stored
 * activity, so onInit has to run before them. Pay reads UnityPlayer.currentActivity afresh
 * instead. Each platform callback becomes an onXxxFinish call carrying a state and the requesting
 * gameObj. Lifecycle overrides call the superclass first, then PlatformState.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.base.UnityBaseInterface;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityPluginInterface extends UnityBaseInterface {
	
	private static UnityPluginInterface mInterface;
	private Activity mActivity;
	
	public static UnityPluginInterface getInstance()
	{
		if(mInterface == null)
		{
			mInterface = new UnityPluginInterface();
		}
		
		return mInterface;
	}

	/**
	 * One listener covers init, logout and account-switch results, and every report goes to the
	 * gameObj captured at init.
	 */
	@Override
    public void onInit(final String gameObj, final String otherInfo) {
		// UnityPlayer.currentActivity 获得的是unity当前activity
		mActivity = UnityPlayer.currentActivity;
		Log.i("LK_Platform","onInit" );
		PlatformState.getInstance().init(mActivity, new Listener.InitListener() {
			
			@Override
			public void onLogoutSuccess() {
				// A successful logout is reported through this listener with empty data;
				// TALTEVELLogout itself registers no callback.
				onLogoutFinish(UnityBaseInterface.State.SUCCESS, gameObj, "");
			}

			@Override
			public void onInitSuccess(String userInfo) {
				Log.i("LK_Platform","onInitSuccess" );
				onInitFinish(UnityBaseInterface.State.SUCCESS, gameObj,
						userInfo);
			}

			@Override
			public void onInitFailed() {
				onInitFinish(UnityBaseInterface.State.FAILED, gameObj, "");
			}

			@Override
			public void onSwitchAccountSuccess(String userInfo) {
				onSwitchAccountFinish(UnityBaseInterface.State.SUCCESS,gameObj,userInfo);
			}

			@Override
			public void onSwitchAccountFailed(int code) {
				// On failure, the integer code is sent instead of user info, through the int
				// overload of onSwitchAccountFinish.
				onSwitchAccountFinish(UnityBaseInterface.State.FAILED,gameObj,code);
			}
		});
	}

	@Override
	public void TALTEVELLogin(final String gameObj, String otherInfo) {
		// Uses mActivity from onInit; if onInit has not run yet, the activity passed is null.
		PlatformState.getInstance().login(mActivity,
				new Listener.LoginListener() {

					@Override
					public void onloginFailed(int code, String param) {
						// The failure code and param are dropped, so Unity receives only the
						// FAILED state with empty data.
						onLoginFinish(UnityBaseInterface.State.FAILED, gameObj, "");
					}

					@Override
					public void onLoginSuccess(String userInfo) {
						onLoginFinish(UnityBaseInterface.State.SUCCESS, gameObj,
								userInfo);
					}

					@Override
					public void onLoginCancel() {
						onLoginFinish(UnityBaseInterface.State.CANCEL, gameObj, "");
					}

				});
	}

	@Override
	public void TALTEVELLogout(final String gameObj, final String otherInfo) {
		PlatformState.getInstance().logout(mActivity);
	}


	@Override
	public void TALTEVELPay(final String gameObj, final String amount,
			final String customInfo, final String productName,
			final String productId, final String ext) {
		
        try {
        	
    		String realProductDesc="";
    		// Parsing matches PluginInterface. A null or empty ext gives an empty description, and
    		// a missing productDesc key gives "". Invalid JSON is caught below, so pay is not
    		// called and no onPayFinish is sent.
    		if (ext!=null && !TextUtils.isEmpty(ext)) {
                realProductDesc = new JSONObject(ext).optString("productDesc");
    		}
            // Reads UnityPlayer.currentActivity at call time instead of mActivity, so it uses
            // whichever activity Unity reports now, even if that changed since onInit.
            PlatformState.getInstance().pay(UnityPlayer.currentActivity, amount, productName, customInfo, realProductDesc,productId,
            		new Listener.PayListener() {
					@Override
					public void onPaySuccess(String payInfo) {
						onPayFinish(UnityBaseInterface.State.SUCCESS,
								gameObj, payInfo);
					}
					
					@Override
					public void onPayFailed() {
						onPayFinish(UnityBaseInterface.State.FAILED, gameObj, "");
					}
					
					@Override
					public void onPayCancel() {
						onPayFinish(UnityBaseInterface.State.CANCEL, gameObj, "");
					}
				}, ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void TALTEVELExit(final String gameObj){
				PlatformState.getInstance().exit(mActivity,
						new Listener.ExitListener() {

							@Override
							public void onExitSuccess() {
								// Exit results carry empty data here, unlike UnityExitListener,
								// which sends a JSON reason.
								onExitFinish(UnityBaseInterface.State.SUCCESS, gameObj, "");
							}

							@Override
							public void onExitCancel() {
								onExitFinish(UnityBaseInterface.State.CANCEL, gameObj, "");
							}


						});
	}

	@Override
	public void createRole() {
		super.createRole();
	}
	
	@Override
	protected void enterGame() {
		super.enterGame();
		PlatformState.getInstance().enterGame();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		PlatformState.getInstance().onStart();

	}
    		 
	@Override
	public void onStop() {
		super.onStop();		
		PlatformState.getInstance().onStop();
		
	}
 
	@Override
	public void onResume(){
		super.onResume();
		PlatformState.getInstance().onResume();
	}
 
	@Override
	public void onPause() {
		super.onPause();
		
		PlatformState.getInstance().onPause();		
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();

		PlatformState.getInstance().onDestory();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PlatformState.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void TALTEVELUserCenter(String gameInfo) {
		super.TALTEVELUserCenter(gameInfo);
	}
	
	@Override
	public void TALTEVELEnterBBS(String gameObj) {
		super.TALTEVELEnterBBS(gameObj);
		// Runs the base handling first, then PlatformState's service entry; gameObj is not passed
		// along.
		PlatformState.getInstance().service();
	}


    public void sdkShare(String gameObj,String shareInfo)
    {
    	// gameObj is ignored; only shareInfo reaches PlatformState.
    	PlatformState.getInstance().share(shareInfo);
    }


	public void invokeFreeMycard(){
		PlatformState.getInstance().invokeFreeMycard();
	}
}

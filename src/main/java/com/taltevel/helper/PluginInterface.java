/*
 * A singleton adapter that turns BaseInterface requests and lifecycle callbacks into calls on the
 * PlatformState singleton. Init records the activity, then runs dgdInit before init. Login,
 * logout, exit and pay take the activity from their own argument. Lifecycle overrides call the
 * superclass first, then PlatformState. Pay pulls a product description out of the ext JSON before
 * forwarding.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.base.BaseInterface;
import com.taltevel.helper.utils.Logger;

import org.json.JSONObject;

public class PluginInterface extends BaseInterface {
	
	Activity mActivity = null;

	private static PluginInterface mInstance;

	/**
	 * The shared instance, created lazily without locking.
	 */
	public static PluginInterface getInstance() {
		if (mInstance == null) {
			mInstance = new PluginInterface();
		}
		return mInstance;
	}

	@Override
    protected void onInit(Activity activity,final String gameObj, final Listener.InitListener listener) {
		mActivity = activity;
        // Called with the same activity just before init, matching what the host activities do in
        // onCreate.
        PlatformState.getInstance().dgdInit(mActivity);
        
		PlatformState.getInstance().init(activity, listener);
	}

	@Override
	public void TALTEVELLogin(Activity activity,String gameObj, final Listener.LoginListener listener) {
		PlatformState.getInstance().login(activity, listener);
	}
	
	@Override
	public void TALTEVELLogout(Activity activity,String gameObj, final Listener.LogoutListener listener) {		
		// Only the activity is forwarded here; gameObj and the listener are not passed on.
		PlatformState.getInstance().logout(activity);		
	}
	
	@Override
	public void TALTEVELExit(Activity activity,final Listener.ExitListener listener) {	
		PlatformState.getInstance().exit(activity, listener);
	}  

	@Override
	public void TALTEVELPay(Activity activity,final String amount,
			final String otherInfo, final String productName,
			final String productID, final String ext, final Listener.PayListener listener) {
		try {
			String realProductDesc="";
			// A null or empty ext leaves the description empty. Otherwise ext is parsed as JSON,
			// and a missing productDesc key yields "". For example, {"productDesc":"100 gems"}
			// gives "100 gems" and {} gives "". If ext is not valid JSON, the exception is caught
			// below and pay is never reached.
			if (ext!=null && !TextUtils.isEmpty(ext)) {
                realProductDesc = new JSONObject(ext).optString("productDesc");
			}
			// productName comes before otherInfo in this call, and the raw ext is passed last
			// beside the extracted description.
			PlatformState.getInstance().pay(activity, amount, productName,
					otherInfo, realProductDesc, productID, listener, ext);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	protected void enterGame() {
		super.enterGame();
		PlatformState.getInstance().enterGame();
	}
	
	@Override
	public void TALTEVELUserCenter(Activity activity,String gameObj) {
		super.TALTEVELUserCenter(activity,gameObj);
	}

	/**
	 * Returns true when the package manager finds the package. GET_UNINSTALLED_PACKAGES widens the
	 * lookup to packages that were uninstalled but kept their data. A null or empty name returns
	 * false without any lookup.
	 */
	public boolean checkApp(Activity activity, String packName) {
		if (null != packName && !"".equals(packName)) {
			PackageManager manager = activity.getPackageManager();
			try {
				manager.getApplicationInfo(packName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
		return false;
	}	  

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PlatformState.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	public void share(String shareInfo) {	
		Logger.i("share:" + shareInfo);
		PlatformState.getInstance().share(shareInfo);
	}
	
	public void service(String gameObj) {
		Logger.i("service:" + gameObj);
		// gameObj is only logged; PlatformState.service receives no arguments.
		PlatformState.getInstance().service();
	}

    public void invokeFreeMycard(){
    	PlatformState.getInstance().invokeFreeMycard();
    }
}

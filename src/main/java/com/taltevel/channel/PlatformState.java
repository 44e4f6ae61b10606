/*
 * Process-wide singleton that adapts the SymeVo SDK to the Listener callbacks. dgdInit must run
 * first: it fetches the SDK, reads the PrivateKey meta-data and starts asynchronous initialisation
 * with mHandler as both handler arguments. The SDK outcomes then arrive as messages 0 to 5, which
 * handleMessage turns into init, login and pay callbacks. init may be called before or after
 * message 0; initState and initWaiting let it answer once the code is known. Other requests post
 * to the UI thread and pass server, role id and role level taken from the static User fields.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.taltevel.helper.Listener;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.Result;
import com.taltevel.helper.utils.User;
import com.solnonia.symevo.app.SymeVo;
import com.solnonia.symevo.app.OnCompleteListener;
import com.solnonia.symevo.business.LoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK接口类
 */
public class PlatformState {
    /**
     * Used only by the Log calls; the Logger calls carry no tag.
     */
    private String TAG = "LK_Platform";
    /**
     * Created on the first getInstance call and never reset.
     */
    private static PlatformState _instance = null;

    /**
     * Each listener field is overwritten by the next init, login or pay call, so only the latest
     * caller receives the handler's callbacks.
     */
    private Listener.InitListener mInitListener;
    private Listener.LoginListener mLoginListener;
    private Listener.PayListener mPayListener;
    /**
     * Set by both init and dgdInit; share, service, enterGame and invokeFreeMycard post to it, so
     * one of those must have run before them.
     */
    private Activity mActivity;
    /**
     * Assigned only in dgdInit; every SDK call in this class depends on that having happened.
     */
    private SymeVo sdk;

    public static PlatformState getInstance() {
        if (_instance == null)
            _instance = new PlatformState();
        return _instance;
    }

    /**
     * Example: if init runs before message 0, initState is empty and initWaiting becomes true.
     * When message 0 arrives with -100, initState is set, init runs again and onInitSuccess fires.
     * If init runs after message 0, it answers at once.
     */
    public void init(final Activity activity, Listener.InitListener initListener) {
        Log.i(TAG, "lk_sdk_init");
        mInitListener = initListener;
        mActivity = activity;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // "-100" is the success code stored by handler message 0. Until that message
                // has arrived nothing is reported here; message 0 then calls init again.
                if ("".equals(initState)) {
                    initWaiting = true;
                    return;
                }
                if ("-100".equals(initState)) {
                    if (mInitListener != null) {
                        // The listener receives this object's toString form, with the user-centre
                        // and logout-UI flags set to false.
                        Result.Init init = new Result.Init(false, false);
                        init.setHasUserCenter(false);
                        init.setHasLogoutUI(false);
                        String result = init.toString();
                        mInitListener.onInitSuccess(result);
                    }
                    sdkInitSuccess();
                } else {
                    mInitListener.onInitFailed();
                }
            }
        });
    }

    /**
     * Empty until message 0 arrives; after that it holds the raw RETURN_CODE text.
     */
    private String initState = "";
    /**
     * Cleared before init is called again, so the re-run cannot loop back into waiting.
     */
    private boolean initWaiting;
    /**
     * Bound to the main looper, so handleMessage and every listener callback it triggers run on
     * the UI thread whichever thread sends the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // SDK init complete
                    // optString yields an empty string for a missing key, so a result without
                    // RETURN_MSG shows no alert.
                    JSONObject result = (JSONObject) msg.obj;
                    String resultcode = result.optString("RETURN_CODE");
                    Log.i(TAG, "INIT_SDK_COMPLETE:" + resultcode);
                    // Stored before the check, so a later init() sees the real code even when
                    // initialisation failed; an init() that came first is answered now.
                    initState = resultcode;
                    if (initWaiting) {
                        initWaiting = false;
                        init(mActivity, mInitListener);
                    }
                    if (!"-100".equals(resultcode)) {
                        String message = result.optString("RETURN_MSG");
                        if (!TextUtils.isEmpty(message)) {
                            sdk.showAlert(mActivity, message);
                        }

                    }

                    break;
                case 1: // login
                    // A login message reports nothing directly; it fetches the gid asynchronously
                    // and loginComplete decides between success and failure.
                    sdk.getGid(new OnCompleteListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            loginComplete(result);
                        }
                    });
                    break;
                case 2: // login failed
                    Logger.d("loginComplete State.LOGIN_FAIL:2");
                    mLoginListener.onloginFailed(-1, "");
                    break;
                case 3: // login cancelled
                    mLoginListener.onLoginCancel();
                    break;
                // Pay callbacks are null-guarded because these messages can arrive before any pay
                // call has set a listener.
                case 4: // pay success
                    if (mPayListener != null)
                        mPayListener.onPaySuccess("");
                    break;
                case 5: // pay failed
                    if (mPayListener != null)
                        mPayListener.onPayFailed();
                default:
                    break;
            }
        }

    };

    /**
     * mHandler is handed over twice, so every SDK callback lands in the same switch.
     */
    public void dgdInit(final Activity activity) {
        mActivity = activity;
        sdk = SymeVo.getInstance();
        String apiKey = Helper.getMeteDataByKey(activity, "PrivateKey");
        sdk.initAsync(activity, apiKey, this.mHandler, this.mHandler);
    }

    private void sdkInitSuccess() {
        Log.i(TAG, "sdkInitSuccess");

    }

    /**
     * On -100 the gid and login token are read from LoginInfo and returned as the serialised form
     * of Result.Login; any other code shows RETURN_MSG when present and reports failure code -1.
     */
    private void loginComplete(JSONObject result) {
        String resultCode = result.optString("RETURN_CODE");
        Logger.d("loginComplete resultcode:" + resultCode);
        if ("-100".equals(resultCode)) {
            String gid = LoginInfo.getPgid();
            String token = LoginInfo.getLoginToken();
            mLoginListener.onLoginSuccess(new Result.Login(gid, token).toString());
        } else {

            String message = result.optString("RETURN_MSG");

            if (!TextUtils.isEmpty(message)) {
                sdk.showAlert(mActivity, message);
            }
            mLoginListener.onloginFailed(-1, "");
        }

    }

    /**
     * Only opens the member centre; the outcome comes back later through handler messages 1, 2 or
     * 3.
     */
    public void login(final Activity activity, Listener.LoginListener loginListener) {
        mLoginListener = loginListener;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "begin login");
                sdk.showMemberCenter();
            }
        });
    }

    /**
     * payFor receives productID together with the server, role id and role level from User.
     * Success and failure normally arrive as messages 4 and 5, but an exception thrown by payFor
     * is reported immediately as onPayFailed.
     */
    public void pay(Activity activity, String amount, String productName, String customInfo, String productDesc,
                    String productID, Listener.PayListener payListener, String extInfo) {
        Log.i(TAG, "customInfo:" + customInfo + ";productID:" + productID);
        mPayListener = payListener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    sdk.payFor(productID, User.serverId, User.roleId, User.roleLevel);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mPayListener != null)
                        mPayListener.onPayFailed();
                }

            }
        });

    }

    /**
     * Makes no SDK call; it reports success through the init listener's onLogoutSuccess.
     */
    public void logout(Activity activity) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "logout");
                if (mInitListener != null) {
                    mInitListener.onLogoutSuccess();
                }
            }
        });

    }

    /**
     * Reports success synchronously, with no confirmation step.
     */
    public void exit(Activity activity, Listener.ExitListener exitListener) {
        exitListener.onExitSuccess();
    }

    /**
     * shareInfo must be JSON text; an empty string does nothing, a parse error is only printed,
     * and a missing shareContent is passed on as an empty string.
     */
    public void share(String shareInfo) {
        Logger.i("share info:" + shareInfo);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(shareInfo)) {
                        JSONObject jsonObject = new JSONObject(shareInfo);
                        String shareContent = jsonObject.optString("shareContent");
                        sdk.showCommunityPage(User.serverId, User.roleId, shareContent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Opens the SDK help page for the role currently stored in User.
     */
    public void service() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.i("service 客服调用");
                sdk.showHelpPage(User.serverId, User.roleId);
            }
        });
    }

    // Reports the role's login to the SDK
    public void enterGame() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.uploadLoginInfo("3", User.serverId, User.roleId, User.roleLevel);
            }
        });
    }

    // Invokes the SDK's free MyCard feature
    public void invokeFreeMycard() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d("invokeFreeMycard 特定等级调用 begin");
                sdk.invokeFreeMycard(true);
            }
        });
    }

    public interface BackKeyListener {
        public boolean onBackKey();
    }

    /**
     * Each lifecycle forward catches every Exception, including the NullPointerException thrown
     * when dgdInit has not yet set sdk, so a failing SDK does not crash the host activity.
     */
    public void onResume() {
        try {
            sdk.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onStart() {
        try {
            sdk.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onPause() {
        try {
            sdk.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onStop() {
        try {
            sdk.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            sdk.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestory() {
        try {
            sdk.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

/*
 * Test screen that drives PluginInterface through five buttons. onCreate inflates the layout,
 * registers the activity as the click listener on every button, and calls TALTEVELInit with a JSON
 * string holding gameId. onClick then dispatches on the view id to login, pay, exit, enter game or
 * logout. Every listener callback only logs under LK_Platform, except exit success, which ends the
 * process. onPause, onResume and onActivityResult forward to the same PluginInterface, so they
 * rely on onCreate having created it.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.taldatec.ss.R;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
    private Button mLoginButton;
    private Button mPayButton;
    private Button mExitButton;
    private Button mEnterGame;
    private Button mLogout;
    /**
     * Created once in onCreate and shared by all click handlers and lifecycle forwards.
     */
    private PluginInterface mPluginInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // R.layout.test must contain all five button ids; findViewById returns null for a missing
        // one, and the setOnClickListener call below would then throw.
        setContentView(R.layout.test);
        mLoginButton = (Button) findViewById(R.id.login);
        mPayButton = (Button) findViewById(R.id.pay);
        mExitButton = (Button) findViewById(R.id.exit);
        mEnterGame = (Button) findViewById(R.id.enterGame);
        mLogout = (Button) findViewById(R.id.logout);
        // One listener serves all five buttons; onClick tells them apart by view id.
        mEnterGame.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mPayButton.setOnClickListener(this);
        mExitButton.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        JSONObject jsonObject = null;
        try {
            // Init parameters travel as serialised JSON text, not as a JSONObject.
            jsonObject = new JSONObject();
            jsonObject.put("gameId", "130");
            mPluginInterface = new PluginInterface();
            // The init callbacks, account switch and logout included, only log; the buttons are
            // enabled regardless of whether init succeeds.
            mPluginInterface.TALTEVELInit(this, jsonObject.toString(), new Listener.InitListener() {

                @Override
                public void onSwitchAccountSuccess(String result) {
                    Log.i("LK_Platform", "onSwitchAccountSuccess:" + result);
                }

                @Override
                public void onSwitchAccountFailed(int code) {
                    Log.i("LK_Platform", "onSwitchAccountFailed:" + code);
                }

                @Override
                public void onLogoutSuccess() {
                    Log.i("LK_Platform", "onLogoutSuccess");

                }

                @Override
                public void onInitSuccess(String result) {
                    Log.i("LK_Platform", "onInitSuccess:" + result);

                }

                @Override
                public void onInitFailed() {
                    Log.i("LK_Platform", "onInitFailed:");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The plugin's pause and resume hooks run after the framework's own, on every pause and
        // resume of this screen.
        mPluginInterface.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPluginInterface.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login) {
            mPluginInterface.TALTEVELLogin(this, "", new Listener.LoginListener() {

                @Override
                public void onloginFailed(int code, String msg) {
                    Log.i("LK_Platform", "onloginFailed:" + code);
                }

                @Override
                public void onLoginSuccess(String result) {
                    Log.i("LK_Platform", "onLoginSuccess:" + result);
                }

                @Override
                public void onLoginCancel() {
                    Log.i("LK_Platform", "onLoginCancel:");
                }
            });
        }
        else if (v.getId() == R.id.pay) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();

                // The description and goods count go into an extra JSON string; the other
                // TALTEVELPay arguments are fixed literals.
                jsonObject.put("productDesc", "10蓝钻");
                jsonObject.put("goodsNum", "10");
                mPluginInterface.TALTEVELPay(this, "1", "fsafafs", "蓝钻", "2601000002", jsonObject.toString(),
                        new Listener.PayListener() {

                            @Override
                            public void onPaySuccess(String result) {
                                Log.i("LK_Platform", "onPaySuccess:");
                            }

                            @Override
                            public void onPayFailed() {
                                Log.i("LK_Platform", "onPayFailed:");
                            }

                            @Override
                            public void onPayCancel() {
                                Log.i("LK_Platform", "onPayCancel:");
                            }

                        });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (v.getId() == R.id.exit) {
            mPluginInterface.TALTEVELExit(this, new Listener.ExitListener() {

                @Override
                public void onExitSuccess() {
                    Log.i("LK_Platform", "onExitSuccess:");
                    // Ends the process outright rather than finishing the activity, so onDestroy
                    // is not run on this path.
                    System.exit(0);
                }

                @Override
                public void onExitCancel() {
                    Log.i("LK_Platform", "onExitCancel:");
                }
            });
        } else if (v.getId() == R.id.enterGame) {
            JSONObject jsonObject = null;
            try {
                // Player details, vipLevel included, are stored as strings and serialised into one
                // JSON string for TALTEVELEnterGame.
                jsonObject = new JSONObject();
                jsonObject.put("userName", "test.player@mail.example");
                jsonObject.put("serverId", "135001");
                jsonObject.put("vipLevel", "10");
                mPluginInterface.TALTEVELEnterGame(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.logout) {
            // Only a success callback is overridden, so nothing is logged unless logout succeeds.
            mPluginInterface.TALTEVELLogout(this, "", new Listener.LogoutListener() {

                @Override
                public void onLogoutSuccess() {
                    Log.i("LK_Platform", "onLogoutSuccess:");
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on after the framework's handling, whatever its request code.
        mPluginInterface.onActivityResult(requestCode, resultCode, data);

    }

}

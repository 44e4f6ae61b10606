/*
 * Sends a JSON body by HTTP POST on a worker thread and hands the reply text to a listener on the
 * main thread. LoginOKWithHttps starts the thread and calls post, which gives "" on any failure,
 * and mHandler carries the result back. ScanFinishWithHttps only adapts a ScanLoginListener to
 * that same path. getImei is a separate static reading of the phone's device id.
 */
package com.lk.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ScanHelper {
	private static final String TAG = "ScanHelper";

	/**
	 * Bound to the main looper, so results reach listeners on the UI thread whichever thread made
	 * this object.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The device id the phone gives; "" when it gives none or READ_PHONE_STATE is lacking.
	 */
	public static String getImei(Activity activity) {
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			Log.d(TAG, "No device id: " + e);
			return "";
		}
	}

	public void ScanFinishWithHttps(final String url, final String json, final ScanLoginListener listener) {
		LoginOKWithHttps(url, json, new ScanLoginOKListener() {
			@Override
			public void ScanLoginOKFinish(String result) {
				listener.ScanLoginFinish(result);
			}
		});
	}

	public void LoginOKWithHttps(final String url, final String json, final ScanLoginOKListener listener) {
		// One new thread per call because post blocks; overlapping calls may finish in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = post(url, json);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.ScanLoginOKFinish(result);
					}
				});
			}
		}).start();
	}

	// POSTs json to url and gives the reply text, "" when there is none.
	private static String post(String url, String json) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();

			// An error status makes this read throw, so the catch answers "" instead of the error
			// body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			Log.d(TAG, "post " + url + " code=" + conn.getResponseCode());
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.w(TAG, "post " + url + " failed: " + e);
			return "";
		} finally {
			// Runs after the return value is ready, on success and failure alike.
			if (conn != null) conn.disconnect();
		}
	}

	public interface ScanLoginListener {
		public void ScanLoginFinish(String result);
	}

	public interface ScanLoginOKListener {
		public void ScanLoginOKFinish(String result);
	}
}

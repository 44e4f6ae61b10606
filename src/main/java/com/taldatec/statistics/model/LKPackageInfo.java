/*
 * Reads this app's package name, version code, version name and first-install time once from
 * PackageManager. It keeps them as strings in a singleton, offered through getters, toString and
 * toMap. The Context given on the first getInstance call decides the values, and later calls
 * return the cached object.
 */
package com.taldatec.statistics.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class LKPackageInfo {
	private static LKPackageInfo _instance = null;
	
	private String packageName = "";
	private String versionCode = "";
	private String versionName = "";
	private String firstInstallTime = "";

	/**
	 * Package-private, and reused by toMap. Inside the constructor, a local variable with the same
	 * name hides it.
	 */
	Map<String, String> packageInfo = new HashMap<String, String>();
	
	/**
	 * 私有构造函数，保证单例
	 */
	private LKPackageInfo(Context context) {		
				
		// If the lookup throws NameNotFoundException, the trace is printed and this local stays
		// null, so the field reads below throw NullPointerException.
		PackageInfo packageInfo = null;
		
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
			context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// 版本序号
		versionCode = String.valueOf(packageInfo.versionCode);	
		// 版本名称
		versionName = packageInfo.versionName;
		// 包名
		packageName = packageInfo.packageName;
		// 首次安装时间
		firstInstallTime = String.valueOf(packageInfo.firstInstallTime);
	}
	
	/**
	 * 获取单例
	 * @param context
	 * @return
	 */
	public static LKPackageInfo getInstance(Context context) {
		// Double-checked locking. Only the first caller's Context reaches the constructor.
		if (_instance == null) {
			synchronized (LKPackageInfo.class) {
				if (_instance == null) {
					_instance = new LKPackageInfo(context);
				}
			}
		}
		
		return _instance;
	}
	
	/**
	 * 包名
	 */
	public String getPackageName() {
		return packageName;
	}
	
	
	/**
	 * 游戏版本号
	 */
	public String getVersionCode() {
		return versionCode;
	}

	/**
	 * 游戏版本名称
	 */
	public String getVersionName() {
		return versionName;
	}
	
	/**
	 * 首次安装时间
	 */
	public String getFirstInstallTime() {
		return firstInstallTime;
	}

	/**
	 * 输出
	 */
	@Override
	public String toString() {
		return "LKPackageInfo [packageName=" + packageName + ", versionCode="
				+ versionCode + ", versionName=" + versionName
				+ ", firstInstallTime=" + firstInstallTime + "]";
	}
	
	/**
	 * Clears the shared map, refills it with the four values and returns the same map instance on
	 * every call.
	 */
	public Map<String, String> toMap() {
		packageInfo.clear();
		packageInfo.put("packageName", packageName);
		packageInfo.put("versionCode", versionCode);
		packageInfo.put("versionName", versionName);
		packageInfo.put("firstInstallTime", firstInstallTime);
		
		return packageInfo;
	}
}

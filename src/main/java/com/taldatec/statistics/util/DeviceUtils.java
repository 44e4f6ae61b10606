/*
 * Reads device, network, storage and locale facts as strings or numbers, each straight from a
 * platform API, a system file or a battery broadcast, with nothing cached except the battery
 * figures. Those two statics are the only shared state: BatteryReceiver writes them, so they stay
 * 0 until a registered receiver gets a battery broadcast. Permission-guarded readings catch
 * SecurityException, and nz turns a platform null into "".
 */
package com.taldatec.statistics.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Locale;
import java.util.UUID;

/**
 * Device readings for LKDeviceInfo. Each gives "" (or 0) where the device gives nothing or a
 * permission is lacking.
 */
public class DeviceUtils {

	/**
	 * Battery capacity in mAh and level in percent, set by BatteryReceiver.
	 */
	public static int total = 0;
	public static int percent = 0;

	public static class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing scale counts as 100, and a zero scale yields 0 instead of a division by
			// zero.
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Integer division floors the percentage, e.g. level 45 of scale 200 gives 45 * 100 /
			// 200 = 22.
			percent = scale > 0 ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0;
			// The charge counter is in µAh: the full capacity is charge / 1000 * 100 / percent.
			BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
			int charge = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
			// A counter that is not positive, or a level of 0, leaves total at its last value.
			if (charge > 0 && percent > 0) {
				// E.g. 1,500,000 µAh at 50 percent gives 1500000 / 10 / 50 = 3000 mAh.
				total = charge / 10 / percent;
			}
		}
	}

	public static long getNowTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Applied to platform strings that may be null.
	 */
	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static TelephonyManager tm(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getServiceProvider(Context context) {
		return nz(tm(context).getNetworkOperatorName());
	}

	public static String getMacAdrr() {
		try {
			// Only the wlan0 interface is read; without it, or without a readable address, the
			// answer is "".
			NetworkInterface ni = NetworkInterface.getByName("wlan0");
			byte[] mac = ni == null ? null : ni.getHardwareAddress();
			if (mac == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				// Each byte becomes two lowercase hex digits, colon-joined; %02x prints a negative
				// byte unsigned, so bytes 0x0a and 0xff give "0a:ff".
				sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Needs READ_PHONE_STATE, and the IMEI slots need API 23.
	 */
	public static String getImei(Context context) {
		try {
			return nz(tm(context).getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getIMEI2(Context context) {
		try {
			// Index 1 asks for the second slot; below API 23 the call is skipped.
			return Build.VERSION.SDK_INT >= 23 ? nz(tm(context).getDeviceId(1)) : "";
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			return nz(tm(context).getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getPhoneModel() {
		return nz(Build.MODEL);
	}

	public static String getBrandName() {
		return nz(Build.BRAND);
	}

	public static String getSerial() {
		try {
			// From API 26 the serial comes only from getSerial, which needs a permission; older
			// versions read the static field.
			return nz(Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL);
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * A stable id for this device, made from its android id and build fingerprint.
	 */
	public static String getDvid(Context context) {
		// A name-based UUID of the android id followed by the build fingerprint, so the same pair
		// always gives the same id and a change to either, such as a system update, gives a new
		// one.
		return UUID.nameUUIDFromBytes((getAndroidId(context) + Build.FINGERPRINT).getBytes()).toString();
	}

	public static String getAndroidId(Context context) {
		return nz(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public static String getScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width then height in pixels for the current orientation, e.g. "1080*1920".
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getPhoneRadio(Context context) {
		return nz(Build.getRadioVersion());
	}

	public static String getOS() {
		return "Android";
	}

	public static String getOSVersion() {
		return nz(Build.VERSION.RELEASE);
	}

	public static String getOSCode() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/**
	 * The last GPS fix as "latitude,longitude". Needs ACCESS_FINE_LOCATION.
	 */
	public static String getGPS(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// Only the GPS provider's cached fix is read; no new fix is asked for, so "" when none
			// is cached.
			return loc == null ? "" : loc.getLatitude() + "," + loc.getLongitude();
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives ""; otherwise a type name such as "WIFI" or "MOBILE".
		return info == null ? "" : nz(info.getTypeName());
	}

	/**
	 * Rooted when an su binary is present.
	 */
	public static boolean isJailBreak() {
		// Only these two fixed paths are checked.
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	public static String getCpuType() {
		// The first listed ABI is the one the device prefers.
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
	}

	public static String getCpuModel() {
		return nz(Build.HARDWARE);
	}

	public static String getSimCountryIso(Context context) {
		return nz(tm(context).getSimCountryIso());
	}

	public static String getSimOperator(Context context) {
		return nz(tm(context).getSimOperator());
	}

	public static String getSimSerialNumber(Context context) {
		try {
			return nz(tm(context).getSimSerialNumber());
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * The advertising id needs Google Play services' client, which this module does not link.
	 */
	public static String getGoogleId(Context context) {
		return "";
	}

	public static int getNumCores() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * cpu0's current frequency in kHz.
	 */
	public static String getCurCpuFreq() {
		try {
			BufferedReader br = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"));
			String freq = br.readLine();
			br.close();
			// trim drops the trailing newline; a missing or unreadable file lands in the catch.
			return nz(freq).trim();
		} catch (Exception e) {
			return "";
		}
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
		return mi;
	}

	public static String getTotalMemorySize(Context context) {
		// formatFileSize turns bytes into a short readable size with a unit.
		return Formatter.formatFileSize(context, memoryInfo(context).totalMem);
	}

	public static String getAvailableMemory(Context context) {
		return Formatter.formatFileSize(context, memoryInfo(context).availMem);
	}

	public static String getInternalMemorySize(Context context) {
		// Sizes of the partition holding the data directory.
		return Formatter.formatFileSize(context, new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
	}

	public static String getAvailableInternalMemorySize(Context context) {
		return Formatter.formatFileSize(context, new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes());
	}

	private static boolean sdCard() {
		// The external sizes give "" unless external storage is mounted.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getExternalMemorySize(Context context) {
		return sdCard() ? Formatter.formatFileSize(context,
				new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes()) : "";
	}

	public static String getAvailableExternalMemorySize(Context context) {
		return sdCard() ? Formatter.formatFileSize(context,
				new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes()) : "";
	}
}

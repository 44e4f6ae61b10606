/*
 * Gathers a one-time snapshot of device, SIM, hardware and OS details from DeviceUtils into string
 * fields. It exposes them through getters, toString and toMap. getInstance builds the snapshot on
 * its first call from the Activity passed then, and every later call returns the same object, so
 * the values reflect the moment of first use and are never refreshed. Only the three GPU fields
 * can change afterwards, through their setters. toMap refills and returns one shared map.
 */
package com.taldatec.statistics.model;

import android.app.Activity;

import com.taldatec.statistics.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class LKDeviceInfo {
	
	/**
	 * Holds the one snapshot created lazily by getInstance.
	 */
	private static LKDeviceInfo _instance;
	
	/**
	 * Every field starts as an empty string, so a getter returns "" for any value the constructor
	 * does not overwrite.
	 */
	private String countryCode = "";					// 国家代码
	private String language = "";						// 当前系统语言
	private String serviceProvider = "";				// 服务提供商
	private String macAddr = "";						// 网卡的MAC地址
	private String imei = "";							// 手机终端的IMEI码
	private String imei2 = "";							// imei2
	private String IMSI = "";							// 手机终端的IMSI码
	private String phoneModel = "";						// 手机型号
	private String brandName = "";						// 手机品牌名称
	private String serial = "";							// 设备的唯一硬件标识，即设备的SerialNumber号
	private String dvid = "";							// 设备唯一值
	private String androidId = "";						// android id
	private String idfa = "";							// IOS专有id， from Apple
	private String idfv = "";							// IOS专有id， from Apple
	private String screenResolution = "";				// 手机屏幕分辨率
	private String phoneRadio = "";						// 手机基带版本
	private String OS = "";								// 操作系统
	private String OSVersion = "";						// 当前操作系统的版本号
	private String OSCode = "";							// 当前操作系统的版本序号
	private String GPS = "";							// GPS定位的地址
	private String networkType = "";					// 网络连接方式
	private String jailbreak = "";						// 是否越狱
	private String cpuType = "";						// CPU 类型
	private String cpuModel = "";						// CPU 型号
	private String simCountry = "";						// SIM卡注册国家代码
	private String simOperator = "";					// SIM运营商代码
	private String simSerialNumber = "";				// Sim卡号
	private String googleAdId = "";						// 谷歌广告标识
	private String CPUCores = "";						// 核心数
	private String CPUFreq = "";						// 频率
	private String batteryCapacity = "";				// 电池容量
	private String batteryLevel = "";					// 电池余量
	private String frontCamera = "";					// 前置摄像头类型
	private String backCamera = "";						// 后置摄像头类型
	private String RAMTotal = "";						// ram容量
	private String RAMAvail = "";						// ram剩余
	private String ROMTotal = "";						// rom容量
	private String ROMAvail = "";						// rom剩余
	private String SDCardTotal = "";					// 内存卡容量
	private String SDCardAvail = "";					// 内存卡剩余
	private String ip = "";								// ip地址
	private String GPUModle = "";						// GPU型号
	private String GPUMemorySize = "";					// GPU内存大小
	private String GPUVersion = "";						// GPU版本
	
	/**
	 * toMap reuses this one map on every call instead of building a new map.
	 */
	private Map<String, String> deviceInfo = new HashMap<String, String>();
	
	/**
	 * Double-checked locking on the class. The Activity is only used while constructing the first
	 * instance and is not stored, so Activity arguments in later calls have no effect.
	 */
	public static LKDeviceInfo getInstance(Activity activity) {
		if (_instance == null) {
			synchronized (LKDeviceInfo.class) {
				if (_instance == null) {
					_instance = new LKDeviceInfo(activity);
				}
			}
		}
		
		return _instance;
	}
	
	/**
	 * Fills each field once, in a fixed order, from DeviceUtils calls. Numeric and boolean results
	 * become text through String.valueOf, so every stored value is a String.
	 */
	private LKDeviceInfo(Activity activity) {
		countryCode = DeviceUtils.getCountryCode();
		language = DeviceUtils.getLanguage();
		serviceProvider = DeviceUtils.getServiceProvider(activity);
		macAddr = DeviceUtils.getMacAdrr();
		imei = DeviceUtils.getImei(activity);
		imei2 = DeviceUtils.getIMEI2(activity);
		IMSI = DeviceUtils.getIMSI(activity);
		phoneModel = DeviceUtils.getPhoneModel();
		brandName = DeviceUtils.getBrandName();
		serial = DeviceUtils.getSerial();
		dvid = DeviceUtils.getDvid(activity);
		androidId = DeviceUtils.getAndroidId(activity);
		// The two iOS identifiers are set empty here, and no setter exists for them.
		idfa = "";
		idfv = "";
		screenResolution = DeviceUtils.getScreenResolution(activity);
		phoneRadio = DeviceUtils.getPhoneRadio(activity);
		OS = DeviceUtils.getOS();
		OSVersion = DeviceUtils.getOSVersion();
		OSCode = DeviceUtils.getOSCode();
		GPS = DeviceUtils.getGPS(activity);
		networkType = DeviceUtils.getNetworkType(activity);
		// Stores the boolean as the text "true" or "false".
		jailbreak = String.valueOf(DeviceUtils.isJailBreak());
		cpuType = DeviceUtils.getCpuType();
		cpuModel = DeviceUtils.getCpuModel();
		simCountry = DeviceUtils.getSimCountryIso(activity);
		simOperator = DeviceUtils.getSimOperator(activity);
		simSerialNumber = DeviceUtils.getSimSerialNumber(activity);
		googleAdId = DeviceUtils.getGoogleId(activity);
		// Stores the core count as decimal text, for example "8".
		CPUCores = String.valueOf(DeviceUtils.getNumCores());
		CPUFreq = DeviceUtils.getCurCpuFreq();
		// Reads the static fields total and percent of DeviceUtils as they stand at construction
		// and appends units. For example, total 3000 and percent 85 become "3000mAh" and "85%".
		batteryCapacity = String.valueOf(DeviceUtils.total) + "mAh";
		batteryLevel = String.valueOf(DeviceUtils.percent) + "%";
		RAMTotal = DeviceUtils.getTotalMemorySize(activity);
		RAMAvail = DeviceUtils.getAvailableMemory(activity);
		ROMTotal = DeviceUtils.getInternalMemorySize(activity);
		ROMAvail = DeviceUtils.getAvailableInternalMemorySize(activity);
		SDCardTotal = DeviceUtils.getExternalMemorySize(activity);
		SDCardAvail = DeviceUtils.getAvailableExternalMemorySize(activity);
	}
	
	/**
	 * 国家代码
	 * @return
	 */
	public String getCountryCode() {
		return countryCode;
	}
	
	
	/**
	 * 当前系统语言
	 */
	public String getLanguage() {
		return language;
	}
	
	
	/**
	 * 服务提供商
	 * @return
	 */
	public String getServiceProvider() {
		return serviceProvider;
	}
	
	/**
	 * 网卡的MAC地址
	 */
	public String getMacAddr() {
		return macAddr;
	}


	/**
	 * 手机终端的IMEI码
	 */
	public String getImei() {
		return imei;
	}
	
	/**
	 * IMEI2
	 */
	public String getImei2() {
		return imei2;
	}


	/**
	 * 手机终端的IMSI码
	 * @return
	 */
	public String getIMSI() {
		return IMSI;
	}
	
	
	/**
	 * 手机型号
	 */
	public String getPhoneModel() {
		return phoneModel;
	}


	/**
	 * 手机品牌名称
	 */
	public String getBrandName() {
		return brandName;
	}
	
	/**
	 * 获取设备的唯一硬件标识，即设备的SerialNumber号
	 */
	public String getSerial() {
		return serial;
	}
	
	/**
	 * 设备唯一值
	 * @return
	 */
	public String getDvid() {
		return dvid;
	}


	/**
	 * android独有设备标识
	 */
	public String getAndroidId() {
		return androidId;
	}


	/**
	 * IOS专有id， from Apple
	 */
	public String getIdfa() {
		// Returns "" on every path, because the constructor sets idfa empty and nothing else
		// writes it.
		return idfa;
	}


	/**
	 * IOS专有id， from Apple
	 */
	public String getIdfv() {
		// Returns "" on every path, for the same reason as getIdfa.
		return idfv;
	}


	/**
	 * 手机屏幕分辨率   
	 */
	public String getScreenResolution() {
		return screenResolution;
	}


	/**
	 * 手机基带版本
	 */
	public String getPhoneRadio() {
		return phoneRadio;
	}


	/**
	 * 操作系统
	 */
	public String getOS() {
		return OS;
	}
	
	/**
	 * 操作系统版本号
	 */
	public String getOSVersion() {
		return OSVersion;
	}
	
	
	/**
	 * 当前操作系统的版本序号
	 */
	public String getOSCode() {
		return OSCode;
	}
	
	
	/**
	 * GPS定位的地址
	 */
	public String getGPS() {
		return GPS;
	}
	
	/**
	 * 网络连接方式
	 * @return
	 */
	public String getNetworkType() {
		return networkType;
	}
	
	
	/**
	 * 是否越狱 true/是  false/否
	 * @return
	 */
	public String getJailbreak() {
		// The value is text, so callers compare it with "true" rather than testing a boolean.
		return jailbreak;
	}
	
	
	/**
	 * CPU TYPE
	 */
	public String getCpuType() {
		return cpuType;
	}
	
	/**
	 * CPU MODEL
	 */
	public String getCpuModel() {
		return cpuModel;
	}
	
	/**
	 * SIM卡注册国家代码
	 */
	public String getSimCountry() {
		return simCountry;
	}
	
	/**
	 * SIM运营商
	 */
	public String getSimOperator() {
		return simOperator;
	}
	
	/**
	 * Sim卡号
	 */
	public String getSimSerialNumber() {
		return simSerialNumber;
	}
	
	/**
	 * 谷歌id
	 */
	public String getGoogleAdId() {
		return googleAdId;
	}
	
	/**
	 * 核心数
	 */
	public String getCPUCores() {
		return CPUCores;
	}
	
	/**
	 * cpu当前频率
	 */
	public String getCPUFreq() {
		return CPUFreq;
	}
	
	/**
	 * 电池容量
	 */
	public String getBatteryCapacity() {
		// The value carries the "mAh" suffix added in the constructor, so strip it before parsing
		// a number.
		return batteryCapacity;
	}
	
	/**
	 * 电池余量
	 */
	public String getBatteryLevel() {
		// The value carries the "%" suffix added in the constructor.
		return batteryLevel;
	}
	
	/**
	 * 前置摄像头类型
	 */
	public String getFrontCamera() {
		return frontCamera;
	}
	
	/**
	 * 后置摄像头类型
	 */
	public String getBackCamera() {
		return backCamera;
	}
	
	/**
	 * 内存大小
	 */
	public String getRAMTotal() {
		return RAMTotal;
	}
	
	/**
	 * 内存剩余大小
	 */
	public String getRAMAvail() {
		return RAMAvail;
	}
	
	/**
	 * ROM大小
	 */
	public String getROMTotal() {
		return ROMTotal;
	}
	
	/**
	 * ROM剩余大小
	 */
	public String getROMAvail() {
		return ROMAvail;
	}
	
	/**
	 * SD卡大小
	 */
	public String getSDCardTotal() {
		return SDCardTotal;
	}
	
	/**
	 * SD卡剩余大小
	 */
	public String getSDCardAvail() {
		return SDCardAvail;
	}
	
	/**
	 * ip地址
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * GPU 型号
	 */
	public String getGPUModle() {
		return GPUModle;
	}
	
	/**
	 * The constructor never reads GPU details, so callers fill them in here after getInstance.
	 * Because the object is a singleton, each holder of it sees the change.
	 */
	public void setGPUModle(String gPUModle) {
		GPUModle = gPUModle;
	}

	/**
	 * GPU 内存大小
	 */
	public String getGPUMemorySize() {
		return GPUMemorySize;
	}

	public void setGPUMemorySize(String gPUMemorySize) {
		GPUMemorySize = gPUMemorySize;
	}

	/**
	 * GPU 版本号
	 */
	public String getGPUVersion() {
		return GPUVersion;
	}

	public void setGPUVersion(String gPUVersion) {
		GPUVersion = gPUVersion;
	}


	/**
	 * Lists every field in declaration order, including the GPU values as last set through their
	 * setters.
	 */
	@Override
	public String toString() {
		return "LKDeviceInfo [countryCode=" + countryCode + ", language="
				+ language + ", serviceProvider=" + serviceProvider
				+ ", macAddr=" + macAddr + ", imei=" + imei + ", imei2="
				+ imei2 + ", IMSI=" + IMSI + ", phoneModel=" + phoneModel
				+ ", brandName=" + brandName + ", serial=" + serial + ", dvid="
				+ dvid + ", androidId=" + androidId + ", idfa=" + idfa
				+ ", idfv=" + idfv + ", screenResolution=" + screenResolution
				+ ", phoneRadio=" + phoneRadio + ", OS=" + OS
				+ ", OSVersion=" + OSVersion + ", OSCode=" + OSCode + ", GPS="
				+ GPS + ", networkType=" + networkType + ", jailbreak="
				+ jailbreak + ", cpuType=" + cpuType + ", cpuModel=" + cpuModel
				+ ", simCountry=" + simCountry + ", simOperator=" + simOperator
				+ ", simSerialNumber=" + simSerialNumber + ", googleAdId="
				+ googleAdId + ", CPUCores=" + CPUCores + ", CPUFreq="
				+ CPUFreq + ", batteryCapacity=" + batteryCapacity
				+ ", batteryLevel=" + batteryLevel + ", frontCamera="
				+ frontCamera + ", backCamera=" + backCamera + ", RAMTotal="
				+ RAMTotal + ", RAMAvail=" + RAMAvail + ", ROMTotal="
				+ ROMTotal + ", ROMAvail=" + ROMAvail + ", SDCardTotal="
				+ SDCardTotal + ", SDCardAvail=" + SDCardAvail 
				+ ", ip=" + ip + ", GPUModle=" + GPUModle + ", GPUMemorySize=" 
				+ GPUMemorySize + ", GPUVersion=" + GPUVersion + "]";
	}
	
	/**
	 * Clears the shared map and refills it with one entry per field, each key spelled like its
	 * field. The same map object is returned every time, so a map returned earlier is overwritten
	 * by the next call. A null value from DeviceUtils is stored as a null entry, since HashMap
	 * accepts null values.
	 */
	public Map<String, String> toMap() {
		deviceInfo.clear();
		deviceInfo.put("countryCode", countryCode);
		deviceInfo.put("language", language);
		deviceInfo.put("serviceProvider", serviceProvider);
		deviceInfo.put("macAddr", macAddr);
		deviceInfo.put("imei", imei);
		deviceInfo.put("imei2", imei2);
		deviceInfo.put("IMSI", IMSI);
		deviceInfo.put("phoneModel", phoneModel);
		deviceInfo.put("brandName", brandName);
		deviceInfo.put("serial", serial);
		deviceInfo.put("dvid", dvid);
		deviceInfo.put("androidId", androidId);
		deviceInfo.put("idfa", idfa);
		deviceInfo.put("idfv", idfv);
		deviceInfo.put("screenResolution", screenResolution);
		deviceInfo.put("phoneRadio", phoneRadio);
		deviceInfo.put("OS", OS);
		deviceInfo.put("OSVersion", OSVersion);
		deviceInfo.put("OSCode", OSCode);
		deviceInfo.put("GPS", GPS);
		deviceInfo.put("networkType", networkType);
		deviceInfo.put("jailbreak", jailbreak);
		deviceInfo.put("cpuType", cpuType);
		deviceInfo.put("cpuModel", cpuModel);
		deviceInfo.put("simCountry", simCountry);
		deviceInfo.put("simOperator", simOperator);
		deviceInfo.put("simSerialNumber", simSerialNumber);
		deviceInfo.put("googleAdId", googleAdId);
		deviceInfo.put("CPUCores", CPUCores);
		deviceInfo.put("CPUFreq", CPUFreq);
		deviceInfo.put("batteryCapacity", batteryCapacity);
		deviceInfo.put("batteryLevel", batteryLevel);
		deviceInfo.put("frontCamera", frontCamera);
		deviceInfo.put("backCamera", backCamera);
		deviceInfo.put("RAMTotal", RAMTotal);
		deviceInfo.put("RAMAvail", RAMAvail);
		deviceInfo.put("ROMTotal", ROMTotal);
		deviceInfo.put("ROMAvail", ROMAvail);
		deviceInfo.put("SDCardTotal", SDCardTotal);
		deviceInfo.put("SDCardAvail", SDCardAvail);
		deviceInfo.put("ip", ip);
		// The key keeps the field's spelling GPUModle, so readers of the map must use exactly that
		// key.
		deviceInfo.put("GPUModle", GPUModle);
		deviceInfo.put("GPUMemorySize", GPUMemorySize);
		deviceInfo.put("GPUVersion", GPUVersion);
		
		return deviceInfo;
	}
	
}

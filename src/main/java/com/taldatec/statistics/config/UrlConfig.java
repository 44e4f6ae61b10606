package com.taldatec.statistics.config;

import android.text.TextUtils;

public class UrlConfig {
	
	private static final String CHINA_URL = "http://sdkdata.analytics.example";
	private static String DEFAULT_URL = CHINA_URL;
	//设置新定义的url
	public static void setUrl(String url){
		// Null or empty keeps the current url; GET_CONFIG_URL follows it.
		if(!TextUtils.isEmpty(url)){
			DEFAULT_URL = url;
			GET_CONFIG_URL = url+"/getParameter";
		}
	}
	
	public static String getUrl(){
		return DEFAULT_URL;
	}
	
	//获取配置文件相关地址
	public static String GET_CONFIG_URL = DEFAULT_URL+"/getParameter";
}

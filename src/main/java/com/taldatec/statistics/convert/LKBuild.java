/*
 * Holds the SDK version string as a single compile-time constant.
 */
package com.taldatec.statistics.convert;

public class LKBuild {

	/**
	 * 当前版本号
	 */
	public static final String VERSION = "1.2.0";
}

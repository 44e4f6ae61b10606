/*
 * Status codes sent as strings to login and payment reports, plus one flag.
 */
package com.taldatec.statistics.convert;

public class LKStatus {
	public static final String SUCCESS = "1";
	public static final String FAILED = "0";
	public static final String CANCEL = "2";

	public static boolean priorityCeche = false;
}

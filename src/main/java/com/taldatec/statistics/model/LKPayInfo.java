/*
 * Holds one process-wide set of amount, product id and product name, read back as a string map;
 * getInstance makes the single instance on first use under the class lock.
 */
package com.taldatec.statistics.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The last successful payment.
 * Every field starts as an empty string.
 */
public class LKPayInfo {
	
	private static LKPayInfo _instance;
	
	private String amount = "";
	private String productId = "";
	private String productName = "";
	
	private Map<String, String> payInfo = new HashMap<String, String>();
	
	private LKPayInfo() {
	}
	
	public static LKPayInfo getInstance() {
		if (_instance == null) {
			synchronized (LKPayInfo.class) {
				if (_instance == null) {
					_instance = new LKPayInfo();
				}
			}
		}
		
		return _instance;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	/**
	 * Returns the one kept map, cleared and refilled, so an earlier result changes on the next
	 * call.
	 */
	public Map<String, String> toMap() {
		payInfo.clear();
		payInfo.put("amount", amount);
		payInfo.put("productId", productId);
		payInfo.put("productName", productName);
		
		return payInfo;
	}
}

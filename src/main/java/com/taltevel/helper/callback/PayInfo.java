package com.taltevel.helper.callback;

/**
 * The pay result text as the SDK reported it.
 */
public class PayInfo {
	private final String result;

	public PayInfo(String result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "PayInfo [result=" + result + "]";
	}
}

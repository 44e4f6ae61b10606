package com.taldatec.statistics.net;

import com.taldatec.statistics.util.Logger;

import java.io.UnsupportedEncodingException;

/**
 * String http client
 * 
 * @see com.taldatec.statistics.net.LKHttpClient
 */
public class LKStringHttpClient extends LKHttpClient<String> {
	
	private static final String ENCODING = "UTF8";
		
	/**
	 * Parse the return data, convert to string
	 */
	@Override
	String parseResponse(byte[] response) {
        String resultStr = null;
		try {
			// "UTF8" is an accepted Java alias for UTF-8. The result is null only if the charset
			// is rejected.
			resultStr = new String(response, ENCODING);
			Logger.i(resultStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return resultStr;
	}

}

package com.taldatec.statistics.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the request bodies: AES with the 16-character key, the result in Base64.
 */
public class SecurityUtil {

	/**
	 * Base64.DEFAULT breaks the text into lines, which callers strip where they need one line.
	 */
	public static String Encrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.DEFAULT);
	}
}

/*
 * Decodes Base64 text to bytes; malformed input throws IllegalArgumentException.
 */
package com.ralsarex.offload.util.security;

import android.util.Base64;

public class EncodeUtil {

	public static byte[] decodeBase64(String source) {
		return Base64.decode(source, Base64.DEFAULT);
	}
}

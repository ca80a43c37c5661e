/*
 * Decrypts bytes with DES under the given key, using the provider's default mode and padding for
 * the bare "DES" name.
 */
package com.ralsarex.offload.util.security;

import java.security.Key;

import javax.crypto.Cipher;

public class EncryptUtil {

	/** DES解密 */
	public static byte[] decrypt(byte[] data, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}

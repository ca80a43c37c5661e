/*
 * Decrypts Base64-encoded ciphertext with a key built from the given string by Security.getKey and
 * returns the plaintext, or an empty string if any step throws.
 */
package com.ralsarex.offload.util;

import com.ralsarex.offload.util.security.EncodeUtil;
import com.ralsarex.offload.util.security.EncryptUtil;
import com.ralsarex.offload.util.security.Security;

public class PasswordUtil {
	/**
	 * 解密base64的密码
	 * @param key 密钥
	 * @param source 密码密文
	 * @return strMingWen
	 */
	public static String decrypt(String key,String source){
		String strMingWen = "";
		try {
			strMingWen = new String(EncryptUtil.decrypt(
					EncodeUtil.decodeBase64(source), Security.getKey(key)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strMingWen;
	}
}

/*
 * Builds a DES key from a string's bytes in the platform default charset, so non-ASCII characters
 * change the byte count.
 */
package com.ralsarex.offload.util.security;

import java.security.Key;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Security {

	/**
	 * 由字符串生成DES密钥, 只用前8个字节, 不足8个字节时抛出异常
	 */
	public static Key getKey(String key) throws Exception {
		DESKeySpec keySpec = new DESKeySpec(key.getBytes());
		return SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
	}
}

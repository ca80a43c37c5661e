/*
 * Hashes a string to its lowercase hex MD5 digest via Commons Codec and returns null for null
 * input; getEncrypt hands out one instance per thread, and main prints a sample hash.
 */
package com.ralsarex.offload.util.security;

import org.apache.commons.codec.digest.DigestUtils;

public final class MD5 {
	private static final ThreadLocal<MD5> local = new ThreadLocal<MD5>();
	
	private MD5() {
	}
	
	public static MD5 getEncrypt() {
		MD5 encrypt = local.get();
		if (encrypt == null) {
			encrypt = new MD5();
			local.set(encrypt);
		}
		return encrypt;
	}
	
	public static String encode(String s) {
		return s == null ? null : DigestUtils.md5Hex(s);
	}
	
	public static void main(String[] args) {
		
		String passwd = "654321";
		
		System.out.println(passwd + " 加密后为： " + encode(passwd));
	}
	
}

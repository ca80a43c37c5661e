/*
 * Process-wide static state that LoginFragment's polling and timer read.
 */
package com.ralsarex.offload.zmz.bean;

public class constance {
	// 认证开始时间
	public static long startTime = System.currentTimeMillis();
	// 是否已经重定向
	public static boolean isRediredted = true;
}

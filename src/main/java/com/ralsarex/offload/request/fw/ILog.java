/*
 * Writes debug messages to logcat under one fixed tag, through a single static call.
 */
package com.ralsarex.offload.request.fw;

import android.util.Log;

/**
 * 请求框架的调试日志, 输出到logcat
 */
public class ILog {
	private static final String TAG = "ILog";

	public static void D(String msg) {
		Log.d(TAG, msg);
	}
}

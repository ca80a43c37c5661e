/*
 * Loads key-value settings from an asset file into a static table once init has run; the getters
 * read that table.
 */
package com.ralsarex.offload.zmz.util;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/** 读取随应用发布的配置文件assets/config.properties **/
public class PropertyManager {
	private static final String TAG = "PropertyManager.java";
	private static final String FILE_NAME = "config.properties";
	private static final Properties properties = new Properties();

	public static void init(Context context) {
		try {
			InputStream in = context.getAssets().open(FILE_NAME);
			// If the file is missing or unreadable, the error is logged and the table stays empty.
			properties.load(in);
			in.close();
		} catch (Exception e) {
			Log.e(TAG, "init(): " + e.getMessage());
		}
	}

	/** 账号服务器地址 **/
	public static String getBaseIp() {
		return properties.getProperty("base_ip");
	}

	/** 账号服务器端口 **/
	public static int getBasePort() {
		// Throws NumberFormatException when the key is missing or not a number, including before
		// init has run.
		return Integer.parseInt(properties.getProperty("base_port"));
	}
}

/*
 * Gives the app one lazily created wrapper per preferences file (status, config, cache, wifi,
 * account and setting), each holding a SharedPreferences and a single Editor opened in init.
 * Callers fetch a wrapper through a get...Instance method, then read values with fixed or
 * caller-given defaults and write single values that are committed at once. Each wrapper is
 * created on its first request and reused afterwards, so its mode is fixed by whichever getter
 * call came first.
 */
package com.ralsarex.offload.global;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @defgroup Brownses Brownses
 */
public class SharedPreferencesWrapper {
	
	/**
	 * @ingroup Brownses
	 * @brief 表示存储状态的文件名
	 */
	public static final String STATUS_FILE_NAME = "OffloadStatusData";
	
	/**
	 * @ingroup Brownses
	 * @brief 表示存储登陆信息的文件名
	 */
	public static final String CONFIG_INFO_FILE_NAME = "OffloadConfigInfoData";
	
	/**
	 * @ingroup Brownses
	 * @brief  表示存储缓存相关数据的文件名
	 */
	public static final String CACHE_INFO_FILE_NAME = "OffloadCacheInfoData";
	
	/**
	 * @ingroup Brownses
	 * @brief  表示存储WIFI相关数据的文件名
	 */
	public static final String WIFI_INFO_FILE_NAME = "OffloadWifiInfoData";

	/**
	 * @ingroup Brownses
	 * @brief  表示存储当前账号信息数据的文件名
	 */
	public static final String ACCOUNT_INFO_FILE_NAME = "OffloadAccountInfoData";

	/**
	 * @ingroup Brownses
	 * @brief  表示存储Setting数据的文件名
	 */
	public static final String SETTING_INFO_FILE_NAME = "setting";
	
	/**
	 * Each static field caches the wrapper for one file and stays null until its getter is first
	 * called.
	 */
	private static SharedPreferencesWrapper statusSFWrapper;

	private static SharedPreferencesWrapper configInfoSFWrapper;

	private static SharedPreferencesWrapper cacheInfoSFWrapper;

	private static SharedPreferencesWrapper wifiInfoSFWrapper;

	private static SharedPreferencesWrapper accountInfoSFWrapper;

	private static SharedPreferencesWrapper settingInfoSFWrapper;
	
	/**
	 * Set by init; every read method uses it, so a wrapper only works after init has run.
	 */
	private SharedPreferences mSharedPreferences;
	
	/**
	 * Shared by all write methods and clear of this wrapper; each call puts one change and commits
	 * it, so changes never pile up between calls.
	 */
	private SharedPreferences.Editor editor;
	 
	/**
	 * Creates the status wrapper in MODE_PRIVATE on the first call through init(String) and
	 * returns that same object on every later call.
	 */
	public static SharedPreferencesWrapper getStatusInstance() {

		if (statusSFWrapper == null) {
			statusSFWrapper = new SharedPreferencesWrapper();
			statusSFWrapper.init(STATUS_FILE_NAME);
		}
		return statusSFWrapper;
	}
	
	public static SharedPreferencesWrapper getConfigInfoInstance() {
		if (configInfoSFWrapper == null) {
			configInfoSFWrapper = new SharedPreferencesWrapper();
			configInfoSFWrapper.init(CONFIG_INFO_FILE_NAME);
		}
		return configInfoSFWrapper;
	}
	
	public static SharedPreferencesWrapper getCacheInfoInstance() {
		if (cacheInfoSFWrapper == null) {
			cacheInfoSFWrapper = new SharedPreferencesWrapper();
			cacheInfoSFWrapper.init(CACHE_INFO_FILE_NAME);
		}
		return cacheInfoSFWrapper;
	}
	
	public static SharedPreferencesWrapper getWifiInfoInstance() {
		if (wifiInfoSFWrapper == null) {
			wifiInfoSFWrapper = new SharedPreferencesWrapper();
			wifiInfoSFWrapper.init(WIFI_INFO_FILE_NAME);
		}
		return wifiInfoSFWrapper;
	}

	public static SharedPreferencesWrapper getAccountInfoInstance() {
		if (accountInfoSFWrapper == null) {
			accountInfoSFWrapper = new SharedPreferencesWrapper();
			accountInfoSFWrapper.init(ACCOUNT_INFO_FILE_NAME);
		}
		return accountInfoSFWrapper;
	}

	public static SharedPreferencesWrapper getSettingInfoInstance() {
		if (settingInfoSFWrapper == null) {
			settingInfoSFWrapper = new SharedPreferencesWrapper();
			settingInfoSFWrapper.init(SETTING_INFO_FILE_NAME);
		}
		return settingInfoSFWrapper;
	}

	/**
	 * The mode only takes effect if this call creates the wrapper; if getStatusInstance() ran
	 * first, the existing private-mode wrapper comes back and mode is not used.
	 */
	public static SharedPreferencesWrapper getStatusInstance(int mode) {

		if (statusSFWrapper == null) {
			statusSFWrapper = new SharedPreferencesWrapper();
			statusSFWrapper.init(STATUS_FILE_NAME, mode);
		}
		return statusSFWrapper;
	}

	/**
	 * Same rule as the status overload: mode matters only when no config wrapper exists yet.
	 */
	public static SharedPreferencesWrapper getConfigInfoInstance(int mode) {

		if (configInfoSFWrapper == null) {
			configInfoSFWrapper = new SharedPreferencesWrapper();
			configInfoSFWrapper.init(CONFIG_INFO_FILE_NAME, mode);
		}
		return configInfoSFWrapper;
	}

	/**
	 * Returns an empty string for a missing key, so a stored empty string looks the same as no
	 * entry; contains tells the two apart.
	 */
	public String readString(String key) {
		return mSharedPreferences.getString(key, "");
	}
	
	public long readLong(String key) {
		// A missing key gives -1, the same as a stored -1.
		return mSharedPreferences.getLong(key,-1);
	}
	
	public int readInt(String key_int) {
		return mSharedPreferences.getInt(key_int,-1);
	}
	
	public float readFloat(String key_float) {
		return mSharedPreferences.getFloat(key_float,-1);
	}
	
	public boolean readBoolean(String key_boolean) {
		// A missing key reads as false.
		return mSharedPreferences.getBoolean(key_boolean,false);
	}
	
	/**
	 * These overloads pass the caller's default straight through instead of the fixed empty
	 * string, -1 or false.
	 */
	public String readString(String key, String defValue) {
		return mSharedPreferences.getString(key, defValue);
	}
	
	public long readLong(String key, long defValue) {
		return mSharedPreferences.getLong(key, defValue);
	}
	
	public int readInt(String key_int, int defValue) {
		return mSharedPreferences.getInt(key_int, defValue);
	}
	
	public float readFloat(String key_float, float defValue) {
		return mSharedPreferences.getFloat(key_float, defValue);
	}
	
	public boolean readBoolean(String key_boolean, boolean defValue) {
		return mSharedPreferences.getBoolean(key_boolean, defValue);
	}

	public void writeString(String key, String value) {
		editor.putString(key, value);
		// commit writes the change to disk before returning, on the calling thread.
		editor.commit();
	}
	
	public void writeLong(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}
	
	public void writeInt(String key_int, int value) {
		editor.putInt(key_int, value);
		editor.commit();
	}
	
	public void writeFloat(String key_float, float value) {
		editor.putFloat(key_float, value);
		editor.commit();
	}
	
	public void writeBoolean(String key_boolean, boolean value) {
		editor.putBoolean(key_boolean, value);
		editor.commit();
	}
	
	public boolean contains(String key){
		return mSharedPreferences.contains(key);
	}
	
	/**
	 * Empties only this wrapper's file, leaving the other files as they are.
	 */
	public void clear(){
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Private so instances come only from the getters, which call init right after construction.
	 */
	private SharedPreferencesWrapper() {
	}
	
	private void init(String fileName) {
		init(fileName, Context.MODE_PRIVATE);
	}

	private void init(String fileName, int mode) {
		// The preferences are opened through LocalApplication.getInstance(), so that instance must
		// exist before any getter runs.
		mSharedPreferences = LocalApplication.getInstance().getSharedPreferences(fileName, mode);
		editor = mSharedPreferences.edit();
	}
}

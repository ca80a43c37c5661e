/*
 * Keeps process-wide mutable state in public static fields that any class reads and writes
 * directly, with no locking: check results, the switchover flag, scan periods, positions and
 * paths. reableCheck and gzReableCheck reset parts of this state between runs.
 */
package com.ralsarex.offload.global;

import android.os.Handler;

import java.io.File;

/**
 * 此类用来设置一些全局变量和常量
 */
public class Cache {
	

	public static final int NOTIFACTIAONID = 74565;

	/** 开关 */
	public static boolean serverIsOn = false;
	// 检测3g是否处于空闲状态
	
	public static Handler startSoapHandler;
	public static boolean check3gPass = false;
	// 检测速度与wifi与3g比对的结果
	public static boolean checkSpeedPass = false;
	
	
	public static boolean checkConnectedPass = false;
	//记录log的文件
	public static 	File  fFile;
	
	//本手机最新版本的存放目录
	public static String  NEW_VERSION_DIR=  "offload/newVersion/";
	//默认的根目录
	public static String DEAFULT_DIR = "/sdcard/loclog/";
	public static int displayWidth;
	//当前的经纬度
	public static double latitude=0;
	public static double longitude=0;
	//是否使用换路
	public static int switchover =1;
	//没有wifi时的坐标
	public static double latitude_noWIFI=0;
	public static double longitude_noWIFI=0;
	//wifi扫描时间
	public static long ScanPeriod = 60;
	//gprs的流量检测
	public static long gprsPeriod = 15;
	//当前的移动速度
	public static double speed = 0;
	//是否开启程序运行的流程
	public static boolean isRun = false;
	
	public static final int wifiCanConnect=1;
	public static final int wifiCanNotconnect=0;
	
	/**
	 * Clears all three check results and sets switchover back to 1, so the next cycle must pass
	 * every check again.
	 */
	public static void reableCheck(){
		check3gPass = false;
		checkSpeedPass = false;
		checkConnectedPass = false;
		Cache.switchover=1;
	}
	//将换路开关打开
	public static void gzReableCheck(){
		
		
		Cache.switchover=1;
	}
     /**
      * Calls SharedPreferencesWrapper.getCacheInfoInstance() and discards its return value.
      */
     public static void refleshCacheFromSP(){
		SharedPreferencesWrapper.getCacheInfoInstance();
	}

}

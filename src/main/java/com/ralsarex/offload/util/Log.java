/*
 * Wraps android.util.Log with a process-wide minimum level and mirrors each message that passes
 * the level check into log.txt under Cache.DEAFULT_DIR. Each level method compares LEVEL with its
 * own constant, sends the message to logcat, then appends it to the file through writeLogToFile.
 * setLevel changes the threshold for all later calls.
 */
package com.ralsarex.offload.util;

import com.ralsarex.offload.global.Cache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log{

	/**
	 * These values match android.util.Log's priority constants, so they can be passed to
	 * isLoggable.
	 */
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final int ASSERT = 7;

	/**
	 * A message is kept when its level is at least LEVEL; the default VERBOSE keeps all of them,
	 * and setLevel(WARN) drops v, d and i.
	 */
	private static int LEVEL = VERBOSE;
	private static DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static String logFormat = "%s: tag:%s--%s";

	/**
	 * Rejects values outside 2..7 with IllegalArgumentException, leaving LEVEL unchanged.
	 */
	public static void setLevel(int newLevel) {
		if (newLevel < VERBOSE || newLevel > ASSERT) {
			throw new IllegalArgumentException("Illegal level" + newLevel);
		}
		LEVEL = newLevel;
	}

	public static void v(String tag, String msg) {
		if (LEVEL <= VERBOSE) {
			android.util.Log.v(tag, msg);
			writeLogToFile(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (LEVEL <= DEBUG) {
			android.util.Log.d(tag, msg);
			writeLogToFile(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (LEVEL <= INFO) {
			android.util.Log.i(tag, msg);
			writeLogToFile(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (LEVEL <= WARN) {
			android.util.Log.w(tag, msg);
			writeLogToFile(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LEVEL <= ERROR) {
			android.util.Log.e(tag, msg);
			writeLogToFile(tag, msg);
		}
	}

	/**
	 * The exception goes to logcat only; the file line holds just the message.
	 */
	public static void e(String tag, String msg, Exception e) {
		if (LEVEL <= ERROR) {
			android.util.Log.e(tag, msg, e);
			writeLogToFile(tag, msg);
		}
	}

	/**
	 * Consults logcat's per-tag setting only and ignores LEVEL.
	 */
	public static boolean isLoggable(String tag, int level) {
		return android.util.Log.isLoggable(tag, level);
	}
	
	/**
	 * Appends one line shaped "<time>: tag:<tag>--<msg>". Any error is logged to logcat and never
	 * thrown to the caller. Synchronized, as the shared date format is not thread-safe.
	 */
	public static synchronized void writeLogToFile(String tag, String msg){
		try {
			File dir = new File(Cache.DEAFULT_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File logFile = new File(Cache.DEAFULT_DIR, "log.txt");
			if (!logFile.exists()) {
	        	logFile.createNewFile();
	        }
			
			Date now = new Date();
        	String dateStr = dateFormat.format(now);
        	String logText = String.format(logFormat, dateStr,tag,msg);
        	FileWriter filerWriter = new FileWriter(logFile, true);
        	BufferedWriter bufWriter = new BufferedWriter(filerWriter);
        	try {
        		bufWriter.write(logText);
        		bufWriter.newLine();
        	} finally {
        		bufWriter.close();
        	}
        	filerWriter.close();
		} catch (Exception e) {
			android.util.Log.e(tag, e.getMessage());
		}
	}
}

/*
 * Copies this process's logcat lines into a timestamped text file on external storage, on a
 * background thread. A process-wide instance guards a single dumper. start makes one only if none
 * is running. stop ends it and clears the field, so a later start begins a new file.
 */
package com.ralsarex.offload.zmz.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ralsarex.offload.util.DateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

/** 把本进程的logcat输出保存到应用的日志目录 **/
public class LogCatHelper {
	private static final String TAG = "LogCatHelper.java";
	private static LogCatHelper instance;
	private final String dirPath;
	private final String pid;
	private LogDumper logDumper;

	private LogCatHelper() {
		dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/offload/loclog/";
		pid = String.valueOf(android.os.Process.myPid());
	}

	public static synchronized LogCatHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LogCatHelper();
		}
		return instance;
	}

	public synchronized void start() {
		// Calling start again while dumping does nothing.
		if (logDumper == null) {
			logDumper = new LogDumper();
			logDumper.start();
		}
	}

	public synchronized void stop() {
		if (logDumper != null) {
			// Destroying the logcat process ends the blocking readLine, so the thread leaves its
			// loop even when no new lines arrive.
			logDumper.stopLogs();
			logDumper = null;
		}
	}

	private class LogDumper extends Thread {
		private volatile boolean running = true;
		private Process process;

		void stopLogs() {
			running = false;
			if (process != null) {
				process.destroy();
			}
		}

		@Override
		public void run() {
			FileWriter out = null;
			try {
				// The time format puts the process id into every line, and the filter below relies
				// on that.
				process = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				new File(dirPath).mkdirs();
				out = new FileWriter(new File(dirPath, "logcat-" + DateUtil.getNow() + ".txt"));
				String line;
				while (running && (line = reader.readLine()) != null) {
					// 只保留本进程的日志
					if (line.contains(pid)) {
						out.write(line + "\n");
						// Flushed per line, so the file holds every kept line up to the moment the
						// app dies.
						out.flush();
					}
				}
			} catch (Exception e) {
				// Any failure, such as logcat being unavailable, just ends the dump with a
				// warning.
				Log.w(TAG, "logcat不可用, 不保存日志: " + e.getMessage());
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Destroyed here too, so the child process never outlives the thread.
				if (process != null) {
					process.destroy();
				}
			}
		}
	}
}

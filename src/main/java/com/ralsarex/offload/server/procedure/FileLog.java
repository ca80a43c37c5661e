/*
 * Keeps a single text log file whose path is held in the shared static Cache.fFile, set by
 * createLogFile when a FileLog is constructed. writeLog opens an entry with a "日期：" timestamp
 * line. appendLog adds lines and closes the entry with a "success" or "failed" line followed by a
 * blank line. createLogEntities reads that layout back into LogEntity objects. readLog and
 * createLogEntities store their results in instance fields that the getters return.
 */
package com.ralsarex.offload.server.procedure;

import com.ralsarex.offload.R;
import com.ralsarex.offload.global.Cache;
import com.ralsarex.offload.global.LocalToast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 日志管理模块，主要负责日志的创建，读取，写入
 */
public class FileLog {
    /**
     * Filled by createLogEntities and null until it has run.
     */
    private ArrayList<LogEntity> logEntities;
    private ArrayList<String> logString;

    /** 创建对象 */
    public FileLog() {
	createLogFile();
    }

    /** 构建日志文件 */
    public void createLogFile() {
	// Reassigns the shared path on every call; an existing file is left as it is, so earlier
	// entries survive.
	Cache.fFile = new File(Cache.DEAFULT_DIR + "log.txt");

	if (!Cache.fFile.exists()) {
	    try {
		if (!Cache.fFile.getParentFile().exists())
		    Cache.fFile.getParentFile().mkdirs();
		// 创建文件
		Cache.fFile.createNewFile();

	    } catch (IOException e) {
		// A failure is reported only by a toast, and the constructor still completes.
		LocalToast.showToast(R.string.create_file_fail);
		e.printStackTrace();
	    }
	}

    }

    /** 读取日志内容到对象内(String类型) */
    public void readLog() {
	StringBuilder stringBuid = new StringBuilder();
	try {
	    if (Cache.fFile != null) {
		FileInputStream in = new FileInputStream(Cache.fFile);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		// Replaces any earlier list. Only non-empty lines are kept, so the blank separators
		// written by appendLog are dropped.
		logString = new ArrayList<String>();
		// 把FileInputStream和BufferedReader连接起来，就能够一行一行读取了。
		String line = null;
		while ((line = br.readLine()) != null) {
		    stringBuid.append(line + "\n");
		    if (!line.equals("")) {
			logString.add(line);
		    }
		}
		in.close();
		br.close();
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /**   读取日志内容到对象内(LogEntity对象)
     */
    public ArrayList<LogEntity> createLogEntities() {
	FileReader reader = null;
	BufferedReader bufReader = null;
	StringBuilder stringBuid = new StringBuilder();

	try {
	    if (Cache.fFile != null) {
		reader = new FileReader(Cache.fFile);
		bufReader = new BufferedReader(reader);
		// This also resets logString to an empty list, so getLogString returns no lines until
		// readLog runs again.
		logString = new ArrayList<String>();
		logEntities = new ArrayList<LogEntity>();
		String strLine = null;
		LogEntity le = null;
		while ((strLine = bufReader.readLine()) != null) {
		    // A date line starts a new entity and clears the text gathered so far; the time is the
		    // rest of the line after the three-character "日期：" prefix.
		    if (strLine.startsWith("日期")) {
			le = new LogEntity();

			stringBuid.delete(0, stringBuid.length());
			le.setTime(strLine.substring(
				"日期：".length(),
				strLine.length()));
			continue;
		    } else if (strLine.equals("success") && le != null) {
			le.setContent(stringBuid.toString());
			le.setCondition(true);
			logEntities.add(le);
			continue;
		    } else if (strLine.equals("failed") && le != null) {
			le.setContent(stringBuid.toString());
			le.setCondition(false);
			logEntities.add(le);
			continue;
		    } else if (!strLine.equals("")) {
			stringBuid.append(strLine + "\n");
		    }
		}
	    } else {
		// Without a file path the result is null, whereas an empty file gives an empty list.
		return null;
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
	    try {
		if (reader != null)
		    reader.close();
		if (bufReader != null) {
		    bufReader.close();
		}
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	// After an IOException this holds only the entities parsed before the error.
	return logEntities;
    }

    /** 
     * 写入带日期的新日志
     * @param content 日志的内容
     */
    public void writeLog(String content) {
	FileWriter writer = null;
	try {
	    writer = new FileWriter(Cache.fFile, true);
	    BufferedWriter bw = new BufferedWriter(writer);
	    Date date = new Date();
	    SimpleDateFormat sDataForamat = new SimpleDateFormat(
		    "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	    String strTime = "日期：" + sDataForamat.format(date);

	    // Writes a timestamp line in yyyy-MM-dd HH:mm:ss form, then the content line. The entry
	    // stays open until appendLog writes success or failed.
	    bw.write(strTime + "\n" + content + "\n");
	    bw.flush();// 清空缓冲区，不写这句不会写入文件
	    bw.close();

	} catch (IOException e) {
	    LocalToast.showToast(R.string.create_file_fail);
	    e.printStackTrace();
	} finally {
	    try {
		if (writer != null)
		    writer.close();
	    } catch (IOException e) {
		LocalToast.showToast(R.string.create_file_fail);
	    }
	}
    }

    /** 追加式写入日志 
     */
    public void appendLog(String content) {
	FileWriter writer = null;
	try {
	    writer = new FileWriter(Cache.fFile, true);
	    BufferedWriter bw = new BufferedWriter(writer);
	    bw.write(content + "\n");
	    // Only the two terminator words get an extra blank line, which separates finished entries
	    // in the file.
	    if (content.equals("success") || content.equals("failed")) {
		bw.newLine();
	    }
	    bw.flush();// 清空缓冲区，不写这句不会写入文件
	    bw.close();

	} catch (IOException e) {
	    LocalToast.showToast(R.string.create_file_fail);
	    e.printStackTrace();
	} finally {
	    try {
		if (writer != null)
		    writer.close();
	    } catch (IOException e) {
		LocalToast.showToast(R.string.create_file_fail);
	    }
	}
    }

    /** 删除一个文件 */
    public static void deleteLogFile() {
	// The same message is shown whether or not a file existed. This static method relies on
	// Cache.fFile having been set by createLogFile.
	if (!Cache.fFile.exists()) {
	    LocalToast.showToast(R.string.msg_delete_over);
	} else {
	    Cache.fFile.delete();
	    LocalToast.showToast(R.string.msg_delete_over);
	}
    }

    public ArrayList<String> getLogString() {
	return logString;
    }

    /** 返回日志实体集合 */
    public ArrayList<LogEntity> getLogEntities() {
	return logEntities;
    }

}

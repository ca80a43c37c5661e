/*
 * Reads and writes files under the external storage root. That path is fixed when the object is
 * made and ends in a slash, so relative names can be appended directly.
 */
package com.ralsarex.offload.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡文件操作, 路径都相对于外部存储根目录
 */
public class FileUtils {
	private String SDPATH;

	public FileUtils() {
		SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	/** 判断SD卡上的文件是否存在 */
	public boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	/**
	 * 将InputStream中的数据写入SD卡的path/fileName
	 * 
	 * @return 写入的文件, 失败时为null
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			File dir = new File(SDPATH + path);
			// Creates any missing parent folders; if that fails, opening the file below throws and
			// the method returns null.
			dir.mkdirs();
			file = new File(dir, fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int length;
			// Copies in 4 KB chunks until the stream ends; the input is not closed here, so the
			// caller still owns it.
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// 不留下写了一半的文件, 否则下次会被当作已下载
			if (file != null) {
				file.delete();
			}
			file = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}

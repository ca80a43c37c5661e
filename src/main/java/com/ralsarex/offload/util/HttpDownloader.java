/*
 * Fetches URLs over HttpURLConnection, either as text or into a file through FileUtils. downStr
 * reads the whole response line by line; downFile skips the download when the target file already
 * exists and otherwise streams the response into it. Both catch their own exceptions and report
 * through return values; each call overwrites the url field.
 */
package com.ralsarex.offload.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
	private URL url = null;

	public String downStr(String urlStr) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			// 构造一个URL对象
			url = new URL(urlStr);
			// 使用HttpURLConnection打开连接
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// 将得到的数据转化为InputStreamReader
			InputStreamReader isr = new InputStreamReader(
					urlConn.getInputStream());
			// 将InputStreamReader转化为BufferedReader
			buffer = new BufferedReader(isr);
			// readLine drops line terminators, so a multi-line body comes back joined; on failure
			// the text read so far, possibly empty, is returned.
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Returns 1 if path + fileName already exists, 0 after a successful write, and -1 when writing
	 * yields null or any exception occurs; path is joined to fileName directly, so it needs its
	 * trailing separator.
	 */
	public int downFile(String urlStr, String path, String fileName) {
		InputStream inputStream = null;

		try {
			FileUtils fileUtils = new FileUtils();
			if (fileUtils.isFileExist(path + fileName)) {
				return 1;
			} else {
				inputStream = getInputStreamFromUrl(urlStr);
				File resultFile = fileUtils.write2SDFromInput(path, fileName,
						inputStream);
				if (resultFile == null) {
					return -1;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public InputStream getInputStreamFromUrl(String urlStr)
			throws MalformedURLException, IOException {
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		InputStream inputStream = urlConn.getInputStream();
		return inputStream;
	}
}

/*
 * Sends HTTP GET and form-encoded POST requests through the shared client from NetworkUtil and
 * turns each response into a string. The string is the body on 200, otherwise a "statusCode:N"
 * marker or an exception message. Both methods try a request up to three times. getURL follows
 * redirects itself and records each target in the "phone" shared preferences.
 */
package com.ralsarex.offload.wispr;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsarex.offload.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class WisprClient {
	private static final String TAG = "WisprClient.java";

	/** Redirects this client has followed; past ten a redirect comes back as "statusCode:30x". */
	private int redirects = 0;

	/**
	 * Returns the body on 200 and "statusCode:N" on any other code. On an exception it returns the
	 * exception message. A 301 or 302 is followed by recursion, and each Location is saved first.
	 * The timeout is the connection timeout of this request.
	 */
	public String getURL(String url, int timeout, Context context) {
		Log.i(TAG, "url:" + url);
		Log.i(TAG, "timeout = " +timeout);
		String ret;
		HttpResponse response = null;
		try {

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams
					.setConnectionTimeout(httpParameters, timeout);
			DefaultHttpClient httpclient = NetworkUtil.getHttpClient();
			HttpGet get = new HttpGet(url); 
			get.setParams(httpParameters);
			get.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);// 不让HttpClient自动重定向，自己拦截
			
			// Both headers are added to every URL without the checked word, each redirect target
			// included, because the recursive call passes through here again.
			if (!url.contains("baidu")) {
				get.addHeader("User-Agent", "ChinaUnicom WLAN Client");
				Log.i(TAG, "contains  baidu  , jiushi is redirt or not");
				get.addHeader("Referer",url);
			}
			int statusCode = 0;
			// Makes up to three attempts. A connect timeout retries without touching statusCode,
			// so three timeouts leave 0 and the result is "statusCode:0". Any other exception sets
			// -1 and then retries. The first response of any status ends the loop.
			for (int i = 0; i < 3; i++) {
				try {
					Log.i(TAG, "get requestLine   " + get.getRequestLine() +"    " +i);
					response = httpclient.execute(get);
					statusCode = response.getStatusLine().getStatusCode();
					Log.i(TAG, "statusCode:" + statusCode );
				} catch (ConnectTimeoutException cte) {
					continue;
				} catch (Exception e) {
					statusCode = -1;
					e.printStackTrace();
					continue;
				}
				break;
			}
			if (statusCode == 200) {
				Log.i(TAG, "200");
				Log.i(TAG, "当前页面发生重定向了吗---  200");
				try {
					ret = EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (IOException e) {
					ret = e.getMessage();
				}
			} else if ((statusCode == 302  || statusCode == 301) && redirects++ < 10) { 
				Log.i(TAG, "当前页面发生重定向了---  301或302");
				// A 301 or 302 without a Location header makes this throw a NullPointerException,
				// and the outer catch turns it into the return value.
				String Location = response.getFirstHeader("Location").getValue(); 
				// The redirect's body is not read: release its connection back to the pool.
				get.abort();
				SharedPreferences sp = context.getSharedPreferences("phone", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("baspushurl",Location);
					
					editor.putString("wlanuserip",Location.substring(Location.lastIndexOf("=") +1, Location.length()));
					editor.commit();
					
					Log.i(TAG, "Location :" + Location);
				return getURL(Location,timeout,context);
			} else {
				ret = "statusCode:" + statusCode;
				// The body is not read: release its connection back to the pool.
				get.abort();
				Log.i(TAG, "else");
			}
		} catch (Exception e) {
			ret = e.getMessage();
			e.printStackTrace();
		}
		Log.i(TAG, "ret:" + ret);
		return ret;
	}

	/**
	 * Uses the same retry loop and result strings as getURL but follows no redirects, so a 301 or
	 * 302 returns "statusCode:30x"; the params are form-encoded as UTF-8.
	 */
	public String postURL(String url, List<? extends NameValuePair> params,
			int timeout) {
		Log.i(TAG, "url = "+url);
		String ret;
		HttpResponse response = null;
		try {
			DefaultHttpClient httpclient = NetworkUtil.getHttpClient();
			int statusCode = 0;
			HttpPost post = new HttpPost(url);
			post.addHeader("User-Agent", "ChinaUnicom WLAN Client");
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			post.setEntity(entity);
			for (int i = 0; i < 3; i++) {
				try {
					Log.i(TAG, "post requestLine － "
							+ post.getRequestLine() + " i = " + i);
					response = httpclient.execute(post);
					statusCode = response.getStatusLine().getStatusCode();
					Log.i(TAG, "statusCode:" + statusCode);
				} catch (ConnectTimeoutException cte) {
					continue;
				} catch (Exception e) {
					Log.i(TAG, "e.getMessage() = " + e.getMessage());
					statusCode = -1;
					e.printStackTrace();
					continue;
				}
				break;
			}
			Log.i(TAG, "statusCode - " + statusCode);
			if (statusCode == 200) {
				try {
					ret = EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (IOException e) {
					ret = e.getMessage();
				}
			} else {
				ret = "statusCode:" + statusCode;
				// The body is not read: release its connection back to the pool.
				post.abort();
			}

		} catch (Exception e) {
			ret = e.getMessage();

		}
		Log.i(TAG, "ret = " + ret);
		return ret;
	}

}

/*
 * Performs the three HTTP exchanges of a portal session: a probe GET that the gateway answers with
 * redirect XML, a login POST, and a logoff POST. Each reply is parsed by XmlParse into an entry
 * object. The calls share state through the private "phone" SharedPreferences. requestRedirect
 * stores basname and setuseronline, requestLogin reads those back and stores useronline_id and the
 * logoff URL, and requestLogoff reads all of them, so the calls must run in that order. Every
 * method catches its exceptions, logs them and returns null.
 */
package com.ralsarex.offload.wispr;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsarex.offload.util.Log;
import com.ralsarex.offload.util.XmlParse;
import com.ralsarex.offload.wispr.entry.LoginResponse;
import com.ralsarex.offload.wispr.entry.LogoffResponse;
import com.ralsarex.offload.wispr.entry.RedirectResponse;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * WISPr网络接入使用工具
 */
public class WisprClientUtil {

	private static final String TAG = "WisprClientUtil";

	/**
	 * Passed as the timeout argument to every WisprClient request made in this class.
	 */
	private static final int timeout = 3000;

	/**
	 * 网络接入的UserURL链接地址
	 * 
	 * @param url
	 *            网络接入的UserURL链接地址
	 * @return
	 */
	public static RedirectResponse requestRedirect(String url, Context context) {
		RedirectResponse redirectResponse = null;
		try {
			Log.i(TAG, "url:" + url);
			WisprClient client = new WisprClient();
			String response = client.getURL(url, timeout, context);
			Log.i(TAG, "response:" + response);
			// A reply containing an HTML tag is an ordinary page rather than portal XML, so an
			// empty RedirectResponse is returned and nothing is stored; the result is non-null but
			// nothing was parsed into it.
			if (response.contains("<html")) {
				return new RedirectResponse();
			}
			XmlParse xmlParse = new XmlParse();
			Log.i(TAG, "request redirect:" + response);
			// XmlParse reads from a stream, so the reply is turned into UTF-8 bytes; any exception
			// from parsing or from reading the result's fields is caught below and becomes a null
			// return.
			redirectResponse = (RedirectResponse) xmlParse.getXmlObject(new ByteArrayInputStream(response.getBytes("UTF-8")),
					RedirectResponse.class);
			// The gateway name and online flag are kept for requestLogin and requestLogoff, which
			// read them from the same file; commit writes synchronously, so they are present
			// before the next request.
			SharedPreferences sp = context.getSharedPreferences("phone", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();// 获取编辑器
			editor.putString("basname", redirectResponse.getBasName());
			editor.putString("setuseronline", redirectResponse.getSetUserOnline());
			editor.commit();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			redirectResponse = null;
		}
		return redirectResponse;
	}

	/**
	 * 登录请求
	 * 
	 * @param loginUrl
	 *            登录url, 在redirect时获取
	 * @param mobileNumber
	 *            手机号码
	 * @param location
	 *            归属地
	 * @param password
	 *            密码
	 * @return
	 */
	public static LoginResponse requestLogin(String loginUrl, String mobileNumber, String location, String password,
			Context context) {
		LoginResponse loginResponse = null;
		Log.i(TAG, "loginUrl = " + loginUrl);
		try {

			SharedPreferences sp = context.getSharedPreferences("phone", Context.MODE_PRIVATE);

			WisprClient client = new WisprClient();
			// The form sends the phone number as username with a fixed region value; keys missing
			// from the phone preferences are sent as empty strings rather than left out.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", mobileNumber));
			params.add(new BasicNameValuePair("userOpenAddress", "gd"));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("basname", sp.getString("basname", "")));
			params.add(new BasicNameValuePair("basPushUrl", sp.getString("baspushurl", "")));
			params.add(new BasicNameValuePair("wlanuserip", sp.getString("wlanuserip", "")));
			params.add(new BasicNameValuePair("setUserOnline", sp.getString("setuseronline", "")));

			Log.i(TAG,
					"requestLogin():  " + mobileNumber + "  " + sp.getString("basname", "") + "   "
							+ sp.getString("baspushurl", "") + "   "
							+ sp.getString("wlanuserip", "") + "  "
							+ sp.getString("setUserOnline", ""));
			// The reply is parsed as LoginResponse, and its session id and logoff URL are saved
			// under useronline_id and loginoffurl, the keys requestLogoff posts with.
			String response = client.postURL(loginUrl, params, timeout);
			Log.i(TAG, "request login:" + response);
			XmlParse xmlParse = new XmlParse();
			loginResponse = (LoginResponse) xmlParse.getXmlObject(new ByteArrayInputStream(response.getBytes("UTF-8")),
					LoginResponse.class);
			SharedPreferences.Editor editor = sp.edit();// 获取编辑器
			editor.putString("useronline_id", loginResponse.getUseronline_id());
			editor.putString("loginoffurl", loginResponse.getLogoffURL());
			editor.commit();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			loginResponse = null;
		}
		return loginResponse;
	}

	/**
	 * 下线请求
	 * 
	 * @param logoffUrl
	 *            下线url, 在登录成功时返回
	 * @return
	 */
	public static LogoffResponse requestLogoff(String logoffUrl, Context context) {

		LogoffResponse logoffResponse = null;
		try {
			SharedPreferences sp = context.getSharedPreferences("phone", Context.MODE_PRIVATE);

			WisprClient client = new WisprClient();
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("basname", sp.getString("basname", "")));
			params.add(new BasicNameValuePair("useronline_id", sp.getString("useronline_id", "")));
			params.add(new BasicNameValuePair("wlanuserip", sp.getString("wlanuserip", "")));
			Log.i(TAG,
					"requestLogoff():  " + sp.getString("basname", "") + "  "
							+ sp.getString("useronline_id", "") + "  "
							+ sp.getString("wlanuserip", ""));
			// The POST goes to the URL requestLogin saved under loginoffurl, not to the logoffUrl
			// argument; if that key is absent, an empty string is passed to WisprClient as is.
			String response = client.postURL(sp.getString("loginoffurl", ""), params, timeout);
			Log.i(TAG, "request loginoff:" + response);
			XmlParse xmlParse = new XmlParse();
			// The result is assigned only after a successful parse, so any failure leaves it null
			// even though the catch does not reset it.
			logoffResponse = (LogoffResponse) xmlParse.getXmlObject(new ByteArrayInputStream(response.getBytes("UTF-8")),
					LogoffResponse.class);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return logoffResponse;
	}
}

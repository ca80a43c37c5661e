/*
 * Runs the portal login off the UI thread and then updates the connection screen. doInBackground
 * checks that the active network is settled and not cellular, and waits for the Wi-Fi interface to
 * get an address. It then calls WisprClientUtil.requestRedirect and requestLogin in that order,
 * using the phone number and password kept in the "phone" preferences. Every failure becomes an
 * OTHER_ERROR_CODE message, and a successful login stores the logoff URL for WisprLogoffTask.
 * onPostExecute runs on the UI thread: it closes the progress dialog, broadcasts the outcome and,
 * on success, switches the button, status text and details panel to the connected state.
 */
package com.ralsarex.offload.wispr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.offload.global.Constanst;
import com.ralsarex.offload.global.SharedPreferencesWrapper;
import com.ralsarex.offload.util.Log;
import com.ralsarex.offload.util.NetWorkUtil;
import com.ralsarex.offload.wispr.entry.LoginResponse;
import com.ralsarex.offload.wispr.entry.RedirectResponse;
import com.ralsarex.offload.wispr.entry.WisprResultMessage;
import com.ralsarex.offload.zmz.bean.constance;
import com.ralsarex.offload.zmz.util.ProgressDialogContrl;

import java.lang.ref.WeakReference;

public class WisprLoginTask extends AsyncTask<Void, Void, WisprResultMessage> {
	private static final String TAG = "WisprLoginTask";
	/**
	 * doInBackground reaches system services through this weak reference. The UI code and the
	 * preference reads use the strong context field, which must be an Activity because
	 * onPostExecute casts it.
	 */
	private final WeakReference<Context> weakContext;

	private final Context context;

	private final TextView tvTime;

	private final Handler stepTimeHandler;

	private final Runnable mTicker;

	private final TextView tvConnect;

	private final View llMore;

	private final TextView btConnect;

	private long startTime;

	public WisprLoginTask(Context context, Button btConnect, TextView tvConnect, TextView tvTime, LinearLayout llMore,
			Handler stepTimeHandler, Runnable mTicker) {
		this.weakContext = new WeakReference<Context>(context);

		this.context = context;
		this.btConnect = btConnect;
		this.tvConnect = tvConnect;
		this.tvTime = tvTime;
		this.llMore = llMore;
		this.stepTimeHandler = stepTimeHandler;
		this.mTicker = mTicker;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d(TAG, "onPreExecute");

	}

	@Override
	protected WisprResultMessage doInBackground(Void... params) {
		Log.d(TAG, "doInBackground");
		try {
			Log.i(TAG, "start wifi request");

			ConnectivityManager connManager = (ConnectivityManager) weakContext.get().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

			if (networkInfo == null) {
				throw new IllegalArgumentException("没有可用的网络");
			}

			// Only TYPE_MOBILE is rejected; any other active network type goes on to the Wi-Fi
			// checks.
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// 检查到当前的连接的是蜂窝网络
				throw new IllegalArgumentException("当前连接蜂窝网络");
			}
			NetworkInfo.State state = networkInfo.getState();
			// A network that is still connecting or disconnecting is refused at once; only the IP
			// poll below waits.
			if (state == NetworkInfo.State.CONNECTING || state == NetworkInfo.State.DISCONNECTING) {
				// 正在连接中或者正在断开连接
				throw new IllegalArgumentException("正在连接中或者正在断开连接");
			}

			WifiManager wifiMgr = (WifiManager) weakContext.get().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

			Log.d("wifiInfo", wifiInfo.toString());
			Log.d("SSID", wifiInfo.getSSID());

			// 取ip, 1s轮询, 最多尝试24次, 仍未取到则抛异常
			String ip = "";
			int count = 0;
			int max = 25;
			// count is raised before the check, so reads happen for count 1 to 24 with a
			// one-second sleep after each empty result, and the 25th pass throws, about 24 seconds
			// at most.
			while (true) {
				count++;
				if (count == max) {
					Log.i(TAG, "未获取到ip,退出");
					throw new IllegalArgumentException("未获取到ip地址");
				}

				ip = NetWorkUtil.getWifiIp(weakContext.get());
				if ("".equals(ip) || "0.0.0.0".equals(ip)) {
					// 通用wifi网络地址为空或者ip地址还未分配的时候, 线程等待
				} else {
					break;
				}

				// An interrupt during the sleep is ignored, and polling goes on.
				try {
					Thread.sleep(1 * 1000);
				} catch (Exception e) {

				}
			}

			Log.i(TAG, "ip:" + ip);

			// This cache store, not the phone preferences, is where WisprLogoffTask later looks
			// for the logoff URL.
			SharedPreferencesWrapper scw = SharedPreferencesWrapper.getCacheInfoInstance();

			SharedPreferences sp = context.getSharedPreferences("phone", Context.MODE_PRIVATE);
			String mobileNumber = sp.getString("phoneNum", "");
			String location = "gd";
			if (mobileNumber == null || location == null) {
				throw new IllegalArgumentException("错误的手机号码或者归属地");
			}
			// Fixed plain-HTTP probe address; a login URL comes back only when the gateway
			// intercepts the request and replies with XML.
			String url = "http://www.baidu.com";

			RedirectResponse redirectResponse = WisprClientUtil.requestRedirect(url, context);
			if (redirectResponse == null) {
				Log.e(TAG, "redirect null");
				throw new IllegalArgumentException("重定向失败");
			}

			// requestRedirect returns a non-null empty response when it receives HTML, so this
			// check is what turns an ordinary page into a failure.
			if (redirectResponse.getLoginURL() == null || redirectResponse.getLoginURL().length() == 0) {
				Log.e(TAG, "redirect url null");
				throw new IllegalArgumentException("获取重定向地址失败");
			}

			String loginUrl = redirectResponse.getLoginURL();
			String password = sp.getString("pwd", "");
			LoginResponse loginResponse = WisprClientUtil.requestLogin(loginUrl, mobileNumber, location, password,
					context);
			if (loginResponse == null) {
				throw new IllegalArgumentException("登录请求失败");
			}

			// WISPr 50 is the only accepted login; 100 (rejected), 255 (gateway error) and the rest fail.
			if (!"50".equals(loginResponse.getResponseCode())) {
				// A rejected login clears the smspassword entry in the cache store before
				// reporting failure, and the stored logoff URL is left unchanged.
				scw.writeString("smspassword", null);
				return new WisprResultMessage(WisprResultMessage.OTHER_ERROR_CODE, "loginResponse.getResponseCode() is " + loginResponse.getResponseCode());
			}
			// 记录下线url
			String logoffUrl = loginResponse.getLogoffURL();

			// Written only when the code is 50, so a logoff after a failed login uses whatever URL
			// an earlier success left here.
			scw.writeString("logoff", logoffUrl);
			Log.i(TAG, "logoff url: " + logoffUrl);
		} catch (Exception e) {
			e.printStackTrace();
			return new WisprResultMessage(WisprResultMessage.OTHER_ERROR_CODE, e.getMessage());
		}
		return new WisprResultMessage(WisprResultMessage.SUCCESS_CODE, WisprResultMessage.SUCCESS_MSG);
	}

	@Override
	protected void onPostExecute(WisprResultMessage result) {
		super.onPostExecute(result);
		Log.d(TAG, "onPostExecute");

		// The dialog is closed before any branch runs, so it is dismissed whatever the result; the
		// cast requires the context to be an Activity.
		if (ProgressDialogContrl.isShowingProgress()) {
			ProgressDialogContrl.getInstance((Activity) context).closeProgressbar();
		}

		if (result != null) {
			switch (result.resultCode) {
			case WisprResultMessage.WRONG_WIFI_PASSWORD_CODE:
				Log.w(TAG, "认证密码过期");
				Toast.makeText(context, "认证密码过期", Toast.LENGTH_LONG).show();
				break;
			case WisprResultMessage.OTHER_ERROR_CODE: {
				// The fail broadcast carries the error text under "msg"; the connected flag and
				// the views stay as they were.
				Intent intent = new Intent("chinanet_login_fail");
				intent.putExtra("msg", result.message);

				weakContext.get().sendBroadcast(intent);
				Log.e(TAG, "认证异常:" + result.message);
				Toast.makeText(context, "认证异常", Toast.LENGTH_LONG).show();
				break;
			}
			case WisprResultMessage.SUCCESS_CODE: {
				// 登录成功
				Constanst.isChinaNetOn = true;

				Intent intent = new Intent("chinanet_login_success");
				intent.putExtra("msg", result.message);

				weakContext.get().sendBroadcast(intent);
				Log.i(TAG, "登录成功");
				Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
				btConnect.setText("断   开");

				tvConnect.setText("已连接");

				// The start time is recorded in a static shared field; this task does not post the
				// ticker itself.
				constance.startTime = System.currentTimeMillis();
				llMore.setVisibility(View.VISIBLE);
				// The SSID and isConnected=true go into the "WifiName" preferences, and
				// WisprLogoffTask sets isConnected back to false after a successful logoff.
				SharedPreferences sp = context.getSharedPreferences("WifiName", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("wifiname", getWifiName());
				editor.putBoolean("isConnected", true);
				Log.i(TAG, "getWifiName() = " + getWifiName());
				editor.commit();

				break;
			}
			default:
				Toast.makeText(context, "未知异常", Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	/**
	 * Reads the current SSID through the strong context, and returns an empty string only when the
	 * platform gives no connection info.
	 */
	public String getWifiName() {
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		if (wifiInfo != null) {
			return wifiInfo.getSSID();
		}
		return "";
	}


}

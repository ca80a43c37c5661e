/*
 * Login screen that connects or disconnects through WISPr tasks and shows connection state and
 * elapsed time. On first creation it loads saved credentials and starts MyHandler. Every five
 * seconds the handler compares the current SSID with the saved name and checks the global redirect
 * flag. It then switches the button, labels and extra links, and starts or stops a once-a-second
 * ticker that counts from constance.startTime. The connect button picks login or logoff from its
 * own label and passes the shared widgets, stepTimeHandler and mTicker to the task. onDestroy
 * clears both handlers.
 */
package com.ralsarex.offload.zmz.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.offload.R;
import com.ralsarex.offload.wispr.WisprLoginTask;
import com.ralsarex.offload.wispr.WisprLogoffTask;
import com.ralsarex.offload.zmz.activity.ChangePwdAct;
import com.ralsarex.offload.zmz.activity.SearchAct;
import com.ralsarex.offload.zmz.bean.constance;
import com.ralsarex.offload.zmz.util.ProgressDialogContrl;

import de.greenrobot.event.EventBus;

public class LoginFragment extends Fragment implements View.OnClickListener{
	private static final String TAG = "LoginFragment.java";
	public TextView tvPhoneNum;
	public String phoneNum;
	public String pwd;
	private SharedPreferences sp;
	public TextView tvConnect;
	private View view;
	/**
	 * Static, so every instance of this fragment refers to the last button inflated.
	 */
	private static Button btConnect;
	private TextView tvChangePwd;
	private TextView tvSearch;
	public TextView tvTime;
	private LinearLayout llMore;
	// 定时器
	private Runnable mTicker;
	boolean isStart = false;
	// 用于辅助定时器
	private final Handler stepTimeHandler = new Handler();
	boolean isFirst = true;
	Handler handler = new MyHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached across onCreateView calls and detached from its old parent
		// first, because a view that still has a parent cannot be added to a new container. Saved
		// credentials and the polling loop are set up only on the first creation.
		if (view != null) {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}
			Log.i(TAG,"not first");
		} else {
			Log.i(TAG,"first");
			view = inflater.inflate(R.layout.zmz_fragment_login, container,
					false);
			tvPhoneNum = (TextView) view.findViewById(R.id.tv_phone);
			tvConnect = (TextView) view.findViewById(R.id.tv_connect);
			tvTime = (TextView) view.findViewById(R.id.tv_time);
			sp = getActivity().getSharedPreferences("phone",
					Context.MODE_PRIVATE);
			// 保存账号信息
			if (sp.getBoolean("isSave", false)) {
				tvPhoneNum.setText(sp.getString("phoneNum", ""));
				phoneNum = sp.getString("phoneNum", "");
				pwd = sp.getString("pwd", "");
			}
			btConnect = (Button) view.findViewById(R.id.bt_connect);
			llMore = (LinearLayout) view.findViewById(R.id.ll_more);
			tvSearch = (TextView) view.findViewById(R.id.tv_search);
			tvChangePwd = (TextView) view.findViewById(R.id.tv_change_pwd);
			// 为按钮设置监听
			btConnect.setOnClickListener(this);
			tvSearch.setOnClickListener(this);
			tvChangePwd.setOnClickListener(this);
			// 开始定期检查连接状态
			handler.sendEmptyMessage(1);
		}
		return view;
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Message 1 is obtained up front so the loop can reschedule itself at the end of
				// every pass, whether connected or not.
				Message message = obtainMessage(1);
				SharedPreferences sp = getActivity().getSharedPreferences(
						"WifiName", Context.MODE_PRIVATE);
				Log.i(TAG,"getWifiName() = "+getWifiName());
				Log.i(TAG,"Constance.isRediredted = "+constance.isRediredted);
				// Connected only when the saved name equals the raw getSSID value and isRediredted
				// is false, so the name has to be stored in that same form.
				if (sp.getString("wifiname", "111").equals(getWifiName()) && !constance.isRediredted) {
					Log.i(TAG, "if ");
					btConnect.setText("断    开");
					tvConnect.setText("已连接");
					llMore.setVisibility(View.VISIBLE);
					// Only a zeroed display starts a new ticker, so later polls while connected
					// don't stack extra runnables.
					if (tvTime.getText().toString().equals("00 : 00 : 00")) {
						Log.i(TAG, "time start");
						mTicker = new Runnable() {
							public void run() {
								String content = showTimeCount(System
										.currentTimeMillis()
										- constance.startTime);
								tvTime.setText(content);
								long now = SystemClock.uptimeMillis();
								// Rounds up to the next whole second of uptime; for example, now
								// 12345 gives next 13000.
								long next = now + (1000 - now % 1000);
								// 定时器，在下一个整秒时再次执行
								stepTimeHandler.postAtTime(mTicker, next);
							}
						};
						// 主动调用，
						mTicker.run();
					}
				} else {
					Log.i(TAG, " else ");
					// 没有连接
					btConnect.setText("连    接");
					tvTime.setText("00 : 00 : 00");
					tvConnect.setText("未连接");
					llMore.setVisibility(View.GONE);
					// mTicker stays null until the first connected poll, so it is checked before
					// removal.
					if (null != mTicker) {
						stepTimeHandler.removeCallbacks(mTicker);
					}
				}
				sendMessageDelayed(message, 5000);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this); // 取消注册
		// 移除handler中所有待处理的消息
		handler.removeCallbacksAndMessages(null);
		// 停止计时器
		stepTimeHandler.removeCallbacksAndMessages(null);
	}

	/** 按钮点击事件 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_connect:
			// 如果显示连接，直接开始连接
			if (btConnect.getText().toString().contains("连")) {
				ProgressDialogContrl.getInstance(getActivity())
						.showProgressbar("连接中...");
				// Login starts only on an active Wi-Fi network; the progress dialog is closed here
				// only in the failure path.
				boolean isConnected = isWifi();
				if (isConnected) {
					// mTicker may still be null here if no timer has run yet.
					new WisprLoginTask(getActivity(), btConnect, tvConnect,
							tvTime, llMore, stepTimeHandler, mTicker)
							.execute();
				} else {
					Toast.makeText(getActivity(), "请连接无线网络",
							Toast.LENGTH_LONG).show();
					ProgressDialogContrl.getInstance(getActivity())
							.closeProgressbar();
				}
			} else {
				ProgressDialogContrl.getInstance(getActivity())
						.showProgressbar("断开中...");
				// Logoff runs without a Wi-Fi check.
				new WisprLogoffTask(getActivity(), btConnect, tvConnect, tvTime,
						llMore, stepTimeHandler, mTicker).execute();
			}

			break;
		case R.id.tv_search:
			// 点击后，转到SearchAct
			Intent intent2 = new Intent(getActivity(), SearchAct.class);
			startActivity(intent2);
			break;
		case R.id.tv_change_pwd:
			// 点击后，转到ChangePwdAct
			Intent intent = new Intent(getActivity(), ChangePwdAct.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 判断手机是否处于无线网络状态下，若是则返回true，否则false
	 * 
	 * @param mContext
	 * @return boolean
	 */
	public boolean isWifiConnected(Context mContext) {
		if (mContext != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				// Uses isAvailable, which can be true without a live connection; a null context or
				// missing Wi-Fi info gives false.
				return mWiFiNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 判定手机是否处于网络连接状态
	 * 
	 * @return boolean
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 判定是否处于wifi状态
	 * 
	 * @return boolean
	 */
	public boolean isWifi() {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			int nType = activeNetInfo.getType();
			// An active network of any other type, or no active network, gives false.
			if (nType == ConnectivityManager.TYPE_WIFI) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 获取连接的Wifi的名称
	 * 
	 * @return String
	 */
	public String getWifiName() {
		WifiManager mWifiManager = (WifiManager) getActivity()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			return wifiInfo.getSSID();
		}
		return "";
	}

	/**
	 * 计时：时分秒
	 * 
	 * @param time
	 */
	public String showTimeCount(long time) {
		// Durations of 360000000 ms (100 hours) or more show zeros, which keeps hours to two
		// digits. For example, 3725000 ms gives 1 hour, 2 minutes and 5 seconds, formatted as "01
		// : 02 : 05".
		if (time >= 360000000) {
			return "00 : 00 : 00";
		}
		String timeCount = "";
		long hourc = time / 3600000;
		String hour = "0" + hourc;
		hour = hour.substring(hour.length() - 2, hour.length());

		long minuec = (time - hourc * 3600000) / (60000);
		String minue = "0" + minuec;
		minue = minue.substring(minue.length() - 2, minue.length());

		long secc = (time - hourc * 3600000 - minuec * 60000) / 1000;
		String sec = "0" + secc;
		sec = sec.substring(sec.length() - 2, sec.length());
		timeCount = hour + " : " + minue + " : " + sec;
		return timeCount;
	}
}

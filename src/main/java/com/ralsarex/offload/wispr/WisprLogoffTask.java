/*
 * Runs the portal logoff off the UI thread and restores the disconnected screen. doInBackground
 * goes on only if the cache store holds the logoff URL written by a successful WisprLoginTask. It
 * then calls WisprClientUtil.requestLogoff and maps the response code to a result. onPostExecute
 * closes the progress dialog and broadcasts one of three outcomes. On success it also resets the
 * views, clears isConnected and stops the ticker the caller posted on stepTimeHandler.
 */
package com.ralsarex.offload.wispr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.ralsarex.offload.wispr.entry.LogoffResponse;
import com.ralsarex.offload.wispr.entry.WisprResultMessage;
import com.ralsarex.offload.zmz.util.ProgressDialogContrl;

public class WisprLogoffTask extends AsyncTask<Void, Void, WisprResultMessage> {
	private static final String TAG = "WisprLogoffTask";

	private final Context context;

	private final TextView tvTime;

	private final Handler stepTimeHandler;

	private final Runnable mTicker;

	private final TextView tvConnect;

	private final LinearLayout llMore;

	private final Button btConnect;

	public WisprLogoffTask(Context context, Button btConnect, TextView tvConnect, TextView tvTime,
			LinearLayout llMore, Handler stepTimeHandler, Runnable mTicker) {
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
			String logoffUrl = SharedPreferencesWrapper.getCacheInfoInstance().readString("logoff", null);

			// A missing URL means no successful login has been recorded, so no request is sent and
			// the result carries OTHER_ERROR_MSG.
			if (logoffUrl != null) {
				Log.i(TAG, "doInBackground(): logoffUrl = " + logoffUrl);
				// The cached URL only decides whether to proceed, because requestLogoff posts to
				// the loginoffurl value kept in the phone preferences.
				LogoffResponse logoffResponse = WisprClientUtil.requestLogoff(logoffUrl, context);
				if (logoffResponse == null) {
					throw new IllegalArgumentException("下线请求失败");
				}
				// Only "150" counts as success and "255" maps to ERROR_CODE; any other code
				// throws, so it ends as OTHER_ERROR_CODE with that message.
				if ("150".equals(logoffResponse.getResponseCode())) {
					return new WisprResultMessage(WisprResultMessage.SUCCESS_CODE, WisprResultMessage.SUCCESS_MSG);
				} else if ("255".equals(logoffResponse.getResponseCode())) {
					return new WisprResultMessage(WisprResultMessage.ERROR_CODE, WisprResultMessage.ERROR_MSG);
				} else {
					throw new IllegalArgumentException("下线发生异常");
				}
			} else {
				Log.e(TAG, "log off url null");
				return new WisprResultMessage(WisprResultMessage.OTHER_ERROR_CODE, WisprResultMessage.OTHER_ERROR_MSG);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new WisprResultMessage(WisprResultMessage.OTHER_ERROR_CODE, e.getMessage());
		}
	}

	@Override
	protected void onPostExecute(WisprResultMessage result) {
		super.onPostExecute(result);
		Log.d(TAG, "onPostExecute");

		// The cast requires the context to be an Activity, and the dialog is closed before any
		// outcome is handled.
		if (ProgressDialogContrl.isShowingProgress()) {
			ProgressDialogContrl.getInstance((Activity) context).closeProgressbar();
		}

		if (result != null) {
			switch (result.resultCode) {
			case WisprResultMessage.OTHER_ERROR_CODE: {
				// OTHER_ERROR_CODE clears the connected flag and sends the no-signal action, but
				// leaves the button, texts and ticker untouched.
				Intent intent = new Intent("chinanet_no_signal");
				intent.putExtra("msg", result.message);
				context.sendBroadcast(intent);
				Constanst.isChinaNetOn = false;
				Log.i(TAG, "onPostExecute(): logoff  not   ok !!!");
				Toast.makeText(context, "下线失败", Toast.LENGTH_LONG).show();
				break;
			}
			case WisprResultMessage.SUCCESS_CODE: {
				// 下线成功
				Intent intent = new Intent("chinanet_logoff_success");
				intent.putExtra("msg", result.message);
				context.sendBroadcast(intent);
				Log.i(TAG, "onPostExecute(): logoff   ok !!!");

				btConnect.setText("连   接");

				tvConnect.setText("未连接");
				// The elapsed-time display is reset here, and removeCallbacks below stops the
				// caller's mTicker, so the clock no longer updates it.
				tvTime.setText("00 : 00 : 00");
				llMore.setVisibility(View.GONE);
				SharedPreferences sp = context.getSharedPreferences("WifiName", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isConnected", false);
				editor.commit();
				stepTimeHandler.removeCallbacks(mTicker);

				Constanst.isChinaNetOn = false;
				Toast.makeText(context, "下线成功～", Toast.LENGTH_LONG).show();
				break;
			}
			case WisprResultMessage.ERROR_CODE: {
				// 下线不成功
				Intent intent = new Intent("chinanet_logoff_fail");
				intent.putExtra("msg", result.message);
				context.sendBroadcast(intent);
				Log.i(TAG, "onPostExecute(): logoff not   ok !!!");
				Toast.makeText(context, "下线失败", Toast.LENGTH_LONG).show();
				break;
			}
			// Unknown codes do nothing here, whereas WisprLoginTask shows a toast for them.
			default:
				break;
			}
		}
	}

}

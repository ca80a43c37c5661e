/*
 * Queries usage records for a date range. Two text views open date pickers, and the search button
 * checks that both dates are set and that the start is not after the end, then starts a worker
 * thread. That thread sends one GetUsage line with a random serial, the saved phone number, both
 * dates widened to whole days and basname. It reads one reply line with a ten-second timeout and
 * hands it to the handler. On the main thread the handler splits a reply containing OK into
 * seven-field records and shows them in a SearchInfoDialog, or shows a failure toast.
 */
package com.ralsarex.offload.zmz.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.offload.R;
import com.ralsarex.offload.zmz.bean.SearchInfo;
import com.ralsarex.offload.zmz.dialog.DatePickerDialog;
import com.ralsarex.offload.zmz.dialog.SearchInfoDialog;
import com.ralsarex.offload.zmz.util.PropertyManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** 查询流量使用情况主界面 **/
public class SearchAct extends Activity implements View.OnClickListener {
	private static final String TAG = "SearchAct.java";

	private TextView tvStartDate;
	private TextView tvEndDate;
	private Button btSearch;
	/**
	 * This field is shared by both pickers and reset to the current moment on every click, so each
	 * dialog opens on today.
	 */
	private Calendar c;
	private Socket socket;
	ObjectInputStream ois;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String res = (String) msg.obj;

			// A null obj from a failed worker, or a reply without OK, takes the failure branch.
			if (res != null && res.contains("OK")) {
				// Text before the first {{{ is dropped and then every brace is removed, leaving
				// the records as one space-separated list.
				res = res.substring(res.indexOf("{{{"));
				res = res.replace("{", "");
				res = res.replace("}", "");

				String[] fields = res.split(" ");

				List<SearchInfo> list = new ArrayList<SearchInfo>();
				// Each record uses seven consecutive fields. With fields x D1 T1 D2 T2 y N, the
				// start is D1 newline T1, the end is D2 newline T2 and the total is N. Fields i
				// and i+5 are not used.
				for (int i = 0; i < fields.length; i += 7) {
					SearchInfo searchInfo = new SearchInfo();
					searchInfo.setStartTime(fields[i + 1] + "\n"
							+ fields[i + 2]);
					searchInfo.setEndTime(fields[i + 3] + "\n"
							+ fields[i + 4]);

					searchInfo.setTotalTime(fields[i + 6]);

					list.add(searchInfo);
				}

				SearchInfoDialog searchInfoDialog = new SearchInfoDialog(
						SearchAct.this, list);
				searchInfoDialog.show();
			} else {
				Toast.makeText(SearchAct.this, "查询失败", Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmz_act_search);
		tvStartDate = (TextView) findViewById(R.id.tv_start_date);
		tvEndDate = (TextView) findViewById(R.id.tv_end_date);
		btSearch = (Button) findViewById(R.id.bt_search);

		tvStartDate.setOnClickListener(this);
		tvEndDate.setOnClickListener(this);
		btSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_start_date:
			c = Calendar.getInstance();
			new DatePickerDialog(this, 0, c.get(Calendar.YEAR), c
					.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(String date) {
							// The text chosen in the dialog goes straight into the view; the
							// search button reads it back from there.
							tvStartDate.setText(date);
						}
					}).show();
			break;
		case R.id.tv_end_date:
			c = Calendar.getInstance();
			new DatePickerDialog(this, 1, c.get(Calendar.YEAR), c
					.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(String date) {
							tvEndDate.setText(date);
						}
					}).show();
			break;
		case R.id.bt_search:
			// Removing dashes leaves digit strings. compareTo then orders them as text, which
			// follows date order only when both dates share the picker's fixed-width format.
			final String startTime = tvStartDate.getText().toString()
					.replace("-", "");
			final String endTime = tvEndDate.getText().toString().replace("-",
					"");

			if ("".equals(startTime)) {
				Toast
						.makeText(this, "请输入开始日期", Toast.LENGTH_LONG)
						.show();
			} else if ("".equals(endTime)) {
				Toast.makeText(this, "请输入结束日期", Toast.LENGTH_LONG).show();
			} else if (startTime.compareTo(endTime) > 0) {
				Toast.makeText(this, "开始日期应小于等于结束日期", Toast.LENGTH_LONG).show();
			} else {
				new Thread() {
					@Override
					public void run() {
						String ip = PropertyManager.getBaseIp();
						int port = PropertyManager.getBasePort();
						InetAddress host;
						BufferedWriter out;
						BufferedReader in;
						Socket socket = null;
						try {
							host = InetAddress.getByName(ip);
							socket = new Socket(host, port);
							socket.setSoTimeout(10 * 1000);

							// Each of the three parts is below 1000000 and is joined without
							// padding, so the serial's length varies.
							String lsh = (int) (Math.random() * 1000000) + ""
									+ (int) (Math.random() * 1000000) + ""
									+ (int) (Math.random() * 1000000);

							SharedPreferences sp = getSharedPreferences(
									"phone", Activity.MODE_PRIVATE);

							// Appending 000000 to the start and 235959 to the end covers the first
							// day from its start through the last second of the last day, so both
							// end dates are included.
							String str = "GetUsage {" + lsh + "} {"
									+ sp.getString("phoneNum", "") + "} {"
									+ startTime + " 000000} {" + endTime
									+ " 235959} {"
									+ sp.getString("basname", "") + "}\n";

							out = new BufferedWriter(new OutputStreamWriter(
									socket.getOutputStream()));
							out.write(str);
							out.flush();
							
							in = new BufferedReader(new InputStreamReader(
									socket.getInputStream()));
							// Blocks for at most ten seconds, then throws into the catch below. A
							// null result from a closed connection reaches the handler as a
							// failure.
							String response = in.readLine();

							Message message = new Message();
							message.obj = response;
							handler.sendMessage(message);

							Log.i(TAG, "run(): response = " + response);
						} catch (Exception e) {
							// Any exception sends an empty Message whose obj is null, so the
							// handler shows the query failure toast.
							Log
									.i(TAG, "onClick(): e.getMessage() = "
											+ e.getMessage());
							e.printStackTrace();
							// 通知界面查询失败
							handler.sendMessage(new Message());
						} finally {
							try {
								// This closes the thread's local socket, which is null if
								// connecting threw, not the socket field of the activity.
								if (socket != null) {
									socket.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
			}
			break;
		default:
			break;
		}
	}
}

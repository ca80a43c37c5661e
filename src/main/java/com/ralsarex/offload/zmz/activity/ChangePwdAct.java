/*
 * Changes the user's password by sending one text line to a server over a plain socket and reading
 * one line back. The click handler checks that the new password is not empty and was typed the
 * same way twice, then starts a worker thread. That thread builds a Set command from the phone
 * number, old password and basname saved in the "phone" preferences plus the new password, and
 * waits up to ten seconds for the reply. The reply, or an empty message on any exception, goes to
 * the handler on the main thread, which saves the new password and closes the screen only when the
 * reply contains OK.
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
import android.widget.EditText;
import android.widget.Toast;

import com.ralsarex.offload.R;
import com.ralsarex.offload.zmz.util.PropertyManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

/** 密码修改 **/
public class ChangePwdAct extends Activity {
	private static final String TAG = "ChangePwdAct.java";
	private EditText etPhoneNum;
	private EditText etNewPwd;
	private EditText etNewPwd2;
	private Button btConfirm;
	private SharedPreferences sp;

	/**
	 * The handler is created while the activity is constructed, so it runs on the main thread and
	 * can touch views; msg.obj is null when the worker failed, which leads to the failure toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String res = (String) msg.obj;
			if (res != null && res.contains("OK")) {
				SharedPreferences.Editor editor = sp.edit();
				// The value comes from the first field, which the click check already matched
				// against the second, so the stored pwd becomes the old password sent with the
				// next change.
				editor.putString("pwd", etNewPwd.getText().toString());
				editor.commit();
				Toast.makeText(ChangePwdAct.this, "密码修改成功～", Toast.LENGTH_LONG)
						.show();
				finish();
			} else {
				Toast.makeText(ChangePwdAct.this, "密码修改失败～",
						Toast.LENGTH_LONG).show();
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this call comes ahead
		// of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmz_change_pwd);
		inivView();
		initEvent();
	}

	private void inivView() {
		etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
		etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
		etNewPwd2 = (EditText) findViewById(R.id.et_new_pwd2);
		btConfirm = (Button) findViewById(R.id.bt_confirm);
	}

	private void initEvent() {
		// The handler reads sp later, so this assignment must happen before any reply can arrive.
		// A saved phone number is filled in and focus skips to the new password field.
		sp = getSharedPreferences("phone", Activity.MODE_PRIVATE);
		if (!sp.getString("phoneNum", "").equals("")) {
			etPhoneNum.setText(sp.getString("phoneNum", ""));
			etNewPwd.requestFocus();
		}
		btConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String strNewPwd = etNewPwd.getText().toString();
				String strNewPwd2 = etNewPwd2.getText().toString();
				if (strNewPwd.equals("")) {
					Toast.makeText(ChangePwdAct.this, "请输入新密码",
							Toast.LENGTH_LONG).show();
				} else {
					// On a mismatch only the confirm field is cleared, and no request is sent.
					if (!strNewPwd.equals(strNewPwd2)) {
						etNewPwd2.setText("");
						etNewPwd2.requestFocus();
						Toast.makeText(ChangePwdAct.this, "两次密码不一致，请重新输入",
								Toast.LENGTH_LONG).show();
					} else {
						// 开启新的socket连接，得到返回结果
						startThread();
					}
				}
			}
		});
	}

	private void startThread() {
		Thread thread = new Thread() {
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
					// Three random integers are joined without padding, so the length varies:
					// 123456, 78 and 9012 give 123456789012.
					String lsh = (int) (Math.random() * 1000000) + ""
							+ (int) (Math.random() * 1000000) + ""
							+ (int) (Math.random() * 100000);

					SharedPreferences sp = getSharedPreferences("phone",
							Activity.MODE_PRIVATE);
					// The layout is Set {serial} {phone} {old pwd} {new pwd} {basname} ended by a
					// newline; a missing preference becomes an empty pair of braces.
					String str = "Set {" + lsh + "} {"
							+ sp.getString("phoneNum", "") + "} {"
							+ sp.getString("pwd", "") + "} {"
							+ etNewPwd2.getText().toString() + "} {"
							+ sp.getString("basname", "") + "}\n";
					Log.i(TAG, "lsh = " + lsh);
					out = new BufferedWriter(new OutputStreamWriter(socket
							.getOutputStream()));
					out.write(str);
					out.flush();

					in = new BufferedReader(new InputStreamReader(socket
							.getInputStream()));
					// Blocks until a newline arrives or the ten-second timeout throws. It returns
					// null if the server closes first, and the handler treats null as a failure.
					String response = in.readLine();

					Message message = new Message();
					message.obj = response;
					handler.sendMessage(message);

					Log.i(TAG, "run(): response = " + response);

				} catch (Exception e) {
					// Any failure here, such as an unknown host, a refused connection or a
					// timeout, sends an empty Message whose obj is null, so the handler shows the
					// failure toast.
					Log.i(TAG, "run(): e.getMessage() = " + e.getMessage());
					e.printStackTrace();
					// 通知界面修改失败
					handler.sendMessage(new Message());
				} finally {
					try {
						// socket stays null when name lookup or connecting threw, so there is
						// nothing to close.
						if (socket != null) {
							socket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();
	}
}

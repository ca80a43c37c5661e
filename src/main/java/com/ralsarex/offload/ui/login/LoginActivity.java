/*
 * Collects the user's phone number and province before the main screen is entered. init restores
 * the saved number and location code from the cache preferences. It also pre-selects the matching
 * spinner item. On commit, the number is checked against a mobile-number pattern and saved to both
 * the cache and the Wi-Fi preference stores. Once a province is also set, the handler opens
 * MainActivity and finishes this activity.
 */
package com.ralsarex.offload.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralsarex.offload.R;
import com.ralsarex.offload.global.LocalToast;
import com.ralsarex.offload.global.SharedPreferencesWrapper;
import com.ralsarex.offload.ui.main.MainActivity;

/**
 * 初始界面用于获取用户的手机号和用户所属省份<br>
 * 
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "LogActivity";

    /**
     * Key of the phone number, written both to the cache store and to the Wi-Fi store.
     */
    private static final String MDN = "mdn";

    private EditText etMdn;

    private Button btnCommit;

    private Spinner provinceSpinner;

    private String provinceValue;

    private ProvinceAdapter provindeAdapter;

    private String mdn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_login);
	init();
    }

    private void init() {
	etMdn = (EditText) findViewById(R.id.et_mdn);
	// Numeric input type, so the keyboard offers digits only.
	etMdn.setInputType(InputType.TYPE_CLASS_NUMBER);
	btnCommit = (Button) findViewById(R.id.btn_commit);

	btnCommit.setOnClickListener(this);

	provinceSpinner = (Spinner) findViewById(R.id.sp_province);
	provindeAdapter = new ProvinceAdapter(LoginActivity.this,
		android.R.layout.simple_spinner_item);
	provindeAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	provinceSpinner.setAdapter(provindeAdapter);

	// The listener is attached before setSelection, so the spinner's selection callback also fills
	// provinceValue for the restored item.
	provinceSpinner.setOnItemSelectedListener(itemSelect);
	SharedPreferencesWrapper cache = SharedPreferencesWrapper
		.getCacheInfoInstance();
	String mdn = cache.readString(MDN, "");
	String localtion = cache.readString("location", "gz");
	// The stored location is a code such as "gz", not a name. A code that is not found gives
	// position 0.
	int position = provindeAdapter.getPositionByLocation(localtion);
	provinceSpinner.setSelection(position);
	etMdn.setText(mdn);
	// Created on the UI thread in onCreate, so its messages are handled on the main looper.
	myHandler = new MyHandler();

    }

    private Handler myHandler;

    class MyHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    // arg1 of 1 is the only action handled: open the main screen and remove this screen from
	    // the back stack.
	    switch (msg.arg1) {
	    case 1:
		startActivity(new Intent(LoginActivity.this, MainActivity.class));
		LoginActivity.this.finish();
		break;
	    }
	}

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_verification:
	    if (!etMdn
		    .getText()
		    .toString()
		    .matches(
			    "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9])|(19[0-9]))\\d{8}$")) {
		LocalToast.showShortToast("请输入正确格式的手机号码");
		etMdn.setFocusable(true);
		etMdn.setFocusableInTouchMode(true);
		etMdn.requestFocus();
	    }
	    break;
	case R.id.btn_commit:
	    if (!etMdn
		    .getText()
		    .toString()
		    .matches(
			    "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9])|(19[0-9]))\\d{8}$")) {
		LocalToast.showShortToast("请输入正确格式的手机号码");
		etMdn.setFocusable(true);
		etMdn.setFocusableInTouchMode(true);
		etMdn.requestFocus();
	    } else {
		// 当手机号码正确 开始进入正内容
		SharedPreferencesWrapper spw = SharedPreferencesWrapper
			.getCacheInfoInstance();
		// 写入手机号码
		spw.writeString(MDN, etMdn.getText().toString());
		// The number is stored before the province check below, so it is kept even when navigation
		// does not happen.
		spw = SharedPreferencesWrapper.getWifiInfoInstance();
		spw.writeString(MDN, etMdn.getText().toString());
		// A fixed, semicolon-separated SSID list is written to the Wi-Fi store on every successful
		// commit.
		spw.writeString("ssidList",
			"ChinaNet;ctcloud-wlan;testnet;cisco-AI");

		// provinceValue stays null until the spinner has reported a selection that maps to a
		// non-null code.
		if (provinceValue == null) {
		    Toast.makeText(LoginActivity.this, "请选择号码归属地",
			    Toast.LENGTH_LONG).show();
		} else {

		    spw = SharedPreferencesWrapper.getCacheInfoInstance();
		    spw.writeString("location", provinceValue);

		    // Sent through the handler, so navigation runs after this click callback returns
		    // rather than inside it.
		    Message m = myHandler.obtainMessage();
		    m.arg1 = 1;
		    m.sendToTarget();
		}
	    }
	    break;

	default:
	    break;
	}
    }

    private AdapterView.OnItemSelectedListener itemSelect = new AdapterView.OnItemSelectedListener() {

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
		int position, long id) {
	    // getItem returns the province code, such as "bj", rather than the displayed name, so that
	    // code is what gets stored.
	    Object obj = provindeAdapter.getItem(position);
	    if (obj != null) {
		provinceValue = (String) obj;
		Log.i(TAG, "location province:" + provinceValue);
	    }
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
    };
}

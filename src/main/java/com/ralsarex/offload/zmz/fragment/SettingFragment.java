/*
 * Form for storing the login phone number and password in the "phone" preferences that
 * LoginFragment reads. Saved values prefill the fields. The button checks the number format and
 * requires a non-empty password, then writes isSave, phoneNum and pwd together with a synchronous
 * commit.
 */
package com.ralsarex.offload.zmz.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsarex.offload.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingFragment extends Fragment {
	public EditText etUser;
	public EditText etPwd;
	private Button btPwd;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zmz_fragment_setting,container, false); 
		
		etUser = (EditText) view.findViewById(R.id.et_user);
		etPwd = (EditText) view.findViewById(R.id.et_pwd);
		btPwd = (Button) view.findViewById(R.id.bt_pwd);
		
		sp = getActivity().getSharedPreferences("phone",Context.MODE_PRIVATE);
		// 保存账号信息
		if(sp.getBoolean("isSave", false)){
			etUser.setText(sp.getString("phoneNum", ""));
			etPwd.setText(sp.getString("pwd", ""));
		}
		
		btPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phoneNum = etUser.getText().toString();
				String pwd = etPwd.getText().toString();
				// The number is checked before the password, so only the first failing field is
				// reported.
				if (phoneNum == null || phoneNum.equals("") || !isPhoneNum(phoneNum)) { 
					Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_LONG).show();
				} else if(pwd.equals("")){
					Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_LONG).show();
				} else {
					editor = sp.edit();
					editor.putBoolean("isSave", true);
					editor.putString("phoneNum", phoneNum);
					editor.putString("pwd", pwd);
					// commit writes synchronously, so the values are stored before the toast
					// shows; LoginFragment reads them only when it builds its view for the first
					// time.
					editor.commit();
					Toast.makeText(getActivity(), "已保存账号信息", Toast.LENGTH_LONG).show();
				}
			}
		});
			
		return view;
	}

	/**
	 * 判断是否是手机号
	 * 
	 * @param phoneNum
	 * @return boolean 是将返回true 否则false
	 */
	public boolean isPhoneNum(String phoneNum) {
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(phoneNum);
		return matcher.matches();
	}

}

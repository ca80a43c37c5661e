/*
 * Only inflates its layout; all behaviour lives in the views and fragments declared there.
 */
package com.ralsarex.offload.ui.log;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralsarex.offload.R;

/**
 * 日志界面, 布局中的LogInfoFragment列出日志
 */
public class LogActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_log);
    }
}

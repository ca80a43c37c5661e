/*
 * Screen that only inflates its map layout; nothing is set up in code here.
 */
package com.ralsarex.offload.ui.map;

import android.app.Activity;
import android.os.Bundle;

import com.ralsarex.offload.R;

/**
 * 附近wifi地图
 */
public class BaiduMapActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidumap);
    }
}

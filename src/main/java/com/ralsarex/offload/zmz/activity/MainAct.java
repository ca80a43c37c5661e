/*
 * Sets up a two-page swiper: position 0 is the login fragment and position 1 is the settings
 * fragment.
 */
package com.ralsarex.offload.zmz.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralsarex.offload.R;
import com.ralsarex.offload.zmz.fragment.LoginFragment;
import com.ralsarex.offload.zmz.fragment.SettingFragment;

/** WLAN客户端主界面: 连接页和账号设置页 **/
public class MainAct extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmz_act_main);
		// The array is built once per onCreate and getItem hands back its entries, so each page
		// maps to one fixed fragment instance for this activity.
		final Fragment[] fragments = { new LoginFragment(), new SettingFragment() };
		ViewPager viewPager = (ViewPager) findViewById(R.id.id_viewpager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.length;
			}

			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}
		});
	}
}

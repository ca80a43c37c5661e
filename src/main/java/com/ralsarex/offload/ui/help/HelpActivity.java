/*
 * Shows a five-page swipeable help guide with a row of tab indicator images pinned to the bottom
 * of the screen. onCreate builds the pager first and then sizes the tab row. The page-change
 * listener keeps exactly one indicator lit, matched by page index. Pressing back closes the screen
 * with a slide-down animation.
 */
package com.ralsarex.offload.ui.help;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralsarex.offload.R;
import com.ralsarex.offload.global.Cache;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助界面
 */
public class HelpActivity extends Activity {

    private ViewPager vp;

    /**
     * Index i is the indicator for page i, so this order must match the page order built in
     * initViewPager.
     */
    private int[] tabIds = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4,
	    R.id.tab5 };

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.activity_help);

	initViewPager();
	// The tab row height is 8% of the display width, not the height; at a 720 px width, 0.08 × 720
	// + 0.5 = 58.1, which truncates to 58 px.
	initWidgetDimens(R.id.tab, 0.08F);
    }

    /**
     * Replaces the view's layout params outright, keeping full width and bottom alignment. Adding
     * 0.5 before the int cast rounds to the nearest pixel.
     */
    private void initWidgetDimens(int viewId, float height) {
	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.FILL_PARENT,
		(int) (height * Cache.displayWidth + 0.5F));
	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

	findViewById(viewId).setLayoutParams(params);
    }

    private void initViewPager() {
	vp = (ViewPager) this.findViewById(R.id.viewpager);

	LayoutInflater inflater = LayoutInflater.from(this);
	View vp1 = inflater.inflate(R.layout.vp_help, null);
	View vp2 = inflater.inflate(R.layout.vp_help, null);
	View vp3 = inflater.inflate(R.layout.vp_help, null);
	View vp4 = inflater.inflate(R.layout.vp_help, null);
	// Only the last page uses a different layout, the one that leads on to starting the app.
	View vp5 = inflater.inflate(R.layout.vp_help_to_start, null);

	vp1.setBackgroundResource(R.drawable.help1);
	vp2.setBackgroundResource(R.drawable.help2);
	vp3.setBackgroundResource(R.drawable.help3);
	vp4.setBackgroundResource(R.drawable.help4);
	vp5.setBackgroundResource(R.drawable.help5);

	// List order is page order, and the page index is what onPageSelected uses to pick an
	// indicator.
	List<View> viewList = new ArrayList<View>();
	viewList.add(vp1);
	viewList.add(vp2);
	viewList.add(vp3);
	viewList.add(vp4);
	viewList.add(vp5);

	HelpViewPagerAdapter adapter = new HelpViewPagerAdapter(viewList);
	this.vp.setAdapter(adapter);
	this.vp.setOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
	    for (int id : tabIds) {
		ImageView iv = (ImageView) HelpActivity.this.findViewById(id);
		// position indexes tabIds directly, so the pager must never have more pages than there are
		// tab ids.
		if (tabIds[position] == id) {
		    iv.setImageResource(R.drawable.tab_item_on);
		} else {
		    iv.setImageResource(R.drawable.tab_item_off);
		}
	    }
	}
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// finish runs first so the custom exit animation replaces the default one. The key event still
	// goes on to super.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    this.finish();
	    this.overridePendingTransition(R.anim.in_from_up, R.anim.out_to_down);
	}
	return super.onKeyDown(keyCode, event);
    }

}

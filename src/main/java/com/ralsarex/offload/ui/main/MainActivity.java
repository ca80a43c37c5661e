/*
 * Runs the main screen: four buttons and an ad strip sized from the screen width, with the service
 * button and the network button shown as two-image flip switches. Each switch's shown state lives
 * in its RotateAnimationWrapper's current background id, which isViewServiceOn and
 * isViewChinaNetOnline read. Status broadcasts reach ChinaNetStatusReceiver, which posts delayed
 * messages to MyHandler. The handler flips rvKick only where the shown state differs from the
 * reported one, then refreshes the notification. The update check sends a SOAP request whose reply
 * comes back to the same handler, and init re-syncs both switches on every resume.
 */
package com.ralsarex.offload.ui.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.ralsarex.offload.R;
import com.ralsarex.offload.global.Cache;
import com.ralsarex.offload.global.Const;
import com.ralsarex.offload.global.Constanst;
import com.ralsarex.offload.global.LocalNotify;
import com.ralsarex.offload.global.LocalToast;
import com.ralsarex.offload.global.SharedPreferencesWrapper;
import com.ralsarex.offload.request.soap.ResultCode;
import com.ralsarex.offload.request.soap.SoapAsyncTask;
import com.ralsarex.offload.service.OffloadService;
import com.ralsarex.offload.ui.help.HelpActivity;
import com.ralsarex.offload.ui.log.LogActivity;
import com.ralsarex.offload.ui.map.BaiduMapActivity;
import com.ralsarex.offload.ui.share.ShareActivity;
import com.ralsarex.offload.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

/**
 * 主Activity
 * 按钮为 “服务”,“踢认证(即认证..)”,“日志”,"帮助"
 */
@TargetApi(5)
public class MainActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "MainActivity";
    /**
     * Time of the last back press in milliseconds; it starts at 0, so the first press after launch
     * always gets the toast instead of exiting.
     */
    private long firstClientTime;
    /**
     * The two flip-switch views; their on/off state is kept in rvService and rvKick, not here.
     */
    View vService, vKick;
    RotateAnimationWrapper rvService, rvKick;
    /**
     * Index of the next ad image, kept within 0..2 by the reset in the ad handler.
     */
    private int currentId;
    private ChinaNetStatusReceiver chinaNetStatusReceiver;
    private MyHandler myHandler;
    /**
     * Drives the ad strip; created in addMarqueeAnimation and cancelled in onDestroy.
     */
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_zn);

        // The handler must exist before the receiver, which keeps it and posts every status
        // message to it.
        myHandler = new MyHandler(this);
        chinaNetStatusReceiver = new ChinaNetStatusReceiver(myHandler);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ChinaNetStatusReceiver.ACTION_LOGIN_SUCCESS);
        filter.addAction(ChinaNetStatusReceiver.ACTION_LOGIN_FAIL);
        filter.addAction(ChinaNetStatusReceiver.ACTION_LOGOFF_SUCCESS);
        filter.addAction(ChinaNetStatusReceiver.ACTION_LOGOFF_FAIL);
        filter.addAction(ChinaNetStatusReceiver.ACTION_WIFI_NO_SIGNAL);
        // Registered here and unregistered in onDestroy, so status broadcasts reach this screen
        // for its whole life, including while it is paused.
        registerReceiver(chinaNetStatusReceiver, filter);

        initContentView();
        // init reads rvService and rvKick, so initContentView must run first.
        init();
    }

    private void init() {
        // Reloads cached values from shared preferences before anything below reads them.
        Cache.refleshCacheFromSP();
        Cache.DEAFULT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/offload/loclog/";

        //判断一下,设置开关状态(离线VS上网)
        if (OffloadService.isServiceRunning() !=
                isViewServiceOn(rvService)) {
            // startAnimation toggles the image, so it is called only when the shown state differs
            // from the real one. For example, a running service with item1_off shown gives true !=
            // false, so there is one flip to item1_on. An unconditional call would invert a
            // correct switch on every resume.
            rvService.startAnimation(vService);
        }
        if (Constanst.isChinaNetOn !=
                isViewChinaNetOnline(rvKick)) {
            // Same rule for the network switch, which starts on item2_off after initContentView
            // and flips here when Constanst.isChinaNetOn is true.
            rvKick.startAnimation(vKick);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_nearwifi:
                Intent intent = new Intent(this, BaiduMapActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_share:
                Intent intent2 = new Intent(this, ShareActivity.class);
                startActivity(intent2);
                break;
            case R.id.menu_check:
                //检查是否需要升级
                String version = null;
                try {
                    // If the package lookup fails, version stays null and is still sent as the
                    // version property.
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // SSID of the current Wi-Fi connection, as WifiManager reports it.
                String ssid = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
                // The status property is always sent as 0.
                int status = 0;
                Log.d("SplashActivity", "version:" + version + ",ssid:" + ssid + ",status:" + status);

                Const c = Const.getInstance();
                // The request keys are used by position: 0 is the cached "mdn" value, 1 the
                // version, 2 the SSID and 3 the status.
                List<String> keys = c.PARAMS_KEY_QUERY_CONFIG_INFO_REQUEST;
                SoapObject request = new SoapObject(c.SOAP_SPACE, c.OBJECT_NAME_QUERY_CONFIG_INFO);
                request.addProperty(keys.get(0), SharedPreferencesWrapper.getCacheInfoInstance().readString("mdn"));
                request.addProperty(keys.get(1), version);
                request.addProperty(keys.get(2), ssid);
                request.addProperty(keys.get(3), status);
                // onPostExecute hands the reply (null on failure) to myHandler as message 0.
                new SoapAsyncTask<SoapObject, Void, SoapObject>(this, c.METHOD_NAME_QUERY_CONFIG_INFO,
                        c.OBJECT_NAME_QUERY_CONFIG_INFO, c.OBJECT_NAME_RETURN, myHandler) {
                    @Override
                    protected SoapObject getData(SoapObject soapObject) {
                        return soapObject;
                    }
                }.execute(request);
                break;
        }
        // Every item, handled or not, still returns the superclass result.
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming re-runs init so the switches catch up with service or network changes made
        // while the screen was not in front.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(chinaNetStatusReceiver);
        // 停止广告条的定时器
        timer.cancel();
    }

    /**
     * 初始化界面,动态设置组件尺寸
     */
    private void initContentView() {
        // 设置广告页(广告图自适应控件长宽)
        DisplayMetrics dm = new DisplayMetrics();
        // Only the width is stored; initWidgetDimens scales both width and height from it, so it
        // must be set before those calls.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Cache.displayWidth = dm.widthPixels;

        // On a 1080 px wide screen the ad strip becomes (int)(921.24+0.5)=921 by
        // (int)(432+0.5)=432 px.
        initWidgetDimens(R.id.switcher_ad, 0.853f, 0.400f);

        // Each button is 0.425 by 0.290 of the screen width, e.g. 459 by 313 px at 1080 px.
        initWidgetDimens(R.id.btn_service, 0.425f, 0.290f);
        initWidgetDimens(R.id.btn_kick, 0.425f, 0.290f);
        initWidgetDimens(R.id.btn_log, 0.425f, 0.290f);
        initWidgetDimens(R.id.btn_help, 0.425f, 0.290f);
        // 设置按钮
        vService = findViewById(R.id.btn_service);
        vKick = findViewById(R.id.btn_kick);

        //根据缓存的服务标志位设置服务按钮的初始背景
        if (Cache.serverIsOn) {
            // Cache.serverIsOn decides only which image is shown first. The wrapper alternates
            // between the two images either way, and init then corrects the image against
            // OffloadService.isServiceRunning.
            rvService = new RotateAnimationWrapper(vService, R.drawable.item1_on, R.drawable.item1_off);
        } else {
            rvService = new RotateAnimationWrapper(vService, R.drawable.item1_off, R.drawable.item1_on);
        }
        // The network switch always starts on item2_off; init flips it when the network is on.
        rvKick = new RotateAnimationWrapper(vKick, R.drawable.item2_off, R.drawable.item2_on);

        vService.setOnClickListener(this);
        vKick.setOnClickListener(this);
        findViewById(R.id.btn_log).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);

        // 广告条动画
        addMarqueeAnimation();
    }

    /**
     * 设置控件的宽高
     *
     * @param id  组件id
     * @param w   宽比例
     * @param h   高比例
     */
    private void initWidgetDimens(int id, float w, float h) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; both dimensions scale with
        // width, so each widget keeps the same aspect ratio on every screen.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                (int) (Cache.displayWidth * w + 0.5f),
                (int) (Cache.displayWidth * h + 0.5f));
        // Margins are raw pixels, not density-scaled.
        param.setMargins(2, 2, 2, 3);
        findViewById(id).setLayoutParams(param);
    }

    /**
     * 广告条动画,每3秒切换一张广告图
     */
    private void addMarqueeAnimation() {
        //动画处理
        final ImageSwitcher switcher = (ImageSwitcher) findViewById(R.id.switcher_ad);
        switcher.setInAnimation(this, android.R.anim.slide_in_left);
        switcher.setOutAnimation(this, android.R.anim.slide_out_right);
        // The switcher asks this factory for the ImageViews it alternates between when
        // setImageResource is called.
        switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView iv = new ImageView(MainActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return iv;
            }
        });
        final int[] imageIds = {R.drawable.ad0, R.drawable.ad1, R.drawable.ad2};
        final int length = imageIds.length;
        // Created on the main thread, so handleMessage runs there; the Timer thread only sends an
        // empty message and never touches the switcher itself.
        final Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                // Shows the image at currentId, then advances with wrap-around: 0, 1, 2, 0 and so
                // on.
                switcher.setImageResource(imageIds[currentId % length]);
                currentId++;
                if (currentId >= length) {
                    currentId = 0;
                }
                super.handleMessage(msg);
            }
        };
        timer = new Timer();
        // Delay 0 shows ad0 at once; later ticks follow at a fixed delay of 3000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 0, 3000);
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_service://服务 按钮点击
                // The image swaps only once the rotation passes halfway, so judge, called right
                // after, still sees the state before the click: a switch showing on stops the
                // service.
                rvService.startAnimation(v);
                judge(v);
                break;
            case R.id.btn_kick://踢认证等 按钮点击
                rvKick.startAnimation(v);
                isViewChinaNetOnline(rvKick);
                break;
            case R.id.btn_log://日志 按钮点击
                startActivity(new Intent(this, LogActivity.class));
                overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
                break;
            case R.id.btn_help://帮助 按钮点击
                startActivity(new Intent(this, HelpActivity.class));
                overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
                break;
        }
    }

    /**
     * 判断按钮的状态
     */
    private void judge(View v) {
        Intent offloadServiceIntent = new Intent(this, OffloadService.class);

        // True means the service was on before this click, so it is stopped and the flag is saved
        // as false; the reverse starts it and saves true.
        if (isViewServiceOn(rvService)) {
            //让服务停止
            stopService(offloadServiceIntent);
            SharedPreferencesWrapper.getCacheInfoInstance().writeBoolean("service", false);
            // The notification shows the new service state alongside the current network flag.
            LocalNotify.updateNotify(false, Constanst.isChinaNetOn);
        } else {
            //让服务启动
            startService(offloadServiceIntent);
            SharedPreferencesWrapper.getCacheInfoInstance().writeBoolean("service", true);
            LocalNotify.updateNotify(true, Constanst.isChinaNetOn);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms exit. A press at 10000 ms after one at 0 shows the toast
        // and stores 10000. A second press at 11500 gives 1500 < 2000 and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondClientTime = System.currentTimeMillis();
            Log.d("Exit-Time", "secondClientTime:" + secondClientTime + " firstClientTime:" + firstClientTime);
            if (secondClientTime - firstClientTime >= 2000) {
                LocalToast.showShortToast("再点一次退出应用");
                firstClientTime = secondClientTime;
                // Returning false skips the superclass handling, so the first press does not close
                // the screen.
                return false;
            }
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * State is read from the image id, so it changes at the halfway point of a flip, not when the
     * animation ends.
     */
    private static boolean isViewChinaNetOnline(RotateAnimationWrapper rvKick) {
        return R.drawable.item2_on == rvKick.getCurrentBackgroundId();
    }

    private static boolean isViewServiceOn(RotateAnimationWrapper rvService) {
        return R.drawable.item1_on == rvService.getCurrentBackgroundId();
    }

    /**
     * Static and holding the activity only weakly, so a queued delayed message does not keep a
     * closed activity reachable.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public MyHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns when the activity has been collected, before any case reads its fields.
            if (mActivity.get() == null) {
                Log.e(TAG, "can't get MainActivity,it's null");
                return;
            }
            // Each startAnimation toggles the button, so every status case first compares the shown state
            // with the wanted one. Login success and logoff failure want online; the other three
            // want offline. A repeated status leaves the button as it is.
            switch (msg.what) {
                case 0:
                    // The reply of queryConfigInfo (检查更新), null when the service can't be reached or faults.
                    SoapObject reply = (SoapObject) msg.obj;
                    // Response keys by position: 3 holds the result code, and 0 and 2 hold the
                    // values shown in the new-version toast.
                    List<String> keys = Const.getInstance().PARAMS_KEY_QUERY_CONFIG_INFO_RESPONSE;
                    if (reply == null) {
                        LocalToast.showShortToast("检查更新失败");
                    } else if (String.valueOf(ResultCode.NEED_UPDATE).equals(reply.getProperty(keys.get(3)))) {
                        //存在版本升级
                        Log.d("SplashActivity", "软件需要升级");
                        LocalToast.showShortToast("发现新版本 " + reply.getProperty(keys.get(0)) + ": " + reply.getProperty(keys.get(2)));
                    } else if (String.valueOf(ResultCode.OK).equals(reply.getProperty(keys.get(3)))) {
                        LocalToast.showShortToast("已是最新版本");
                    }
                    // A result code other than NEED_UPDATE or OK ends here with no toast.
                    break;
                case Constanst.WIFI_LOGIN_SUCCESS:
                    if (!isViewChinaNetOnline(mActivity.get().rvKick)) {
                        mActivity.get().rvKick.startAnimation(mActivity.get().vKick);
                    }
                    // The notification takes its network state from Constanst.isChinaNetOn, not
                    // from the button.
                    LocalNotify.updateNotify(OffloadService.isServiceRunning(), Constanst.isChinaNetOn);

                    break;
                case Constanst.WIFI_LOGIN_FAIL:
                    if (isViewChinaNetOnline(mActivity.get().rvKick)) {
                        mActivity.get().rvKick.startAnimation(mActivity.get().vKick);
                    }
                    LocalNotify.updateNotify(OffloadService.isServiceRunning(), Constanst.isChinaNetOn);
                    break;
                case Constanst.WIFI_LOGOFF_SUCCESS:
                    if (isViewChinaNetOnline(mActivity.get().rvKick)) {
                        mActivity.get().rvKick.startAnimation(mActivity.get().vKick);
                    }
                    LocalNotify.updateNotify(OffloadService.isServiceRunning(), Constanst.isChinaNetOn);
                    break;
                case Constanst.WIFI_LOGOFF_FAIL:
                    if (!isViewChinaNetOnline(mActivity.get().rvKick)) {
                        mActivity.get().rvKick.startAnimation(mActivity.get().vKick);
                    }
                    LocalNotify.updateNotify(OffloadService.isServiceRunning(), Constanst.isChinaNetOn);
                    break;
                case Constanst.WIFI_NO_SIGNAL:
                    if (isViewChinaNetOnline(mActivity.get().rvKick)) {
                        mActivity.get().rvKick.startAnimation(mActivity.get().vKick);
                    }
                    LocalNotify.updateNotify(OffloadService.isServiceRunning(), Constanst.isChinaNetOn);
                    break;
            }
        }
    }

    /**
     * Turns each of the five status actions into a handler message; any other action falls through
     * with nothing sent.
     */
    public static class ChinaNetStatusReceiver extends BroadcastReceiver {

        /**
         * Action names that senders must broadcast and that onCreate registers in its filter.
         */
        public static final String ACTION_LOGIN_SUCCESS = "chinanet_login_success";
        public static final String ACTION_LOGIN_FAIL = "chinanet_login_fail";
        public static final String ACTION_LOGOFF_SUCCESS = "chinanet_logoff_success";
        public static final String ACTION_LOGOFF_FAIL = "chinanet_logoff_fail";
        public static final String ACTION_WIFI_NO_SIGNAL = "chinanet_no_signal";

        private MyHandler handler;

        public ChinaNetStatusReceiver(MyHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "action:" + intent.getAction());
            // A receiver built with a null handler logs and drops every broadcast.
            if (handler == null) {
                Log.w(TAG, "handler null in ChinaNetStatusReceiver");
                return;
            }

            if (ACTION_LOGIN_SUCCESS.equals(intent.getAction())) {
                Message msg = handler.obtainMessage(Constanst.WIFI_LOGIN_SUCCESS);
                // Every status is posted 1200 ms later. Equal delays keep the messages in arrival
                // order, so the last status received decides the button.
                handler.sendMessageDelayed(msg, 1200L);
                return;
            }
            if (ACTION_LOGIN_FAIL.equals(intent.getAction())) {
                // The optional "msg" extra is carried as msg.obj and may be null.
                String failDetail = intent.getStringExtra("msg");
                Message msg = handler.obtainMessage(Constanst.WIFI_LOGIN_FAIL);
                msg.obj = failDetail;
                handler.sendMessageDelayed(msg, 1200L);
                return;
            }
            if (ACTION_LOGOFF_SUCCESS.equals(intent.getAction())) {
                Message msg = handler.obtainMessage(Constanst.WIFI_LOGOFF_SUCCESS);
                handler.sendMessageDelayed(msg, 1200L);
                return;
            }
            if (ACTION_LOGOFF_FAIL.equals(intent.getAction())) {
                Message msg = handler.obtainMessage(Constanst.WIFI_LOGOFF_FAIL);
                handler.sendMessageDelayed(msg, 1200L);
                return;
            }
            if (ACTION_WIFI_NO_SIGNAL.equals(intent.getAction())) {
                Message msg = handler.obtainMessage(Constanst.WIFI_NO_SIGNAL);
                handler.sendMessageDelayed(msg, 1200L);
                return;
            }
        }
    }

}

/*
 * Drives the app's screens under Robolectric with a paused main looper. idle advances the looper
 * clock to run delayed work; tests that wait on real threads or timers sleep and idle in a loop
 * instead. Static flags for the service and the ChinaNet connection are reset before each test.
 * Results are read back from shadows: started and stopped intents, toasts, notifications, and the
 * resource id each drawable was built from. The tests cover Splash under appRestart, appMin and
 * appClose, login number checks, the service and kick buttons, notification text, the ad banner,
 * menu and back handling, and the help pager.
 */
package com.ralsarex.offload.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.ralsarex.offload.R;
import com.ralsarex.offload.global.Cache;
import com.ralsarex.offload.global.Const;
import com.ralsarex.offload.global.Constanst;
import com.ralsarex.offload.global.LocalApplication;
import com.ralsarex.offload.global.LocalNotify;
import com.ralsarex.offload.global.SharedPreferencesWrapper;
import com.ralsarex.offload.global.Splash;
import com.ralsarex.offload.service.OffloadService;
import com.ralsarex.offload.ui.help.HelpActivity;
import com.ralsarex.offload.ui.log.LogActivity;
import com.ralsarex.offload.ui.login.LoginActivity;
import com.ralsarex.offload.ui.main.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import ws.WebService;

/** Splash's modes, LoginActivity, MainActivity with the service and its notification, HelpActivity. */
@RunWith(RobolectricTestRunner.class)
public class OffloadScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These statics survive between tests in one run, so they are reset here and each test
        // starts with the service and the network both off.
        Cache.serverIsOn = false;
        Constanst.isChinaNetOn = false;
    }

    private static void idle(long millis) {
        // Advances the paused looper's clock by the given time and runs every task due within it,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int resId(Drawable drawable) {
        // Works only for drawables loaded from a resource, since the shadow records the id they
        // came from.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private String notificationText() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(Cache.NOTIFACTIAONID);
        // Null when no notification is posted under Cache.NOTIFACTIAONID, which the stop case
        // relies on.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void splashModesRestartOrCloseTheApp() throws Exception {
        // CLEAR_TOP reaches onNewIntent of the running Splash only when it is single top.
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, Splash.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        // Drains the intent Splash fires on its first start, so later reads see only the intents
        // from the steps below.
        shadowOf(splash.get()).getNextStartedActivity();

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // appRestart finishes the given screen and starts Splash; that intent is then delivered to
        // the running Splash by hand.
        LocalApplication.getInstance().appRestart(screen);
        assertTrue(screen.isFinishing());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        splash.newIntent(restart);
        // On the restart intent, Splash stays open and starts the first screen by action.
        assertEquals("com.ralsarex.offload.intent.action.FIRST_ACTIVITY", shadowOf(splash.get()).getNextStartedActivity().getAction());
        assertFalse(splash.get().isFinishing());

        // appMin's intent makes Splash finish.
        LocalApplication.getInstance().appMin(screen);
        splash.newIntent(shadowOf(screen).getNextStartedActivity());
        assertTrue(splash.get().isFinishing());

        // A fresh Splash is used because the first one is already finishing.
        ActivityController<Splash> splash2 = Robolectric.buildActivity(Splash.class).setup();
        LocalApplication.getInstance().appClose(screen);
        splash2.newIntent(shadowOf(screen).getNextStartedActivity());
        assertTrue(splash2.get().isFinishing());
        // appClose also kills the process; the shadow records this instead of ending the test.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // From the application's context Splash starts in a task of its own.
        LocalApplication.getInstance().appRestart(app);
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void loginSavesTheNumberAndProvinceThenOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Lets any delayed setup posted during create run before the form is used.
        idle(100);
        ((EditText) login.findViewById(R.id.et_mdn)).setText("13812345678");
        login.findViewById(R.id.btn_commit).performClick();
        idle(100);

        // One login saves the number in two preference stores and fills in the SSID list and the
        // location.
        assertEquals("13812345678", SharedPreferencesWrapper.getCacheInfoInstance().readString("mdn"));
        assertEquals("13812345678", SharedPreferencesWrapper.getWifiInfoInstance().readString("mdn"));
        // The SSID list is stored as one semicolon-separated string.
        assertEquals("ChinaNet;ctcloud-wlan;testnet;cisco-AI", SharedPreferencesWrapper.getWifiInfoInstance().readString("ssidList"));
        assertEquals("gz", SharedPreferencesWrapper.getCacheInfoInstance().readString("location"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginChecksThePhoneNumberRule() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(100);
        EditText mdn = login.findViewById(R.id.et_mdn);
        // Rejected cases: 10 and 12 digits, the prefixes 154 and 160, and empty input; each must
        // show the format toast.
        String[] bad = { "1381234567", "138123456789", "15412345678", "16012345678", "" };
        for (String number : bad) {
            ShadowToast.reset();
            mdn.setText(number);
            login.findViewById(R.id.btn_commit).performClick();
            idle(100);
            assertEquals(number, "请输入正确格式的手机号码", ShadowToast.getTextOfLatestToast());
        }
        // No rejected number may start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // Accepted prefixes include 130, 147, 150, 170, 189 and 199; each must pass without any
        // toast.
        String[] good = { "13012345678", "14712345678", "15012345678", "17012345678", "18912345678", "19912345678" };
        for (String number : good) {
            ShadowToast.reset();
            mdn.setText(number);
            login.findViewById(R.id.btn_commit).performClick();
            idle(100);
            // The number is passed as the message, so a failure names the input.
            assertNull(number, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void serviceButtonFlipsAndStartsAndStopsTheService() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View service = main.findViewById(R.id.btn_service);
        // The button starts in the off state, shown by the off drawable.
        assertEquals(R.drawable.item1_off, resId(service.getBackground()));

        service.performClick();
        // One second covers the button's change, after which the background shows the on drawable.
        idle(1000);
        assertEquals(R.drawable.item1_on, resId(service.getBackground()));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OffloadService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the start request but does not run the service; creating it here is
        // what sets the running flag.
        Robolectric.buildService(OffloadService.class, started).create();
        assertTrue(OffloadService.isServiceRunning());
        assertTrue(SharedPreferencesWrapper.getCacheInfoInstance().readBoolean("service"));
        // With ChinaNet off, the notification shows the service-on, network-off text.
        assertEquals(app.getString(R.string.service_on_chinanet_off), notificationText());

        service.performClick();
        idle(1000);
        assertEquals(R.drawable.item1_off, resId(service.getBackground()));
        // Turning the button off both stops the service and removes the notification.
        assertEquals(OffloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(SharedPreferencesWrapper.getCacheInfoInstance().readBoolean("service"));
        assertNull(notificationText());
    }

    @Test
    public void notificationShowsEachServiceAndNetworkCase() {
        // Arguments go service first and network second: off/on here, then on/on.
        LocalNotify.updateNotify(false, true);
        assertEquals(app.getString(R.string.service_off_chinanet_on), notificationText());
        LocalNotify.updateNotify(true, true);
        assertEquals(app.getString(R.string.service_on_chinanet_on), notificationText());
    }

    @Test
    public void statusBroadcastsFlipTheKickButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View kick = main.findViewById(R.id.btn_kick);
        assertEquals(R.drawable.item2_off, resId(kick.getBackground()));

        app.sendBroadcast(new Intent(MainActivity.ChinaNetStatusReceiver.ACTION_LOGIN_SUCCESS));
        idle(1000);
        // The kick button does not change at once: after one second it is still off, and it turns
        // on within the next second.
        assertEquals(R.drawable.item2_off, resId(kick.getBackground()));
        idle(1000);
        assertEquals(R.drawable.item2_on, resId(kick.getBackground()));

        app.sendBroadcast(new Intent(MainActivity.ChinaNetStatusReceiver.ACTION_LOGIN_FAIL));
        idle(2000);
        // A failure broadcast turns it back off within two seconds.
        assertEquals(R.drawable.item2_off, resId(kick.getBackground()));

        kick.performClick();
        idle(1000);
        // A tap turns it on within one second.
        assertEquals(R.drawable.item2_on, resId(kick.getBackground()));
    }

    @Test
    public void bannerCyclesTheAds() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ImageSwitcher switcher = main.findViewById(R.id.switcher_ad);
        // The timer swaps the ad every 3 s of real time; collect the images in the order they appear.
        List<Integer> shown = new ArrayList<>();
        // Up to 8 s of real time allows two 3 s swaps with margin.
        long deadline = System.currentTimeMillis() + 8000;
        while (shown.size() < 2 && System.currentTimeMillis() < deadline) {
            idle(10);
            for (int i = 0; i < switcher.getChildCount(); i++) {
                Drawable image = ((ImageView) switcher.getChildAt(i)).getDrawable();
                // Only first sightings are kept, so the list records the order in which the ads
                // appeared across the switcher's image views.
                if (image != null && !shown.contains(resId(image))) {
                    shown.add(resId(image));
                }
            }
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList(R.drawable.ad0, R.drawable.ad1), shown);

        // A closed screen's timer stops: the third ad never comes.
        controller.destroy();
        // 3.5 s is longer than one swap interval, so a timer still running would have shown the
        // third ad.
        Thread.sleep(3500);
        idle(10);
        for (int i = 0; i < switcher.getChildCount(); i++) {
            Drawable image = ((ImageView) switcher.getChildAt(i)).getDrawable();
            assertTrue(image == null || resId(image) != R.drawable.ad2);
        }
    }

    @Test
    public void mainButtonsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_log).performClick();
        assertEquals(LogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_help).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The help screen opens with the in-from-down transition.
        assertEquals(R.anim.in_from_down, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
    }

    /** Taps 检查更新 and runs the main looper until its toast shows, within 15 s. */
    private static String checkUpdate(MainActivity main) throws InterruptedException {
        ShadowToast.reset();
        // The menu item is passed straight to onOptionsItemSelected, as a tap on it would be.
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.menu_check));
        long deadline = System.currentTimeMillis() + 15000;
        // The check answers from a background thread, so the loop waits in real time and idles the
        // looper until a toast appears or 15 s pass.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void checkUpdateToastsTheServiceReplyOrTheFailure() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A server is started on the port of SOAP_BASE_URL for this test only.
        HttpServer service = WebService.start("stubs/gateway/webservice.properties", new URL(Const.getInstance().SOAP_BASE_URL).getPort());
        try {
            // The app is 1.0, the service's newest is 1.1.
            assertEquals("发现新版本 1.1: Offload 1.1", checkUpdate(main));
        } finally {
            // Stopped before the second check, so that one must fail.
            service.stop(0);
        }
        // With no server, the check ends in the failure toast.
        assertEquals("检查更新失败", checkUpdate(main));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        // The first press only warns.
        assertEquals("再点一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Waiting past two seconds makes the next press count as a first press again.
        Thread.sleep(2100);
        ShadowToast.reset();
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再点一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        // A second press inside the two-second window finishes the screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void helpIndicatorFollowsThePageAndBackCloses() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = help.findViewById(R.id.viewpager);
        // The help pager has five pages, each with one indicator dot.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        int[] tabs = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 };
        for (int i = 0; i < tabs.length; i++) {
            int image = resId(((ImageView) help.findViewById(tabs[i])).getDrawable());
            // Only the dot for page index 2 is on; all the others are off.
            assertEquals(i == 2 ? R.drawable.tab_item_on : R.drawable.tab_item_off, image);
        }

        help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(help.isFinishing());
        // Back closes help with the in-from-up transition.
        assertEquals(R.anim.in_from_up, shadowOf(help).getPendingTransitionEnterAnimationResourceId());
    }
}

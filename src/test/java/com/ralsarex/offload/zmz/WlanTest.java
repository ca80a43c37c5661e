/*
 * Robolectric tests that drive the app's screens and its WISPr client against a local gateway,
 * whose portal answers on the loopback address and whose account server takes Set and GetUsage
 * lines. startGateway starts the gateway once per JVM, before any test runs. Its sessions and its
 * account file therefore last across all tests, so a test that logs on must log off again, or the
 * next probe finds the address still online. setUp then fakes a connected Wi-Fi network on the
 * loopback address. await lets work on real background threads finish by sleeping and draining the
 * main looper in turns. The gateway's reply codes checked here are 50 for a good login, 100 for a
 * bad password and 150 for a logoff that matched the online session.
 */
package com.ralsarex.offload.zmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.offload.R;
import com.ralsarex.offload.global.LocalApplication;
import com.ralsarex.offload.wispr.WisprClient;
import com.ralsarex.offload.wispr.WisprClientUtil;
import com.ralsarex.offload.wispr.entry.RedirectResponse;
import com.ralsarex.offload.zmz.activity.ChangePwdAct;
import com.ralsarex.offload.zmz.activity.MainAct;
import com.ralsarex.offload.zmz.activity.SearchAct;
import com.ralsarex.offload.zmz.bean.constance;
import com.ralsarex.offload.zmz.dialog.RangeDialog;
import com.ralsarex.offload.zmz.dialog.SearchInfoDialog;
import com.ralsarex.offload.zmz.fragment.LoginFragment;
import com.ralsarex.offload.zmz.util.PropertyManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import wlan.WlanGateway;

/** The WLAN client against the gateway stand-in (stubs/gateway), the usage search, the password change, RangeDialog. */
@RunWith(RobolectricTestRunner.class)
public class WlanTest {

    /**
     * Fetched anew in setUp for every test; its shadow records the broadcasts the app sends and
     * serves the shadowed Wi-Fi and connectivity services.
     */
    private Application app;

    /** Starts the gateway once for the whole run, on a copy of its account file. */
    private static void startGateway() throws Exception {
        // A system property is JVM-wide, so this flag holds for every test instance and class
        // loader of the run; a second start would fail to bind port 80 and the account port again.
        if (System.getProperty("wlan.gateway") == null) {
            File accounts = File.createTempFile("accounts", ".properties");
            accounts.deleteOnExit();
            // The gateway rewrites its account file when a Set command changes a password, so it
            // works on a temporary copy and the checked-in file keeps its passwords for the next
            // run.
            Files.copy(new File("stubs/gateway/accounts.properties").toPath(), accounts.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The account server's port is taken from PropertyManager.getBasePort(), so the
            // gateway listens where that setting points.
            WlanGateway.start(accounts.getPath(), PropertyManager.getBasePort());
            // Set only after start returned, so a start that threw leaves the flag unset and the
            // next test tries again.
            System.setProperty("wlan.gateway", "started");
        }
    }

    @Before
    public void setUp() throws Exception {
        startGateway();
        app = RuntimeEnvironment.getApplication();
        // The phone is on the hotspot's Wi-Fi and has an address.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, network type Wi-Fi, subtype 0, available, and
        // connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("ChinaNet");
        // The portal finds sessions by the client's address: the remote address for page requests
        // and the posted wlanuserip for login and logoff. Every connection here comes from
        // loopback, so the phone's Wi-Fi address is set to the same one.
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /** Runs the main looper until the condition holds, giving background work real time. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 s; each pass sleeps 50 ms of real time for background threads, then
        // runs whatever they posted to the paused main looper.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails the test here instead of letting it
        // go on with stale views.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Any view under the root is read as a TextView; EditText and Button are both TextViews, which
     * is how the tests read input fields and button labels.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Scans every broadcast the application has sent so far, so a match shows the action was sent
     * at least once, not that it was the last one.
     */
    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private MainAct saveAccount(String phone, String password) {
        // setup() runs create, start and resume so the views exist; tapping bt_pwd saves the
        // number and password and answers with a toast that the tests read.
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        ((EditText) main.findViewById(R.id.et_user)).setText(phone);
        ((EditText) main.findViewById(R.id.et_pwd)).setText(password);
        main.findViewById(R.id.bt_pwd).performClick();
        return main;
    }

    /** Logs the phone on as the login task does, through the app's WISPr calls; returns the response code. */
    private String logon(String phone, String password) {
        // The probe's reply carries the portal's login URL, which the gateway builds from its own
        // address plus "/login"; the login then posts the phone, "gd" and the password to it.
        RedirectResponse redirect = WisprClientUtil.requestRedirect("http://www.baidu.com", app);
        return WisprClientUtil.requestLogin(redirect.getLoginURL(), phone, "gd", password, app).getResponseCode();
    }

    @Test
    public void connectCountsTheTimeAndDisconnect() throws Exception {
        MainAct main = saveAccount("13800138000", "123456");
        assertEquals("已保存账号信息", ShadowToast.getTextOfLatestToast());
        // The login runs in the background, so the status text is awaited rather than read at
        // once.
        main.findViewById(R.id.bt_connect).performClick();
        await(() -> text(main, R.id.tv_connect).equals("已连接"));
        // After a login the button's label holds "断" and ll_more is shown; after the logoff below,
        // both turn back.
        assertTrue(text(main, R.id.bt_connect).contains("断"));
        assertTrue(broadcast("chinanet_login_success"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_more).getVisibility());

        // The app's redirect probe sees the hotspot open; the next status poll starts the clock.
        long connected = System.currentTimeMillis();
        // The 1.1 s margin means a clock counted from the login shows at least "00 : 00 : 01";
        // idleFor then runs five seconds' worth of the looper's delayed tasks so the display
        // catches up.
        await(() -> !constance.isRediredted && System.currentTimeMillis() - connected > 1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String time = text(main, R.id.tv_time);
        assertTrue(time, time.matches("00 : 00 : \\d\\d") && !time.equals("00 : 00 : 00"));
        // Real time and looper time both move on by a second here, so the text must change
        // whichever of the two the clock follows.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(time.equals(text(main, R.id.tv_time)));

        // The same button now logs off, and the clock is reset to zeros rather than left at its
        // last value.
        main.findViewById(R.id.bt_connect).performClick();
        await(() -> text(main, R.id.tv_connect).equals("未连接"));
        assertEquals("00 : 00 : 00", text(main, R.id.tv_time));
        assertTrue(text(main, R.id.bt_connect).contains("连"));
        assertTrue(broadcast("chinanet_logoff_success"));
        assertEquals(View.GONE, main.findViewById(R.id.ll_more).getVisibility());
    }

    @Test
    public void repeatedProbesKeepTheConnectionPoolUsable() {
        // The shared client allows 8 connections a host: every probe must hand its connection back.
        for (int i = 0; i < 10; i++) {
            // Ten rounds on each side of the login go past that limit, so a single leaked
            // connection would make a later round fail. Before the login no session is online for
            // the loopback address, so every probe is redirected to a URL ending in "/login".
            assertTrue(((LocalApplication) app).isRediredted());
            assertTrue(WisprClientUtil.requestRedirect("http://www.baidu.com", app).getLoginURL().endsWith("/login"));
        }
        // The login opens a session for the loopback address; from then on the gateway serves
        // pages instead of redirecting, so isRediredted turns false.
        assertEquals("50", logon("13800138000", "123456"));
        for (int i = 0; i < 10; i++) {
            assertFalse(((LocalApplication) app).isRediredted());
        }
        // A logoff gets 150 only when the online session for the address has the useronline_id the
        // client posts, so this also checks the id kept from the login; it leaves no session
        // online for later tests.
        assertEquals("150", WisprClientUtil.requestLogoff(null, app).getResponseCode());
    }

    @Test
    public void errorAnswersHandTheirConnectionsBack() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // The declared length 9 matches the nine bytes of "not found", so the client gets a
            // complete body.
            exchange.sendResponseHeaders(404, 9);
            exchange.getResponseBody().write("not found".getBytes());
            exchange.close();
        });
        server.start();
        try {
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
            // Twenty calls to one host, each answered 404; a pool of eight connections a host
            // would run out before the loop ends if an error answer kept its connection.
            for (int i = 0; i < 10; i++) {
                assertEquals("statusCode:404", new WisprClient().getURL(url, 3000, app));
                assertEquals("statusCode:404", new WisprClient().postURL(url, new ArrayList<NameValuePair>(), 3000));
            }
        } finally {
            // stop(0) closes at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void closedLoginScreenStopsItsClock() throws Exception {
        // Logged on without the login screen, so the screen built below finds a session already
        // online.
        assertEquals("50", logon("13800138000", "123456"));
        // As a successful login task does: the hotspot's name is saved and the clock starts.
        String ssid = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
        // The SSID is read back from the shadowed WifiManager so the stored name has the form
        // getSSID() returns; commit() writes synchronously, before MainAct reads it.
        app.getSharedPreferences("WifiName", 0).edit().putString("wifiname", ssid).commit();
        constance.startTime = System.currentTimeMillis();
        // Waits until the app's flag shows the hotspot open, so the screen starts in the connected
        // state.
        await(() -> !constance.isRediredted);
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已连接", text(controller.get(), R.id.tv_connect));
        TextView clock = controller.get().findViewById(R.id.tv_time);

        // After destroy() the TextView kept from before still exists; over a second of real time
        // plus two of looper time must pass with its text unchanged, so nothing goes on updating a
        // closed screen.
        controller.destroy();
        String time = clock.getText().toString();
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(time, clock.getText().toString());
        // Ends the session this test opened, so later tests start offline.
        assertEquals("150", WisprClientUtil.requestLogoff(null, app).getResponseCode());
    }

    @Test
    public void wrongPasswordFailsTheLogin() throws Exception {
        MainAct main = saveAccount("13800138000", "wrong");
        main.findViewById(R.id.bt_connect).performClick();
        // With a wrong password the gateway answers 100; the failure broadcast is awaited before
        // the toast and the unchanged "未连接" status are read.
        await(() -> broadcast("chinanet_login_fail"));
        assertEquals("认证异常", ShadowToast.getTextOfLatestToast());
        assertEquals("未连接", text(main, R.id.tv_connect));
    }

    @Test
    public void accountNeedsAGoodNumberAndAPassword() {
        // Rejected here are ten digits, a 154 prefix, a comma inside the number and an empty
        // field; each number is the assertion message, so a failure names it.
        String[] bad = { "1380013800", "15400000000", "18,00000000", "" };
        for (String phone : bad) {
            saveAccount(phone, "123456");
            assertEquals(phone, "请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        }
        // These pin the prefixes that must pass: 130, 147, 159, 170, 180, 181, 185 and 199.
        String[] good = { "13000000000", "14700000000", "15900000000", "17000000000", "18000000000", "18100000000", "18500000000", "19900000000" };
        for (String phone : good) {
            saveAccount(phone, "123456");
            assertEquals(phone, "已保存账号信息", ShadowToast.getTextOfLatestToast());
        }
        saveAccount("13800138000", "");
        // The empty password is refused, and the password saved by the earlier rounds is still in
        // the "phone" preferences, so the refusal did not overwrite it.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(app.getSharedPreferences("phone", 0).getString("pwd", "").isEmpty());
        // The saved password stays out of the app's backups.
        assertEquals(0, app.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
    }

    @Test
    public void searchShowsTodaysSessions() throws Exception {
        MainAct main = saveAccount("13800138000", "123456");
        assertEquals("50", logon("13800138000", "123456"));
        // The gateway reports a session's length as its end minus its start in milliseconds, so
        // lasting over 1.1 s keeps the row's total from reading "0s".
        Thread.sleep(1100);
        // The logoff sets the session's end, so the usage row has a real stop time.
        assertEquals("150", WisprClientUtil.requestLogoff(null, app).getResponseCode());

        main.findViewById(R.id.tv_search).performClick();
        // The search screen is built from the intent MainAct started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SearchAct search = Robolectric.buildActivity(SearchAct.class, intent).setup().get();
        for (int id : new int[] { R.id.tv_start_date, R.id.tv_end_date }) {
            // Each picker is confirmed with its default date; the test relies on that being today,
            // so the range covers the session just made; the field must then read yyyy-MM-dd.
            search.findViewById(id).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(text(search, id).matches("\\d{4}-\\d\\d-\\d\\d"));
        }
        search.findViewById(R.id.bt_search).performClick();
        // The query runs over the account server in the background, so its result dialog is
        // awaited.
        await(() -> ShadowDialog.getLatestDialog() instanceof SearchInfoDialog);
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lv_searchInfo);
        // The gateway keeps sessions for the whole run, so other tests may have left sessions for
        // this number today; the test therefore asks for at least one row and reads the last.
        assertTrue(rows.getAdapter().getCount() >= 1);
        View row = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        // Start and end each show the date and the time on two lines.
        assertTrue(text(row, R.id.tv_startTime).matches("\\d{4}-\\d\\d-\\d\\d\n\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(row, R.id.tv_endTime).matches("\\d{4}-\\d\\d-\\d\\d\n\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(row, R.id.tv_totalTime).matches("[1-9]\\d*s"));
    }

    @Test
    public void searchChecksTheDatesAndReportsAnEmptyRange() throws Exception {
        saveAccount("13800138000", "123456");
        // Built without an intent; the checks come in order: start date missing, end date missing,
        // start after end.
        SearchAct search = Robolectric.buildActivity(SearchAct.class).setup().get();
        TextView start = search.findViewById(R.id.tv_start_date);
        TextView end = search.findViewById(R.id.tv_end_date);
        search.findViewById(R.id.bt_search).performClick();
        assertEquals("请输入开始日期", ShadowToast.getTextOfLatestToast());
        start.setText("2001-01-02");
        search.findViewById(R.id.bt_search).performClick();
        assertEquals("请输入结束日期", ShadowToast.getTextOfLatestToast());
        end.setText("2001-01-01");
        search.findViewById(R.id.bt_search).performClick();
        assertEquals("开始日期应小于等于结束日期", ShadowToast.getTextOfLatestToast());

        // A single day without sessions: the gateway answers ERR when no session of the number
        // starts in the range, and the app toasts "查询失败".
        end.setText("2001-01-02");
        search.findViewById(R.id.bt_search).performClick();
        await(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changePasswordAtTheGateway() throws Exception {
        // A number no other test uses, because the change below stays in the gateway's account
        // file for the rest of the run. The gateway applies Set only when its third field equals
        // the stored password, here 654321.
        MainAct main = saveAccount("13900139000", "654321");
        main.findViewById(R.id.tv_change_pwd).performClick();
        // The change screen comes from the intent MainAct started and shows the saved number.
        ChangePwdAct change = Robolectric.buildActivity(ChangePwdAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("13900139000", text(change, R.id.et_phone_num));
        ((EditText) change.findViewById(R.id.et_new_pwd)).setText("abc123");
        ((EditText) change.findViewById(R.id.et_new_pwd2)).setText("abc123");
        change.findViewById(R.id.bt_confirm).performClick();
        // The screen finishes once the change has gone through; the new password is then also in
        // the local preferences.
        await(change::isFinishing);
        assertEquals("密码修改成功～", ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", app.getSharedPreferences("phone", 0).getString("pwd", ""));

        // The old password now gets 100 and the new one 50, so the change reached the gateway and
        // not only the app.
        assertEquals("100", logon("13900139000", "654321"));
        assertEquals("50", logon("13900139000", "abc123"));
        assertEquals("150", WisprClientUtil.requestLogoff(null, app).getResponseCode());
    }

    @Test
    public void changePasswordNeedsTwoEqualEntries() {
        ChangePwdAct change = Robolectric.buildActivity(ChangePwdAct.class).setup().get();
        // Without a saved account the checks still run: first an empty field, then two entries
        // that differ.
        change.findViewById(R.id.bt_confirm).performClick();
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.et_new_pwd)).setText("abc123");
        ((EditText) change.findViewById(R.id.et_new_pwd2)).setText("abc124");
        change.findViewById(R.id.bt_confirm).performClick();
        assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // After a mismatch the second field is cleared and the screen stays open.
        assertEquals("", text(change, R.id.et_new_pwd2));
        assertFalse(change.isFinishing());
    }

    @Test
    public void rangeDialogHandsBackTheTappedString() {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        List<String> picked = new ArrayList<>();
        // The callback is picked::add, so every string handed back lands in the list in order.
        RangeDialog dialog = new RangeDialog(main, picked::add, new String[] { "广州", "深圳", "珠海" }, 3);
        dialog.show();
        // Idling lets the ListView lay out its rows, which getChildAt needs.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dialog.findViewById(R.id.lv_info);
        assertEquals("深圳", text(list.getChildAt(1), R.id.tv_item));
        // Row 1 is the second string; tapping it must hand that string back exactly once and
        // dismiss the dialog.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(List.of("深圳"), picked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void timerTextShowsHoursMinutesSeconds() {
        LoginFragment fragment = new LoginFragment();
        // 3723000 ms is 1 h 2 min 3 s, shown as "01 : 02 : 03".
        assertEquals("01 : 02 : 03", fragment.showTimeCount(3723000));
        // 359999999 ms is 99 h 59 min 59.999 s: the milliseconds are dropped, not rounded up.
        assertEquals("99 : 59 : 59", fragment.showTimeCount(359999999));
        // 360000000 ms is exactly 100 h, yet it shows as all zeros, so only two digits of hours
        // are kept.
        assertEquals("00 : 00 : 00", fragment.showTimeCount(360000000));
    }
}

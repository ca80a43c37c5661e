/*
 * Drives the share, settings, log-viewer and near-wifi map screens under Robolectric. It uses a
 * contacts provider and an SMS binder defined in this class in place of the phone's. Before every
 * test, setUp points Cache.DEAFULT_DIR at a fresh temporary folder, so FileLog reads and writes a
 * log.txt that belongs to that test alone. Rows are read through ListView.getChildAt, which needs
 * every row laid out. After the select-all, select-none and select-reverse buttons, the tests call
 * idle() before reading check boxes.
 */
package com.ralsarex.offload.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ServiceManager;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.baidu.mapapi.map.MapView;
import com.ralsarex.offload.R;
import com.ralsarex.offload.entity.local.CheckInfo;
import com.ralsarex.offload.global.Cache;
import com.ralsarex.offload.server.procedure.FileLog;
import com.ralsarex.offload.server.procedure.LogEntity;
import com.ralsarex.offload.ui.log.LogActivity;
import com.ralsarex.offload.ui.log.LogInfoAdapter;
import com.ralsarex.offload.ui.main.MainActivity;
import com.ralsarex.offload.ui.setting.Setting;
import com.ralsarex.offload.ui.share.ShareActivity;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Sharing with contacts, the settings screen, the log viewer and the near-wifi map. */
@RunWith(RobolectricTestRunner.class)
public class ShareSettingLogMapTest {

    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so log files never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The phone's contacts, as its contacts provider would hand them over. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true reports the provider as ready, which lets buildContentProvider finish
         * creating it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A phone-number query must carry the contact id as its first selection argument, and
            // null args would throw here. Any other URI returns the whole contact list. For
            // example, args[0] "2" yields one row, "13800138002", which the share test later
            // expects as an SMS destination.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                // 王五 (3) has no number.
                MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
                if (!args[0].equals("3")) {
                    phones.addRow(new Object[] { "1380013800" + args[0] });
                }
                return phones;
            }
            // Rows come back in id order 1, 2, 3. The share test indexes list positions by that
            // order.
            MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
            cursor.addRow(new Object[] { 1, "张三" });
            cursor.addRow(new Object[] { 2, "李四" });
            cursor.addRow(new Object[] { 3, "王五" });
            return cursor;
        }

        /**
         * The tests never write to contacts, so these report no type, no inserted row and zero
         * changed rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Every FileLog and Log call in the test then lands in this test's own loclog folder, so
        // entries from an earlier test cannot change the counts asserted here.
        Cache.DEAFULT_DIR = folder.newFolder("loclog").getAbsolutePath() + "/";
    }

    private static void idle() {
        // Runs the tasks queued on the main looper. The asserts after the bulk-selection buttons
        // only hold once this has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the check box of an already laid-out child view. A row that was never laid out makes
     * getChildAt return null and the cast call throw.
     */
    private static boolean checked(ListView list, int row) {
        return ((CheckBox) list.getChildAt(row).findViewById(R.id.cb_check)).isChecked();
    }

    /** The phone's SMS service, which SmsManager asks for the subscription to send on. */
    private static void registerSmsService() {
        // Every ISms call is answered here. asBinder returns the binder registered as "isms",
        // methods returning int get 1, methods returning boolean get false, and all others get
        // null.
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
                (proxy, method, args) -> method.getName().equals("asBinder") ? ServiceManager.getService("isms")
                        : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
        // After this registration, the proxy's own asBinder lookup of "isms" finds the same
        // object.
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
    }

    @Test
    public void shareSelectsContactsAndCountsTheRecipients() {
        // Registering under ContactsContract.AUTHORITY routes ShareActivity's contact queries to
        // the Contacts class above.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        registerSmsService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_share);
        // ShareActivity is built from the exact intent MainActivity started, so it gets whatever
        // extras the menu item put there.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = share.findViewById(R.id.lv_contact);
        View shareButton = share.findViewById(R.id.btn_share);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("李四", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // With no row checked, the share button starts disabled.
        assertFalse(shareButton.isEnabled());

        // Rows 0 and 2 are checked, then row 2 is clicked again. Each click toggles its row, so
        // only row 0 (id 1) stays checked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(checked(list, 0) && !checked(list, 1) && checked(list, 2));
        assertTrue(shareButton.isEnabled());
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertFalse(checked(list, 2));

        ((EditText) share.findViewById(R.id.et_content)).setText("附近有免费的WiFi");
        shareButton.performClick();
        assertTrue(shareButton.isEnabled());
        // The second and third SendMessage log lines report one message and one recipient. That
        // matches one checked contact and a text short enough for a single part.
        assertEquals("发送短信条数为1", ShadowLog.getLogsForTag("SendMessage").get(1).msg);
        assertEquals("发送的用户数1", ShadowLog.getLogsForTag("SendMessage").get(2).msg);
        // Contacts are sent to in list order, so the last message going to the first row means no other row got one.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The number is the provider's prefix plus id 1, the only checked row.
        assertEquals("13800138001", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(Arrays.asList("附近有免费的WiFi"), sms.getLastSentMultipartTextMessageParams().getParts());

        // Reversing {0} gives {1, 2}. Id 3 has no number, so the last SMS goes to id 2, as
        // asserted after the next click.
        share.findViewById(R.id.btn_select_reverse).performClick();
        idle();
        assertTrue(!checked(list, 0) && checked(list, 1) && checked(list, 2));
        shareButton.performClick();
        assertEquals("13800138002", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        share.findViewById(R.id.btn_select_none).performClick();
        idle();
        assertTrue(!checked(list, 0) && !checked(list, 1) && !checked(list, 2));
        assertFalse(shareButton.isEnabled());
        // Clearing the last recorded send lets the following assertNull prove that the disabled
        // button sent nothing.
        sms.clearLastSentMultipartTextMessageParams();
        shareButton.performClick();
        assertNull(sms.getLastSentMultipartTextMessageParams());
        share.findViewById(R.id.btn_select_all).performClick();
        idle();
        assertTrue(checked(list, 0) && checked(list, 1) && checked(list, 2));
        assertTrue(shareButton.isEnabled());

        share.findViewById(R.id.btn_cancel).performClick();
        assertTrue(share.isFinishing());
    }

    @Test
    public void settingShowsSummariesAndTypeOneDisablesThePassword() {
        // Mode 0 is MODE_PRIVATE. commit() writes synchronously, so Setting sees these values when
        // it builds its summaries.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putString("SSID", "ChinaNet").putString("TYPE", "1").putString("USERNAME", "user").commit();
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        ListPreference type = (ListPreference) setting.findPreference("TYPE");
        EditTextPreference password = (EditTextPreference) setting.findPreference("PASSWORD");
        assertEquals("ChinaNet", setting.findPreference("SSID").getSummary());
        assertEquals("user", setting.findPreference("USERNAME").getSummary());
        // TYPE "1" shows its list entry text as the summary and keeps the password preference
        // disabled.
        assertEquals("开放（无密码）", type.getSummary());
        assertFalse(password.isEnabled());

        // The listener returns true, so the change is accepted. The value "2" switches the summary
        // to WEP and enables the password preference.
        assertTrue(type.getOnPreferenceChangeListener().onPreferenceChange(type, "2"));
        assertEquals("WEP", type.getSummary());
        assertTrue(password.isEnabled());
        assertTrue(type.getOnPreferenceChangeListener().onPreferenceChange(type, "1"));
        assertFalse(password.isEnabled());

        // The text is 40 characters long but only 30 remain. The password field's length limit
        // cuts off the rest.
        password.getEditText().setText("0123456789012345678901234567890123456789");
        assertEquals(30, password.getEditText().getText().length());
    }

    @Test
    public void logViewerListsTheWrittenEntries() {
        // Each writeLog opens a dated entry, and the appendLog that follows closes it with success
        // or failed. That gives exactly two entries.
        FileLog fileLog = new FileLog();
        fileLog.writeLog("wifi强度: -50dBm");
        fileLog.appendLog("success");
        fileLog.writeLog("3g流量: 10B");
        fileLog.appendLog("failed");

        FragmentActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_log);
        assertEquals(2, list.getAdapter().getCount());
        LogEntity first = (LogEntity) list.getAdapter().getItem(0);
        TextView title = list.getChildAt(0).findViewById(R.id.tv_log_title);
        // A success entry's title is "切换成功 " followed by its time, and that time must match the
        // yyyy-MM-dd HH:mm:ss pattern.
        assertEquals("切换成功 " + first.getTime(), title.getText().toString());
        assertTrue(first.getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The app's own log lines share the file; background threads may add one inside an entry.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_log_content)).getText().toString().startsWith("wifi强度: -50dBm\n"));
        // Success rows take lv_log1_item_title as their title background.
        assertEquals(R.drawable.lv_log1_item_title, shadowOf(title.getBackground()).getCreatedFromResId());
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.tv_log_title)).getText().toString().startsWith("切换失败 "));

        // After deleteLogFile, createLogEntities finds nothing to parse and returns an empty list.
        // A toast with msg_delete_over is also shown.
        FileLog.deleteLogFile();
        assertTrue(new FileLog().createLogEntities().isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_delete_over), ShadowToast.getTextOfLatestToast());

        // The rate rows: a recycled row shows its new entry.
        CheckInfo met = new CheckInfo();
        met.setCurrentFlowRate(1000);
        LogInfoAdapter rates = new LogInfoAdapter(activity, Arrays.asList(new CheckInfo(), met));
        // Row 0's view is passed back in as convertView for position 1. The title must be rebound
        // to the CheckInfo whose flow rate was set, not left as position 0's.
        View row = rates.getView(1, rates.getView(0, null, list), list);
        assertTrue(((TextView) row.findViewById(R.id.tv_log_title)).getText().toString().startsWith("切换成功"));
    }

    @Test
    public void fileLogParsesOnlyClosedEntries() throws Exception {
        File log = new File(Cache.DEAFULT_DIR, "log.txt");
        try (FileWriter out = new FileWriter(log)) {
            // The text before the first date line is skipped. Blank lines inside an entry are
            // dropped. The third entry never reaches success or failed, so it yields no LogEntity.
            out.write("before any date\n日期：2014-12-25 17:15:11\nline 1\n\nline 2\nsuccess\n\n"
                    + "日期：2014-12-26 08:00:00\nx\nfailed\n\n日期：2014-12-27 09:00:00\nnever closed\n");
        }
        List<LogEntity> entities = new FileLog().createLogEntities();
        assertEquals(2, entities.size());
        assertEquals("2014-12-25 17:15:11", entities.get(0).getTime());
        // The content keeps each kept line with its newline but leaves out the success line
        // itself.
        assertEquals("line 1\nline 2\n", entities.get(0).getContent());
        assertTrue(entities.get(0).isCondition());
        assertEquals("2014-12-26 08:00:00", entities.get(1).getTime());
        assertFalse(entities.get(1).isCondition());
    }

    @Test
    public void nearWifiShowsTheMap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The near-wifi menu item must start the activity whose layout holds the map view.
        shadowOf(main).clickMenuItem(R.id.menu_nearwifi);
        Intent intent = shadowOf(main).getNextStartedActivity();
        View map = Robolectric.buildActivity(com.ralsarex.offload.ui.map.BaiduMapActivity.class, intent).setup().get().findViewById(R.id.bmapsView);
        assertTrue(map instanceof MapView);
        // isShown is true only when the view and all of its ancestors are visible and attached to
        // a window.
        assertTrue(map.isShown());
    }
}

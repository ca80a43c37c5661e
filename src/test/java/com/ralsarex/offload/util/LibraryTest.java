/*
 * Calls the app's helper classes directly. It covers DES password decryption, the wrapping
 * sequence counter, HttpDownloader against a local HttpServer, the DatabaseOption SQLite wrapper,
 * the file-backed Log and NetworkUtil's proxy choice. Robolectric gives each test a fresh
 * application, so SharedPreferences, the database and external storage start empty. The Log test
 * changes the global level and Cache.DEAFULT_DIR, and it restores VERBOSE in finally so that other
 * tests still log.
 */
package com.ralsarex.offload.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.ralsarex.offload.entity.info.AppInfo;
import com.ralsarex.offload.entity.info.UserInfo;
import com.ralsarex.offload.global.Cache;
import com.ralsarex.offload.global.SharedPreferencesWrapper;
import com.ralsarex.offload.server.data.StatusServer;
import com.ralsarex.offload.util.database.DatabaseOption;
import com.ralsarex.offload.wispr.NetworkUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The library calls that the app's classes offer. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void passwordIsDecryptedFromBase64Des() throws Exception {
        // The ciphertext is built here with the JDK's default DES transformation. The key
        // "ralsarex" is exactly the 8 bytes DESKeySpec needs. The result is then Base64-encoded,
        // which is the form PasswordUtil.decrypt takes.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("ralsarex".getBytes())));
        String secret = Base64.getEncoder().encodeToString(cipher.doFinal("wlan-8866".getBytes()));
        assertEquals("wlan-8866", PasswordUtil.decrypt("ralsarex", secret));
        // Input that is not valid Base64 makes decrypt return an empty string instead of throwing.
        assertEquals("", PasswordUtil.decrypt("ralsarex", "not*base64"));
    }

    @Test
    public void sequenceNumberCountsAndWrapsAfter9999() {
        // Each read returns the stored value as four zero-padded digits and then advances it.
        // After 9999 the count goes to 0001, never 0000, and a stored 0 also reads as 0001.
        SharedPreferencesWrapper.getStatusInstance().writeInt("sequence_no", 9998);
        assertEquals("9998", StatusServer.readSequenceNo());
        assertEquals("9999", StatusServer.readSequenceNo());
        assertEquals("0001", StatusServer.readSequenceNo());
        assertEquals("0002", StatusServer.readSequenceNo());
        SharedPreferencesWrapper.getStatusInstance().writeInt("sequence_no", 0);
        assertEquals("0001", StatusServer.readSequenceNo());
    }

    @Test
    public void downloaderReadsTextAndWritesFilesOnce() throws Exception {
        // Binding to port 0 lets the system choose a free loopback port, which is read back when
        // the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicBoolean drop = new AtomicBoolean(true);
        server.createContext("/", exchange -> {
            byte[] body = "第一行\n第二行\n".getBytes(StandardCharsets.UTF_8);
            // getAndSet makes only the first request for /broken fail. Any later request gets the
            // full body.
            if (exchange.getRequestURI().getPath().equals("/broken") && drop.getAndSet(false)) {
                // The first download of /broken loses its connection part-way through the body.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body, 0, 4);
                exchange.getResponseBody().flush();
                throw new IOException("connection lost");
            }
            boolean found = !exchange.getRequestURI().getPath().equals("/missing");
            // A length of -1 means the 404 response has no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(found ? body : new byte[0]);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            HttpDownloader downloader = new HttpDownloader();
            // downStr joins the lines without their line breaks.
            assertEquals("第一行第二行", downloader.downStr(base + "/notice.txt"));
            // A 404 makes downStr return an empty string rather than null.
            assertEquals("", downloader.downStr(base + "/missing"));

            // The directory and file name are taken relative to external storage. The return value
            // is 0 for a new download, 1 when the file already exists, and -1 on failure.
            assertEquals(0, downloader.downFile(base + "/offload.apk", "offload/newVersion/", "offload1.1.apk"));
            File file = new File(Environment.getExternalStorageDirectory(), "offload/newVersion/offload1.1.apk");
            assertEquals("第一行\n第二行\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            assertEquals(1, downloader.downFile(base + "/offload.apk", "offload/newVersion/", "offload1.1.apk"));
            assertEquals(-1, downloader.downFile(base + "/missing", "offload/newVersion/", "offload1.2.apk"));
            // The dropped connection makes downFile return -1 and leave no partial file. That is
            // why the retry below can return 0 instead of 1.
            assertEquals(-1, downloader.downFile(base + "/broken", "offload/newVersion/", "offload1.3.apk"));
            assertFalse(new File(file.getParentFile(), "offload1.3.apk").exists());
            assertEquals(0, downloader.downFile(base + "/broken", "offload/newVersion/", "offload1.3.apk"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void databaseKeepsUsersAppsAndVerifications() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseOption db = new DatabaseOption(app, "offload.db");
        // add returns the new row id, so any value above zero means the insert happened.
        assertTrue(db.add("USERINFO", null, new UserInfo("460031234567890", "00:11:22:33:44:55", "A1000012345678", "13800138000").CreateCV()) > 0);
        assertTrue(db.add("APPINFO", null, new AppInfo("13800138000", "1.0", "ChinaNet", 1).CreateCV()) > 0);
        ContentValues verification = new ContentValues();
        // VERFICATION is the column name exactly as the VERFINFO table spells it.
        verification.put("VERFICATION", "8866");
        verification.put("CREATETIME", "20141225171511");
        assertTrue(db.add("VERFINFO", null, verification) > 0);

        Cursor user = db.query("USERINFO", null, "MDN=?", new String[] { "13800138000" }, null, null, null);
        assertTrue(user.moveToFirst());
        assertEquals("A1000012345678", user.getString(user.getColumnIndex("DEVICEID")));
        user.close();

        ContentValues status = new ContentValues();
        status.put("STATUS", 2);
        // update returns the number of rows changed. Only the one APPINFO row has SSID ChinaNet.
        assertEquals(1, db.update("APPINFO", status, "SSID=?", new String[] { "ChinaNet" }));
        Cursor appInfo = db.query("APPINFO", new String[] { "STATUS", "APPVERSION" }, null, null, null, null, null);
        assertTrue(appInfo.moveToFirst());
        assertEquals(2, appInfo.getInt(0));
        assertEquals("1.0", appInfo.getString(1));
        appInfo.close();

        assertEquals(1, db.delete("VERFINFO", "VERFICATION=?", new String[] { "8866" }));
        Cursor none = db.query("VERFINFO", null, null, null, null, null, null);
        assertEquals(0, none.getCount());
        none.close();
        // The handles are closed before a second helper opens the same file with a higher version.
        db.closeAll();

        // A new version drops every table and starts empty.
        DatabaseOption upgraded = new DatabaseOption(app, "offload.db", null, 2);
        Cursor after = upgraded.query("USERINFO", null, null, null, null, null, null);
        assertEquals(0, after.getCount());
        after.close();
        upgraded.closeAll();
    }

    @Test
    public void logWritesItsLineToLogTxtAboveTheLevel() throws Exception {
        // This test writes its log under its own temporary folder, so the file it reads back holds
        // only its own lines.
        Cache.DEAFULT_DIR = folder.getRoot().getAbsolutePath() + "/loclog/";
        File logTxt = new File(Cache.DEAFULT_DIR, "log.txt");
        try {
            Log.i("LibraryTest", "offload on");
            Log.setLevel(Log.ERROR);
            Log.w("LibraryTest", "dropped below ERROR");
            Log.e("LibraryTest", "switch failed");
            String text = new String(Files.readAllBytes(logTxt.toPath()), StandardCharsets.UTF_8);
            // Each line has the form "yyyy-MM-dd HH:mm:ss: tag:TAG--message". The (?s) flag lets
            // .* span the other lines in the file.
            assertTrue(text, text.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d: tag:LibraryTest--offload on\n.*"));
            assertTrue(text.contains(": tag:LibraryTest--switch failed\n"));
            // The warning came after the level was raised to ERROR, so it never reaches the file.
            assertFalse(text.contains("dropped"));
        } finally {
            Log.setLevel(Log.VERBOSE);
        }
        // Levels one step outside the VERBOSE..ASSERT range are rejected with
        // IllegalArgumentException, and fail runs if no exception comes.
        for (int level : new int[] { Log.VERBOSE - 1, Log.ASSERT + 1 }) {
            try {
                Log.setLevel(level);
                fail("level " + level);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void httpClientUsesTheWapProxyOfTheAccessPoint() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected mobile connection. Its extra info holds the access
        // point name that getHttpClient reads.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // Each pair is an access point name and the proxy host the client must use. A null host
        // means no proxy is set.
        String[][] cases = { { "cmwap", "10.0.0.172" }, { "ctwap", "10.0.0.200" }, { "ctnet", null } };
        for (String[] apn : cases) {
            shadowOf(mobile).setExtraInfo(apn[0]);
            HttpHost proxy = (HttpHost) NetworkUtil.getHttpClient(app, 1000).getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY);
            // The access point name is used as the assert message, so a failure shows which case
            // broke.
            assertEquals(apn[0], apn[1], proxy == null ? null : proxy.getHostName());
        }
        assertTrue(NetworkUtil.isNetworkAvailable(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isNetworkAvailable(app));
        // With no active network, isNetworkAvailable turns false and getClientURLConnection
        // returns null instead of a connection.
        assertNull(NetworkUtil.getClientURLConnection(app, "http://www.baidu.com", 1000));
    }
}

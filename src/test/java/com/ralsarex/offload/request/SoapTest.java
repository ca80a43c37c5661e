/*
 * Runs the app's SOAP tasks against a local HTTP server, started from a properties file on the
 * port of the configured base URL, and checks what reaches a main-looper handler. Each task posts
 * its result as a message; the handler stores msg.obj in results, and await drives the paused main
 * looper until one arrives. The server starts lazily in setUp, is restarted by the test that stops
 * it, and is stopped once after the class. The last two tests check ResponseXML2VO with a small
 * hand-written parser.
 */
package com.ralsarex.offload.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralsarex.offload.global.Const;
import com.ralsarex.offload.request.fw.IXmlParser;
import com.ralsarex.offload.request.fw.ResponseXML2VO;
import com.ralsarex.offload.request.soap.MySoapAsyncTask;
import com.ralsarex.offload.request.soap.ResultCode;
import com.ralsarex.offload.request.soap.SoapAsyncTask;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ws.WebService;

/** SOAP calls through SoapAsyncTask and MySoapAsyncTask against the web service stand-in (stubs/gateway/ws), and ResponseXML2VO with a caller's parser. */
@RunWith(RobolectricTestRunner.class)
public class SoapTest {

    /** The web service stand-in, started once for the run. */
    private static HttpServer service;

    /**
     * Set for each test from Robolectric's application.
     */
    private Application app;
    private final List<Object> results = new ArrayList<>();
    /**
     * Bound to the main looper, so messages are handled only when the test idles that looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            results.add(msg.obj);
        }
    };

    private static void startService() throws Exception {
        // The port is taken from SOAP_BASE_URL, so the server answers at the same address the
        // tasks call.
        service = WebService.start("stubs/gateway/webservice.properties", new URL(Const.getInstance().SOAP_BASE_URL).getPort());
    }

    /** Frees the port for the other test classes that start the stand-in. */
    @AfterClass
    public static void stopService() {
        service.stop(0);
        // Cleared so that setUp would start a new server rather than reuse a stopped one.
        service = null;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started once and reused across tests; faultOrStoppedServiceGivesNull restarts it itself.
        if (service == null) {
            startService();
        }
    }

    /** The reply's values under the response keys, joined by '/'. */
    private static String join(SoapObject reply, List<String> keys) {
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            // Example: the values ChinaNet, 13800138000 and 0001 become
            // "ChinaNet/13800138000/0001"; the separator goes before every value but the first.
            values.append(values.length() == 0 ? "" : "/").append(reply.getProperty(key));
        }
        return values.toString();
    }

    private static SoapObject request(String object, List<String> keys, String... values) {
        SoapObject request = new SoapObject(Const.getInstance().SOAP_SPACE, object);
        // Keys and values are paired by index, so there must be at least as many values as keys.
        for (int i = 0; i < keys.size(); i++) {
            request.addProperty(keys.get(i), values[i]);
        }
        return request;
    }

    /**
     * Binds the query-wifi object names to the generic task; only getData is supplied, turning the
     * reply into one joined string.
     */
    private static class WifiTask extends SoapAsyncTask<SoapObject, Void, String> {
        WifiTask(Context context, String method, Handler handler) {
            super(context, method, Const.getInstance().OBJECT_NAME_QUERY_WIFI, Const.getInstance().OBJECT_NAME_RETURN, handler);
        }

        @Override
        protected String getData(SoapObject result) {
            return join(result, Const.getInstance().PARAMS_KEY_QUERY_WIFI_RESPONSE);
        }
    }

    /** Runs the main looper until the handler has a result, within the time given. */
    private Object await(long millis) throws InterruptedException {
        // Real time is used because the call runs on a background thread; each pass sleeps 50 ms,
        // then runs whatever the task has posted to the main looper.
        long deadline = System.currentTimeMillis() + millis;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails on a timeout, and also if more than one result arrived.
        assertEquals(1, results.size());
        return results.get(0);
    }

    private Object queryWifi(String method) throws InterruptedException {
        // Cleared so a second call in the same test does not see the first call's result.
        results.clear();
        new WifiTask(app, method, handler).execute(request(Const.getInstance().OBJECT_NAME_QUERY_WIFI,
                Const.getInstance().PARAMS_KEY_QUERY_WIFI_REQUEST, "13800138000", "ChinaNet", "0001"));
        return await(15000);
    }

    @Test
    public void soapTaskHandsTheParsedReturnToTheHandler() throws Exception {
        // The expected string is the response keys' values in order, ending with the result code.
        assertEquals("ChinaNet/13800138000/123456/0001/" + ResultCode.OK, queryWifi(Const.getInstance().METHOD_NAME_QUERY_WIFI));
    }

    @Test
    public void faultOrStoppedServiceGivesNull() throws Exception {
        // A method name the server does not know makes the task hand null to the handler.
        assertNull(queryWifi("queryNothing"));
        service.stop(0);
        try {
            assertNull(queryWifi(Const.getInstance().METHOD_NAME_QUERY_WIFI));
        } finally {
            // Restarted in finally, so later tests and the class teardown still have a running
            // server.
            startService();
        }
    }

    @Test
    public void progressTaskPostsItsNotificationThenHandsTheReply() throws Exception {
        Const c = Const.getInstance();
        // The final true makes the task post a progress notification before it makes the call.
        new MySoapAsyncTask<SoapObject, Integer, String>(app, c.SOAP_BASE_URL, c.SOAP_SPACE, c.METHOD_NAME_QUERY_CONFIG_INFO,
                c.OBJECT_NAME_QUERY_CONFIG_INFO, c.OBJECT_NAME_RETURN, handler, true) {
            @Override
            protected String getData(SoapObject soapObject) {
                return join(soapObject, Const.getInstance().PARAMS_KEY_QUERY_CONFIG_INFO_RESPONSE);
            }
        }.execute(request(c.OBJECT_NAME_QUERY_CONFIG_INFO, c.PARAMS_KEY_QUERY_CONFIG_INFO_REQUEST, "13800138000", "1.0", "ChinaNet", "1"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification("newVersion", 9527);
        assertNotNull(posted);
        // While the bar runs, the notification is ongoing and has no auto-cancel.
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(0, posted.flags & Notification.FLAG_AUTO_CANCEL);

        // Ten steps of 3 s of real time bring the bar to 100; then the call is made and its reply reaches the handler.
        assertEquals("1.1/http://127.0.0.1:8089/offload/offload1.1.apk/Offload 1.1/" + ResultCode.NEED_UPDATE, await(45000));
        // Once the work is done, the same notification gains auto-cancel, so a tap removes it.
        assertTrue((shadowOf(nm).getNotification("newVersion", 9527).flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    /** A caller's parser: one name per <name> element. */
    private static final IXmlParser<String> NAMES = (InputStream in, String encoding) -> {
        // Using "\\A" as the delimiter makes next() return the whole stream; on an empty stream
        // next() throws, and the empty-input test relies on that.
        String xml = new Scanner(in, encoding).useDelimiter("\\A").next();
        if (!xml.startsWith("<names>")) {
            throw new IllegalArgumentException("not a name list");
        }
        List<String> names = new ArrayList<>();
        // Example: "<names>\n<name>a</name>\n<name>b</name></names>" splits into "<names>\n",
        // "a</name>\n" and "b</name></names>"; the first part has no closing tag, so the list is
        // a, b.
        for (String part : xml.split("<name>")) {
            if (part.contains("</name>")) {
                names.add(part.substring(0, part.indexOf("</name>")));
            }
        }
        return names;
    };

    @Test
    public void responseXmlGivesTheFirstParsedObject() {
        ResponseXML2VO<String> response = new ResponseXML2VO<>(NAMES);
        // Only the first parsed object is returned, so "b" is dropped.
        assertEquals("a", response.getResponseObject(new ByteArrayInputStream("<names>\n<name>a</name>\n<name>b</name></names>".getBytes())));
        // Form URL encoding: < becomes %3C, / becomes %2F, & becomes %26 and a space becomes +.
        assertEquals("%3Cname%3Ea+b%26c%3C%2Fname%3E", response.xmlStr2UrlParam("<name>a b&c</name>"));
    }

    @Test
    public void responseXmlGivesNullForNoStreamNoContentOrBadXml() {
        ResponseXML2VO<String> response = new ResponseXML2VO<>(NAMES);
        // Null comes back for a missing stream, an empty stream, a parser exception ("<other/>" is
        // rejected) and an empty list.
        assertNull(response.getResponseObject(null));
        assertNull(response.getResponseObject(new ByteArrayInputStream(new byte[0])));
        assertNull(response.getResponseObject(new ByteArrayInputStream("<other/>".getBytes())));
        assertNull(response.getResponseObject(new ByteArrayInputStream("<names></names>".getBytes())));
    }
}

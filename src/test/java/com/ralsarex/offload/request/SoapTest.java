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
import com.ralsarex.offload.request.soap.SoapAsyncTask;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 13: SOAP calls through SoapAsyncTask and MySoapAsyncTask, and ResponseXML2VO with a caller's parser. */
@RunWith(RobolectricTestRunner.class)
public class SoapTest {

    private Application app;
    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<Object> results = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            results.add(msg.obj);
        }
    };

    /** The carrier's web service: answers queryWifi with a record and every other method with a Fault. */
    @Before
    public void startResponder() throws Exception {
        app = RuntimeEnvironment.getApplication();
        URL url = new URL(Const.getInstance().SOAP_BASE_URL);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            requests.add(action + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean known = action.endsWith(Const.getInstance().METHOD_NAME_QUERY_WIFI);
            String body = known
                    ? "<n:queryWifiResponse xmlns:n=\"" + Const.getInstance().SOAP_SPACE + "\"><return><SSID>ChinaNet</SSID>"
                            + "<username>u1</username><resultCode>0</resultCode></return></n:queryWifiResponse>"
                    : "<v:Fault><faultcode>v:Server</faultcode><faultstring>unknown method</faultstring></v:Fault>";
            byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<v:Body>" + body + "</v:Body></v:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 500, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopResponder() {
        server.stop(0);
    }

    private static class WifiTask extends SoapAsyncTask<SoapObject, Void, String> {
        WifiTask(Context context, String method, Handler handler) {
            super(context, method, Const.getInstance().OBJECT_NAME_QUERY_WIFI, Const.getInstance().OBJECT_NAME_RETURN, handler);
        }

        @Override
        protected String getData(SoapObject result) {
            return result.getProperty("SSID") + "/" + result.getProperty("username") + "/" + result.getProperty("resultCode");
        }
    }

    private Object run(String method) throws InterruptedException {
        Const c = Const.getInstance();
        SoapObject request = new SoapObject(c.SOAP_SPACE, c.OBJECT_NAME_QUERY_WIFI);
        String[] values = { "13800138000", "ChinaNet", "0001" };
        for (int i = 0; i < c.PARAMS_KEY_QUERY_WIFI_REQUEST.size(); i++) {
            request.addProperty(c.PARAMS_KEY_QUERY_WIFI_REQUEST.get(i), values[i]);
        }
        results.clear();
        new WifiTask(app, method, handler).execute(request);
        long deadline = System.currentTimeMillis() + 15000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void soapTaskHandsTheParsedReturnToTheHandler() throws Exception {
        assertEquals("ChinaNet/u1/0", run(Const.getInstance().METHOD_NAME_QUERY_WIFI));
        String request = requests.get(0);
        assertTrue(request, request.startsWith(Const.getInstance().SOAP_SPACE + Const.getInstance().METHOD_NAME_QUERY_WIFI + " "));
        assertTrue(request, request.contains("<wifiRequest><mdn>13800138000</mdn><SSID>ChinaNet</SSID><sequenceNo>0001</sequenceNo></wifiRequest>"));
    }

    @Test
    public void faultOrUnreachableServerGivesNull() throws Exception {
        assertNull(run(Const.getInstance().METHOD_NAME_QUERY_ACCOUNT));
        assertEquals(1, requests.size());
        server.stop(0);
        assertNull(run(Const.getInstance().METHOD_NAME_QUERY_WIFI));
    }

    @Test
    public void progressTaskPostsItsNotificationUntilDone() throws Exception {
        Const c = Const.getInstance();
        new MySoapAsyncTask<Void, Integer, String>(app, c.SOAP_BASE_URL, c.SOAP_SPACE, c.METHOD_NAME_QUERY_CONFIG_INFO,
                c.OBJECT_NAME_QUERY_CONFIG_INFO, c.OBJECT_NAME_RETURN, handler, true) {
            @Override
            protected String getData(SoapObject soapObject) {
                return null;
            }
        }.execute();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification("newVersion", 9527);
        assertNotNull(posted);
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(0, posted.flags & Notification.FLAG_AUTO_CANCEL);

        // Ten steps of 3 s of real time bring the bar to 100; then the result (null) reaches the handler.
        long deadline = System.currentTimeMillis() + 45000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        assertNull(results.get(0));
        assertTrue((shadowOf(nm).getNotification("newVersion", 9527).flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    /** A caller's parser: one name per <name> element. */
    private static final IXmlParser<String> NAMES = (InputStream in, String encoding) -> {
        String xml = new Scanner(in, encoding).useDelimiter("\\A").next();
        if (!xml.startsWith("<names>")) {
            throw new IllegalArgumentException("not a name list");
        }
        List<String> names = new ArrayList<>();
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
        assertEquals("a", response.getResponseObject(new ByteArrayInputStream("<names>\n<name>a</name>\n<name>b</name></names>".getBytes())));
    }

    @Test
    public void responseXmlGivesNullForNoStreamNoContentOrBadXml() {
        ResponseXML2VO<String> response = new ResponseXML2VO<>(NAMES);
        assertNull(response.getResponseObject(null));
        assertNull(response.getResponseObject(new ByteArrayInputStream(new byte[0])));
        assertNull(response.getResponseObject(new ByteArrayInputStream("<other/>".getBytes())));
        assertNull(response.getResponseObject(new ByteArrayInputStream("<names></names>".getBytes())));
    }
}

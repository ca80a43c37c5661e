/*
 * Stand-in for the app's SOAP web service (soap_base_url), which can't be had here: answers the
 * SOAP 1.0 calls that SoapMethod sends, queryConfigInfo, queryWifi and queryAccount, from a
 * properties file (the newest app, the hotspot accounts by SSID, the accounts by MDN), and any other
 * method with a SOAP Fault.
 *
 * Run: java stubs/gateway/ws/WebService.java stubs/gateway/webservice.properties 8089
 */
package ws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebService {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** ResultCode's values. */
    static final int OK = 0, PARAMETER_ERROR = 1, NEED_UPDATE = 3, NO_WIFI = 5;

    /** The request object that each method carries. */
    static final Map<String, String> REQUESTS = Map.of("queryConfigInfo", "configInfoRequest",
            "queryWifi", "wifiRequest", "queryAccount", "accountRequest");

    private final Properties data = new Properties();

    public static void main(String[] args) throws IOException {
        start(args[0], Integer.parseInt(args[1]));
        System.out.println("SOAP web service on http://127.0.0.1:" + args[1] + "/offload/services");
    }

    public static HttpServer start(String dataFile, int port) throws IOException {
        WebService service = new WebService(dataFile);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/offload/services", service::call);
        http.start();
        return http;
    }

    WebService(String dataFile) throws IOException {
        try (InputStream in = new FileInputStream(dataFile)) {
            data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    private void call(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            Element method = firstChild((Element) envelope.getElementsByTagNameNS(ENV, "Body").item(0), null);
            String name = method.getLocalName();
            Map<String, String> request = new HashMap<>();
            Element object = firstChild(method, REQUESTS.get(name));
            for (Node n = object == null ? null : object.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    request.put(n.getNodeName(), n.getTextContent());
                }
            }
            Map<String, String> reply = answer(name, request);
            if (reply == null) {
                status = 500;
                body = "<v:Fault><faultcode>v:Client</faultcode><faultstring>unknown method " + name + "</faultstring></v:Fault>";
            } else {
                StringBuilder values = new StringBuilder();
                reply.forEach((key, value) -> values.append('<').append(key).append('>').append(escape(value))
                        .append("</").append(key).append('>'));
                body = "<n:" + name + "Response xmlns:n=\"" + method.getNamespaceURI() + "\"><return>" + values
                        + "</return></n:" + name + "Response>";
            }
        } catch (Exception e) {
            status = 500;
            body = "<v:Fault><faultcode>v:Client</faultcode><faultstring>" + escape(String.valueOf(e)) + "</faultstring></v:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV + "\"><v:Body>" + body
                + "</v:Body></v:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The response keys of a method, in arrays.xml's order; null for a method it doesn't offer. */
    Map<String, String> answer(String method, Map<String, String> request) {
        Map<String, String> reply = new LinkedHashMap<>();
        if (method.equals("queryConfigInfo")) {
            String version = data.getProperty("version");
            reply.put("version", version);
            reply.put("url", data.getProperty("url"));
            reply.put("desc", data.getProperty("desc"));
            reply.put("resultCode", String.valueOf(version.equals(request.get("appVersion")) ? OK : NEED_UPDATE));
        } else if (method.equals("queryWifi")) {
            String[] account = account("wifi." + request.get("SSID"));
            reply.put("SSID", request.get("SSID"));
            if (account != null) {
                reply.put("username", account[0]);
                reply.put("password", account[1]);
            }
            reply.put("sequenceNo", request.get("sequenceNo"));
            reply.put("resultCode", String.valueOf(account == null ? NO_WIFI : OK));
        } else if (method.equals("queryAccount")) {
            String[] account = account("account." + request.get("MDN"));
            if (account != null) {
                reply.put("username", account[0]);
                reply.put("password", account[1]);
            }
            reply.put("resultCode", String.valueOf(account == null ? PARAMETER_ERROR : OK));
        } else {
            return null;
        }
        return reply;
    }

    /** "username,password" under that key, split in two; null when the file has none. */
    private String[] account(String key) {
        String value = data.getProperty(key);
        return value == null ? null : value.split(",", 2);
    }

    /** The first child element, or the first of that name when a name is given. */
    private static Element firstChild(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

/*
 * Stand-in for the carrier's WLAN gateway, which can't be had here: one small program that plays
 * the hotspot's captive portal (WISPr) on 127.0.0.1:80 and the account server's line protocol
 * (Set, GetUsage) on a TCP port, with the accounts in a properties file (phone=password).
 *
 * Run: java stubs/gateway/wlan/WlanGateway.java stubs/gateway/accounts.properties 7001
 */
package wlan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WlanGateway {

    static final String BAS_NAME = "bas-local";

    private final String accountFile;
    private final Properties accounts = new Properties();
    private final List<Session> sessions = new ArrayList<>();
    private int nextSessionId = 1;

    static class Session {
        String id, phone, ip;
        long start, end; // end is 0 while the session is online
    }

    public static void main(String[] args) throws IOException {
        start(args[0], Integer.parseInt(args[1]));
        System.out.println("WLAN gateway: portal on 127.0.0.1:80, account server on 127.0.0.1:" + args[1]);
    }

    public static WlanGateway start(String accountFile, int accountPort) throws IOException {
        WlanGateway gateway = new WlanGateway(accountFile);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", gateway::portal);
        http.start();
        ServerSocket server = new ServerSocket(accountPort, 50, loopback);
        Thread accountServer = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                    out.println(gateway.command(in.readLine()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "account-server");
        accountServer.setDaemon(true);
        accountServer.start();
        return gateway;
    }

    WlanGateway(String accountFile) throws IOException {
        this.accountFile = accountFile;
        try (InputStream in = new FileInputStream(accountFile)) {
            accounts.load(in);
        }
    }

    // ---------------- captive portal ----------------

    private void portal(HttpExchange exchange) throws IOException {
        String self = "http://" + exchange.getLocalAddress().getAddress().getHostAddress();
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        String path = exchange.getRequestURI().getPath();
        String body;
        synchronized (this) {
            if (path.equals("/wispr")) {
                body = reply("Redirect", "<LoginURL>" + self + "/login</LoginURL><BasName>" + BAS_NAME
                        + "</BasName><SetUserOnline>1</SetUserOnline>");
            } else if (path.equals("/login")) {
                body = login(form(exchange), self);
            } else if (path.equals("/logoff")) {
                body = logoff(form(exchange));
            } else if (online(ip) != null) {
                body = "<html><body>online</body></html>";
            } else {
                // Not logged on: every page is redirected to the portal, the client's address last.
                exchange.getResponseHeaders().set("Location", self + "/wispr?wlanuserip=" + ip);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String login(Map<String, String> form, String self) {
        String password = accounts.getProperty(form.getOrDefault("username", ""));
        if (password == null || !password.equals(form.get("password"))) {
            return reply("AuthenticationReply", "<ResponseCode>100</ResponseCode>");
        }
        Session session = online(form.get("wlanuserip"));
        if (session == null) {
            session = new Session();
            session.id = String.valueOf(nextSessionId++);
            session.phone = form.get("username");
            session.ip = form.get("wlanuserip");
            session.start = System.currentTimeMillis();
            sessions.add(session);
        }
        return reply("AuthenticationReply", "<ResponseCode>50</ResponseCode><LogoffURL>" + self
                + "/logoff</LogoffURL><useronline_id>" + session.id + "</useronline_id>");
    }

    private String logoff(Map<String, String> form) {
        Session session = online(form.get("wlanuserip"));
        if (session == null || !session.id.equals(form.get("useronline_id"))) {
            return reply("LogoffReply", "<ResponseCode>255</ResponseCode>");
        }
        session.end = System.currentTimeMillis();
        return reply("LogoffReply", "<ResponseCode>150</ResponseCode>");
    }

    private Session online(String ip) {
        for (Session session : sessions) {
            if (session.end == 0 && session.ip.equals(ip)) {
                return session;
            }
        }
        return null;
    }

    private static String reply(String element, String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WISPAccessGatewayParam><" + element + ">" + content
                + "</" + element + "></WISPAccessGatewayParam>";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    // ---------------- account server ----------------

    /** One request line, "Cmd {a} {b} ...", answered with "OK {lsh} ..." or "ERR {lsh}". */
    synchronized String command(String line) {
        List<String> args = new ArrayList<>();
        Matcher m = Pattern.compile("\\{([^}]*)\\}").matcher(line == null ? "" : line);
        while (m.find()) {
            args.add(m.group(1));
        }
        if (line == null || args.size() < 5) {
            return "ERR {}";
        }
        String lsh = args.get(0), phone = args.get(1);
        if (line.startsWith("Set ") && args.get(2).equals(accounts.getProperty(phone))) {
            accounts.setProperty(phone, args.get(3));
            try (OutputStream out = new FileOutputStream(accountFile)) {
                accounts.store(out, "WLAN accounts of the gateway stand-in: phone number=password");
            } catch (IOException e) {
                return "ERR {" + lsh + "}";
            }
            return "OK {" + lsh + "}";
        }
        if (line.startsWith("GetUsage ")) {
            return usage(lsh, phone, args.get(2), args.get(3));
        }
        return "ERR {" + lsh + "}";
    }

    private String usage(String lsh, String phone, String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss");
        StringBuilder rows = new StringBuilder();
        try {
            long start = format.parse(from).getTime(), end = format.parse(to).getTime();
            int n = 0;
            for (Session s : sessions) {
                if (s.phone.equals(phone) && s.start >= start && s.start <= end) {
                    long stop = s.end == 0 ? System.currentTimeMillis() : s.end;
                    rows.append(n == 0 ? "" : " ").append('{').append(++n).append(' ').append(format.format(s.start))
                            .append(' ').append(format.format(stop)).append(' ').append(BAS_NAME).append(' ')
                            .append(stop - s.start).append('}');
                }
            }
        } catch (java.text.ParseException e) {
            return "ERR {" + lsh + "}";
        }
        return rows.length() == 0 ? "ERR {" + lsh + "}" : "OK {" + lsh + "} {{" + rows + "}}";
    }
}

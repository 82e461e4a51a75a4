package com.jd.mrd.delivery.localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's whole backend: every address of ClientConfig (http, apk, apkMrd, mrd, gw, smart) is one HTTP
 * listener on 127.0.0.1, and the push socket is a TCP listener speaking newline-framed JSON. Point the app at it with
 * the system property delivery.localServer = "httpPort:pushPort".
 *
 * State lives in memory (a Gson tree), loaded at start from seed.json beside this class on the class path
 * (stubs/src/main/resources). Every answer is computed from that state and the request; the route classes register
 * their paths here, one area each. Replies are {"code":0,"data":...}, or {"code":n,"message":...} on a refusal; a
 * missing or unknown ticket gives code 400.
 *
 * The HTTP side reads requests itself rather than through com.sun.net.httpserver: the app sends raw JSON and raw
 * UTF-8 in query strings (coupon/grantCoupon?couponJson=[{"remark":"满200返10元"...}]), which that server refuses with
 * 400 before any handler runs.
 */
public class LocalServer {

    /** One area's paths: register names them, answer serves one of them. */
    public interface Routes {
        void register(LocalServer server);

        Reply answer(String path, Req r) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final JsonObject state;
    final Map<String, String> tickets = new HashMap<String, String>();
    private final Map<String, Routes> routes = new LinkedHashMap<String, Routes>();
    private final ServerSocket http;
    private final ServerSocket pushSocket;
    private final Map<String, PushConn> online = new HashMap<String, PushConn>();
    private final Map<String, List<String[]>> pending = new HashMap<String, List<String[]>>();
    private final Set<String> acked = new HashSet<String>();
    private final Map<String, String[]> pushed = new HashMap<String, String[]>();
    final O2ORoutes o2o = new O2ORoutes();

    private LocalServer(int httpPort, int pushPort) throws IOException {
        InputStream seed = LocalServer.class.getResourceAsStream("seed.json");
        state = JsonParser.parseReader(new InputStreamReader(seed, "UTF-8")).getAsJsonObject();
        resolveTimes(state);
        Routes[] areas = { new AccountRoutes(), new OrderRoutes(), o2o, new ContactRoutes(), new AchieveRoutes(),
                new MineRoutes(), new JsfRoutes(), new SmartRoutes() };
        for (Routes area : areas) {
            area.register(this);
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = new ServerSocket(httpPort, 50, loopback);
        pushSocket = new ServerSocket(pushPort, 50, loopback);
        daemon(new Runnable() {
            public void run() {
                acceptHttp();
            }
        });
        daemon(new Runnable() {
            public void run() {
                acceptPush();
            }
        });
    }

    /** Starts both listeners on 127.0.0.1; 0 picks a free port. */
    public static LocalServer start(int httpPort, int pushPort) throws IOException {
        return new LocalServer(httpPort, pushPort);
    }

    public int getHttpPort() {
        return http.getLocalPort();
    }

    public int getPushPort() {
        return pushSocket.getLocalPort();
    }

    /** The value of the system property delivery.localServer that points the app here. */
    public String setting() {
        return getHttpPort() + ":" + getPushPort();
    }

    public void stop() {
        try {
            http.close();
            pushSocket.close();
            synchronized (this) {
                for (PushConn c : online.values()) {
                    c.socket.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The whole state, for tests that check what reached the server. Read it under synchronized (server). */
    public JsonObject state() {
        return state;
    }

    /** Usage: LocalServer [httpPort pushPort]; prints the -D setting for the app. */
    public static void main(String[] args) throws Exception {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("-Ddelivery.localServer=" + server.setting());
        Thread.currentThread().join();
    }

    void route(Routes area, String... paths) {
        for (String path : paths) {
            routes.put(path, area);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void acceptHttp() {
        while (!http.isClosed()) {
            try {
                final Socket s = http.accept();
                daemon(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            Req r = new Req();
            String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
            for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
                r.headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Only Content-Length bounds the body here. A request sent with Transfer-Encoding:
            // chunked, which an HTTP/1.1 server must accept, is read as having an empty body.
            copy(in, body, r.header("content-length") == null ? 0 : Integer.parseInt(r.header("content-length")));
            int q = target.indexOf('?');
            r.path = ("/" + (q < 0 ? target : target.substring(0, q))).replaceAll("/+", "/");
            if (q >= 0) {
                form(target.substring(q + 1), r.params);
            }
            String type = r.header("content-type") == null ? "" : r.header("content-type");
            if (type.startsWith("multipart/form-data")) {
                multipart(body.toByteArray(), type.substring(type.indexOf("boundary=") + 9), r);
            } else {
                form(body.toString("UTF-8"), r.params);
            }
            Reply reply = dispatch(r);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: "
                    + reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(reply.body);
            out.flush();
        } catch (IOException e) {
            // the client closed the connection
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private Reply dispatch(Req r) throws Exception {
        String key = r.path;
        if (!routes.containsKey(key)) {
            for (String p : routes.keySet()) {
                if (p.endsWith("/") && key.startsWith(p)) {
                    r.tail = key.substring(p.length());
                    key = p;
                    break;
                }
            }
        }
        if (key.equals("/local/push")) {
            return r.param("deliveryId") != null ? ok(publishTask(r.param("deliveryId")))
                    : ok(push(r.param("registerId"), Integer.parseInt(r.param("socketCategory")), r.param("jsonData")));
        }
        Routes area = routes.get(key);
        if (area == null) {
            Reply none = fail(404, "no such path: " + r.path);
            none.status = 404;
            return none;
        }
        synchronized (this) {
            try {
                return area.answer(key, r);
            } catch (Fail f) {
                return fail(f.code, f.getMessage());
            } catch (RuntimeException e) {
                return fail(-1, String.valueOf(e));
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            b.write(c);
        }
        return new String(b.toByteArray(), "UTF-8").replaceAll("\r$", "");
    }

    private static void copy(InputStream in, ByteArrayOutputStream b, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int k = in.read(buf, 0, Math.min(n, buf.length));
            if (k < 0) {
                throw new IOException("connection closed");
            }
            b.write(buf, 0, k);
            n -= k;
        }
    }

    /** a=b&c=d, each part URL-decoded as UTF-8; a value that isn't valid percent-encoding is kept as sent. */
    private static void form(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.length() > 0) {
                into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Text parts go to params (UTF-8), file parts to files by part name. */
    private static void multipart(byte[] body, String boundary, Req r) throws IOException {
        byte[] sep = ("--" + boundary.replace("\"", "")).getBytes("ISO-8859-1");
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            String head = new String(body, start, headEnd - start, "UTF-8");
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (head.contains("filename=")) {
                    r.files.put(name.group(1), data);
                } else {
                    r.params.put(name.group(1), new String(data, "UTF-8"));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- push socket

    private static class PushConn {
        Socket socket;
        String appId;
    }

    private void acceptPush() {
        while (!pushSocket.isClosed()) {
            try {
                final Socket s = pushSocket.accept();
                daemon(new Runnable() {
                    public void run() {
                        readFrames(s);
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /**
     * Client frames: socketOptType 1 register and 2 heartbeat bind this connection to their registerId (the latest
     * connection wins) and get no answer; 3 acks a pushed uuid.
     */
    private void readFrames(Socket s) {
        PushConn conn = new PushConn();
        conn.socket = s;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.trim().length() == 0) {
                    continue;
                }
                JsonObject f = JsonParser.parseString(line).getAsJsonObject();
                String opt = str(f, "socketOptType");
                synchronized (this) {
                    if (opt.equals("3")) {
                        acked.add(str(f, "uuid"));
                    } else if ((opt.equals("1") || opt.equals("2")) && str(f, "registerId").length() > 0) {
                        conn.appId = str(f, "registerAppId");
                        online.put(str(f, "registerId"), conn);
                        List<String[]> queued = pending.remove(str(f, "registerId"));
                        for (String[] p : queued == null ? new ArrayList<String[]>() : queued) {
                            send(p[0], p[1], Integer.parseInt(p[2]), p[3]);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // the device closed or dropped the connection
        }
        synchronized (this) {
            online.values().remove(conn);
        }
    }

    /**
     * Pushes one frame {"uuid","receiverId","receiverAppId","socketCategory","jsonData":"<innerJson>"} to the user's
     * connection, in one write ending in "\n". For the O2O categories (33, 34, 40-43, 50, 51) innerJson must carry
     * socketCategory itself: {"socketCategory":n,"message":"<OrderTaskBean json>"}. A user who isn't connected gets
     * the frame when the device registers. Returns the frame's uuid.
     */
    public synchronized String push(String registerId, int socketCategory, String innerJson) {
        String uuid = UUID.randomUUID().toString();
        pushed.put(uuid, new String[] { registerId, String.valueOf(socketCategory), innerJson });
        send(uuid, registerId, socketCategory, innerJson);
        return uuid;
    }

    /** Sends the pushed frame with this uuid again, as a push server does when it misses the ack. */
    public synchronized void resend(String uuid) {
        String[] p = pushed.get(uuid);
        send(uuid, p[0], Integer.parseInt(p[1]), p[2]);
    }

    /** Whether the device acked the frame with this uuid. */
    public synchronized boolean isAcked(String uuid) {
        return acked.contains(uuid);
    }

    /** Offers the open O2O task to its site: category 40 to the couriers, 42 to the admins. Returns the pushes made. */
    public synchronized int publishTask(String deliveryId) {
        return o2o.publish(this, find("o2oTasks", "deliveryId", deliveryId), null);
    }

    private void send(String uuid, String registerId, int category, String inner) {
        PushConn conn = online.get(registerId);
        if (conn != null) {
            JsonObject frame = new JsonObject();
            frame.addProperty("uuid", uuid);
            frame.addProperty("receiverId", registerId);
            frame.addProperty("receiverAppId", conn.appId);
            frame.addProperty("socketCategory", category);
            frame.addProperty("jsonData", inner);
            try {
                conn.socket.getOutputStream().write((GSON.toJson(frame) + "\n").getBytes("UTF-8"));
                return;
            } catch (IOException e) {
                online.remove(registerId);
            }
        }
        if (!pending.containsKey(registerId)) {
            pending.put(registerId, new ArrayList<String[]>());
        }
        pending.get(registerId).add(new String[] { uuid, registerId, String.valueOf(category), inner });
    }

    // ---------------------------------------------------------------- requests, replies, state helpers

    /** One HTTP request: params merge the query, a form body and multipart text parts. */
    public static class Req {
        public String path;
        /** The rest of the path after a route registered with a trailing "/". */
        public String tail = "";
        public final Map<String, String> headers = new HashMap<String, String>();
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();

        public String header(String name) {
            return headers.get(name);
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (Exception e) {
                return def;
            }
        }

        /** The ticket from the "ticket" header (Volley, JSF) or form/query parameter (the other requests). */
        public String ticket() {
            String t = header("ticket");
            return t == null || t.length() == 0 ? param("ticket") : t;
        }
    }

    public static class Reply {
        int status = 200;
        final String type;
        final byte[] body;

        public Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** A refusal with a code other than 0 (400: no valid ticket). */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static Reply json(JsonObject o) {
        try {
            return new Reply("application/json; charset=UTF-8", GSON.toJson(o).getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Reply ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", GSON.toJsonTree(data));
        return json(o);
    }

    public static Reply fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return json(o);
    }

    public static Reply html(String title, String body) {
        try {
            return new Reply("text/html; charset=UTF-8", ("<html><head><meta charset=\"UTF-8\"><title>" + title
                    + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The courier whose ticket the request carries; code 400 when there is none or it is unknown. */
    JsonObject me(Req r) {
        String name = r.ticket() == null ? null : tickets.get(r.ticket());
        if (name == null) {
            throw new Fail(400, "会话失效,请重新登陆");
        }
        return find("couriers", "name", name);
    }

    /** A courier by ERP name or staff number, or null. */
    JsonObject courier(String nameOrStaffNo) {
        JsonObject c = find("couriers", "name", nameOrStaffNo);
        return c != null ? c : find("couriers", "staffNo", nameOrStaffNo);
    }

    JsonObject site(JsonObject courier) {
        return find("sites", "siteCode", str(courier, "siteCode"));
    }

    JsonArray list(String key) {
        return state.getAsJsonArray(key);
    }

    JsonObject find(String listKey, String field, String value) {
        for (JsonElement e : list(listKey)) {
            if (str(e.getAsJsonObject(), field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The list's items whose field equals value, newest first by timeField. */
    List<JsonObject> newest(String list, final String timeField, String field, String value) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement e : list(list)) {
            if (str(e.getAsJsonObject(), field).equals(value)) {
                items.add(e.getAsJsonObject());
            }
        }
        Collections.sort(items, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(b, timeField), num(a, timeField));
            }
        });
        return items;
    }

    static JsonArray page(List<JsonObject> items, int from, int size) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(items.size(), from + size); i++) {
            page.add(items.get(i));
        }
        return page;
    }

    /** The base of absolute URLs this server hands out. */
    String base() {
        return "http://127.0.0.1:" + getHttpPort();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || str(o, key).length() == 0 ? 0 : e.getAsLong();
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        }
        return o;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signature the server hands out with a staff row and checks on another's home page. */
    static String sig(JsonObject courier) {
        return md5("sig" + str(courier, "staffNo")).substring(0, 16);
    }

    /** Midnight of the day daysAgo days before today, in ms. */
    static long dayStart(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c.getTimeInMillis();
    }

    /** Seed times are relative: "now", "now-90m", "now+2h", "now-3d" become epoch ms at load. */
    private static void resolveTimes(JsonElement e) {
        Pattern p = Pattern.compile("now(?:([+-]\\d+)([mhd]))?");
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                resolveTimes(x);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                Matcher m = x.getValue().isJsonPrimitive() ? p.matcher(x.getValue().getAsString()) : null;
                if (m != null && m.matches()) {
                    long unit = m.group(2) == null ? 0 : m.group(2).equals("m") ? 60000L : m.group(2).equals("h") ? 3600000L : 86400000L;
                    x.setValue(new JsonPrimitive(System.currentTimeMillis() + (unit == 0 ? 0 : Long.parseLong(m.group(1)) * unit)));
                } else {
                    resolveTimes(x.getValue());
                }
            }
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "LocalServer");
        t.setDaemon(true);
        t.start();
    }
}

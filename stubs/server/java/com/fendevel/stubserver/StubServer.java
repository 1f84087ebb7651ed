package com.fendevel.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's REST backend: the server behind ConstantUtils.base_url_host
 * (http://www.server.example:8030/dhyt_qhj/api/&lt;name&gt;). The app reaches it through the JVM proxy
 * (http.proxyHost=127.0.0.1, http.proxyPort=port()), so requests arrive with absolute URIs and are
 * routed by path: the segment after "/api/" names the endpoint, the following segments are its path
 * parameters. Replies: {"errcode":"200","msg":...}; errors {"errcode":"&lt;code&gt;","msg":"&lt;原因&gt;"}.
 * Uploaded files are kept in memory and served at FILE_URL + name.
 *
 * Data: stubs/server/data/seed.json (relative to the working directory, the project root).
 * Seeded users, all with password 123456 (stored as the app sends it: MD5 hex):
 *   13800000001 张伟  站长 of 示范区建设工程安全监督站 (unit_type 18), audited (status 1): log in with this one;
 *               friends 13800000004 刘洋, 13800000005 陈静, 13800000006 杨磊; project groups 1 and 2
 *   13800000002 李娜  rejected (status 2, reject_reason set)
 *   13800000003 王强  not yet audited (status 0)
 *
 * Areas: one class per area registers its endpoints with route(); start() calls each register.
 */
public class StubServer {

    public static final String SEED = "stubs/server/data/seed.json";
    public static final String FILE_URL = "http://www.server.example:8030/dhyt_qhj/files/";
    /** 不需要 Authorization 的接口 */
    static final Set<String> OPEN = Set.of("login", "registerUser", "findUnits", "getUserTypes",
            "findProjectGroup", "addMobileError", "resetPassword", "sendSmsCode", "latestBuild");

    public interface Handler {
        JsonObject handle(Request req) throws Exception;
    }

    /** multipart 里的一个文件 */
    public static class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public static class Request {
        public String method;
        /** 接口名后面的路径参数 */
        public List<String> args = new ArrayList<String>();
        public Map<String, String> query = new HashMap<String, String>();
        /** 表单字段 (x-www-form-urlencoded 或 multipart 的普通字段) */
        public Map<String, String> form = new HashMap<String, String>();
        public List<Part> files = new ArrayList<Part>();
        /** JSON 请求体, 没有时为 null */
        public JsonElement json;
        /** 持 token 的用户, 没有登录时为 null */
        public JsonObject user;

        /** 表单字段, 没有时查询参数, 都没有时 null */
        public String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        /** 第 i 个路径参数, 没有时 null */
        public String arg(int i) {
            return i < args.size() ? args.get(i) : null;
        }

        /** JSON 对象请求体, 没有时为空对象 */
        public JsonObject body() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        public Part file(String name) {
            for (Part p : files) {
                if (p.name.equals(name)) {
                    return p;
                }
            }
            return null;
        }

        public List<Part> files(String name) {
            List<Part> list = new ArrayList<Part>();
            for (Part p : files) {
                if (p.name.equals(name)) {
                    list.add(p);
                }
            }
            return list;
        }

        public String userId() {
            return Store.str(user, "user_id");
        }
    }

    private final Store store;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> fileTypes = new HashMap<String, String>();

    private StubServer(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(Store.load(Paths.get(SEED)), port);
            StartApi.register(server);
            AccountApi.register(server);
            HubApi.register(server);
            ContactsApi.register(server);
            TasksApi.register(server);
            PatrolsApi.register(server);
            SelfCheckApi.register(server);
            PlansLogsApi.register(server);
            NoticesApi.register(server);
            AttendanceApi.register(server);
            ProjectApi.register(server);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public Store store() {
        return store;
    }

    public void route(String name, Handler handler) {
        routes.put(name, handler);
    }

    /** 为用户发一个新 token */
    public synchronized String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, Store.str(user, "user_id"));
        return token;
    }

    /** 保存上传的文件, 返回回复里给出的地址 */
    public synchronized String saveFile(String fileName, String contentType, byte[] data) {
        String ext = "";
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0 && fileName.length() - dot <= 6) {
            ext = fileName.substring(dot).toLowerCase(Locale.ROOT);
        }
        String name = UUID.randomUUID().toString().replace("-", "") + ext;
        files.put(name, data);
        fileTypes.put(name, contentType == null ? "application/octet-stream" : contentType);
        return FILE_URL + name;
    }

    /** 上传过的文件内容, 没有时 null */
    public synchronized byte[] file(String url) {
        return files.get(url.substring(url.lastIndexOf('/') + 1));
    }

    public static JsonObject ok(Object msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", "200");
        reply.add("msg", msg instanceof JsonElement ? (JsonElement) msg : new JsonPrimitive(String.valueOf(msg)));
        return reply;
    }

    public static JsonObject fail(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int api = path.indexOf("/api/");
            int file = path.indexOf("/files/");
            if (api >= 0) {
                send(ex, 200, "application/json;charset=UTF-8", call(ex, path.substring(api + 5)));
            } else if (file >= 0) {
                String name = path.substring(file + 7);
                byte[] data;
                String type;
                synchronized (this) {
                    data = files.get(name);
                    type = fileTypes.get(name);
                }
                if (data == null) {
                    send(ex, 404, "text/plain;charset=UTF-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, type, data);
                }
            } else {
                send(ex, 404, "text/plain;charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject reply = fail("500", "服务器错误: " + e);
            send(ex, 500, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private byte[] call(HttpExchange ex, String rest) throws Exception {
        Request req = new Request();
        req.method = ex.getRequestMethod();
        for (String seg : rest.split("/")) {
            if (!seg.isEmpty()) {
                req.args.add(seg);
            }
        }
        String name = req.args.isEmpty() ? "" : req.args.remove(0);
        Handler handler = routes.get(name);
        if (handler == null) {
            // 接口名后直接拼参数的地址, 例如 companyDetals5
            String best = null;
            for (String r : routes.keySet()) {
                if (name.startsWith(r) && (best == null || r.length() > best.length())) {
                    best = r;
                }
            }
            if (best != null) {
                req.args.add(0, name.substring(best.length()));
                name = best;
                handler = routes.get(best);
            }
        }
        JsonObject reply;
        if (handler == null) {
            reply = fail("404", "接口不存在: " + name);
        } else {
            parseQuery(ex.getRequestURI().getRawQuery(), req.query);
            parseBody(ex, req);
            String token = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (store) {
                String userId;
                synchronized (this) {
                    userId = token == null ? null : tokens.get(token);
                }
                req.user = userId == null ? null : store.user(userId);
                if (req.user == null && !OPEN.contains(name)) {
                    reply = fail("4011", "请重新登录");
                } else {
                    reply = handler.handle(req);
                }
            }
        }
        return new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseBody(HttpExchange ex, Request req) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length == 0) {
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, boundary(ex.getRequestHeaders().getFirst("Content-Type")), req);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.contains("json") || text.startsWith("{") || text.startsWith("[")) {
            req.json = JsonParser.parseString(text);
        } else {
            parseQuery(text, req.form);
        }
    }

    private static String boundary(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring(9);
                return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new IllegalArgumentException("multipart without boundary");
    }

    private static void parseMultipart(byte[] body, String boundary, Request req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // 结束分隔符
            }
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2)); // 去掉分隔符前的 CRLF
            String name = null;
            String fileName = null;
            String contentType = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    fileName = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    contentType = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (fileName != null) {
                    req.files.add(new Part(name, fileName, contentType, data));
                } else {
                    req.form.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer server = start(port);
        System.out.println("stand-in server on 127.0.0.1:" + server.port());
        System.out.println("log in with 13800000001 / 123456 (张伟, audited)");
    }
}

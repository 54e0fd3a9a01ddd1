/*
 * Stand-in of the backend server for development and tests: HTTP plumbing and routing.
 * Answers /api/mobile/<Action>, /api/mfile/ToLead, the two update-check INI addresses, the SSO
 * link and file downloads, whether asked directly or as an HTTP proxy (absolute request URI).
 * Run: java -cp <classes>:gson-2.8.9.jar [-Dbackend.seed=path] backend.BackendServer [port]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public final class BackendServer {

    /** One action of the API; returns a JsonObject (sent as JSON) or a String (sent as HTML). */
    interface Action {
        Object run(Req r) throws Exception;
    }

    /** A parsed request: parameters from the query, a form, a JSON body or a multipart body. */
    static final class Req {
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, String> replyHeaders = new LinkedHashMap<>();
        String path;
        JsonObject json;
        JsonObject user;
        String token;
        String fileName;
        byte[] fileBytes;

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int getInt(String key, int dflt) {
            try {
                return (int) Double.parseDouble(get(key));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        int page() {
            return Math.max(1, getInt("Page", 1));
        }

        /** Rows per page from Rows or pageCount; 0 means no paging. */
        int rows() {
            return getInt("Rows", getInt("pageCount", 0));
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final State state;
    private final Map<String, Action> actions = new HashMap<>();
    private final Set<String> open = new HashSet<>();

    private BackendServer(int port, State state) throws IOException {
        this.state = state;
        new AccountApi(state).register(this);
        new CourseApi(state).register(this);
        new InfoApi(state).register(this);
        new TrainingApi(state).register(this);
        new ExamApi(state).register(this);
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the port (0 = a free port) with the data of the seed file. */
    public static BackendServer start(int port) throws IOException {
        String seed = System.getProperty("backend.seed", "stubs/backend/seed.json");
        return new BackendServer(port, new State(new File(seed)));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The data the server holds; lock it (synchronized) when reading while calls may run. */
    public State state() {
        return state;
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8360);
        System.out.println("Backend stand-in listening on port " + s.port());
    }

    /** Registers an action; an open one also answers callers without a valid session. */
    void on(String name, boolean isOpen, Action action) {
        actions.put(name.toLowerCase(), action);
        if (isOpen) {
            open.add(name.toLowerCase());
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            synchronized (state) {
                route(ex, r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject body = Api.reply(0, "服务器错误: " + e, "");
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, Req r) throws Exception {
        String lower = r.path.toLowerCase();
        if (lower.startsWith("/api/")) {
            String name = lower.substring(lower.lastIndexOf('/') + 1);
            Action action = actions.get(name);
            if (action == null) {
                sendJson(ex, 404, Api.reply(0, "未知接口: " + r.path, ""), r);
            } else if (r.user == null && !open.contains(name)) {
                sendJson(ex, 200, Api.reply(401, "登录已失效，请重新登录", ""), r);
            } else {
                Object out = action.run(r);
                if (out instanceof JsonObject) {
                    sendJson(ex, 200, (JsonObject) out, r);
                } else {
                    send(ex, 200, "text/html; charset=utf-8", String.valueOf(out).getBytes(StandardCharsets.UTF_8));
                }
            }
        } else if (lower.endsWith("androidupdate_new.ini")) {
            sendJson(ex, 200, state.object("update"), r);
        } else if (lower.endsWith("androidalert.ini")) {
            sendJson(ex, 200, state.object("maintenance"), r);
        } else if (lower.startsWith("/sso")) {
            sendJson(ex, 200, r.user == null ? Api.reply(401, "登录已失效，请重新登录", "")
                    : Api.reply(1, r.get("target") + (r.get("target").contains("?") ? "&" : "?") + "token=" + r.token, ""), r);
        } else {
            byte[] data = state.uploads.get(r.path);
            File f = new File(state.filesDir, r.path.replaceFirst("^/files/", ""));
            if (data == null && lower.startsWith("/files/") && !r.path.contains("..") && f.isFile()) {
                data = Files.readAllBytes(f.toPath());
            }
            if (data == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + r.path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, contentType(lower), data);
            }
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        URI uri = ex.getRequestURI();
        r.path = uri.getPath().replaceAll("/+", "/");
        parseForm(r, uri.getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (text.startsWith("{")) {
            r.json = JsonParser.parseString(text).getAsJsonObject();
            for (Entry<String, JsonElement> e : r.json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    r.params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else {
            parseForm(r, new String(body, StandardCharsets.UTF_8));
        }
        r.token = ex.getRequestHeaders().getFirst("ASPXAUTH");
        r.user = r.token == null ? null : state.sessions.get(r.token);
        return r;
    }

    private static void parseForm(Req r, String form) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!key.isEmpty()) {
                r.params.put(key, value);
            }
        }
    }

    /** Splits a multipart body into form fields and one uploaded file. */
    private static void parseMultipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(head, "name");
            String file = headerValue(head, "filename");
            if (file != null) {
                r.fileName = new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                r.fileBytes = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name != null) {
                r.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String contentType(String path) {
        if (path.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (path.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        if (path.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        if (path.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange ex, int code, JsonObject body, Req r) throws IOException {
        for (Entry<String, String> h : r.replyHeaders.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }
}

/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers every path the app calls, under both /<path> and /api/<path>, always
 * with HTTP 200 and {code, msg, data, time}. This file holds the server, routing, the envelope and the
 * parameter bag (query, url-encoded form, multipart text and file parts, and a `token` header, merged).
 * The state lives in Store; the paths are answered by UserApi, DeviceApi, OrderApi and MoneyApi.
 * It also serves uploaded images and the seed's banners (/uploads/<name>) and the WebView pages (content?type=<type>).
 *
 * Run: main(String[]) listens on 127.0.0.1:8089 (or the port given). Tests: start() once per JVM, reset()
 * reloads the seed state (stub/backend/seed.json).
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
    public static final int PORT = 8089;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Map<String, Handler> ROUTES = new HashMap<>();
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static HttpServer server;
    /** Where this server is reached, for the URLs it hands out. */
    static String base = "http://127.0.0.1:" + PORT;
    static File uploads;

    static {
        UserApi.routes(ROUTES);
        DeviceApi.routes(ROUTES);
        OrderApi.routes(ROUTES);
        MoneyApi.routes(ROUTES);
    }

    interface Handler {
        Reply handle(Params p);
    }

    /** One answer: the envelope's code, msg and data, and for device/useDevice a top-level status. */
    static final class Reply {
        final int code;
        final String msg;
        final Object data;
        String status;

        Reply(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    /** Thrown by a handler to answer at once with a code and a message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An uploaded file part. */
    static final class Upload {
        final String filename;
        final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** The request's parameters; any of them may be missing. */
    static final class Params {
        final Map<String, String> values = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        /** The value, or null when it was not sent. */
        String get(String key) {
            return values.get(key);
        }

        /** The trimmed value, or "" when it was not sent. */
        String str(String key) {
            String v = values.get(key);
            return v == null ? "" : v.trim();
        }
    }

    static Reply ok(String msg, Object data) {
        return new Reply(0, msg, data);
    }

    static Fail fail(String msg) {
        return new Fail(1, msg);
    }

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }

    /** The given 1-based page ("1" when missing or not a number) of a list. */
    static <T> List<T> page(List<T> list, String page) {
        int n;
        try {
            n = Math.max(1, Integer.parseInt(page.trim()));
        } catch (NumberFormatException e) {
            n = 1;
        }
        int size = Store.seed.settings.page_size;
        int from = Math.min(list.size(), (n - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("backend stand-in on " + base + "/api/");
    }

    /** Starts the server on 127.0.0.1:8089 once per JVM; later calls do nothing. */
    public static synchronized void start() {
        try {
            start(PORT);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        if (Store.seed == null) {
            Store.load();
        }
        uploads = Files.createTempDirectory("backend-uploads").toFile();
        // The seed's pictures (the banners) lie beside this class and are served as uploads.
        for (Map<String, String> banner : Store.seed.banners) {
            String name = banner.get("thumb").replaceFirst(".*/", "");
            Files.copy(Backend.class.getResourceAsStream(name), new File(uploads, name).toPath());
        }
        base = "http://127.0.0.1:" + port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::exchange);
        server.start();
    }

    /** Reloads the seed state: no users, orders or reservations, every device back at its shop. */
    public static synchronized void reset() {
        Store.load();
    }

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                path = path.substring(4);
            }
            path = path.replaceAll("^/+", "");
            if (path.startsWith("uploads/")) {
                File f = new File(uploads, path.substring(8));
                boolean found = path.substring(8).matches("[A-Za-z0-9._-]+") && f.isFile();
                send(ex, found ? 200 : 404, found ? "image/" + ext(f.getName()).replace("jpg", "jpeg") : "text/plain",
                        found ? Files.readAllBytes(f.toPath()) : new byte[0]);
                return;
            }
            Params p = params(ex);
            if (path.equals("content")) {
                String html;
                synchronized (Store.class) {
                    html = Store.page(p.str("type"));
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Handler h = ROUTES.get(path);
            Reply r;
            synchronized (Store.class) {
                try {
                    r = h == null ? new Reply(1, "接口不存在", null) : h.handle(p);
                } catch (Fail f) {
                    r = new Reply(f.code, f.getMessage(), null);
                }
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("code", r.code);
            body.put("msg", r.msg == null ? "" : r.msg);
            body.put("data", r.data == null ? new ArrayList<Object>() : r.data);
            body.put("time", String.valueOf(Store.now()));
            if (r.status != null) {
                body.put("status", r.status);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    ("{\"code\":1,\"msg\":\"服务器错误\",\"data\":[],\"time\":\"" + Store.now() + "\"}")
                            .getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
        }
    }

    /** The file name's extension, lower case, or "jpg". */
    static String ext(String name) {
        String e = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return e.matches("[a-z]{2,4}") && name.contains(".") ? e : "jpg";
    }

    private static Params params(HttpExchange ex) throws IOException {
        Params p = new Params();
        form(p, ex.getRequestURI().getRawQuery());
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(p, buf.toByteArray(), type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(p, new String(buf.toByteArray(), StandardCharsets.UTF_8));
        }
        String token = ex.getRequestHeaders().getFirst("token");
        if (token != null && !p.values.containsKey("token")) {
            p.values.put("token", token);
        }
        return p;
    }

    private static void form(Params p, String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(Params p, byte[] body, String boundary) {
        // ISO-8859-1 maps each byte to one char, so file bytes survive the split unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = NAME.matcher(headers);
            if (!name.find()) {
                continue;
            }
            Matcher file = FILENAME.matcher(headers);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                p.files.put(name.group(1), new Upload(file.group(1), bytes));
            } else {
                p.values.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}

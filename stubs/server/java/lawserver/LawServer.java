/*
 * Stand-in for the legal-services platform's backend (http://203.0.113.10:8088/attorney/ and its IM cloud part):
 * a small in-memory server on com.sun.net.httpserver, seeded from stubs/server/seed.json.
 */
package lawserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers requests whose request line names the backend host in absolute form (through the JVM's HTTP proxy
 * setting) as well as plain paths; only the path after /attorney/ is used. Answers use the app's envelope
 * {"resultState": "1" | other, "msg": ..., "data": ...}. Paths with /auth/ need a known `token` header (else 401).
 */
public class LawServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A request as the handlers see it. */
    static class Req {
        String path;                                   // after "/attorney/", e.g. "app/user/findUserHome.app"
        String host;                                   // Host header, for absolute URLs served back
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        String token;
        Store.Row member;                              // from the token, or null

        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }

        boolean has(String k) {
            return params.containsKey(k);
        }
    }

    static class Upload {
        String fileName;
        String contentType;
        byte[] bytes;
    }

    /** Thrown by a handler to answer with an HTTP status other than 200. */
    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Raw bytes answer (files, images). */
    static class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    final Store store;
    final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;
    private ExecutorService pool;
    private static byte[] placeholder;

    LawServer(Store store) {
        this.store = store;
        UserApi.register(this);
        OfficeApi.register(this);
        ContentApi.register(this);
        ChatApi.register(this);
    }

    void on(String path, Handler h) {
        routes.put(path, h);
    }

    /** Starts a server on the given port (0 = a free port), seeded from seed.json. */
    public static LawServer start(int port) throws IOException {
        LawServer s = new LawServer(Store.load(findSeed()));
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        s.server.createContext("/", s::serve);
        s.pool = Executors.newCachedThreadPool();
        s.server.setExecutor(s.pool);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** For tests only: marks a VIP purchase paid (nothing over HTTP does). Returns false if unknown. */
    public boolean markVipPaid(String vipLogId) {
        synchronized (store) {
            return store.markVipPaid(vipLogId);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("server.port", "8088"));
        LawServer s = start(port);
        System.out.println("law backend stand-in listening on 127.0.0.1:" + s.getPort());
    }

    /** seed.json: system property server.seed, else stubs/server/seed.json under the working dir or its parents. */
    static File findSeed() {
        String p = System.getProperty("server.seed");
        if (p != null) return new File(p);
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, "stubs/server/seed.json");
            if (f.isFile()) return f;
            dir = dir.getParentFile();
        }
        return new File("stubs/server/seed.json");
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json;charset=UTF-8";
        try {
            Req r = parse(ex);
            Object res;
            synchronized (store) {
                res = dispatch(r);
            }
            if (res instanceof Raw) {
                out = ((Raw) res).bytes;
                type = ((Raw) res).type;
            } else {
                out = (res instanceof String ? (String) res : GSON.toJson(res)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            status = e.status;
            out = GSON.toJson(fail(String.valueOf(e.status), e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(fail("500", "服务器错误：" + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private Object dispatch(Req r) throws Exception {
        if (r.token != null && !r.token.isEmpty()) r.member = store.memberByToken(r.token);
        Handler h = routes.get(r.path);
        if (h == null) {
            Store.FileEntry f = store.files.get(r.path);
            if (f != null) return new Raw(f.bytes, f.type);
            if (store.seedImages.contains(r.path)) return new Raw(placeholderPng(), "image/png");
            // the new version's APK named in config.version: an empty zip stands in for the package
            if (r.path.endsWith(".apk") && ((Store.Row) store.config.get("version")).s("apk_file_url").endsWith("/" + r.path)) {
                return new Raw(new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        "application/vnd.android.package-archive");
            }
            throw new HttpError(404, "没有这个接口：" + r.path);
        }
        if (r.path.contains("/auth/") && r.member == null) throw new HttpError(401, "登录已失效，请重新登录");
        return h.handle(r);
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String path = ex.getRequestURI().getRawPath();
        path = decode(path == null ? "" : path);
        int i = path.indexOf("/attorney/");
        r.path = i >= 0 ? path.substring(i + "/attorney/".length()) : path.replaceFirst("^/+", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) host = ex.getRequestURI().getRawAuthority();
        r.host = host == null ? "203.0.113.10:8088" : host;
        r.token = ex.getRequestHeaders().getFirst("token");
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/")) {
            parseMultipart(body, ct, r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;   // a query written by hand, not percent-encoded
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    /** multipart/form-data: text parts go to params, file parts (with a filename) to files. */
    private static void parseMultipart(byte[] body, String ct, Req r) {
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return;
        String b = ct.substring(bi + 9).replace("\"", "");
        int semi = b.indexOf(';');
        if (semi >= 0) b = b.substring(0, semi);
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;                                             // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2;                                 // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    Upload u = new Upload();
                    u.fileName = fileName;
                    u.bytes = data;
                    for (String line : head.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) u.contentType = line.substring(13).trim();
                    }
                    r.files.put(name, u);
                } else {
                    r.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A plain one-colour 64x64 PNG for the seed's image paths, written by hand (no AWT needed). */
    static synchronized byte[] placeholderPng() throws IOException {
        if (placeholder == null) {
            int w = 64, h = 64;
            byte[] raw = new byte[h * (1 + w * 3)];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int o = y * (1 + w * 3) + 1 + x * 3;     // each row starts with filter byte 0
                    raw[o] = 0x3F;
                    raw[o + 1] = 0x7F;
                    raw[o + 2] = (byte) 0xBF;
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(png, "IHDR", ihdr.array());
            chunk(png, "IDAT", z.toByteArray());
            chunk(png, "IEND", new byte[0]);
            placeholder = png.toByteArray();
        }
        return placeholder;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- envelope helpers ----

    static Map<String, Object> ok(Object data) {
        return ok(data, "成功");
    }

    static Map<String, Object> ok(Object data, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultState", "1");
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> fail(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultState", code);
        m.put("msg", msg);
        m.put("data", null);
        return m;
    }

    static Map<String, Object> fail(String msg) {
        return fail("0", msg);
    }
}

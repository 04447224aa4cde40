// Stand-in for the app's own backend (the "v1/..." API, its OSS object store, the geo/POI service and the Sensors analytics collector): an in-process HTTP server on 127.0.0.1 that does the work in memory; replaces the server the app cannot reach.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Start with {@link #start()} (binds a free port on 127.0.0.1 and answers the base URL), stop with {@link #stop()}.
 * Each start begins with fresh seed data. The static methods below the server code are for tests.
 */
public final class BackendServer {

    private static HttpServer server;
    private static ExecutorService pool;
    private static Store store;
    private static String baseUrl;

    private BackendServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }

    /** Starts the server with fresh seed data and answers its base URL, e.g. {@code http://127.0.0.1:40123/}. */
    public static synchronized String start() {
        if (server != null) return baseUrl;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        store = new Store(baseUrl);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", BackendServer::handle);
        server.start();
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
        pool = null;
        baseUrl = null;
    }

    /** The base URL while running, else null. */
    public static synchronized String baseUrl() {
        return baseUrl;
    }

    // ---------------------------------------------------------------- requests

    static final class Part {
        String name, filename;
        byte[] body;
    }

    static final class Req {
        String method, path, token, contentType;
        Headers headers;
        byte[] body;
        final List<String[]> query = new ArrayList<>(), form = new ArrayList<>();
        final List<Part> files = new ArrayList<>();

        /** A request parameter: body fields first, then the query. */
        String p(String name) {
            for (String[] kv : form) if (kv[0].equals(name)) return kv[1];
            for (String[] kv : query) if (kv[0].equals(name)) return kv[1];
            return null;
        }

        List<String> all(String name) {
            List<String> out = new ArrayList<>();
            for (String[] kv : query) if (kv[0].equals(name)) out.add(kv[1]);
            return out;
        }

        long l(String name, long def) throws Json.ApiErr {
            String v = p(name);
            if (v == null || v.isEmpty() || "null".equals(v)) return def;
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw new Json.ApiErr(10002, "bad number for " + name + ": " + v, "参数错误");
            }
        }

        int i(String name, int def) throws Json.ApiErr {
            return (int) l(name, def);
        }

        /** Like i, but an unreadable value gives def. */
        int i0(String name, int def) {
            try {
                return i(name, def);
            } catch (Json.ApiErr e) {
                return def;
            }
        }

        /** The caller's device (android_id, else loginImei), or null when it sent neither. */
        String device() {
            String d = p("android_id");
            if (d == null || d.isEmpty()) d = p("loginImei");
            return d == null || d.isEmpty() ? null : d;
        }

        boolean multipart() {
            return contentType != null && contentType.startsWith("multipart/");
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            synchronized (store) {
                route(ex, r);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, Req r) throws IOException {
        if ("PUT".equals(r.method)) {
            ossPut(ex, r);
            return;
        }
        byte[] file = store.files.get(r.path);
        if (file != null && "GET".equals(r.method)) {
            send(ex, 200, contentTypeOf(r.path), file);
            return;
        }
        if (r.path.startsWith("/share/")) {
            byte[] page = Api.sharePage(store, r.path);
            send(ex, page == null ? 404 : 200, "text/html;charset=utf-8", page == null ? new byte[0] : page);
            return;
        }
        if (r.path.equals("/cluster/location/v1/geo")) {
            json(ex, Api.geo(store, r));
            return;
        }
        if (r.path.equals("/sa") && "POST".equals(r.method)) {
            collect(ex, r);
            return;
        }
        if (!r.path.startsWith("/v1/")) {
            send(ex, 404, "text/plain", ("no such path " + r.path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object reply;
        try {
            if (!signatureMatches(r)) {
                System.err.println("[backend] sig mismatch on " + r.method + " " + r.path);
                if (store.strictSignature) throw new Json.ApiErr(10001, "sig mismatch", "请求签名错误");
            }
            reply = new Api(store, r).call(r.path.substring(1));
        } catch (Json.ApiErr e) {
            reply = Json.error(e.code, e.getMessage(), e.toast);
        }
        if (reply == null) {
            send(ex, 404, "text/plain", ("no such endpoint " + r.method + " " + r.path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        json(ex, reply instanceof Json.Env ? reply : Json.ok(reply));
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.headers = ex.getRequestHeaders();
        r.token = r.headers.getFirst("accessToken");
        r.contentType = r.headers.getFirst("Content-Type");
        r.body = readAll(ex.getRequestBody());
        parsePairs(ex.getRequestURI().getRawQuery(), r.query);
        if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
            parsePairs(new String(r.body, StandardCharsets.ISO_8859_1), r.form);
        } else if (r.multipart()) {
            parseMultipart(r);
        }
        return r;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parsePairs(String raw, List<String[]> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.add(new String[]{URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8")});
        }
    }

    /** multipart/mixed (what the signer builds) or multipart/form-data: text parts go to form, file parts to files. */
    private static void parseMultipart(Req r) {
        String boundary = null;
        for (String piece : r.contentType.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] b = r.body;
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, first, 0);
        while (pos >= 0) {
            int start = pos + first.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
            start += 2;
            int end = indexOf(b, next, start);
            if (end < 0) break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) break;
            Part part = new Part();
            for (String line : new String(b, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                for (String attr : line.substring(line.indexOf(':') + 1).split(";")) {
                    attr = attr.trim();
                    if (attr.startsWith("name=")) part.name = unquote(attr.substring(5));
                    if (attr.startsWith("filename=")) part.filename = unquote(attr.substring(9));
                }
            }
            part.body = java.util.Arrays.copyOfRange(b, headEnd + 4, end);
            if (part.name != null) {
                if (part.filename == null) r.form.add(new String[]{part.name, new String(part.body, StandardCharsets.UTF_8)});
                else r.files.add(part);
            }
            pos = end + 2;
        }
    }

    private static String unquote(String s) {
        return s.startsWith("\"") && s.endsWith("\"") && s.length() >= 2 ? s.substring(1, s.length() - 1) : s;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- request signature (the client's SignatureInterceptor)

    /**
     * sig = hex(HMAC-SHA1(key = md5hex(accessToken), sorted "enc(k)=enc(v)" joined by '&')). GET signs its query, a
     * form POST its whole body; a multipart body starts with the signed text parts and then repeats the original
     * parts, so each leading run of text parts is tried. The signer may drop a repeated name=value pair, so the
     * list without exact repeats is tried too.
     */
    static boolean signatureMatches(Req r) {
        if (r.token == null) return true;
        String sig = null;
        List<String[]> params = new ArrayList<>();
        List<String[]> source = "GET".equals(r.method) ? r.query : r.form;
        for (String[] kv : source) {
            if (kv[0].equals("sig")) sig = kv[1];
            else if (!r.multipart() || !excluded(kv[0])) params.add(kv);
        }
        if (sig == null) return false;
        String key = md5Hex(r.token.getBytes(StandardCharsets.UTF_8));
        for (int n = params.size(); n > 0; n--) {
            List<String[]> signed = params.subList(0, n);
            if (sig.equals(hmacSha1(key, signed)) || sig.equals(hmacSha1(key, withoutRepeats(signed)))) return true;
            if (!r.multipart()) break;
        }
        return false;
    }

    private static List<String[]> withoutRepeats(List<String[]> params) {
        List<String[]> out = new ArrayList<>();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (String[] kv : params) if (seen.add(kv[0] + "\u0000" + kv[1])) out.add(kv);
        return out;
    }

    private static boolean excluded(String name) {
        return name.equals("localCrc") || name.equals("localCrcs") || name.equals("localExif") || name.equals("localExifs");
    }

    static String hmacSha1(String key, List<String[]> params) {
        List<String> pairs = new ArrayList<>();
        for (String[] kv : params) pairs.add(enc(kv[0]) + "=" + enc(kv[1]));
        Collections.sort(pairs);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return toHex(mac.doFinal(String.join("&", pairs).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // ---------------------------------------------------------------- OSS object PUT (Aliyun OSS client, path style for an IP endpoint)

    private static void ossPut(HttpExchange ex, Req r) throws IOException {
        String token = r.headers.getFirst("x-oss-security-token");
        Store.Sts sts = token == null ? null : store.sts.get(token);
        String prefix = "/" + Store.BUCKET + "/";
        if (sts == null || sts.exp < Store.now()) {
            ossError(ex, 403, "InvalidSecurityToken", "The security token you provided is invalid or expired.");
            return;
        }
        if (!r.path.startsWith(prefix + sts.folder + "/")) {
            ossError(ex, 403, "AccessDenied", "The object key is outside the folder of this token.");
            return;
        }
        String md5 = r.headers.getFirst("Content-MD5");
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(r.body);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(digest))) {
            ossError(ex, 400, "InvalidDigest", "The Content-MD5 you specified did not match what was received.");
            return;
        }
        store.files.put(r.path, r.body);
        ex.getResponseHeaders().add("ETag", "\"" + toHex(digest).toUpperCase() + "\"");
        ex.getResponseHeaders().add("x-oss-request-id", store.rand(12));
        ex.getResponseHeaders().add("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(r.body)));
        send(ex, 200, null, new byte[0]);
    }

    private static void ossError(HttpExchange ex, int status, String code, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + store.rand(12) + "</RequestId><HostId>127.0.0.1</HostId></Error>";
        ex.getResponseHeaders().add("x-oss-request-id", store.rand(12));
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static final long[] CRC_TABLE = new long[256];

    static {
        for (int n = 0; n < 256; n++) {
            long c = n;
            for (int k = 0; k < 8; k++) c = (c & 1) != 0 ? (c >>> 1) ^ 0xC96C5795D7870F42L : c >>> 1;
            CRC_TABLE[n] = c;
        }
    }

    /** CRC-64/ECMA-182 as OSS computes it (reflected, all bits preset and inverted). */
    static long crc64(byte[] data) {
        long crc = ~0L;
        for (byte b : data) crc = CRC_TABLE[(int) ((crc ^ b) & 0xff)] ^ (crc >>> 8);
        return ~crc;
    }

    // ---------------------------------------------------------------- Sensors analytics collector (the Sensors SDK's upload)

    /**
     * The SDK posts a form: data_list is the JSON array of events, gzipped and then Base64-encoded when gzip=1, and crc
     * is data_list's Java String hashCode. Each event is kept; any 2xx is success to the SDK, which then deletes them.
     */
    private static void collect(HttpExchange ex, Req r) throws IOException {
        String data = r.p("data_list"), crc = r.p("crc");
        if (data == null || crc != null && !crc.equals(String.valueOf(data.hashCode()))) {
            send(ex, 400, "text/plain", "data_list missing or crc mismatch".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("1".equals(r.p("gzip"))) {
            data = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))), StandardCharsets.UTF_8);
        }
        for (Object event : JSON.parseArray(data)) store.events.add((JSONObject) event);
        send(ex, 200, null, new byte[0]);
    }

    // ---------------------------------------------------------------- replies

    private static void json(HttpExchange ex, Object reply) throws IOException {
        send(ex, 200, "application/json;charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static String contentTypeOf(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".mp3")) return "audio/mpeg";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- for tests

    /** The SMS code last issued to a mobile (exactly as the client sends it, e.g. "+8613800000001"), or null. */
    public static String smsCode(String mobile) {
        synchronized (store) {
            Store.SmsCode c = store.codes.get(mobile);
            return c == null ? null : c.code;
        }
    }

    /** Lifetimes of access and refresh tokens issued from now on (defaults 2 h and 30 days). */
    public static void setTokenLifetimes(long accessMillis, long refreshMillis) {
        synchronized (store) {
            store.accessLife = accessMillis;
            store.refreshLife = refreshMillis;
        }
    }

    /** Ends every current access token now: the next call answers 10502 and the client refreshes. */
    public static void expireAccessTokens() {
        synchronized (store) {
            for (Store.Session s : store.byAccess.values()) s.accessExp = Math.min(s.accessExp, Store.now() - 1);
        }
    }

    /** Ends every current access and refresh token now: 10502, then the refresh answers 10505 (forced logout). */
    public static void expireAllTokens() {
        synchronized (store) {
            for (Store.Session s : store.byAccess.values()) {
                s.accessExp = Math.min(s.accessExp, Store.now() - 1);
                s.refreshExp = Math.min(s.refreshExp, Store.now() - 1);
            }
        }
    }

    /** Marks every session of a user as taken over by another device: its calls answer 10503. */
    public static void kickSessions(long userId) {
        synchronized (store) {
            for (Store.Session s : store.byAccess.values()) if (s.userId == userId) s.kicked = true;
        }
    }

    /** Bans or un-bans an account: its calls, logins and code requests answer 120004. */
    public static void setBanned(long userId, boolean banned) {
        synchronized (store) {
            store.users.get(userId).banned = banned;
        }
    }

    /** Makes the next third-party login of this user answer token type 21 (verify the phone again). */
    public static void setReverify(long userId, boolean reverify) {
        synchronized (store) {
            store.users.get(userId).reverify = reverify;
        }
    }

    /** The upgrade check answer: -1 none (the default), 0 an optional newer version, 10 a forced one. */
    public static void setUpgrade(int updateType) {
        synchronized (store) {
            store.upgradeType = updateType;
        }
    }

    /** When true a call whose sig does not match answers 10001; when false (the default) it is only logged. */
    public static void setStrictSignature(boolean strict) {
        synchronized (store) {
            store.strictSignature = strict;
        }
    }

    /** The user id behind a mobile, or 0. Seed users: 1001..1004 = "+8613800000001".."+8613800000004". */
    public static long userIdOf(String mobile) {
        synchronized (store) {
            Long id = store.byMobile.get(mobile);
            return id == null ? 0 : id;
        }
    }

    /** The analytics events the Sensors SDK has uploaded so far, oldest first, each as the SDK sent it. */
    public static List<JSONObject> events() {
        synchronized (store) {
            return new ArrayList<>(store.events);
        }
    }

    /** The IM token of a user (the one given to NimServer.register), or null. */
    public static String imToken(long userId) {
        synchronized (store) {
            Store.User u = store.users.get(userId);
            return u == null ? null : u.imToken;
        }
    }
}

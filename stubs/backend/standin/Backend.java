// Stand-in for the servers the app talks to: its backend (ZBCoolApi's hosts), the image storage host,
// Sogou's ip-city service, the AMap POI search (as the AMap stand-in asks it) and WeChat's OAuth token
// exchange. One local server seeded from stubs/backend/seed.json, reached through the JVM's proxy
// settings; HTTPS hosts go through a CONNECT tunnel to a local TLS server with a self-signed certificate.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public class Backend implements HttpHandler {
    static final String SEED = "stubs/backend/seed.json", STORAGE = "storage.example", KEY = "standin.state";
    static final int SIZE = 10;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Pattern GEN = Pattern.compile("/gen/([\\w-]+)/(\\d+)x(\\d+)\\.png");

    /**
     * Starts the servers once per JVM (Robolectric may load this class more than once, so the mark and
     * the state live in the System properties, the state in JDK types only) and points the proxy and
     * trust settings at them.
     */
    public static synchronized void start() {
        if (System.getProperty("standin.port") != null) return;
        try {
            System.getProperties().put(KEY, load());
            System.setProperty("java.awt.headless", "true");
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", new Backend());
            http.setExecutor(Executors.newCachedThreadPool(Backend::daemon));
            http.start();
            File dir = Files.createTempDirectory("standin").toFile(), keys = new File(dir, "server.p12"), trust = new File(dir, "trust.p12");
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=standin", "-storetype", "PKCS12",
                    "-ext", "SAN=dns:api.weixin.qq.com,dns:" + STORAGE, "-keystore", keys.getPath(), "-storepass", "standin",
                    "-keypass", "standin").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore ks = KeyStore.getInstance("PKCS12"), ts = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keys)) { ks.load(in, "standin".toCharArray()); }
            ts.load(null, null);
            ts.setCertificateEntry("standin", ks.getCertificate("standin"));
            try (OutputStream out = new FileOutputStream(trust)) { ts.store(out, "standin".toCharArray()); }
            System.setProperty("javax.net.ssl.trustStore", trust.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // Conscrypt's own PKIX factory trusts an empty store; the JDK's SunX509 one reads the trustStore.
            Security.setProperty("ssl.TrustManagerFactory.algorithm", "SunX509");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, "standin".toCharArray());
            // Under Robolectric's Conscrypt the JDK's TLS classes fail to initialise (EC parameters), so
            // they are initialised without it, and the server speaks TLS through Conscrypt when it is there.
            Provider conscrypt = Security.getProvider("Conscrypt");
            Security.removeProvider("Conscrypt");
            SSLContext jdk = SSLContext.getInstance("TLS", "SunJSSE");
            jdk.init(null, null, null);
            jdk.createSSLEngine();
            if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
            SSLContext ssl = SSLContext.getInstance("TLS", conscrypt != null ? conscrypt : jdk.getProvider());
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", new Backend());
            https.setExecutor(Executors.newCachedThreadPool(Backend::daemon));
            https.start();
            ServerSocket tunnel = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
            daemon(() -> tunnel(tunnel, https.getAddress().getPort())).start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
            System.setProperty("standin.port", String.valueOf(http.getAddress().getPort()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Puts the seed back, dropping everything the app changed (tokens and uploads too). */
    public static void reset() {
        Map<String, Object> s = state();
        synchronized (s) {
            s.clear();
            s.putAll(load());
        }
    }

    /** The live state: the seed's collections as maps and lists (ids are Longs). Lock it while reading. */
    public static Map<String, Object> state() {
        return (Map<String, Object>) System.getProperties().get(KEY);
    }

    public static List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) state().get(name);
    }

    static Map<String, Object> load() {
        try {
            return (Map<String, Object>) plain(new JsonParser().parse(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static Object plain(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) m.put(x.getKey(), plain(x.getValue()));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(plain(x));
            return l;
        }
        if (e.isJsonNull()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (!p.isNumber()) return p.getAsString();
        BigDecimal b = p.getAsBigDecimal();
        return b.stripTrailingZeros().scale() <= 0 ? (Object) b.longValue() : b.doubleValue();
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    }

    /** CONNECT proxy: every tunnel ends at the local TLS server. */
    static void tunnel(ServerSocket ss, int port) {
        while (true) {
            try {
                Socket c = ss.accept();
                daemon(() -> {
                    try {
                        InputStream in = c.getInputStream();
                        StringBuilder head = new StringBuilder();
                        for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1; ) head.append((char) b);
                        if (!head.toString().startsWith("CONNECT ")) {
                            c.close();
                            return;
                        }
                        Socket s = new Socket("127.0.0.1", port);
                        c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        daemon(() -> pump(s, c)).start();
                        pump(c, s);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }).start();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    static void pump(Socket from, Socket to) {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = from.getInputStream().read(buf)) != -1; ) to.getOutputStream().write(buf, 0, n);
        } catch (IOException ignored) {
        } finally {
            try { from.close(); to.close(); } catch (IOException ignored) { }
        }
    }

    // ---- HTTP plumbing

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Res {
        final int code;
        final String type;
        final byte[] body;

        Res(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static class Req {
        String method, host, path, base, ip;
        boolean tls;
        Map<String, String> q = new LinkedHashMap<>(), form = new HashMap<>();
        Map<String, Object> json = new HashMap<>(), me;
        com.sun.net.httpserver.Headers headers;
        byte[] body;

        Req(HttpExchange ex) throws IOException {
            URI uri = ex.getRequestURI();
            method = ex.getRequestMethod();
            headers = ex.getRequestHeaders();
            tls = ex instanceof com.sun.net.httpserver.HttpsExchange;
            host = uri.getHost() != null ? uri.getHost() : headers.getFirst("Host").replaceAll(":\\d+$", "");
            path = uri.getRawPath();
            base = "http://" + host;
            ip = ex.getRemoteAddress().getAddress().getHostAddress();
            parse(uri.getRawQuery(), q);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(buf)) != -1; ) out.write(buf, 0, n);
            body = out.toByteArray();
            String text = new String(body, StandardCharsets.UTF_8), type = headers.getFirst("Content-Type");
            if (!host.endsWith("api-host.example")) return;
            if (type != null && type.contains("x-www-form-urlencoded")) parse(text, form);
            else if (text.trim().startsWith("{")) json = (Map<String, Object>) plain(new JsonParser().parse(text));
        }

        static void parse(String s, Map<String, String> into) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                if (!into.containsKey(k) || into.get(k).isEmpty()) into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        String text(String key) {
            Object v = json.containsKey(key) ? json.get(key) : form.get(key);
            return v == null ? "" : String.valueOf(v).trim();
        }

        String q(String key, String def) {
            String v = q.get(key);
            return v == null ? def : v;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = new Req(ex);
            synchronized (state()) {
                res = route(r);
            }
        } catch (Fail f) {
            res = err(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            res = err(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) ex.getResponseBody().write(res.body);
        ex.close();
    }

    static Res json(int code, Object o) {
        return new Res(code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static Res ok(Object o) {
        return json(200, o);
    }

    static Res err(int code, String message) {
        return json(code, obj("code", code, "message", message));
    }

    static Res html(String s) {
        return new Res(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static void check(boolean ok, int code, String message) {
        if (!ok) throw new Fail(code, message);
    }

    // ---- data helpers

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> link(String rel, String href) {
        return obj("rel", rel, "href", href);
    }

    static long num(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof Number ? ((Number) v).longValue() : v instanceof String && ((String) v).matches("\\d+") ? Long.parseLong((String) v) : 0;
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? null : String.valueOf(v);
    }

    static boolean bool(Map<String, Object> m, String k) {
        return Boolean.TRUE.equals(m.get(k));
    }

    static <T> List<T> lst(Map<String, Object> m, String k) {
        if (m.get(k) == null) m.put(k, new ArrayList<>());
        return (List<T>) m.get(k);
    }

    static Map<String, Object> find(String coll, long id) {
        for (Map<String, Object> m : list(coll)) if (num(m, "id") == id) return m;
        return null;
    }

    static Map<String, Object> get(String coll, long id) {
        Map<String, Object> m = find(coll, id);
        check(m != null, 404, "内容不存在");
        return m;
    }

    static List<Map<String, Object>> where(List<Map<String, Object>> l, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : l) if (p.test(m)) out.add(m);
        return out;
    }

    static List<Map<String, Object>> newest(List<Map<String, Object>> l) {
        List<Map<String, Object>> out = new ArrayList<>(l);
        out.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("created_at"))).thenComparing(m -> num(m, "id")).reversed());
        return out;
    }

    static long nextId(List<Map<String, Object>> l) {
        long max = 0;
        for (Map<String, Object> m : l) max = Math.max(max, num(m, "id"));
        return max + 1;
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String img(String s) {
        return s == null || s.startsWith("http") ? s : "http://" + STORAGE + "/" + s;
    }

    static String abs(Req r, String href) {
        return href != null && href.startsWith("/") ? r.base + href : href;
    }

    /** A page of a list: {key: [...], "page": {...}}; next/prev keep the query (less page and token). */
    static Map<String, Object> paged(Req r, String path, String key, List<Map<String, Object>> all, Function<Map<String, Object>, Object> f) {
        int n = Math.max(1, Integer.parseInt(r.q("page", "1"))), pages = Math.max(1, (all.size() + SIZE - 1) / SIZE);
        List<Object> items = new ArrayList<>();
        for (int i = (n - 1) * SIZE; i < Math.min(all.size(), n * SIZE); i++) items.add(f.apply(all.get(i)));
        StringBuilder u = new StringBuilder(r.base + path + "?");
        for (Map.Entry<String, String> e : r.q.entrySet())
            if (!e.getKey().equals("page") && !e.getKey().equals("token")) u.append(e.getKey()).append('=').append(enc(e.getValue())).append('&');
        return obj(key, items, "page", obj("total", all.size(), "page", n, "pages", pages,
                "next", n < pages ? u + "page=" + (n + 1) : "", "prev", n > 1 ? u + "page=" + (n - 1) : ""));
    }

    static Map<String, Object> need(Req r) {
        check(r.me != null, 401, "请先登录");
        return r.me;
    }

    static Map<String, Object> self(Req r, long id) {
        check(num(need(r), "id") == id, 403, "无权操作");
        return r.me;
    }

    // ---- users

    static String today() {
        return LocalDate.now().toString();
    }

    static boolean follows(Map<String, Object> a, Map<String, Object> b) {
        return a != null && b != null && lst(a, "following").contains(num(b, "id"));
    }

    static List<Map<String, Object>> followers(Map<String, Object> u) {
        return where(list("users"), x -> follows(x, u));
    }

    static long level(Map<String, Object> u) {
        return 1 + num(u, "credit") / 100;
    }

    static String avatar(Map<String, Object> u) {
        return img(u.get("avatar") != null ? str(u, "avatar") : "gen/avatar/120x120.png");
    }

    static Map<String, Object> author(Map<String, Object> u, Req r) {
        return obj("user_id", num(u, "id"), "user_avatar", avatar(u), "user_screen_name", u.get("screen_name"),
                "user_verified", bool(u, "user_verified"), "user_href", r.base + "/users/" + num(u, "id"));
    }

    static Object user(Map<String, Object> u, Req r) {
        long id = num(u, "id");
        String uh = r.base + "/users/" + id;
        Map<String, Object> o = obj("id", id, "screen_name", u.get("screen_name"), "avatar", avatar(u), "sex", num(u, "sex"),
                "birthday", u.get("birthday"), "city", u.get("city"), "description", u.get("description"), "level", level(u),
                "credit", num(u, "credit"), "age_level", u.get("age_level"), "signed_days", num(u, "signed_days"),
                "is_sign_today", today().equals(u.get("last_signed")), "ifollow_count", lst(u, "following").size(),
                "follower_count", followers(u).size(), "user_verified", bool(u, "user_verified"),
                "user_verified_desc", u.get("user_verified_desc"), "user_verified_type", u.get("user_verified_type"),
                "is_following", follows(r.me, u), "is_follower", follows(u, r.me), "following", follows(r.me, u),
                "href", uh, "user_href", uh, "following_href", uh + "/following", "created_at", u.get("created_at"));
        List<Object> links = new ArrayList<>(Arrays.asList(link("stickers", uh + "/stickers"), link("following", uh + "/following"),
                link("followers", uh + "/followers"), link("chat", r.base + "/conversations/" + id)));
        if (u == r.me) {
            links.addAll(Arrays.asList(link("sign", r.base + "/users/me/sign"), link("message_href", r.base + "/conversations"),
                    link("myhandson", r.base + "/handson/products/mine")));
            List<Object> scenes = new ArrayList<>();
            for (Map<String, Object> s : list("scenes"))
                scenes.add(obj("id", num(s, "id"), "href", r.base + "/users/me/scenes/" + num(s, "id"), "name", s.get("scene_name"),
                        "is_interest", lst(u, "scenes").contains(num(s, "id"))));
            o.put("scenes", scenes);
            o.put("email", u.get("email"));
            o.put("unread_notification_count", where(list("notifications"), n -> num(n, "to") == id && !bool(n, "read")).size());
            o.put("unread_message_count", where(list("messages"), m -> num(m, "to") == id && !bool(m, "read")).size());
        }
        o.put("links", links);
        return o;
    }

    static Object voteUser(Map<String, Object> u, Req r) {
        Map<String, Object> o = author(u, r);
        o.put("user_description", u.get("description"));
        return o;
    }

    static Res signedIn(Map<String, Object> u) {
        String t = uuid();
        ((Map<String, Object>) state().get("tokens")).put(t, num(u, "id"));
        return ok(obj("token", t, "id", num(u, "id")));
    }

    static Map<String, Object> newUser(String key, String value, String name) {
        Map<String, Object> u = obj("id", nextId(list("users")), key, value, "screen_name", name, "description", "", "sex", 0L, "credit", 0L,
                "signed_days", 0L, "user_verified", false, "following", new ArrayList<>(), "scenes", new ArrayList<>(),
                "verify", obj("status", ""), "created_at", now());
        list("users").add(u);
        return u;
    }

    static Map<String, Object> byKey(String key, String value) {
        for (Map<String, Object> u : list("users")) if (value.equalsIgnoreCase(String.valueOf(u.get(key)))) return u;
        return null;
    }

    static boolean qualified(Map<String, Object> u, Map<String, Object> req) {
        long min = num(req, "min");
        if (u == null) return false;
        switch (str(req, "rel")) {
            case "avatar": case "real_avatar": return u.get("avatar") != null;
            case "userinfo": return !String.valueOf(u.get("description")).matches("null|\\s*") && !String.valueOf(u.get("city")).matches("null|\\s*");
            case "following": case "enough_following": return lst(u, "following").size() >= min;
            case "follower": case "enough_followers": return followers(u).size() >= min;
            case "enough_verified_friends": return where(followers(u), x -> bool(x, "user_verified")).size() >= min;
            case "userlevel": case "enough_levels": return level(u) >= min;
            case "userpoint": case "enough_credits": return num(u, "credit") >= min;
            default: return false;
        }
    }

    static List<Object> requirements(List<Map<String, Object>> reqs, Map<String, Object> u) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> q : reqs) {
            Map<String, Object> o = new LinkedHashMap<>(q);
            o.put("qualified", qualified(u, q));
            out.add(o);
        }
        return out;
    }

    static boolean allQualified(List<Map<String, Object>> reqs, Map<String, Object> u) {
        for (Map<String, Object> q : reqs) if (num(q, "min") != 0 && !qualified(u, q)) return false;
        return true;
    }

    static Object authInfo(Map<String, Object> u) {
        Map<String, Object> v = (Map<String, Object>) u.get("verify");
        return obj("result", "check_success", "user_verified_status", str(v, "status"), "user_verified_result_message", v.get("message"),
                "user_verified_type", v.get("type") == null ? "0" : str(v, "type"), "verified_data", v.get("data"),
                "requirements", requirements(list("verify_requirements"), u));
    }

    static Res putMe(Req r) {
        Map<String, Object> me = need(r);
        if (!r.text("old_password").isEmpty()) {
            check(r.text("old_password").equals(me.get("password")), 400, "原密码错误");
            check(r.text("new_password").length() >= 6, 400, "新密码至少6位");
            me.put("password", r.text("new_password"));
        }
        if (r.q.containsKey("avatar")) me.put("avatar", r.q.get("avatar"));
        if (r.q.containsKey("screen_name")) {
            check(!r.q.get("screen_name").trim().isEmpty(), 400, "用户名不能为空");
            check(r.q("sex", "0").matches("[012]"), 400, "性别不正确");
            me.put("screen_name", r.q.get("screen_name").trim());
            me.put("description", r.q.get("description"));
            me.put("sex", Long.parseLong(r.q("sex", "0")));
            me.put("birthday", "null".equals(r.q.get("birthday")) ? null : r.q.get("birthday"));
            me.put("city", r.q.get("city"));
        }
        return ok(user(me, r));
    }

    // ---- content

    static Map<String, Object> comment(Map<String, Object> c, Req r) {
        Map<String, Object> o = obj("id", num(c, "id"), "content", c.get("content"), "created_at", c.get("created_at"));
        o.putAll(author(get("users", num(c, "user_id")), r));
        return o;
    }

    static void addComment(Map<String, Object> target, Req r, String content) {
        need(r);
        check(!content.isEmpty(), 400, "评论不能为空");
        List<Map<String, Object>> l = lst(target, "comments");
        l.add(obj("id", nextId(l), "user_id", num(r.me, "id"), "content", content, "created_at", now()));
    }

    static void notify(Map<String, Object> r, long to, String rel, long target, String desc) {
        if (num(r, "id") == to) return;
        list("notifications").add(obj("id", nextId(list("notifications")), "to", to, "from", num(r, "id"), "rel", rel,
                "target", target, "desc", desc, "created_at", now(), "read", false));
    }

    static Object news(Map<String, Object> b, Req r, boolean detail) {
        String bh = r.base + "/blogs/" + num(b, "id");
        int comments = lst(b, "comments").size();
        Map<String, Object> o = obj("id", num(b, "id"), "title", b.get("title"), "pic", img(str(b, "pic")), "summary", b.get("summary"),
                "created_at", b.get("created_at"), "updated_at", b.get("created_at"), "views", num(b, "views"), "comments", comments,
                "comment_count", comments, "bcategory_id", num(b, "bcategory_id"), "detail_href", bh, "comments_href", bh + "/comments", "href", bh);
        if (detail) {
            List<Object> ps = new ArrayList<>();
            int i = 0;
            for (Object p : lst(b, "paragraphs")) {
                String s = (String) p;
                if (!s.startsWith("img:")) {
                    ps.add(obj("id", ++i, "type", "text/plain", "text", s));
                    continue;
                }
                String[] f = s.split(":", 3), wh = f[1].split("x");
                ps.add(obj("id", ++i, "type", "image/jpeg", "src", img("gen/b" + num(b, "id") + "-" + i + "/" + f[1] + ".png"),
                        "width", Long.parseLong(wh[0]), "height", Long.parseLong(wh[1]), "text", f[2]));
            }
            o.put("bparagraphs", ps);
        }
        return o;
    }

    static Object feed(Map<String, Object> f, Req r) {
        long id = num(f, "id");
        String fh = r.base + "/square/" + id;
        List<Object> voters = lst(f, "voters"), votes = new ArrayList<>(), photos = new ArrayList<>();
        for (int i = voters.size() - 1; i >= 0 && votes.size() < 9; i--) votes.add(voteUser(get("users", (Long) voters.get(i)), r));
        for (Map<String, Object> p : Backend.<Map<String, Object>>lst(f, "photos")) {
            List<Object> tags = new ArrayList<>();
            for (Map<String, Object> t : Backend.<Map<String, Object>>lst(p, "tags")) {
                Map<String, Object> o = new LinkedHashMap<>(t);
                o.put("tag_href", abs(r, str(t, "tag_href")));
                o.put("weibo_href", fh);
                o.put("photo_src", img(str(p, "src")));
                tags.add(o);
            }
            photos.add(obj("src", img(str(p, "src")), "width", num(p, "width"), "height", num(p, "height"), "tags", tags));
        }
        Map<String, Object> topic = topic(str(f, "topic_id"));
        Map<String, Object> o = obj("id", id, "content", f.get("content"), "created_at", f.get("created_at"), "city", f.get("city"),
                "votes", voters.size(), "comments", lst(f, "comments").size(), "user_votes", votes,
                "user_ivotethis", r.me != null && voters.contains(num(r.me, "id")), "photos", photos, "topic_id", str(f, "topic_id"),
                "topic_name", topic == null ? null : topic.get("name"), "topic_href", r.base + "/board/topics/" + f.get("topic_id"),
                "detail_href", fh, "comments_href", fh + "/comments", "ivotethis_href", fh + "/ivotethis", "votes_href", fh + "/votes");
        o.putAll(author(get("users", num(f, "user_id")), r));
        return o;
    }

    static Map<String, Object> topic(String id) {
        for (Map<String, Object> t : list("topics")) if (String.valueOf(t.get("id")).equals(id)) return t;
        return null;
    }

    static Res feeds(Req r, List<Map<String, Object>> l) {
        return ok(paged(r, r.path, "items", l, f -> feed(f, r)));
    }

    static Res postFeed(Req r) {
        Map<String, Object> me = need(r);
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Map<String, Object> p : Backend.<Map<String, Object>>lst(r.json, "photos")) {
            check(String.valueOf(p.get("src")).startsWith("http"), 400, "图片未上传");
            List<Object> tags = new ArrayList<>();
            for (Map<String, Object> t : Backend.<Map<String, Object>>lst(p, "tags"))
                tags.add(obj("type", t.get("type"), "title", t.get("title"), "x", str(t, "x"), "y", str(t, "y"), "tag_href", t.get("tag_href")));
            photos.add(obj("src", p.get("src"), "width", num(p, "width"), "height", num(p, "height"), "tags", tags));
        }
        check(!r.text("content").isEmpty(), 400, "内容不能为空");
        check(!photos.isEmpty(), 400, "还没添加图片");
        check(topic(r.text("topic_id")) != null, 400, "请选择话题");
        Map<String, Object> f = obj("id", nextId(list("feeds")), "user_id", num(me, "id"), "topic_id", r.text("topic_id"),
                "content", r.text("content"), "city", r.text("city"), "created_at", now(), "photos", photos,
                "voters", new ArrayList<>(), "comments", new ArrayList<>());
        list("feeds").add(f);
        return ok(obj("sticker", feed(f, r)));
    }

    static Object product(Map<String, Object> p, Req r) {
        boolean applied = r.me != null && lst(p, "applicants").contains(num(r.me, "id"));
        return obj("id", num(p, "id"), "name", p.get("name"), "cover", img(str(p, "cover")), "stock", num(p, "stock"), "price", p.get("price"),
                "required", p.get("required"), "note", p.get("note"), "applied_users", lst(p, "applicants").size(), "status", p.get("status"),
                "user_status", applied ? "applied" : "not_applied", "apply_ended_at", p.get("apply_ended_at"),
                "submit_ended_at", p.get("submit_ended_at"), "created_at", p.get("created_at"), "href", r.base + "/handson/products/" + num(p, "id"),
                "detail", "<h2>" + p.get("name") + "</h2><p>" + p.get("required") + "</p><p>" + p.get("note") + "</p>");
    }

    static Object review(Map<String, Object> a, Req r) {
        String ah = r.base + "/handson/articles/" + num(a, "id");
        return obj("id", num(a, "id"), "title", a.get("title"), "cover", img(str(a, "cover")), "comments", lst(a, "comments").size(),
                "content", ah + "/content", "href", ah, "user_id", num(a, "user_id"), "product_id", num(a, "product_id"),
                "summery", a.get("summery"), "created_at", a.get("created_at"));
    }

    static Object conversation(long other, Req r) {
        long me = num(r.me, "id");
        Map<String, Object> last = newest(where(list("messages"), m -> (num(m, "from") == me && num(m, "to") == other)
                || (num(m, "from") == other && num(m, "to") == me))).get(0);
        String ch = r.base + "/conversations/" + other;
        Map<String, Object> o = obj("id", "c_" + other, "content", last.get("content"), "created_at", last.get("created_at"),
                "readed", num(last, "to") != me || bool(last, "read") ? "1" : "0", "detail_href", ch, "post_message_url", ch, "delete_message_href", ch);
        o.putAll(author(get("users", other), r));
        o.put("user_id", String.valueOf(other));
        return o;
    }

    static Object notification(Map<String, Object> n, Req r) {
        long t = num(n, "target");
        String rel = str(n, "rel"), href = rel.equals("weibo") ? r.base + "/square/" + t : rel.equals("blog") ? r.base + "/blogs/" + t + "/comments"
                : rel.equals("handsonproduct") ? r.base + "/handson/products/" + t : null;
        Map<String, Object> o = obj("id", "n_" + num(n, "id"), "rel", rel, "href", href, "desc", n.get("desc"), "created_at", n.get("created_at"),
                "readed", bool(n, "read") ? "1" : "0", "index_readed", bool(n, "read") ? "1" : "0");
        o.putAll(author(get("users", num(n, "from")), r));
        o.put("user_href", "/users/" + num(n, "from"));
        o.put("user_id", String.valueOf(num(n, "from")));
        return o;
    }

    // ---- routing

    Res route(Req r) throws Exception {
        Object token = ((Map<String, Object>) state().get("tokens")).get(r.q("token", ""));
        r.me = token == null ? null : find("users", (Long) token);
        // A path that a test marks in the state's "down" map answers as a failing server does: a status
        // given as a number answers with a JSON error, a text answers as a 502 error page.
        Object down = ((Map<String, Object>) state().getOrDefault("down", Collections.emptyMap())).get(r.path);
        if (down instanceof Number) return err(((Number) down).intValue(), "服务暂时不可用");
        if (down != null) return new Res(502, "text/html; charset=utf-8", String.valueOf(down).getBytes(StandardCharsets.UTF_8));
        switch (r.host) {
            case STORAGE: return storage(r);
            case "api.go2map.com":
                String city = null;
                for (Map<String, Object> c : list("ip_cities")) if (city == null && r.ip.startsWith(str(c, "prefix"))) city = str(c, "city");
                return ok(obj("status", "ok", "response", obj("city", city, "ip", r.ip, "level", "city")));
            case "poi.amap.stub": return poi(r);
            case "api.weixin.qq.com": return weixin(r);
        }
        if (r.host.endsWith("api-host.example")) return api(r);
        Object page = ((Map<String, Object>) state().get("pages")).get(r.host + r.path);
        check(page != null, 404, "Not found");
        return html((String) page);
    }

    Res api(Req r) throws Exception {
        List<Long> ids = new ArrayList<>();
        StringBuilder key = new StringBuilder(r.method).append(' ');
        for (String s : r.path.split("/")) {
            if (s.isEmpty()) continue;
            if (s.matches("\\d+")) ids.add(Long.parseLong(s));
            key.append('/').append(s.matches("\\d+") ? "#" : s);
        }
        long a = ids.isEmpty() ? 0 : ids.get(0);
        String h = r.base;
        Map<String, Object> me = r.me;
        switch (key.toString()) {
            case "GET /update": {
                Map<String, Object> v = new LinkedHashMap<>((Map<String, Object>) state().get("version"));
                v.put("url", h + v.get("url"));
                return ok(obj("android", v));
            }
            case "GET /blogs": {
                String c = r.q("blog_category", "new");
                return ok(paged(r, r.path, "items", where(newest(list("blogs")), b -> c.equals("new") || c.equals(str(b, "bcategory_id"))), b -> news(b, r, false)));
            }
            case "GET /blogs/#": {
                Map<String, Object> b = get("blogs", a);
                b.put("views", num(b, "views") + 1);
                return ok(news(b, r, true));
            }
            case "POST /blogs/#":
                addComment(get("blogs", a), r, r.text("content"));
                r.q.remove("page");
            case "GET /blogs/#/comments":
                return ok(paged(r, "/blogs/" + a + "/comments", "items", newest(lst(get("blogs", a), "comments")), c -> comment(c, r)));
            case "GET /focus_photos": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> s : list("focus_photos"))
                    l.add(obj("id", num(s, "id"), "rel", "blog", "href", h + "/blogs/" + num(s, "blog_id"), "photo", img(str(s, "photo")),
                            "position", num(s, "id"), "order", num(s, "id"), "platform", "mobile"));
                return ok(obj("item", l));
            }
            case "GET /square/hot": {
                List<Map<String, Object>> l = newest(list("feeds"));
                l.sort(Comparator.comparingLong(f -> -2L * lst(f, "voters").size() - lst(f, "comments").size()));
                return feeds(r, l);
            }
            case "GET /square/fresh":
            case "GET /square": {
                String sift = r.q("sift", ""), city = r.q("city", "~");
                return feeds(r, where(newest(list("feeds")), f -> sift.equals("following") ? follows(me, find("users", num(f, "user_id")))
                        : !sift.equals("samecity") || String.valueOf(f.get("city")).contains(city) || city.contains(String.valueOf(f.get("city")))));
            }
            case "POST /square": return postFeed(r);
            case "GET /square/#": return ok(obj("sticker", feed(get("feeds", a), r)));
            case "DELETE /square/#": {
                Map<String, Object> f = get("feeds", a);
                check(num(f, "user_id") == num(need(r), "id"), 403, "只能删除自己的帖子");
                list("feeds").remove(f);
                return ok(obj("message", "删除成功"));
            }
            case "POST /square/#/comments": {
                Map<String, Object> f = get("feeds", a);
                addComment(f, r, r.text("content"));
                notify(me, num(f, "user_id"), "weibo", a, "评论了你的帖子");
                r.q.remove("page");
            }
            case "GET /square/#/comments":
                return ok(paged(r, "/square/" + a + "/comments", "items", newest(lst(get("feeds", a), "comments")), c -> comment(c, r)));
            case "POST /square/#/ivotethis": {
                Map<String, Object> f = get("feeds", a);
                List<Object> voters = lst(f, "voters");
                if (!voters.contains(num(need(r), "id"))) {
                    voters.add(num(me, "id"));
                    notify(me, num(f, "user_id"), "weibo", a, "赞了你的帖子");
                }
                return ok(obj("votes", voters.size()));
            }
            case "GET /square/#/votes": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Object id : lst(get("feeds", a), "voters")) l.add(0, get("users", (Long) id));
                return ok(paged(r, r.path, "users", l, u -> voteUser(u, r)));
            }
            case "GET /board/topics": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> t : list("topics")) l.add(obj("id", t.get("id"), "name", t.get("name"), "href", h + "/board/topics/" + t.get("id")));
                return ok(obj("items", l));
            }
            case "GET /board/topics/#": return feeds(r, where(newest(list("feeds")), f -> String.valueOf(a).equals(f.get("topic_id"))));
            case "GET /tags/brand/#":
            case "GET /tags/gear/#": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> f : newest(list("feeds")))
                    for (Object p : (List<Object>) ((Map<String, Object>) feed(f, r)).get("photos"))
                        for (Object t : (List<Object>) ((Map<String, Object>) p).get("tags"))
                            if (String.valueOf(((Map<String, Object>) t).get("tag_href")).endsWith(r.path)) l.add((Map<String, Object>) t);
                return ok(paged(r, r.path, "items", l, t -> t));
            }
            case "GET /scenes": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> s : list("scenes"))
                    l.add(obj("id", num(s, "id"), "scene_name", s.get("scene_name"), "desc", s.get("desc"), "order", num(s, "id"),
                            "scene_icon", img("gen/scene" + num(s, "id") + "/96x96.png"), "scene_icon_hl", img("gen/scene" + num(s, "id") + "-hl/96x96.png"),
                            "scene_href", h + "/scenes/" + num(s, "id") + "/categories"));
                return ok(obj("items", l));
            }
            case "GET /scenes/#/categories": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> c : Backend.<Map<String, Object>>lst(get("scenes", a), "categories"))
                    l.add(obj("id", num(c, "id"), "category_name", c.get("category_name"), "products", num(c, "products"), "level", 1,
                            "order", num(c, "id"), "category_icon", img("gen/category" + num(c, "id") + "/96x96.png")));
                return ok(obj("items", l));
            }
            case "GET /handson/products":
            case "GET /handson/products/mine": {
                boolean mine = r.path.endsWith("/mine");
                Map<String, Object> res = paged(r, r.path, "items", where(newest(list("products")),
                        p -> !mine || me != null && lst(p, "applicants").contains(num(me, "id"))), p -> product(p, r));
                res.put("links", Collections.singletonList(link("myhandson", h + "/handson/products/mine")));
                return ok(res);
            }
            case "GET /handson/products/#": {
                String ph = h + "/handson/products/" + a;
                return ok(obj("handsonproduct", product(get("products", a), r), "links", Arrays.asList(link("requirements", ph + "/requirements"),
                        link("apply_users", ph + "/users"), link("articles", ph + "/articles"))));
            }
            case "GET /handson/products/#/requirements": {
                Map<String, Object> p = get("products", a);
                String ph = h + "/handson/products/" + a;
                List<Object> links = new ArrayList<>(Collections.singletonList(link("apply", ph + "/apply")));
                if (bool(p, "form")) links.add(link("qualifications", ph + "/qualifications"));
                return ok(obj("requirements", requirements(lst(p, "requirements"), me), "links", links));
            }
            case "POST /handson/products/#/qualifications": {
                Map<String, Object> p = get("products", a);
                need(r);
                check(!r.text("name").isEmpty() && !r.text("phone").isEmpty(), 400, "请填写完整的申请资料");
                ((Map<String, Object>) p.get("forms")).put(String.valueOf(num(me, "id")), new LinkedHashMap<String, Object>(r.form));
                return ok(obj("message", "资料已提交"));
            }
            case "POST /handson/products/#/apply": {
                Map<String, Object> p = get("products", a);
                List<Object> applicants = lst(p, "applicants");
                check("apply_began".equals(p.get("status")), 400, "当前不在申请期");
                check(!applicants.contains(num(need(r), "id")), 400, "你已经申请过了");
                check(allQualified(lst(p, "requirements"), me), 400, "未满足申请条件");
                check(!bool(p, "form") || ((Map<String, Object>) p.get("forms")).containsKey(String.valueOf(num(me, "id"))), 400, "请先填写申请资料");
                applicants.add(num(me, "id"));
                return ok(obj("message", "申请成功"));
            }
            case "GET /handson/products/#/users": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Object id : lst(get("products", a), "applicants")) l.add(0, get("users", (Long) id));
                return ok(paged(r, r.path, "users", l, u -> user(u, r)));
            }
            case "GET /handson/products/#/articles":
                return ok(paged(r, r.path, "items", where(newest(list("articles")), x -> num(x, "product_id") == a), x -> review(x, r)));
            case "GET /handson/articles/#": {
                Map<String, Object> x = get("articles", a);
                List<Object> comments = new ArrayList<>();
                for (Map<String, Object> c : newest(lst(x, "comments"))) if (comments.size() < SIZE) comments.add(comment(c, r));
                return ok(obj("article", review(x, r), "item", product(get("products", num(x, "product_id")), r),
                        "links", Collections.singletonList(link("comments", h + "/handson/articles/" + a + "/comments")), "comments", comments));
            }
            case "GET /handson/articles/#/content": {
                Map<String, Object> x = get("articles", a);
                return html("<html><head><meta charset=\"utf-8\"><title>" + x.get("title") + "</title></head><body><h2>" + x.get("title")
                        + "</h2>" + x.get("html") + "</body></html>");
            }
            case "GET /handson/articles/#/comments":
                return ok(paged(r, r.path, "items", newest(lst(get("articles", a), "comments")), c -> comment(c, r)));
            case "POST /handson/articles/#/comments":
                addComment(get("articles", a), r, r.text("comment"));
                return ok(obj("message", "评论成功"));
            case "GET /users/me": return ok(user(need(r), r));
            case "PUT /users/me": return putMe(r);
            case "POST /users/me/sign": {
                check(!today().equals(need(r).get("last_signed")), 400, "今天已经签过到了");
                me.put("last_signed", today());
                me.put("signed_days", num(me, "signed_days") + 1);
                me.put("credit", num(me, "credit") + 5);
                Map<String, Object> o = (Map<String, Object>) user(me, r);
                o.put("message", "签到成功，积分+5");
                return ok(o);
            }
            case "POST /users/me/scenes/#": {
                get("scenes", a);
                List<Object> scenes = lst(need(r), "scenes");
                if (!scenes.remove(Long.valueOf(a))) scenes.add(a);
                return ok(obj("is_interest", scenes.contains(a)));
            }
            case "GET /users/#": return ok(user(get("users", a), r));
            case "POST /users/#/following": {
                Map<String, Object> u = get("users", a);
                check(num(need(r), "id") != a, 400, "不能关注自己");
                List<Object> following = lst(me, "following");
                if (!following.remove(Long.valueOf(a))) following.add(a);
                return ok(user(u, r));
            }
            case "GET /users/#/following": {
                Map<String, Object> u = get("users", a);
                return ok(paged(r, r.path, "items", where(list("users"), x -> follows(u, x)), x -> user(x, r)));
            }
            case "GET /users/#/followers": return ok(paged(r, r.path, "items", followers(get("users", a)), x -> user(x, r)));
            case "GET /users/#/stickers":
                get("users", a);
                return feeds(r, where(newest(list("feeds")), f -> num(f, "user_id") == a));
            case "GET /users/#/check_verified": return ok(authInfo(self(r, a)));
            case "POST /users/#/verify": {
                Map<String, Object> v = (Map<String, Object>) self(r, a).get("verify");
                check(!str(v, "status").matches("[01]"), 400, "认证资料已提交");
                check(!str(v, "status").isEmpty() || allQualified(list("verify_requirements"), me), 400, "还未满足认证条件");
                check(!r.text("name").isEmpty(), 400, "资料不完整");
                me.put("verify", obj("status", "0", "type", r.q("type", "0"), "message", "认证资料已提交，我们会在5个工作日内审核", "data", new LinkedHashMap<String, Object>(r.form)));
                return ok(obj("message", "提交成功"));
            }
            case "POST /users/#/verify_again": {
                Map<String, Object> v = (Map<String, Object>) self(r, a).get("verify");
                check("2".equals(v.get("status")), 400, "当前无需重新认证");
                v.put("status", "3");
                v.remove("data");
                v.put("type", r.text("type").isEmpty() ? "0" : r.text("type"));
                return ok(authInfo(me));
            }
            case "GET /conversations": {
                Set<Long> others = new LinkedHashSet<>();
                if (me != null)
                    for (Map<String, Object> m : newest(list("messages")))
                        if (num(m, "from") == num(me, "id") || num(m, "to") == num(me, "id"))
                            others.add(num(m, "from") == num(me, "id") ? num(m, "to") : num(m, "from"));
                List<Map<String, Object>> l = new ArrayList<>();
                for (Long o : others) l.add(obj("id", o));
                return ok(paged(r, r.path, "messages", l, o -> conversation(num(o, "id"), r)));
            }
            case "GET /conversations/#": {
                get("users", a);
                long mid = me == null ? -1 : num(me, "id");
                List<Map<String, Object>> l = newest(where(list("messages"), m -> (num(m, "from") == mid && num(m, "to") == a)
                        || (num(m, "from") == a && num(m, "to") == mid)));
                Map<String, Object> res = paged(r, r.path, "messages", l, m -> {
                    Map<String, Object> o = obj("id", "m_" + num(m, "id"), "content", m.get("content"), "created_at", m.get("created_at"),
                            "msg_from", num(m, "from") == mid ? "me" : "other");
                    o.putAll(author(get("users", num(m, "from")), r));
                    o.put("user_id", String.valueOf(num(m, "from")));
                    if (num(m, "to") == mid) m.put("read", true);
                    return o;
                });
                res.put("post_message_url", r.base + r.path);
                return ok(res);
            }
            case "POST /conversations/#": {
                get("users", a);
                check(num(need(r), "id") != a, 400, "不能给自己发私信");
                check(!r.text("content").isEmpty(), 400, "内容不能为空");
                list("messages").add(obj("id", nextId(list("messages")), "from", num(me, "id"), "to", a, "content", r.text("content"),
                        "created_at", now(), "read", false));
                return ok(obj("message", "发送成功"));
            }
            case "GET /notifications": {
                long mid = me == null ? -1 : num(me, "id");
                List<Map<String, Object>> shown = new ArrayList<>();
                Map<String, Object> res = paged(r, r.path, "notifications", newest(where(list("notifications"), n -> num(n, "to") == mid)), n -> {
                    shown.add(n);
                    return notification(n, r);
                });
                for (Map<String, Object> n : shown) n.put("read", true);
                return ok(res);
            }
            case "GET /notifications/count":
                return ok(obj("count", where(list("notifications"), n -> num(n, "to") == num(need(r), "id") && !bool(n, "read")).size()));
            case "GET /auto_search": {
                boolean brands = "brands".equals(r.q.get("for"));
                String q = r.q("q", "").toLowerCase();
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> x : list(brands ? "brands" : "gear"))
                    if (l.size() < SIZE && str(x, "title").toLowerCase().contains(q))
                        l.add(obj("title", x.get("title"), "href", h + "/tags/" + (brands ? "brand/" : "gear/") + num(x, "id"),
                                "src", img("gen/" + (brands ? "brand" : "gear") + num(x, "id") + "/100x100.png")));
                return ok(obj("items", l));
            }
            case "POST /signin": {
                check(!r.text("email").isEmpty() && !r.text("password").isEmpty(), 400, "请输入邮箱和密码");
                Map<String, Object> u = byKey("email", r.text("email"));
                check(u != null && r.text("password").equals(u.get("password")), 401, "邮箱或密码错误");
                return signedIn(u);
            }
            case "POST /signup": {
                check(r.text("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), 400, "邮箱格式不正确");
                check(r.text("password").length() >= 6, 400, "密码至少6位");
                check(!r.text("name").isEmpty(), 400, "昵称不能为空");
                check(byKey("email", r.text("email")) == null, 400, "该邮箱已注册");
                check(byKey("screen_name", r.text("name")) == null, 400, "该昵称已被使用");
                Map<String, Object> u = newUser("email", r.text("email"), r.text("name"));
                u.put("password", r.text("password"));
                return signedIn(u);
            }
            case "GET /auth/weibo/callback":
            case "GET /auth/weixin/callback": {
                boolean weibo = r.path.contains("weibo");
                String uid = r.q("uid", ""), t = r.q("access_token", "");
                check(!uid.isEmpty() && !t.isEmpty(), 400, "授权信息不完整");
                check(weibo || uid.equals(((Map<String, Object>) state().get("weixin_tokens")).get(t)), 401, "微信授权无效");
                String k = weibo ? "weibo_uid" : "weixin_openid";
                Map<String, Object> u = byKey(k, uid);
                return signedIn(u != null ? u : newUser(k, uid, (weibo ? "微博用户" : "微信用户") + uid.substring(Math.max(0, uid.length() - 4))));
            }
            case "POST /count_share": {
                Map<String, Object> s = obj("platform", r.text("platform"), "type", r.text("type"), "post_id", r.text("post_id"),
                        "user_id", me == null ? null : num(me, "id"), "created_at", now());
                list("shares").add(s);
                return ok(obj("count", where(list("shares"), x -> x.get("type").equals(s.get("type")) && x.get("post_id").equals(s.get("post_id"))).size()));
            }
            case "GET /storage": {
                check(r.q("len", "").matches("\\d+"), 400, "len 不正确");
                Map<String, Object> ups = (Map<String, Object>) state().get("uploads");
                String path = "/uploads/" + (ups.size() + 1) + (r.q("type", "").contains("png") ? ".png" : ".jpg"), auth = "UPYUN standin:" + uuid();
                ups.put(path, obj("len", Long.parseLong(r.q.get("len")), "type", r.q("type", "image/jpeg"), "md5", r.q("md5", ""), "auth", auth));
                return ok(obj("url", "http://" + STORAGE + path, "action", "PUT", "method", "PUT", "host", STORAGE, "path", path,
                        "base_url", "http://" + STORAGE, "headers", obj("Authorization", auth)));
            }
        }
        throw new Fail(404, "Not found");
    }

    Res storage(Req r) throws Exception {
        // The part after '!', which on UPYUN-style storage names a thumbnail version, is dropped
        // here. The stored or generated bytes come back unscaled.
        String path = r.path.contains("!") ? r.path.substring(0, r.path.indexOf('!')) : r.path;
        Map<String, Object> up = (Map<String, Object>) ((Map<String, Object>) state().get("uploads")).get(path);
        if (r.method.equals("PUT")) {
            check(up != null, 404, "Not found");
            check(String.valueOf(up.get("auth")).equals(r.headers.getFirst("Authorization")), 401, "Unauthorized");
            check(r.body.length == num(up, "len"), 400, "Content-Length mismatch");
            check(!str(up, "md5").matches("[0-9a-fA-F]{32}") || str(up, "md5").equalsIgnoreCase(md5(r.body)), 400, "Content-MD5 mismatch");
            up.put("data", r.body);
            up.put("tls", r.tls);
            return ok(obj("url", "http://" + STORAGE + path));
        }
        if (up != null && up.get("data") != null) return new Res(200, str(up, "type"), (byte[]) up.get("data"));
        Matcher m = GEN.matcher(path);
        check(m.matches(), 404, "Not found");
        int w = Math.min(2000, Integer.parseInt(m.group(2))), hgt = Math.min(2000, Integer.parseInt(m.group(3)));
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, hgt), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(Integer.parseInt(md5(m.group(1).getBytes(StandardCharsets.UTF_8)).substring(0, 6), 16) / (float) 0xffffff, 0.45f, 0.85f));
        g.fillRect(0, 0, w, hgt);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Res(200, "image/png", out.toByteArray());
    }

    Res poi(Req r) {
        String kw = r.q("keywords", ""), city = r.q("city", "");
        int page = Integer.parseInt(r.q("page", "0")), size = Integer.parseInt(r.q("size", "10"));
        List<Map<String, Object>> hits = new ArrayList<>();
        Set<String> cities = new LinkedHashSet<>();
        for (Map<String, Object> p : list("places")) {
            if (kw.isEmpty() || !(str(p, "title").contains(kw) || str(p, "snippet").contains(kw))) continue;
            cities.add(str(p, "city"));
            if (city.isEmpty() || str(p, "city").contains(city) || city.contains(str(p, "city"))) hits.add(p);
        }
        List<Object> cs = new ArrayList<>();
        if (hits.isEmpty()) for (String c : cities) cs.add(obj("name", c));
        int from = Math.min(hits.size(), page * size);
        return ok(obj("count", hits.size(), "pois", hits.subList(from, Math.min(hits.size(), from + size)), "cities", cs));
    }

    /**
     * appid and secret are never read in this stub, unlike WeChat, which rejects the exchange
     * without a valid pair. Only code and grant_type decide the answer.
     */
    Res weixin(Req r) throws Exception {
        check(r.path.equals("/sns/oauth2/access_token"), 404, "Not found");
        check(!bool(state(), "weixin_down"), 503, "Service unavailable");
        String code = r.q("code", "");
        List<Object> used = lst(state(), "weixin_codes");
        if (code.isEmpty() || used.contains(code) || !"authorization_code".equals(r.q.get("grant_type")))
            return ok(obj("errcode", 40029, "errmsg", "invalid code"));
        used.add(code);
        // The openid comes from the code, so each new code gives a new openid and, through the
        // callback route, a new user. WeChat instead gives one user the same openid on every
        // sign-in.
        String openid = "o" + md5(code.getBytes(StandardCharsets.UTF_8)).substring(0, 20), token = uuid();
        ((Map<String, Object>) state().get("weixin_tokens")).put(token, openid);
        return ok(obj("access_token", token, "expires_in", 7200, "refresh_token", uuid(), "openid", openid, "scope", "snsapi_userinfo"));
    }
}

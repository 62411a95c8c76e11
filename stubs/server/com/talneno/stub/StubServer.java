// Stands in for the app's server (http/APIService, OSS PutObject, config pages, downloads): everything is kept in memory.
package com.talneno.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final String HOST = "127.0.0.1";
    /** The OSS endpoint's host: it must not resolve (Robolectric takes any name that resolves for an IP, which the SDK refuses with https), so this JVM reaches it through a proxy. */
    private static final String OSS = "oss.invalid";
    private static final String[] PAGES = {"USERAGREEMENT", "PRIVACY", "DISCLAIMER", "MESSAGE", "POSTS", "COLLECTION", "FEEDBACK", "GAME", "COMMUNITY"};
    private static final List<String> LOGIN = List.of("user/update", "game/app/configuration/default/save",
            "game/app/configuration/page/1000/1", "game/app/configuration/add", "game/app/configuration/download",
            "game/app/configuration/del", "community/post/config/save", "community/app/message/reply/unread/list");
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, JSONObject> users = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<Integer, JSONObject> games = new LinkedHashMap<>();
    private static final List<JSONObject> defaults = new ArrayList<>();
    private static final Map<Integer, JSONObject> configurations = new LinkedHashMap<>();
    private static final Map<Integer, JSONObject> posts = new HashMap<>();
    private static final Map<String, Map<Integer, Integer>> unread = new HashMap<>();
    private static final List<JSONObject> records = new ArrayList<>();
    private static final Map<String, byte[]> objects = new HashMap<>();
    private static final List<JSONObject> versions = new ArrayList<>();
    private static final List<JSONObject> firmwares = new ArrayList<>();
    private static final Random random = new Random();
    private static int nextId = 1;
    private static int sslPort;
    private static String base;

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static {
        String[][] seed = {{"Star Arena", "com.example.stararena"}, {"Road Rush", "com.example.roadrush"}, {"Block Quest", "com.example.blockquest"}};
        for (String[] g : seed) {
            int id = games.size() + 1;
            games.put(id, JSON.parseObject(String.format("{id:%d,name:'%s',androidPackage:'%s',logo:'game/%d.png'}", id, g[0], g[1], id)));
            // One key (A) in a 2400x1080 landscape layout, for a gamepad (type 1) and a keyboard (type 2).
            for (int type = 1; type <= 2; type++) {
                String project = type == 2 ? "960100" : "950300";
                saveDefault(JSON.parseObject(String.format("{name:'%s',gameId:%d,terminal:1,width:2400,height:1080,produceType:%d,"
                        + "produceProject:'%s',contentJSON:{name:'%s',orientation:1,width:2400,height:1080,type:%d,project:'%s',buttons:"
                        + "[{code:%d,name:'A',attribute:1,centerX:2000,centerY:800,pointList:[{x:2000,y:800}]}]}}",
                        g[0], id, type, project, g[0], type, project, type == 2 ? 4 : 1)));
            }
        }
    }

    /** Args: [port] [folder]: app-VERSION.apk files become app releases, PROJECT[_HARDWARE].bin firmware, other files are served at OSS_HOST + name. */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        File[] files = args.length > 1 ? new File(args[1]).listFiles() : null;
        Pattern apk = Pattern.compile("app-([0-9.]+)\\.apk");
        for (File f : files == null ? new File[0] : files) {
            String name = f.getName();
            byte[] bytes = Files.readAllBytes(f.toPath());
            Matcher m = apk.matcher(name);
            if (m.matches()) {
                addVersion(Double.parseDouble(m.group(1)), name, bytes);
            } else if (name.endsWith(".bin")) {
                String[] parts = name.substring(0, name.length() - 4).split("_", 2);
                addFirmware(parts[0], parts.length > 1 ? parts[1] : null, name, bytes);
            } else {
                putFile(name, bytes);
            }
        }
        System.out.println(base);
    }

    /** Starts the API server on 127.0.0.1 (0 = any port), and once per JVM the HTTPS side for OSS; returns the bound port. */
    public static synchronized int start(int port) throws Exception {
        if (sslPort == 0) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", StubServer::handle);
            https.start();
            sslPort = https.getAddress().getPort();
            int tunnel = tunnel(sslPort);
            ProxySelector previous = ProxySelector.getDefault();
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return OSS.equals(uri.getHost()) ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(HOST, tunnel))) : previous.select(uri);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        http.createContext("/", StubServer::handle);
        http.start();
        base = "http://" + HOST + ":" + http.getAddress().getPort() + "/";
        return http.getAddress().getPort();
    }

    /** OssManager prefixes "https://": a self-signed certificate for the OSS host, trusted by this JVM. */
    private static SSLContext sslContext() throws Exception {
        File store = File.createTempFile("stub-server", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] pass = "stubpass".toCharArray();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
                "-storetype", "PKCS12", "-storepass", "stubpass", "-alias", "stub", "-keyalg", "RSA", "-validity", "3650",
                "-dname", "CN=" + OSS, "-ext", "SAN=dns:" + OSS)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // Sets the JDK's TLS classes up now: once Conscrypt (Robolectric) is the first provider they fail to initialise.
        context.createSSLEngine();
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubpass");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The OSS SDK checks the host with HttpsURLConnection's default verifier, which on a JVM accepts nothing.
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> OSS.equals(host) || verifier.verify(host, session));
        return context;
    }

    /** An HTTP CONNECT proxy whose every tunnel leads to the given port. */
    private static int tunnel(int target) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName(HOST));
        daemon(() -> {
            while (true) {
                Socket client = server.accept();
                daemon(() -> {
                    InputStream in = client.getInputStream();
                    for (int crlf = 0, c; crlf < 4 && (c = in.read()) >= 0; ) {
                        crlf = c == '\r' || c == '\n' ? crlf + 1 : 0;
                    }
                    Socket upstream = new Socket(HOST, target);
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    daemon(() -> in.transferTo(upstream.getOutputStream()), upstream);
                    upstream.getInputStream().transferTo(client.getOutputStream());
                }, client);
            }
        }, server);
        return server.getLocalPort();
    }

    interface Io {
        void run() throws IOException;
    }

    private static void daemon(Io io, Closeable end) {
        Thread thread = new Thread(() -> {
            try (end) {
                io.run();
            } catch (IOException ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** Serves bytes at OSS_HOST + key; returns the full URL. */
    public static synchronized String putFile(String key, byte[] data) {
        objects.put(key, data);
        return base + "oss/" + key;
    }

    public static synchronized byte[] object(String key) {
        return objects.get(key);
    }

    public static synchronized void addVersion(double version, String describe, byte[] apk) {
        String key = "app/GamePlatform-" + version + ".apk";
        objects.put(key, apk);
        versions.add(new JSONObject().fluentPut("terminal", 1).fluentPut("version", version).fluentPut("describe", describe).fluentPut("key", key));
    }

    public static synchronized void addFirmware(String project, String hardwareVersion, String describe, byte[] image) {
        String url = "firmware/" + project + "_" + (firmwares.size() + 1) + ".bin";
        objects.put(url, image);
        firmwares.add(new JSONObject().fluentPut("project", project).fluentPut("hardwareVersion", hardwareVersion).fluentPut("describe", describe).fluentPut("url", url));
    }

    /** Unread replies of one kind (event) for the user with this phone. */
    public static synchronized void setUnread(String phone, int event, int count) {
        unread.computeIfAbsent(phone, p -> new LinkedHashMap<>()).put(event, count);
    }

    public static synchronized List<JSONObject> records() {
        return new ArrayList<>(records);
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String m = ex.getRequestMethod();
        String p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        byte[] in = ex.getRequestBody().readAllBytes();
        try {
            // Any PUT is stored without checking its request signature, whereas OSS rejects a
            // PutObject whose Authorization does not match the access key.
            if (m.equals("PUT") && !p.equals("user/update") && !p.equals("user/consumer/forgot")) {
                // OSS PutObject: /key for a named endpoint (path-style /bucket/key for an IP).
                objects.put(p.startsWith("oss/") ? p.substring(4) : p, in);
                send(ex, 200, "text/plain", new byte[0]);
            } else if (m.equals("GET") && p.startsWith("oss/")) {
                byte[] data = objects.get(p.substring(4));
                send(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
            } else if (m.equals("GET") && p.startsWith("stub/code/")) {
                String code = codes.get(p.substring(10));
                send(ex, code == null ? 404 : 200, "text/plain", (code == null ? "" : code).getBytes(StandardCharsets.UTF_8));
            } else if (m.equals("GET") && p.startsWith("page/")) {
                String html = "<html><head><title>" + p.substring(5) + "</title></head><body><h1>" + p.substring(5) + "</h1></body></html>";
                send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                JSONObject body = in.length == 0 ? new JSONObject() : JSON.parseObject(new String(in, StandardCharsets.UTF_8));
                String token = ex.getRequestHeaders().getFirst("token");
                reply(ex, 0, "ok", api(m, p, query(ex), body, token));
            }
        } catch (Fail f) {
            reply(ex, f.code, f.getMessage(), null);
        } catch (RuntimeException e) {
            reply(ex, 500, String.valueOf(e), null);
        }
    }

    private static Object api(String m, String p, Map<String, String> q, JSONObject b, String token) {
        JSONObject user = token == null || !tokens.containsKey(token) ? null : users.get(tokens.get(token));
        if (user == null && LOGIN.contains(p)) {
            throw new Fail(401, "please log in");
        }
        if (p.startsWith("user/code/")) {
            codes.put(p.substring(10), String.format("%06d", random.nextInt(1000000)));
            return null;
        } else if (p.equals("user/consumer/regist")) {
            String phone = b.getString("phone");
            checkCode(phone, b.getString("code"));
            if (users.containsKey(phone)) {
                throw new Fail(1, "phone already registered");
            }
            JSONObject u = new JSONObject(b);
            u.remove("code");
            u.put("id", nextId++);
            u.putIfAbsent("type", 5);
            u.put("username", phone);
            u.put("nickname", "User" + u.get("id"));
            users.put(phone, u);
            return null;
        } else if (p.equals("user/login/app")) {
            JSONObject u = found(users.get(b.getString("username")), "user not registered");
            if (!u.getString("passwd").equals(b.getString("passwd"))) {
                throw new Fail(1, "wrong password");
            }
            JSONObject reply = new JSONObject(new HashMap<>(u));
            reply.remove("passwd");
            reply.put("token", UUID.randomUUID().toString());
            tokens.put(reply.getString("token"), u.getString("phone"));
            return reply;
        } else if (p.equals("user/logout")) {
            tokens.remove(token);
            return null;
        } else if (p.equals("user/consumer/forgot")) {
            JSONObject u = found(users.get(b.getString("phone")), "user not registered");
            checkCode(u.getString("phone"), b.getString("code"));
            u.put("passwd", b.getString("passwd"));
            return null;
        } else if (p.equals("user/update")) {
            for (String key : new String[]{"nickname", "avatar"}) {
                if (b.get(key) != null) {
                    user.put(key, b.get(key));
                }
            }
            return null;
        } else if (p.equals("game/app/game/configuration/default/list")) {
            Map<Object, JSONObject> withDefaults = new LinkedHashMap<>();
            defaults.forEach(d -> withDefaults.put(d.get("gameId"), games.get(d.getInteger("gameId"))));
            return new ArrayList<>(withDefaults.values());
        } else if (p.startsWith("game/detail/")) {
            return found(games.get(Integer.parseInt(p.substring(12))), "game not found");
        } else if (p.equals("game/app/configuration/default/list")) {
            int width = Integer.parseInt(q.get("width")), height = Integer.parseInt(q.get("height"));
            int type = Integer.parseInt(q.get("produceType"));
            // Per game the default made for this size, else the one nearest in aspect ratio.
            Map<Object, JSONObject> best = new LinkedHashMap<>();
            defaults.stream().filter(d -> d.getIntValue("produceType") == type)
                    .sorted(Comparator.comparingDouble(d -> d.getIntValue("width") == width && d.getIntValue("height") == height ? -1
                            : Math.abs(d.getDoubleValue("width") / d.getDoubleValue("height") - (double) width / height)))
                    .forEach(d -> best.putIfAbsent(d.get("gameId"), d));
            return new ArrayList<>(best.values());
        } else if (p.equals("game/app/configuration/default/save")) {
            found(games.get(b.getInteger("gameId")), "game not found");
            return saveDefault(b);
        } else if (p.startsWith("game/app/configuration/default/download/")) {
            int id = Integer.parseInt(p.substring(40));
            return found(defaults.stream().filter(d -> d.getIntValue("id") == id).findFirst().orElse(null), "configuration not found");
        } else if (p.equals("game/app/configuration/page/1000/1")) {
            String name = q.getOrDefault("name", "");
            List<JSONObject> list = configurations.values().stream()
                    .filter(c -> c.get("userId").equals(user.get("id")) && c.getString("name").contains(name)).collect(Collectors.toList());
            return Map.of("list", list, "total", list.size());
        } else if (p.equals("game/app/configuration/add")) {
            JSONObject c = new JSONObject(b);
            c.put("id", nextId++);
            c.put("userId", user.get("id"));
            c.putIfAbsent("state", 1);
            configurations.put(c.getInteger("id"), c);
            return c.get("id");
        } else if (p.equals("game/app/configuration/download")) {
            return b.getJSONArray("ids").toJavaList(Integer.class).stream().map(configurations::get)
                    .filter(c -> c != null && c.get("userId").equals(user.get("id"))).collect(Collectors.toList());
        } else if (p.equals("game/app/configuration/del") && (m.equals("DELETE") || m.equals("POST"))) {
            b.getJSONArray("ids").toJavaList(Integer.class)
                    .forEach(id -> configurations.computeIfPresent(id, (key, c) -> c.get("userId").equals(user.get("id")) ? null : c));
            return null;
        } else if (p.equals("community/post/config/save")) {
            Integer id = b.getInteger("id");
            JSONObject post = id == null ? null : posts.get(id);
            if (post == null) {
                post = new JSONObject();
                post.put("id", nextId++);
                post.put("userId", user.get("id"));
                posts.put(post.getInteger("id"), post);
            }
            b.remove("id");
            post.putAll(b);
            return JSON.toJSONString(Map.of("id", post.get("id")));
        } else if (p.startsWith("community/post/dateil/")) {
            return found(posts.get(Integer.parseInt(p.substring(22))), "post not found");
        } else if (p.startsWith("community/post/config/download/")) {
            JSONObject post = found(posts.get(Integer.parseInt(p.substring(31))), "post not found");
            return found(post.getJSONObject("configContentJSON"), "post has no configuration");
        } else if (p.equals("community/app/message/reply/unread/list")) {
            List<Object> list = new ArrayList<>();
            unread.getOrDefault(user.getString("phone"), Map.of()).forEach((event, count) -> list.add(Map.of("event", event, "unreadCount", count)));
            return list;
        } else if (p.equals("collection/record")) {
            for (JSONObject r : b.getJSONArray("logRecords").toJavaList(JSONObject.class)) {
                r.put("userId", user == null ? null : user.get("id"));
                records.add(r);
            }
            return null;
        } else if (p.equals("user/version/last")) {
            JSONObject v = found(versions.stream().filter(x -> x.get("terminal").equals(b.getInteger("terminal")))
                    .max(Comparator.comparingDouble(x -> x.getDoubleValue("version"))).orElse(null), "no version released");
            JSONObject reply = new JSONObject(new HashMap<>(v));
            reply.put("androidUrl", base + "oss/" + reply.remove("key"));
            return reply;
        } else if (p.equals("user/firmware/last")) {
            JSONObject device = JSON.parseObject(b.getString("custom"));
            // The latest one for the project (and the hardware version when the firmware names one), or none.
            return firmwares.stream().filter(f -> f.getString("project").equals(device.getString("project"))
                    && (f.get("hardwareVersion") == null || f.get("hardwareVersion").equals(device.get("hardwareVersion"))))
                    .reduce((older, newer) -> newer).orElse(null);
        } else if (p.equals("external/authorization")) {
            return Map.of("accessKeyId", "stub", "accessKeySecret", UUID.randomUUID().toString(), "bucket", "oss", "endPoint", OSS + ":" + sslPort);
        } else if (p.equals("user/dictionaries/ANDROID_CONFIGS")) {
            JSONObject configs = new JSONObject();
            for (String key : PAGES) {
                configs.put(key, base + "page/" + key);
            }
            configs.put("OSS_HOST", base + "oss/");
            configs.put("WEBSITE_HOST", base + "page/website/");
            return Map.of("ANDROID_CONFIGS", configs);
        }
        throw new Fail(404, "no such endpoint: " + m + " " + p);
    }

    private static Object saveDefault(JSONObject config) {
        JSONObject d = defaults.stream().filter(x -> x.get("gameId").equals(config.get("gameId"))
                && x.get("produceType").equals(config.get("produceType")) && x.get("width").equals(config.get("width"))
                && x.get("height").equals(config.get("height"))).findFirst().orElse(null);
        if (d == null) {
            d = new JSONObject();
            d.put("id", nextId++);
            defaults.add(d);
        }
        config.remove("id");
        d.putAll(config);
        d.put("game", games.get(config.getInteger("gameId")));
        d.put("version", System.currentTimeMillis());
        d.put("publishDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return d.get("id");
    }

    private static void checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            throw new Fail(1, "wrong verification code");
        }
        codes.remove(phone);
    }

    private static <T> T found(T value, String msg) {
        if (value == null) {
            throw new Fail(1, msg);
        }
        return value;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void reply(HttpExchange ex, int code, String msg, Object data) throws IOException {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        send(ex, 200, "application/json;charset=utf-8", r.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }
}

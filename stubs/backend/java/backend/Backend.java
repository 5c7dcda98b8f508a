// Stand-in for the app's backend (the /memberapi/ server behind Config.BASE_URL): a small local
// HTTP server that keeps its own state (seeded from backend/seed.json) and answers the app's GET
// calls with {code, message, data, page}. It reaches no real service: SMS codes go to the log,
// payments are only prepared (nothing pays), uploads and images are kept and served by itself.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Start with {@link #start(int)} (0 = any free port), point the app at {@link #baseUrl()}, change
 * what "the other side" does through {@link #state()}, and {@link #stop()} at the end.
 */
public final class Backend {

    /** One endpoint: gets the request, returns the data (a {@link Page} for paged lists). */
    public interface Handler {
        Object handle(Req q) throws Exception;
    }

    /** Thrown by a handler to answer code -1 with a message. */
    public static final class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    /** A list answer with paging: data = the requested page, page = {pageSize, total}. */
    public static final class Page {
        final List<?> rows;
        final int pageSize;
        final int total;

        Page(List<?> rows, int pageSize, int total) {
            this.rows = rows;
            this.pageSize = pageSize;
            this.total = total;
        }

        /** Cuts page pageNo (1-based; 0 = first) of the given size out of all. */
        public static Page of(List<?> all, int pageNo, int pageSize) {
            if (pageSize <= 0) pageSize = 10;
            if (pageNo <= 0) pageNo = 1;
            int from = Math.min(all.size(), (pageNo - 1) * pageSize);
            int to = Math.min(all.size(), from + pageSize);
            return new Page(new ArrayList<Object>(all.subList(from, to)), pageSize, all.size());
        }
    }

    /** The request: path (after /memberapi/) and decoded query parameters. */
    public static final class Req {
        public final String path;
        public final Map<String, String> p;

        Req(String path, Map<String, String> p) {
            this.path = path;
            this.p = p;
        }

        public boolean has(String k) {
            String v = p.get(k);
            return v != null && !v.isEmpty() && !v.equals("null");
        }

        public String s(String k) {
            return has(k) ? p.get(k) : null;
        }

        public String s(String k, String def) {
            return has(k) ? p.get(k) : def;
        }

        public int i(String k) {
            if (!has(k)) return 0;
            try {
                return (int) Double.parseDouble(p.get(k).trim());
            } catch (NumberFormatException e) {
                throw new Fail("参数" + k + "格式错误");
            }
        }

        public double d(String k) {
            if (!has(k)) return 0;
            try {
                return Double.parseDouble(p.get(k).trim());
            } catch (NumberFormatException e) {
                throw new Fail("参数" + k + "格式错误");
            }
        }

        /** A required id. */
        public int need(String k) {
            if (!has(k)) throw new Fail("缺少参数" + k);
            return i(k);
        }

        /** Id list sent as bracketed text: "[1,2]" (also "1,2" or "1"). */
        public List<Integer> ids(String k) {
            List<Integer> out = new ArrayList<>();
            String v = s(k);
            if (v == null) return out;
            v = v.replace("[", "").replace("]", "").replace("\"", "");
            for (String part : v.split(",")) {
                part = part.trim();
                if (part.isEmpty() || part.equals("null")) continue;
                try {
                    out.add((int) Double.parseDouble(part));
                } catch (NumberFormatException e) {
                    throw new Fail("参数" + k + "格式错误");
                }
            }
            return out;
        }

        /** JSON in a query value; values the app URL-encoded once more are decoded again. */
        public JsonElement json(String k) {
            String v = s(k);
            if (v == null) return null;
            for (int round = 0; round < 3; round++) {
                String t = v.trim();
                if (t.startsWith("[") || t.startsWith("{")) {
                    try {
                        return JsonParser.parseString(t);
                    } catch (RuntimeException e) {
                        // not JSON yet: decode once more below
                    }
                }
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception e2) {
                    break;
                }
            }
            throw new Fail("参数" + k + "格式错误");
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Handler> routes = new HashMap<>();
    private State state;
    private HttpServer server;
    private String baseUrl;

    private Backend(State state) {
        this.state = state;
    }

    /** Starts on 127.0.0.1 at the given port (0 = a free one) with a fresh state from the seed. */
    public static Backend start(int port) {
        Backend b = new Backend(null);
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
        }
        b.baseUrl = "http://127.0.0.1:" + b.server.getAddress().getPort();
        b.reset();
        b.server.createContext("/", b::serve);
        b.server.start();
        return b;
    }

    /** Goes back to a fresh state from the seed, on the same address. */
    public synchronized void reset() {
        State fresh = State.fromSeed();
        fresh.baseUrl = baseUrl;
        Map<String, Handler> r = new HashMap<>();
        new UserApi(fresh).register(r);
        new GoodsApi(fresh).register(r);
        new CartApi(fresh).register(r);
        new OrderApi(fresh).register(r);
        new DemandApi(fresh).register(r);
        new StoreApi(fresh).register(r);
        synchronized (routes) { routes.clear(); routes.putAll(r); state = fresh; }
    }

    public static Backend start() {
        return start(0);
    }

    /** e.g. http://127.0.0.1:41234 (no trailing slash); the app's calls go to baseUrl + /memberapi/... */
    public String baseUrl() {
        return baseUrl;
    }

    /** The kept state; its public methods are what the other side (merchant, agent, payment) does. */
    public State state() {
        return state;
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Paths of all endpoints this stand-in answers (without /memberapi/). */
    public List<String> paths() {
        return new ArrayList<>(routes.keySet());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Backend b = start(port);
        System.out.println("backend stand-in listening at " + b.baseUrl() + "  (" + b.routes.size() + " endpoints under /memberapi/)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            if (method.equals("PUT")) {
                putUpload(ex, path);
            } else if (path.startsWith("/memberapi/")) {
                api(ex, path.substring("/memberapi/".length()));
            } else if (path.startsWith("/standin/")) {
                control(ex, path.substring("/standin/".length()));
            } else if (path.startsWith("/img/") || path.startsWith("/upload/")) {
                image(ex, path);
            } else if (path.startsWith("/download/")) {
                send(ex, 200, "application/vnd.android.package-archive", apkBytes());
            } else if (path.endsWith(".html")) {
                String q = ex.getRequestURI().getRawQuery();
                String html = "<html><head><meta charset=\"utf-8\"><title>caigou</title></head><body><p>"
                        + path.substring(path.lastIndexOf('/') + 1) + (q == null ? "" : "?" + q) + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
        if (ex.getRequestMethod().equals("POST")) {
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && ct != null && ct.contains("x-www-form-urlencoded")) {
                params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
        }
        Handler h = routes.get(path);
        Map<String, Object> reply = new LinkedHashMap<>();
        int status = 200;
        if (h == null) {
            status = 404;
            reply.put("code", -1);
            reply.put("message", "接口不存在: " + path);
            System.out.println("[backend] unknown endpoint /memberapi/" + path + " " + params);
        } else {
            try {
                Object data;
                synchronized (state) {
                    data = h.handle(new Req(path, params));
                }
                reply.put("code", 0);
                reply.put("message", "成功");
                if (data instanceof Page) {
                    Page pg = (Page) data;
                    reply.put("data", pg.rows);
                    reply.put("page", State.m("pageSize", pg.pageSize, "total", pg.total));
                } else {
                    reply.put("data", data);
                    if (data instanceof List) {
                        int n = ((List<?>) data).size();
                        reply.put("page", State.m("pageSize", Math.max(n, 10), "total", n));
                    }
                }
            } catch (Fail f) {
                reply.put("code", -1);
                reply.put("message", f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                reply.put("code", -1);
                reply.put("message", "服务器错误: " + e);
            }
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** The State moves over HTTP (for a stand-in run on its own): GET /standin/<move>?params. */
    private void control(HttpExchange ex, String move) throws IOException {
        Req q = new Req(move, parseQuery(ex.getRequestURI().getRawQuery()));
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Object data = null;
            switch (move) {
                case "lastSmsCode": data = state.lastSmsCode(q.s("phone")); break;
                case "publishVersion": state.publishVersion(q.i("versionCode"), q.s("versionName", ""), q.i("updateType")); break;
                case "setCover": state.setCover(Boolean.parseBoolean(q.s("valid", "true")), q.s("targetType"), q.s("targetValue")); break;
                case "markPaid": state.markPaid(q.need("orderId")); break;
                case "completePayment": state.completePayment(q.s("prepayId")); break;
                case "shipOrder": state.shipOrder(q.need("orderId")); break;
                case "closeUnpaidOrder": state.closeUnpaidOrder(q.need("orderId")); break;
                case "endActivity": state.endActivity(q.need("goodsActivityId")); break;
                case "decideRefund": state.decideRefund(q.need("refundId"), q.s("status"), q.s("remark")); break;
                case "confirmDemand": state.confirmDemand(q.need("demandId")); break;
                case "refuseDemand": state.refuseDemand(q.need("demandId"), q.s("reason")); break;
                case "quoteDemand": {
                    List<Integer> cents = q.ids("cents");
                    double[] prices = new double[cents.size()];
                    for (int i = 0; i < prices.length; i++) prices[i] = cents.get(i) / 100.0;
                    state.quoteDemand(q.need("demandId"), prices);
                    break;
                }
                case "settleCash": state.settleCash(q.need("cashRecordId"), Boolean.parseBoolean(q.s("paid", "true"))); break;
                case "setStock": state.setStock(q.need("goodsId"), q.i("stock")); break;
                case "sendMessage": data = state.sendMessage(q.need("userId"), q.s("type", "system"), q.s("title", ""), q.s("content", "")); break;
                default: throw new Fail("unknown move " + move);
            }
            reply.put("code", 0);
            reply.put("data", data);
        } catch (Fail f) {
            reply.put("code", -1);
            reply.put("message", f.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void putUpload(HttpExchange ex, String path) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String key = decode(path.startsWith("/") ? path.substring(1) : path);
        // The OSS SDK addresses an IP endpoint path-style (/bucket/key): the key is what follows the bucket.
        if (key.startsWith("caigou/")) key = key.substring("caigou/".length());
        synchronized (state) {
            state.uploads.put(key, body);
        }
        String etag;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(body)) sb.append(String.format("%02X", x));
            etag = sb.toString();
        } catch (Exception e) {
            etag = Integer.toHexString(body.length);
        }
        ex.getResponseHeaders().add("ETag", "\"" + etag + "\"");
        ex.getResponseHeaders().add("x-oss-request-id", "standin-" + System.nanoTime());
        send(ex, 200, "text/plain", new byte[0]);
    }

    private void image(HttpExchange ex, String path) throws IOException {
        String key = decode(path.substring(1));
        byte[] stored;
        synchronized (state) {
            stored = state.uploads.get(key);
            if (stored == null && key.startsWith("img/")) stored = state.uploads.get(key.substring(4));
        }
        if (stored != null) {
            send(ex, 200, key.endsWith(".png") ? "image/png" : "image/jpeg", stored);
        } else {
            send(ex, 200, "image/png", png(key));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    // ---------------------------------------------------------------- generated files

    /** A small 32x32 PNG whose colour follows the name, so different images look different. */
    static byte[] png(String name) {
        int w = 32, h = 32;
        int hash = name.hashCode();
        int r = 80 + (hash & 0x7f), g = 80 + ((hash >> 8) & 0x7f), b = 80 + ((hash >> 16) & 0x7f);
        byte[] raw = new byte[h * (1 + w * 3)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                boolean band = (x + y) % 16 < 3;
                raw[i++] = (byte) (band ? 255 : r);
                raw[i++] = (byte) (band ? 255 : g);
                raw[i++] = (byte) (band ? 255 : b);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c}, 0, 4);
    }

    /** The "new version" download: a placeholder file (an empty zip), not an installable app. */
    private static byte[] apkBytes() {
        return new byte[]{0x50, 0x4b, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }
}

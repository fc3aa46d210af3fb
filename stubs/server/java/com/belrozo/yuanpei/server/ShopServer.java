// Stand-in for the app's remote shop server (which can't be had): HTTP on 127.0.0.1, routing, request decoding.
package com.belrozo.yuanpei.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * One server per JVM: {@link #start()} serves /api/... (paths matched case-insensitively, as on the original IIS host)
 * and /UploadFiles/... (seed images), with all state in memory.
 */
public final class ShopServer {
    private static final Map<String, String> ROUTES = new HashMap<>();
    private static ShopServer instance;
    private final String baseUrl;
    private Shop shop;

    static {
        route("products", "YouHaoMai/GetProductsHandler.ashx", "getProductsHandler.ashx",
                "SxyYP/SpecialOfferHandler.ashx", "SxyYP/GetProductsListHandler.ashx");
        route("banner", "getappadv.ashx");
        route("classes", "YouHaoMai/getproductclass.ashx");
        route("brands", "YouHaoMai/GetBrandHandler.ashx");
        route("shelve", "YouHaoMai/GetShelveNumHandler.ashx");
        route("company", "YouHaoMai/GetParentCompanyName.ashx");
        route("parent", "YouHaoMai/GetParentNameHandler.ashx");
        route("pwd", "YouHaoMai/UpdatePwdHandler.ashx");
        route("favorite", "YouHaoMai/myfavorite.ashx");
        route("address", "YouHaoMai/GetReceivingInfoHandler.ashx");
        route("saveAddress", "YouHaoMai/SaveReceivingInfoHandler.ashx");
        route("checkPhone", "YouHaoMai/CheckPhoneNumber.ashx");
        route("register", "ClientHandler.ashx");
        route("login", "YouHaoMai/LoginHandler.ashx");
        route("saveOrder", "YouHaoMai/SaveOrderHandler.ashx");
        route("tradeList", "YouHaoMai/GetTradeListHandler.ashx");
        route("tradeDetail", "YouHaoMai/GetTradeDetailsHandler.ashx");
        route("pay", "WeiXinAppPay.ashx");
        route("lineDown", "YouHaoMai/LinedownHandler.ashx");
    }

    private static void route(String endpoint, String... paths) {
        for (String p : paths) ROUTES.put(p.toLowerCase(Locale.ROOT), endpoint);
    }

    /** Starts the server once (ephemeral port) and points the app at it through the system property yuanpei.host. */
    public static synchronized ShopServer start() {
        if (instance == null) {
            try {
                instance = new ShopServer();
            } catch (Exception e) {
                throw new IllegalStateException("shop server did not start", e);
            }
            System.setProperty("yuanpei.host", instance.baseUrl);
        }
        return instance;
    }

    private ShopServer() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        shop = new Shop(baseUrl);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        }));
        // the dispatcher thread inherits daemon status from the thread that starts it: never keep the JVM alive
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** "http://127.0.0.1:<port>", the value of yuanpei.host. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** Forgets every change (orders, favourites, addresses, registrations, stock) and reloads the seed data. */
    public synchronized void reset() {
        shop = new Shop(baseUrl);
    }

    /** The order's StateName, or null for an unknown trade id. */
    public synchronized String getOrderState(String tradeId) {
        JSONObject o = shop.order(tradeId);
        return o == null ? null : o.getString("StateName");
    }

    /** Moves an order to another of the 5 states (待付款, 待发货, 待收货, 已取消, 已完成), as the shop's staff would. */
    public synchronized void setOrderState(String tradeId, String stateName) {
        shop.order(tradeId).put("StateName", stateName);
    }

    /** Renames a product class, as the shop's staff would. */
    public synchronized void renameClass(String classId, String name) {
        for (JSONObject c : shop.classes) if (classId.equals(c.getString("ClassId"))) c.put("ClassName", name);
    }

    /** The remitter name of the offline payment recorded against the order, or null. */
    public synchronized String getPayName(String tradeId) {
        JSONObject o = shop.order(tradeId);
        return o == null ? null : o.getString("PayName");
    }

    /** The picture bytes of the offline payment recorded against the order, or null. */
    public synchronized byte[] getPayImage(String tradeId) {
        return shop.payImages.get(tradeId);
    }

    /** The current purchasable quantity of a product, or -1 for an unknown id. */
    public synchronized int getShelveNum(String productId) {
        JSONObject p = shop.product(productId);
        return p == null ? -1 : p.getIntValue("ShelveNum");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), lower = path.toLowerCase(Locale.ROOT);
            if (lower.startsWith("/uploadfiles/") && !path.contains("..")) {
                byte[] png = Shop.resource("img/" + path.substring("/uploadfiles/".length()));
                send(ex, png == null ? 404 : 200, png == null ? "没有这个文件".getBytes(StandardCharsets.UTF_8) : png, "image/png");
                return;
            }
            String endpoint = lower.startsWith("/api/") ? ROUTES.get(lower.substring(5)) : null;
            if (endpoint == null) {
                send(ex, 404, "未知接口: " + path);
                return;
            }
            Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            form(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] img = null;
            if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                img = multipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), params);
            } else {
                form(new String(body, StandardCharsets.UTF_8), params);
            }
            JSONObject q;
            try {
                q = decode(params.get("data"));
            } catch (Exception e) {
                send(ex, 400, "请求数据无法解密");
                return;
            }
            String reply;
            synchronized (this) {
                if ("pay".equals(endpoint)) reply = shop.pay(params.get("tradeId"));
                else if ("lineDown".equals(endpoint)) reply = shop.lineDown(params.get("payName"), params.get("tradeId"), img);
                else reply = shop.call(endpoint, q);
            }
            send(ex, 200, reply);
        } catch (Exception e) {
            send(ex, 500, "服务器错误: " + e);
        } finally {
            ex.close();
        }
    }

    /** The encrypted JSON of the form field "data": an object, or (saveOrder) an array holding one; null = no data. */
    private static JSONObject decode(String data) throws Exception {
        if (data == null || data.trim().isEmpty()) return null;
        Object v = JSON.parse(CryptoUtil.getInstance().decrypt(data.replace(' ', '+')));
        if (v instanceof JSONArray) v = ((JSONArray) v).isEmpty() ? null : ((JSONArray) v).get(0);
        if (v != null && !(v instanceof JSONObject)) throw new IllegalArgumentException("not a JSON object");
        return (JSONObject) v;
    }

    /** Adds the fields of a query string or urlencoded body. */
    private static void form(String text, Map<String, String> params) throws IOException {
        if (text == null) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Parses multipart/form-data: text parts go to params, the bytes of the part named "img" are returned. */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> params) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] img = null;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2; // after the delimiter's CRLF ("--" after the last one)
            int end = indexOf(body, delimiter, partStart);
            int headerEnd = end < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (end < 0 || headerEnd < 0 || headerEnd > end) break;
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            String name = headers.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, end - 2); // minus the CRLF before the delimiter
            if (headers.contains("filename=")) {
                if ("img".equals(name)) img = content;
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = end;
        }
        return img;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

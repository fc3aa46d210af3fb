// Stand-in for the app's remote shop server (which can't be had): its data (from shopserver/seed.json) and endpoint logic.
package com.belrozo.yuanpei.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Not thread-safe: ShopServer calls it under its own lock. Replies are shaped as the app's callers read them. */
class Shop {
    static final String GUEST = "游客", ALL = "全部", OTHER = "其他", UNPAID = "待付款", SUCCESS = "提交成功",
            NO_STOCK = "库存不足或下架", MARK = "##", BAD_LOGIN = "用户名或密码错误";
    private static final String[] P_KEYS = {"ProductId", "ProductName", "BrandName", "ClassId", "ClassName",
            "MarketPrice", "basePrice", "kunum", "ShelveNum", "Specialoffer1", "PicturePath", "imgurl", "ProductIntro", "isfavourite"};
    private static final String[] ORDER_KEYS = {"TradeId", "TradeStrId", "StateName", "PicturePath", "DeliverNo",
            "DeliverName", "CreateTime", "YunFei", "TotalMoney"};
    private static final String[] ADDRESS_KEYS = {"ID", "Province", "City", "ReceivingAddress", "LinkMan", "Phone",
            "CreateTime", "UpdateTime", "IsDelete"};

    private final String base;
    private final List<JSONObject> users, brands, products, banners;
    final List<JSONObject> classes;
    final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> favourites = new ArrayList<>(), addresses = new ArrayList<>();
    final Map<String, byte[]> payImages = new HashMap<>();
    private int nextId = 1, nextTrade = 10001;

    Shop(String base) {
        this.base = base;
        JSONObject seed = JSON.parseObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
        users = list(seed, "users");
        classes = list(seed, "classes");
        brands = list(seed, "brands");
        products = list(seed, "products");
        banners = list(seed, "banners");
        for (JSONObject a : list(seed, "addresses")) {
            a.put("ID", String.valueOf(nextId++));
            a.put("UpdateTime", a.getString("CreateTime"));
            a.put("IsDelete", "False");
            addresses.add(a);
        }
        for (JSONObject f : list(seed, "favourites")) {
            favourites.add(favourite(user(f.getString("user")), f.getString("pid")));
        }
        for (JSONObject o : list(seed, "orders")) {
            newOrder(user(o.getString("user")), lines(o.getString("xiangqing")), o, o.getString("StateName"), o.getString("CreateTime"));
        }
    }

    static byte[] resource(String name) {
        try (InputStream in = Shop.class.getResourceAsStream("/shopserver/" + name)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** One endpoint whose request is the decrypted JSON in "data"; q == null when there was no data. */
    String call(String ep, JSONObject q) throws Exception {
        // categories are requested without data, brands with a class id
        if ("classes".equals(ep)) return rows(classes, c -> pick(c, "ClassId", "ClassName").fluentPut("ClassImg", img(c.getString("Img"))));
        if ("brands".equals(ep)) return rows(classBrands(s(q, "classid")), b -> pick(b, "id", "brandname"));
        if (q == null) return empty(ep);
        switch (ep) {
            case "products": return products(q);
            case "banner": return auth(q, "passName", "passPass") == null ? "[]" : rows(banners, this::banner);
            case "shelve": return shelve(s(q, "productIdListStr"));
            case "company": return company(auth(q, "passName", "passPass"));
            case "parent": return str(user(s(q, "userName")), "ParentName");
            case "pwd": return changePassword(q);
            case "favorite": return favourite(q);
            case "address": return addressList(q);
            case "saveAddress": return saveAddress(q);
            case "checkPhone": return result(isPhone(s(q, "PhoneNumber")));
            case "register": return register(q);
            case "login": return login(q);
            case "saveOrder": return saveOrder(q);
            case "tradeList": return tradeList(q);
            case "tradeDetail": return tradeDetail(q);
            default: throw new IllegalArgumentException(ep);
        }
    }

    private String empty(String ep) throws Exception {
        switch (ep) {
            case "company": case "parent": case "pwd": case "saveAddress": return "";
            case "address": return enc("[]");
            case "checkPhone": case "register": return result(false);
            case "login": return enc(message("请输入用户名和密码"));
            default: return "[]";
        }
    }

    // ---- products ----

    /** One dispatcher for every product path, told apart by keys: pid, ClassId, keyword, classid, type "0". */
    private String products(JSONObject q) {
        JSONObject u = auth(q, "passName", "passPass");
        String pid = s(q, "pid");
        if (pid != null) {
            JSONObject p = product(pid);
            return u == null || p == null || !p.getBooleanValue("Active") ? "null" : JSON.toJSONString(Collections.singletonList(row(u, p)));
        }
        List<JSONObject> out = new ArrayList<>();
        String group = s(q, "ClassId"), keyword = s(q, "keyword"), classId = s(q, "classid");
        for (JSONObject p : products) {
            boolean ok;
            if (u == null || !p.getBooleanValue("Active")) ok = false;
            else if (group != null) ok = group.equals(p.getString("Group"));
            else if (keyword != null || classId != null) {
                ok = (keyword == null || matches(p, keyword.trim().toLowerCase(Locale.ROOT)))
                        && (classId == null || classId.isEmpty() || classId.equals(p.getString("ClassId")))
                        && brandMatches(p, s(q, "brandid"), s(q, "brand"));
            } else ok = "0".equals(s(q, "type")) && p.getBooleanValue("Home");
            if (ok) out.add(row(u, p));
        }
        return JSON.toJSONString(out);
    }

    private boolean matches(JSONObject p, String keyword) {
        return (p.getString("ProductName") + "\n" + brandName(p) + "\n" + name(classes, "ClassId", p.getString("ClassId"), "ClassName"))
                .toLowerCase(Locale.ROOT).contains(keyword);
    }

    /** brandid = a brand tab's id, brand = a brand name; 全部 = no filter, 其他 = products of no named brand. */
    private boolean brandMatches(JSONObject p, String brandId, String brand) {
        if (brand == null && brandId != null) brand = name(brands, "id", brandId, "brandname");
        if (brand == null || brand.isEmpty() || ALL.equals(brand)) return brandId == null || brandId.isEmpty() || "0".equals(brandId);
        return OTHER.equals(brand) ? !isNamedBrand(p.getString("BrandId")) : brand.equals(brandName(p));
    }

    /** 全部, the brands of the class's products and 其他; every brand when no class is given. */
    private List<JSONObject> classBrands(String classId) {
        if (classId == null) return brands;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : brands) {
            boolean used = !isNamedBrand(b.getString("id"));
            for (JSONObject p : products) used |= classId.equals(p.getString("ClassId")) && b.getString("id").equals(p.getString("BrandId"));
            if (used) out.add(b);
        }
        return out;
    }

    private boolean isNamedBrand(String id) {
        String name = name(brands, "id", id, "brandname");
        return !name.isEmpty() && !ALL.equals(name) && !OTHER.equals(name);
    }

    private String brandName(JSONObject p) {
        return isNamedBrand(p.getString("BrandId")) ? name(brands, "id", p.getString("BrandId"), "brandname") : "";
    }

    private JSONObject row(JSONObject u, JSONObject p) {
        JSONObject r = pick(p, P_KEYS);
        r.put("BrandName", brandName(p));
        r.put("ClassName", name(classes, "ClassId", p.getString("ClassId"), "ClassName"));
        r.put("Specialoffer1", p.getBooleanValue("Special") ? "True" : "False");
        r.put("PicturePath", img(p.getString("Picture")));
        r.put("imgurl", img(p.getString("Picture")));
        r.put("isfavourite", findFavourite(u, p.getString("ProductId")) != null ? "1" : "0");
        return r;
    }

    JSONObject product(String id) {
        for (JSONObject p : products) if (p.getString("ProductId").equals(id)) return p;
        return null;
    }

    private JSONObject banner(JSONObject b) {
        return pick(b, "imgurl", "ClassId", "ImageLink", "type", "pid", "pidstr").fluentPut("imgurl", img(b.getString("imgurl")));
    }

    private String shelve(String ids) {
        List<JSONObject> out = new ArrayList<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            if (id.trim().isEmpty()) continue;
            JSONObject p = product(id.trim());
            if (p == null) continue; // a product gone from the shop has no stock entry
            out.add(new JSONObject(true).fluentPut("ProductId", id.trim()).fluentPut("ShelveNum", p.getBooleanValue("Active") ? p.getString("ShelveNum") : "0"));
        }
        return JSON.toJSONString(out);
    }

    // ---- users ----

    /** "游客" (what the app stores for a visitor) stands for the visitor account testuser. */
    JSONObject user(String name) {
        String n = GUEST.equals(name) ? "testuser" : name;
        for (JSONObject u : users) if (u.getString("UserName").equals(n)) return u;
        return null;
    }

    private JSONObject auth(JSONObject q, String nameKey, String passKey) {
        String name = s(q, nameKey);
        JSONObject u = user(name);
        if (u == null || GUEST.equals(name)) return u;
        return u.getJSONArray("Passwords").contains(s(q, passKey)) ? u : null;
    }

    private String login(JSONObject q) throws Exception {
        String name = first(q, "passName", "UserName", "username"), pass = first(q, "passPass", "PassWord", "password");
        JSONObject u = GUEST.equals(name) ? null : user(name);
        if (u == null || u.getBooleanValue("Guest") || !u.getJSONArray("Passwords").contains(pass)) return enc(message(BAD_LOGIN));
        JSONObject r = new JSONObject(true).fluentPut("message", "ok");
        r.putAll(pick(u, "UserId", "UserName", "UserType", "Token", "StoreCode"));
        return enc(JSON.toJSONString(Collections.singletonList(r)));
    }

    private String register(JSONObject q) throws Exception {
        String phone = s(q, "PhoneNumber"), pass = first(q, "PassWord", "Password", "passPass");
        boolean ok = isPhone(phone) && user(phone) == null && pass != null && !pass.trim().isEmpty();
        if (ok) {
            users.add(new JSONObject(true).fluentPut("UserId", String.valueOf(1000 + users.size())).fluentPut("UserName", phone)
                    .fluentPut("Passwords", new JSONArray(Collections.singletonList(pass))).fluentPut("UserType", "会员")
                    .fluentPut("Token", UUID.randomUUID().toString().replace("-", "")).fluentPut("StoreCode", "")
                    .fluentPut("CompanyName", "").fluentPut("ParentName", ""));
        }
        return result(ok);
    }

    private String changePassword(JSONObject q) {
        JSONObject u = user(s(q, "UserName"));
        String next = s(q, "NewPassword");
        if (u == null || u.getBooleanValue("Guest")) return "用户不存在";
        if (!u.getJSONArray("Passwords").contains(s(q, "Password"))) return "原密码错误";
        if (next == null || next.trim().isEmpty()) return "新密码不能为空";
        u.put("Passwords", new JSONArray(Collections.singletonList(next)));
        return "1";
    }

    private String company(JSONObject u) throws Exception {
        if (u == null) return enc(message(BAD_LOGIN));
        return enc(JSON.toJSONString(Collections.singletonList(new JSONObject(true).fluentPut("message", "ok")
                .fluentPut("companyName", str(u, "CompanyName")))));
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("^1\\d{10}$");
    }

    // ---- favourites ----

    private String favourite(JSONObject q) {
        JSONObject u = auth(q, "UserName", "PassWord");
        String op = String.valueOf(s(q, "Operate"));
        if (u == null) return "1".equals(op) ? "[]" : BAD_LOGIN;
        switch (op) {
            case "1":
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject f : favourites) {
                    JSONObject p = product(f.getString("pid"));
                    if (f.get("user") != u || p == null) continue;
                    out.add(0, new JSONObject(true).fluentPut("favouriteid", f.getString("favouriteid"))
                            .fluentPut("ProductId", p.getString("ProductId")).fluentPut("productname", p.getString("ProductName"))
                            .fluentPut("brandname", brandName(p)).fluentPut("MarketPrice", p.getString("MarketPrice"))
                            .fluentPut("basePrice", p.getString("basePrice")).fluentPut("ImagePath", img(p.getString("Picture")))
                            .fluentPut("IsActive", p.getBooleanValue("Active") ? "True" : "False")
                            .fluentPut("ShelveNum", p.getString("ShelveNum")).fluentPut("kunum", p.getString("kunum")));
                }
                return JSON.toJSONString(out);
            case "2":
                String pid = first(q, "ProductId", "pid", "IdList");
                if (product(pid) == null) return "商品不存在";
                if (findFavourite(u, pid) == null) favourites.add(favourite(u, pid));
                return "ok";
            case "3":
                Set<String> ids = new HashSet<>(Arrays.asList(String.valueOf(s(q, "IdList")).split(",")));
                ids.add(s(q, "ProductId"));
                favourites.removeIf(f -> f.get("user") == u && (ids.contains(f.getString("favouriteid")) || ids.contains(f.getString("pid"))));
                return "ok";
            default:
                return "未知操作";
        }
    }

    private JSONObject favourite(JSONObject u, String pid) {
        return new JSONObject().fluentPut("favouriteid", String.valueOf(nextId++)).fluentPut("user", u).fluentPut("pid", pid);
    }

    private JSONObject findFavourite(JSONObject u, String pid) {
        for (JSONObject f : favourites) if (f.get("user") == u && f.getString("pid").equals(pid)) return f;
        return null;
    }

    // ---- addresses ----

    /** {username, action: all|last} or the visitor's {passName, passPass, type:"2"}; newest first. */
    private String addressList(JSONObject q) throws Exception {
        JSONObject u = q.containsKey("passName") ? auth(q, "passName", "passPass") : user(s(q, "username"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : addresses) if (u != null && u.getString("UserName").equals(a.getString("user"))) out.add(0, pick(a, ADDRESS_KEYS));
        if ("last".equals(s(q, "action")) && out.size() > 1) out = out.subList(0, 1);
        return enc(JSON.toJSONString(out));
    }

    private String saveAddress(JSONObject q) {
        JSONObject u = user(s(q, "UserName"));
        if (u == null) return "用户不存在";
        JSONObject a = pick(q, "Province", "City", "ReceivingAddress", "LinkMan", "Phone");
        if (a.getString("ReceivingAddress").isEmpty() || a.getString("LinkMan").isEmpty() || a.getString("Phone").isEmpty()) return "收货信息不完整";
        String now = now();
        a.fluentPut("ID", String.valueOf(nextId++)).fluentPut("user", u.getString("UserName")).fluentPut("CreateTime", now)
                .fluentPut("UpdateTime", now).fluentPut("IsDelete", "False");
        addresses.add(a);
        return "1";
    }

    // ---- orders ----

    private String saveOrder(JSONObject q) {
        JSONObject u = auth(q, "username", "password");
        if (u == null) return payOrder(BAD_LOGIN, null);
        Map<String, Integer> want;
        try {
            want = lines(s(q, "xiangqing"));
        } catch (RuntimeException e) {
            return payOrder("商品数量不正确", null);
        }
        if (want.isEmpty()) return payOrder("订单中没有商品", null);
        if (str(q, "linkman").trim().isEmpty() || str(q, "phone").trim().isEmpty() || str(q, "address").trim().isEmpty()) {
            return payOrder("请选择收货地址", null);
        }
        List<String> missing = new ArrayList<>();
        for (Map.Entry<String, Integer> e : want.entrySet()) {
            JSONObject p = product(e.getKey());
            if (p == null || !p.getBooleanValue("Active") || p.getIntValue("ShelveNum") < e.getValue()) {
                missing.add(p == null ? e.getKey() : p.getString("ProductName"));
            }
        }
        if (!missing.isEmpty()) return payOrder(NO_STOCK + MARK + String.join(",", missing) + MARK, null);
        for (Map.Entry<String, Integer> e : want.entrySet()) {
            JSONObject p = product(e.getKey());
            p.put("ShelveNum", p.getIntValue("ShelveNum") - e.getValue());
            p.put("kunum", Math.max(0, p.getIntValue("kunum") - e.getValue()));
        }
        return payOrder(SUCCESS, newOrder(u, want, q, UNPAID, now()));
    }

    private static String payOrder(String retstr, JSONObject o) {
        return JSON.toJSONString(Collections.singletonList(new JSONObject(true).fluentPut("retstr", retstr)
                .fluentPut("tradid", o == null ? "" : o.getString("TradeId")).fluentPut("tradestrId", o == null ? "" : o.getString("TradeStrId"))));
    }

    /** xiangqing: [{"pid", "sumns"}] (as a JSON string); quantities of the same product are added up. */
    private static Map<String, Integer> lines(String json) {
        Map<String, Integer> want = new LinkedHashMap<>();
        JSONArray a = json == null ? null : JSON.parseArray(json);
        for (int i = 0; a != null && i < a.size(); i++) {
            JSONObject l = a.getJSONObject(i);
            int n = Integer.parseInt(String.valueOf(first(l, "sumns", "Quantity")).trim());
            if (n <= 0) throw new NumberFormatException();
            want.merge(String.valueOf(first(l, "pid", "ProductId")), n, Integer::sum);
        }
        return want;
    }

    private JSONObject newOrder(JSONObject u, Map<String, Integer> want, JSONObject info, String state, String time) {
        int id = nextTrade++;
        JSONObject o = pick(info, "linkman", "phone", "province", "city", "address", "zipcode", "ordermark", "system",
                "receivingInfoId", "DeliverNo", "DeliverName");
        BigDecimal goods = BigDecimal.ZERO;
        List<String> pictures = new ArrayList<>();
        JSONArray lines = new JSONArray();
        for (Map.Entry<String, Integer> e : want.entrySet()) {
            JSONObject p = product(e.getKey());
            goods = goods.add(new BigDecimal(p.getString("basePrice")).multiply(BigDecimal.valueOf(e.getValue())));
            pictures.add(img(p.getString("Picture")));
            lines.add(new JSONObject(true).fluentPut("imgurl", img(p.getString("Picture"))).fluentPut("ProductName", p.getString("ProductName"))
                    .fluentPut("Price", p.getString("basePrice")).fluentPut("Quantity", String.valueOf(e.getValue())));
        }
        o.fluentPut("TradeId", String.valueOf(id)).fluentPut("TradeStrId", "YP" + time.substring(0, 10).replace("/", "") + String.format(Locale.US, "%04d", id - 10000))
                .fluentPut("UserName", u.getString("UserName")).fluentPut("StateName", state).fluentPut("PicturePath", String.join(",", pictures))
                .fluentPut("CreateTime", time).fluentPut("YunFei", "0.0").fluentPut("TotalMoney", goods.setScale(2, RoundingMode.HALF_UP).toPlainString())
                .fluentPut("lines", lines);
        orders.add(o);
        return o;
    }

    JSONObject order(String tradeId) {
        for (JSONObject o : orders) if (o.getString("TradeId").equals(tradeId)) return o;
        return null;
    }

    /** {username, password, state}: state = one of the 5 state titles; "", 全部订单 or none = all. Newest first. */
    private String tradeList(JSONObject q) {
        JSONObject u = auth(q, "username", "password");
        String state = s(q, "state");
        boolean all = state == null || state.isEmpty() || "全部订单".equals(state);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : orders) {
            if (u != null && u.getString("UserName").equals(o.getString("UserName")) && (all || state.equals(o.getString("StateName")))) {
                out.add(0, pick(o, ORDER_KEYS));
            }
        }
        return JSON.toJSONString(out);
    }

    private String tradeDetail(JSONObject q) {
        JSONObject u = auth(q, "username", "password"), o = order(s(q, "tradeId"));
        boolean mine = u != null && o != null && u.getString("UserName").equals(o.getString("UserName"));
        return mine ? o.getJSONArray("lines").toJSONString() : "[]";
    }

    /** WeChat app-pay parameters: well-formed dummies (no real prepay exists); nothing is marked paid. */
    String pay(String tradeId) throws Exception {
        JSONObject o = order(tradeId);
        if (o == null || !UNPAID.equals(o.getString("StateName"))) return enc("[]");
        JSONObject r = new JSONObject(true).fluentPut("appId", "YOUR_WECHAT_APP_ID").fluentPut("partnerId", "1900000109")
                .fluentPut("prepayId", "wx" + tradeId + System.currentTimeMillis()).fluentPut("package", "Sign=WXPay")
                .fluentPut("nonceStr", UUID.randomUUID().toString().replace("-", ""))
                .fluentPut("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        return enc(JSON.toJSONString(Collections.singletonList(r)));
    }

    /** Offline payment proof: recorded against the unpaid order, which stays 待付款 until someone confirms it. */
    String lineDown(String payName, String tradeId, byte[] picture) {
        JSONObject o = order(tradeId);
        if (o == null) return "订单不存在";
        if (!UNPAID.equals(o.getString("StateName"))) return "该订单不是待付款状态";
        if (payName == null || payName.trim().isEmpty()) return "请填写付款人姓名";
        if (picture == null || picture.length == 0) return "请上传付款凭证";
        o.put("PayName", payName.trim());
        o.put("PayTime", now());
        payImages.put(tradeId, picture);
        return "ok";
    }

    // ---- helpers ----

    private String img(String file) {
        return file == null || file.isEmpty() ? "" : base + "/UploadFiles/" + file;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String enc(String plain) throws Exception {
        return CryptoUtil.getInstance().encrypt(plain);
    }

    private static String message(String text) {
        return JSON.toJSONString(Collections.singletonList(new JSONObject(true).fluentPut("message", text)));
    }

    private static String result(boolean ok) throws Exception {
        return enc(new JSONObject().fluentPut("Result", ok ? "1" : "0").toJSONString());
    }

    private static String rows(List<JSONObject> src, java.util.function.Function<JSONObject, JSONObject> f) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : src) out.add(f.apply(o));
        return JSON.toJSONString(out);
    }

    private static List<JSONObject> list(JSONObject seed, String key) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : seed.getJSONArray(key)) out.add((JSONObject) o);
        return out;
    }

    /** A reply row: the given keys, in that order, every value a string ("" for missing). */
    private static JSONObject pick(JSONObject src, String... keys) {
        JSONObject r = new JSONObject(true);
        for (String k : keys) r.put(k, str(src, k));
        return r;
    }

    private static String name(List<JSONObject> rows, String idKey, String id, String nameKey) {
        for (JSONObject r : rows) if (r.getString(idKey).equals(id)) return r.getString(nameKey);
        return "";
    }

    /** A request value; JSON null counts as missing. */
    static String s(JSONObject q, String key) {
        Object v = q == null ? null : q.get(key);
        return v == null ? null : v instanceof String ? (String) v : JSON.toJSONString(v);
    }

    private static String str(JSONObject o, String key) {
        String v = s(o, key);
        return v == null ? "" : v;
    }

    private static String first(JSONObject q, String... keys) {
        for (String k : keys) if (s(q, k) != null) return s(q, k);
        return null;
    }
}

// Stand-in for the app's backend: the state the stand-in keeps between calls (catalogue, users,
// carts, orders, coupons, demands, messages, reseller stores ...), loaded from backend/seed.json,
// plus the moves the other side would make (pay notify, merchant ships, agent answers a demand,
// refund decision, cash paid out ...) as public methods for tests.
package backend;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {

    // ------------------------------------------------------------------ model

    public static class City { public int id; public String name; }

    public static class Market {
        public int marketId, cityId;
        public String name, address, logo;
        /** Freight of an order whose goods total is below freeFreightOver. */
        public double freightPrice = 8, freeFreightOver = 99;
        public List<String> news = new ArrayList<>();
    }

    /** A delivery agent ("agent user") with its agent shop. */
    public static class Agent {
        public int agentUserId, agentShopId, marketId, districtId;
        public String agentUserName, agentUserPhone, icon;
    }

    public static class Category {
        public int id;
        public String name, icon;
        public List<Category> children = new ArrayList<>();
    }

    public static class Shop {
        public int shopId, marketId;
        public String shopName, merchantName, merchantPhone, merchantHead, address, shopBackground, shopLocalNo, icon, ryUserId;
    }

    public static class Activity {
        public int id, activityType, maxAmount, minAmount = 1, goodsStock, alreadySales;
        public double goodsPrice, frontMoney;
        /** Seed: activity ends after days, pre-sale balance may be paid payDays after that. */
        public int days = 7, payDays = 3;
        public String beginTime, endTime, endPayTime;
    }

    public static class Goods {
        public int goodsId, shopId, cat1, cat2, cat3, mallStock, minAmount = 1, goodsSales;
        public String goodsName, original, unitName, unitPcs, unitPcsName, summary, video, status = "IN";
        public double initPrice, salePrice;
        public List<String> images = new ArrayList<>();
        public Activity activity;
    }

    public static class Banner { public int marketId, targetType; public String imageUrl, targetValue; }

    public static class Vr { public int marketId; public String type = "0", name, logo, vrUrl; }

    public static class LiveRoom { public int id, watchCount; public String title, icon, userName, userHead, timIdentify; }

    public static class CouponDef {
        /** shopId 0 = the platform (free-shipping) coupon. */
        public int couponId, shopId, days = 30;
        public double amount, useAmount, receiceAmount;
        public String sendRules, words;
    }

    public static class UserCoupon {
        public int userCouponId, userId, couponId, orderId;
        public String status = "UNUSED", beginTime, endTime;
    }

    public static class Address {
        public int id;
        public String receiptName, receiptPhone, provinceName, cityName, districtName, address;
    }

    public static class Bank { public String bankNo, bankName, bankUserName; }

    public static class User {
        public int userId, agentShopId, agentUserId, driver;
        public String phone, name, head, email;
        public int provinceId = 440000, cityId = 440300, districtId = 440305;
        public String address;
        public String payPwd;
        public Bank bank;
        public boolean vip;
        public String createdTime;
        public List<String> entries = new ArrayList<>();
    }

    public static class CartLine { public int cartId, userId, goodsId, count, agentShopId, agentGoodsId; }

    public static class Item {
        public int itemId, goodsId, goodsCount, refundRecordId;
        public String goodsName, goodsIcon, original, unitName, unitPcs, unitPcsName, itemStatus;
        public double goodsPrice;
    }

    public static class MerchantOrder {
        public int merchantId, shopId, userCouponId, refundId;
        public String status, remark;
        public double couponAmount, couponUseAmount;
        public List<Item> items = new ArrayList<>();
    }

    public static class Order {
        public int id, userId, marketId, orderCategory, payType, payChannel, addressId, goodsActivityId, demandId, platformUserCouponId;
        public String orderNo, status, createdTime, payTime, depositTime, endTime, endPayTime, cancelReason;
        public double goodsAmount, freightPrice, platformCouponMoney, shopCouponMoney, payAmount, frontMoney;
        /** Pre-sale: 1 once the deposit is paid (the balance is then due). */
        public boolean depositPaid;
        public Address receipt;
        public List<MerchantOrder> merchants = new ArrayList<>();
    }

    /** A prepared payment (WeChat / Allinpay); nothing pays it unless a test calls {@link #completePayment}. */
    public static class Payment {
        public int id, userId, orderId, operationCostId, payChannel;
        public double amount;
        public String prepayId, status = "PREPARED", createdTime;
    }

    public static class Refund {
        public int id, userId, orderId, orderMerchantId, orderItemId, amount, reason, shopId;
        public double account, applyAccount, freightPrice, costFreightAccount;
        public String refundNo, status, serviceType, userReason, userRemark, remark, createdTime;
        public List<String> images = new ArrayList<>();
    }

    public static class DemandItem {
        public String goodsName, unitName;
        public int goodsCount;
        public double salePrice;
    }

    /** type: 1.. the buyer's moves (shown on the right), 101.. the agent's (left), as the app splits at 100. */
    public static class DemandOp { public int type; public String description, createdTime, agentUserIcon; }

    public static class Demand {
        public int id, userId, agentUserId, agentShopId, marketId, orderId;
        public String demandStatus, remarks, createdTime;
        public List<DemandItem> items = new ArrayList<>();
        public List<DemandOp> ops = new ArrayList<>();
    }

    public static class Message {
        public int id, userId;
        public String type, title, content, createdTime;
        public boolean read;
    }

    public static class OperationCost { public int id, type; public String name; public double originPrice, actualPrice; }

    public static class Reason { public int id; public String value; }

    public static class Store {
        public int storeId, userId;
        public String name, logo, businessCategory, businessType = "SUPERMARKET", address, communityName, inviteCode,
                statusflag = "1", createdTime, contactIdcard, contactIdcardImage1, contactIdcardImage2, contactIdcardImage3,
                contactPhone, summary, businessLicense, businessLicenseImage;
    }

    public static class StoreGoods {
        public int storeGoodsId, storeId, goodsId, mgCatId, mgSecondCatId, stock, minAmount = 1, goodsSales, videoId;
        /** RECOMMEND = picked from the platform, FREE = the reseller's own goods. */
        public String style, status = "IN", goodsName, original, unitName, unitPcs, unitPcsName, summary, createdTime, updatedTime;
        public double initPrice, salePrice, freightPrice;
        public List<String> images = new ArrayList<>();
    }

    public static class StoreOrderItem { public int storeGoodsId, goodsCount; public double goodsPrice; }

    public static class StoreOrder {
        /** status: 0 wait-pay, 3 wait-send, 4 wait-receive (sent), 8 cancelled, 9 closed. */
        public int storeOrderId, storeId, userId, status, storePurchaseOrderId;
        public String storeOrderNo, createdTime;
        public List<StoreOrderItem> items = new ArrayList<>();
    }

    public static class PurchaseOrder {
        public int storePurchaseOrderId, storeId, status;
        public String storePurchaseOrderNo, createdTime;
        public List<Integer> storeOrderIds = new ArrayList<>();
    }

    /** A customer relation of a store: TODEAL (asked to join), ACCEPT, REFUSE. */
    public static class Client {
        public int id, storeId, userId, userType = 1;
        public String status = "TODEAL", invite, enterpriseName, createdTime;
    }

    public static class CashRecord {
        public int id, userId;
        public double account;
        public String bankNo, bankName, bankUserName, status = "UN_AUDIT", createdTime;
    }

    public static class Version { public int versionCode, updateType; public String versionName, downloadUrl; }

    public static class Cover { public String valid = "true", imageUrl, targetType, targetValue; }

    // ------------------------------------------------------------------ data (names = seed.json keys)

    public List<City> cities = new ArrayList<>();
    public Map<String, String> regions = new HashMap<>();
    public List<Market> markets = new ArrayList<>();
    public List<Agent> agents = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<Shop> shops = new ArrayList<>();
    public List<Goods> goods = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<String> hotTags = new ArrayList<>();
    public List<Vr> vrs = new ArrayList<>();
    public List<LiveRoom> liveRooms = new ArrayList<>();
    public List<CouponDef> couponDefs = new ArrayList<>();
    public List<UserCoupon> userCoupons = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<CartLine> cart = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public List<Refund> refunds = new ArrayList<>();
    public List<Demand> demands = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<OperationCost> operationCosts = new ArrayList<>();
    public List<Reason> cancelReasons = new ArrayList<>();
    public List<Reason> refundReasons = new ArrayList<>();
    public List<String> demandUnits = new ArrayList<>();
    public List<String> unitNames = new ArrayList<>();
    public List<String> unitPcsNames = new ArrayList<>();
    public Map<String, String> rules = new HashMap<>();
    public String logisticsDesc = "";
    public Version version = new Version();
    public Cover cover = new Cover();
    public List<Store> stores = new ArrayList<>();
    public List<StoreGoods> storeGoods = new ArrayList<>();
    public List<StoreOrder> storeOrders = new ArrayList<>();
    public List<PurchaseOrder> purchaseOrders = new ArrayList<>();
    public List<Client> clients = new ArrayList<>();
    public List<CashRecord> cashRecords = new ArrayList<>();
    /** "userId:goodsId" → categoryId sent with favorite/addGoods. */
    public Map<String, Integer> favorites = new LinkedHashMap<>();
    /** "userId:goodsId" of price-drop reminders (user/subscribe) and user/focus. */
    public Set<String> subscriptions = new LinkedHashSet<>();
    public Set<String> focus = new LinkedHashSet<>();
    /** phone → last SMS code issued (any purpose). */
    public Map<String, String> smsCodes = new HashMap<>();
    /** Uploaded objects (OSS PUT) by key. */
    public transient Map<String, byte[]> uploads = new HashMap<>();
    public List<Map<String, String>> firstEntries = new ArrayList<>();
    public List<Map<String, String>> feedbacks = new ArrayList<>();

    public transient String baseUrl = "";
    private int nextId = 1000;
    private transient int smsCounter = 0;

    // ------------------------------------------------------------------ loading

    static State fromSeed() {
        InputStream in = State.class.getClassLoader().getResourceAsStream("backend/seed.json");
        if (in == null) throw new IllegalStateException("backend/seed.json is not on the class path");
        State s = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), State.class);
        if (s.uploads == null) s.uploads = new HashMap<>();
        s.afterLoad();
        return s;
    }

    private void afterLoad() {
        long now = System.currentTimeMillis();
        for (Goods g : goods) {
            Activity a = g.activity;
            if (a == null) continue;
            if (a.beginTime == null) a.beginTime = fmt(now - DAY);
            if (a.endTime == null) a.endTime = fmt(now + a.days * DAY);
            if (a.endPayTime == null) a.endPayTime = fmt(parse(a.endTime) + a.payDays * DAY);
        }
        for (User u : users) {
            if (u.createdTime == null) u.createdTime = fmt(now - 30 * DAY);
            grantShopCouponsOnSignUp(u);
        }
        for (UserCoupon c : userCoupons) {
            CouponDef d = couponDef(c.couponId);
            if (c.beginTime == null) c.beginTime = fmt(now - DAY);
            if (c.endTime == null) c.endTime = fmt(now + (d == null ? 30 : d.days) * DAY);
        }
        for (Message m : messages) if (m.createdTime == null) m.createdTime = fmt(now - DAY);
        int k = 0;
        for (Order o : orders) { // seed orders: times relative to now, address from the user
            k++;
            if (o.createdTime == null) o.createdTime = fmt(now - k * 2 * DAY);
            if (o.endTime == null) o.endTime = fmt(parse(o.createdTime) + DAY);
            if (o.endPayTime == null) o.endPayTime = o.endTime;
            boolean unpaid = "USER_UNPAYMENT".equals(o.status) || "DEPOSIT_UNPAYMENT".equals(o.status) || "CANCEL".equals(o.status)
                    || "CLOSED".equals(o.status);
            if (o.payTime == null && !unpaid && (o.payType == 1 || "COMPLETED".equals(o.status))) o.payTime = fmt(parse(o.createdTime) + 600_000L);
            if (o.receipt == null && user(o.userId) != null) o.receipt = addressOf(user(o.userId));
            if (o.orderNo == null) o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(parse(o.createdTime))) + o.id;
        }
        for (Demand d : demands) {
            if (d.createdTime == null) d.createdTime = fmt(now - DAY);
            for (DemandOp op : d.ops) if (op.createdTime == null) op.createdTime = d.createdTime;
        }
        for (Store st : stores) if (st.createdTime == null) st.createdTime = fmt(now - 60 * DAY);
        for (StoreGoods sg : storeGoods) {
            if (sg.createdTime == null) sg.createdTime = fmt(now - 10 * DAY);
            if (sg.goodsId > 0 && sg.goodsName == null) copyPlatformGoods(sg, goods(sg.goodsId));
        }
        for (Client c : clients) if (c.createdTime == null) c.createdTime = fmt(now - 5 * DAY);
        for (CashRecord c : cashRecords) if (c.createdTime == null) c.createdTime = fmt(now - 3 * DAY);
        int i = 0;
        for (StoreOrder so : storeOrders) {
            i++;
            // seed times are spread over the last days so income per day/week/month differs
            if (so.createdTime == null) so.createdTime = fmt(now - ((i + 7) % 9) * DAY - i * 3600_000L);
            if (so.storeOrderNo == null) so.storeOrderNo = "SO" + so.storeOrderId;
        }
    }

    // ------------------------------------------------------------------ small helpers

    static final long DAY = 24 * 3600_000L;

    static String fmt(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String now() {
        return fmt(System.currentTimeMillis());
    }

    static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Map literal: m("a", 1, "b", 2). Null values are left out. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    synchronized int newId() {
        return ++nextId;
    }

    /** The URL of an image name from the seed or of an uploaded object key. */
    /**
     * An image URL shaped like an OSS object URL: a host ending in "com/", then the object key
     * (HandEditGoodsActivity takes the key back from what follows "com/"). Served like img().
     */
    String ossImg(String name) {
        if (name == null || name.isEmpty()) return "";
        if (name.startsWith("http://") || name.startsWith("https://")) return name;
        return baseUrl + "/img/caigou.oss.aliyuncs.com/" + name;
    }

    String img(String name) {
        if (name == null || name.isEmpty()) return "";
        if (name.startsWith("http://") || name.startsWith("https://")) return name;
        if (name.startsWith("upload/")) return baseUrl + "/" + name;
        return baseUrl + "/img/" + name + (name.contains(".") ? "" : ".png");
    }

    static void log(String text) {
        System.out.println("[backend] " + text);
    }

    static String mask(String phone) {
        return phone != null && phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : String.valueOf(phone);
    }

    // ------------------------------------------------------------------ look-ups

    public User user(int userId) {
        for (User u : users) if (u.userId == userId) return u;
        return null;
    }

    User needUser(int userId) {
        User u = user(userId);
        if (u == null) throw new Backend.Fail("用户不存在，请重新登录");
        return u;
    }

    public User userByPhone(String phone) {
        for (User u : users) if (u.phone != null && u.phone.equals(phone)) return u;
        return null;
    }

    public Goods goods(int goodsId) {
        for (Goods g : goods) if (g.goodsId == goodsId) return g;
        return null;
    }

    Goods needGoods(int goodsId) {
        Goods g = goods(goodsId);
        if (g == null) throw new Backend.Fail("商品不存在");
        return g;
    }

    public Goods goodsByActivity(int goodsActivityId) {
        for (Goods g : goods) if (g.activity != null && g.activity.id == goodsActivityId) return g;
        return null;
    }

    /** agentGoodsId = 10000 + goodsId (the goods as offered by the agent shop of its market). */
    static int agentGoodsId(Goods g) {
        return 10000 + g.goodsId;
    }

    /** goodsId from goodsId or (if only that is sent) agentGoodsId. */
    Goods goodsByIds(int goodsId, int agentGoodsId) {
        Goods g = goods(goodsId);
        if (g == null && agentGoodsId > 10000) g = goods(agentGoodsId - 10000);
        return g;
    }

    public Shop shop(int shopId) {
        for (Shop s : shops) if (s.shopId == shopId) return s;
        return null;
    }

    public Market market(int marketId) {
        for (Market m : markets) if (m.marketId == marketId) return m;
        return null;
    }

    Market marketOfGoods(Goods g) {
        Shop s = shop(g.shopId);
        return s == null ? null : market(s.marketId);
    }

    int marketIdOf(Goods g) {
        Shop s = shop(g.shopId);
        return s == null ? 0 : s.marketId;
    }

    Agent agent(int agentUserId) {
        for (Agent a : agents) if (a.agentUserId == agentUserId) return a;
        return null;
    }

    CouponDef couponDef(int couponId) {
        for (CouponDef d : couponDefs) if (d.couponId == couponId) return d;
        return null;
    }

    CouponDef platformCouponDef() {
        for (CouponDef d : couponDefs) if (d.shopId == 0) return d;
        return null;
    }

    UserCoupon userCoupon(int userCouponId) {
        for (UserCoupon c : userCoupons) if (c.userCouponId == userCouponId) return c;
        return null;
    }

    public Order order(int orderId) {
        for (Order o : orders) if (o.id == orderId) return o;
        return null;
    }

    Order needOrder(int orderId) {
        Order o = order(orderId);
        if (o == null) throw new Backend.Fail("订单不存在");
        return o;
    }

    /** The order holding the merchant sub-order, or null. */
    Order orderOfMerchant(int merchantId) {
        for (Order o : orders) for (MerchantOrder mo : o.merchants) if (mo.merchantId == merchantId) return o;
        return null;
    }

    MerchantOrder merchant(int merchantId) {
        for (Order o : orders) for (MerchantOrder mo : o.merchants) if (mo.merchantId == merchantId) return mo;
        return null;
    }

    public Refund refund(int id) {
        for (Refund r : refunds) if (r.id == id) return r;
        return null;
    }

    public Demand demand(int id) {
        for (Demand d : demands) if (d.id == id) return d;
        return null;
    }

    public Store storeOfUser(int userId) {
        for (Store s : stores) if (s.userId == userId) return s;
        return null;
    }

    public Store store(int storeId) {
        for (Store s : stores) if (s.storeId == storeId) return s;
        return null;
    }

    public StoreGoods storeGoods(int id) {
        for (StoreGoods g : storeGoods) if (g.storeGoodsId == id) return g;
        return null;
    }

    public StoreOrder storeOrder(int id) {
        for (StoreOrder o : storeOrders) if (o.storeOrderId == id) return o;
        return null;
    }

    Category category(int id) {
        for (Category c1 : categories) {
            if (c1.id == id) return c1;
            for (Category c2 : c1.children) {
                if (c2.id == id) return c2;
                for (Category c3 : c2.children) if (c3.id == id) return c3;
            }
        }
        return null;
    }

    String regionName(int id) {
        String n = regions.get(String.valueOf(id));
        return n == null ? "" : n;
    }

    Address addressOf(User u) {
        Address a = new Address();
        a.id = u.userId;
        a.receiptName = u.name;
        a.receiptPhone = u.phone;
        a.provinceName = regionName(u.provinceId);
        a.cityName = regionName(u.cityId);
        a.districtName = regionName(u.districtId);
        a.address = u.address;
        return a;
    }

    // ------------------------------------------------------------------ rendering shared by areas

    Map<String, Object> rongYun(Shop s) {
        if (s == null) return m("userId", "", "nick", "", "head", "", "phone", "");
        return m("userId", s.ryUserId, "nick", s.shopName, "head", img(s.merchantHead), "phone", s.merchantPhone);
    }

    Map<String, Object> activityJson(Activity a) {
        if (a == null) return null;
        return m("id", a.id, "activityType", a.activityType, "goodsPrice", a.goodsPrice, "frontMoney", String.valueOf(a.frontMoney),
                "maxAmount", a.maxAmount, "minAmount", String.valueOf(a.minAmount), "goodsStock", String.valueOf(a.goodsStock),
                "alreadySales", String.valueOf(a.alreadySales), "activityAmount", String.valueOf(a.goodsStock),
                "beginTime", a.beginTime, "endTime", a.endTime, "endPayTime", a.endPayTime, "sysDate", now(), "adSpaceId", 0);
    }

    /** The app's Goods bean for goods g as seen by user userId (collected / subscribe flags). */
    Map<String, Object> goodsJson(Goods g, int userId) {
        Shop s = shop(g.shopId);
        Market mk = s == null ? null : market(s.marketId);
        List<Map<String, Object>> media = new ArrayList<>();
        int sort = 0;
        for (String im : g.images)
            media.add(m("media_type", "IMAGE", "cover", ossImg(im), "content", img(im), "third_id", "", "sort", sort++,
                    "biz_id", g.goodsId, "biz_type", "GOODS", "biz_sub_type", "BANNER"));
        if (g.video != null)
            media.add(m("media_type", "VIDEO", "cover", img(g.images.isEmpty() ? "video" : g.images.get(0)), "content", g.video,
                    "third_id", g.video, "sort", sort, "biz_id", g.goodsId, "biz_type", "GOODS", "biz_sub_type", "VIDEO"));
        String key = userId + ":" + g.goodsId;
        boolean off = !"IN".equals(g.status) || g.mallStock <= 0;
        Map<String, Object> j = m("goodsId", g.goodsId, "goodsName", g.goodsName, "original", g.original, "unitName", g.unitName,
                "unitPcs", g.unitPcs, "unitPcsName", g.unitPcsName, "goodsIcon", img(g.images.isEmpty() ? "goods" : g.images.get(0)),
                "shopId", g.shopId, "shopName", s == null ? "" : s.shopName, "shopLocalNo", s == null ? "" : s.shopLocalNo,
                "shopAddress", s == null ? "" : s.address, "marketName", mk == null ? "" : mk.name,
                "initPrice", g.initPrice, "salePrice", g.salePrice,
                "mallStock", g.mallStock, "minAmount", g.minAmount, "summary", g.summary,
                "agentShopId", agentShopOfMarket(s == null ? 0 : s.marketId), "agentGoodsId", agentGoodsId(g),
                "agentGoodsSales", g.goodsSales, "goodsSales", g.goodsSales, "monthSales", String.valueOf(g.goodsSales),
                "hasResource", g.video != null ? 1 : 0, "categoryId", g.cat1, "mgCatId", g.cat1,
                "contentType", g.activity != null ? "3" : "1", "status", g.status,
                "goodsActivity", activityJson(g.activity), "mediaResources", media, "goodsVideoContent", g.video,
                "rongyunUser", rongYun(s), "isFront", 1,
                "collected", favorites.containsKey(key) ? 1 : 0, "subscribe", subscriptions.contains(key) ? 1 : 0,
                "focus", focus.contains(key) ? 1 : 0, "isFinishedOrNoStock", off);
        if (g.activity != null) {
            Activity a = g.activity;
            j.put("isFinishedOrNoStock", a.goodsStock - a.alreadySales <= 0 || parse(a.endTime) < System.currentTimeMillis());
        }
        return j;
    }

    /** Market freight, free when the goods total reaches the market's threshold. */
    double freightFor(int marketId, double goodsTotal) {
        Market mk = market(marketId);
        if (mk == null) return 0;
        return goodsTotal >= mk.freeFreightOver ? 0 : mk.freightPrice;
    }

    int agentShopOfMarket(int marketId) {
        for (Agent a : agents) if (a.marketId == marketId) return a.agentShopId;
        return 0;
    }

    Map<String, Object> userJson(User u) {
        Store st = storeOfUser(u.userId);
        return m("userId", u.userId, "phone", u.phone, "name", u.name, "head", img(u.head == null ? "head_default" : u.head),
                "email", u.email == null ? "" : u.email, "agentShopId", u.agentShopId, "agentUserId", u.agentUserId,
                "driver", u.driver, "storeId", st == null ? null : st.storeId,
                "rongyun", m("userId", "user_" + u.userId, "token", "standin-token-" + u.userId),
                "jpush", m("alias", "user_" + u.userId, "tags", list("buyer", "market_" + marketOfAgent(u.agentUserId))),
                "userAgent", m("agentType", 1, "agentStatus", 0, "isTimeout", 0, "timeoutExpires", 0,
                        "expiresTime", fmt(System.currentTimeMillis() + 365 * DAY)));
    }

    int marketOfAgent(int agentUserId) {
        Agent a = agent(agentUserId);
        return a == null ? 0 : a.marketId;
    }

    @SafeVarargs
    static <T> List<T> list(T... items) {
        List<T> out = new ArrayList<>();
        for (T t : items) out.add(t);
        return out;
    }

    // ------------------------------------------------------------------ shared moves

    /** New user: agent by district (else the first agent), default address from the registration. */
    User createUser(String phone, String name, int provinceId, int cityId, int districtId, String address) {
        User u = new User();
        u.userId = newId();
        u.phone = phone;
        u.name = name;
        u.provinceId = provinceId;
        u.cityId = cityId;
        u.districtId = districtId;
        u.address = address;
        u.createdTime = now();
        Agent ag = null;
        for (Agent a : agents) if (a.districtId == districtId) { ag = a; break; }
        if (ag == null && !agents.isEmpty()) ag = agents.get(0);
        if (ag != null) {
            u.agentUserId = ag.agentUserId;
            u.agentShopId = ag.agentShopId;
        }
        users.add(u);
        grantShopCouponsOnSignUp(u);
        addMessage(u.userId, "system", "欢迎加入", "注册成功，欢迎使用采购平台。");
        return u;
    }

    /** Shop coupons whose receiceAmount is 0 are handed to every user on sign-up. */
    private void grantShopCouponsOnSignUp(User u) {
        for (CouponDef d : couponDefs) {
            if (d.shopId == 0 || d.receiceAmount > 0) continue;
            boolean has = false;
            for (UserCoupon c : userCoupons) if (c.userId == u.userId && c.couponId == d.couponId) has = true;
            if (!has) grantCoupon(u.userId, d);
        }
    }

    UserCoupon grantCoupon(int userId, CouponDef d) {
        UserCoupon c = new UserCoupon();
        c.userCouponId = newId();
        c.userId = userId;
        c.couponId = d.couponId;
        c.beginTime = now();
        c.endTime = fmt(System.currentTimeMillis() + d.days * DAY);
        userCoupons.add(c);
        return c;
    }

    /** An SMS code for phone; it is written to the log instead of being sent. */
    String issueSms(String phone, String purpose) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Backend.Fail("请输入正确的手机号");
        smsCounter++;
        String code = String.format("%06d", (Math.abs((phone + smsCounter).hashCode()) % 900000) + 100000);
        smsCodes.put(phone, code);
        log("SMS (" + purpose + ") to " + phone + ": code " + code + " (not sent)");
        return code;
    }

    void checkSms(String phone, String code) {
        String issued = smsCodes.get(phone);
        if (issued == null) throw new Backend.Fail("请先获取验证码");
        if (!issued.equals(code)) throw new Backend.Fail("验证码错误");
    }

    Message addMessage(int userId, String type, String title, String content) {
        Message msg = new Message();
        msg.id = newId();
        msg.userId = userId;
        msg.type = type;
        msg.title = title;
        msg.content = content;
        msg.createdTime = now();
        messages.add(msg);
        return msg;
    }

    /** Whether money has been taken for the order (online paid, or cash on delivery completed). */
    static boolean paid(Order o) {
        return o.payTime != null;
    }

    /** Order status from its merchant sub-orders once past payment. */
    void recomputeStatus(Order o) {
        String[] rank = {"MERCHANT_UNDELIVERY", "USER_UNRECEIPT", "RECEIPT", "COMPLETED"};
        int best = Integer.MAX_VALUE;
        for (MerchantOrder mo : o.merchants) {
            for (int i = 0; i < rank.length; i++) if (rank[i].equals(mo.status)) best = Math.min(best, i);
        }
        if (best == Integer.MAX_VALUE) {
            o.status = "CANCEL";
        } else {
            o.status = rank[best];
        }
        if (o.payType == 2 && "COMPLETED".equals(o.status) && o.payTime == null) o.payTime = now();
    }

    /** A new order of the user to the address (receiptAddressId); not yet added to the list. */
    Order newOrder(User u, int orderCategory, int addressId, int marketId) {
        if (addressId != 0 && addressId != u.userId) throw new Backend.Fail("收货地址不存在");
        if (u.address == null) throw new Backend.Fail("请先填写收货地址");
        Order o = new Order();
        o.id = newId();
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id;
        o.userId = u.userId;
        o.orderCategory = orderCategory;
        o.marketId = marketId;
        o.addressId = u.userId;
        o.receipt = addressOf(u);
        o.createdTime = now();
        o.endTime = fmt(System.currentTimeMillis() + DAY);
        o.endPayTime = o.endTime;
        return o;
    }

    Item itemOf(Goods g, int count, double price) {
        Item it = new Item();
        it.itemId = newId();
        it.goodsId = g.goodsId;
        it.goodsName = g.goodsName;
        it.goodsIcon = g.images.isEmpty() ? "goods" : g.images.get(0);
        it.original = g.original;
        it.unitName = g.unitName;
        it.unitPcs = g.unitPcs;
        it.unitPcsName = g.unitPcsName;
        it.goodsPrice = price;
        it.goodsCount = count;
        return it;
    }

    /** Puts cancelled goods back on stock and frees the coupons of an order. */
    void releaseOrder(Order o, MerchantOrder only) {
        for (MerchantOrder mo : o.merchants) {
            if (only != null && mo != only) continue;
            for (Item it : mo.items) {
                Goods g = goods(it.goodsId);
                if (g == null) continue;
                if (o.goodsActivityId > 0 && g.activity != null) {
                    g.activity.alreadySales = Math.max(0, g.activity.alreadySales - it.goodsCount);
                } else {
                    g.mallStock += it.goodsCount;
                    g.goodsSales = Math.max(0, g.goodsSales - it.goodsCount);
                }
            }
            UserCoupon c = userCoupon(mo.userCouponId);
            if (c != null) { c.status = "UNUSED"; c.orderId = 0; }
        }
        if (only == null) {
            UserCoupon c = userCoupon(o.platformUserCouponId);
            if (c != null) { c.status = "UNUSED"; c.orderId = 0; }
            Demand d = o.demandId == 0 ? null : demand(o.demandId); // a demand whose order is gone is cancelled
            if (d != null) { d.demandStatus = "CANCEL"; addDemandOp(d, "CANCEL", "订单" + o.orderNo + "已取消"); }
        }
    }

    /** Payment arrived for the order: deposit → balance due, otherwise → waiting for delivery. */
    void applyPayment(Order o) {
        if ("DEPOSIT_UNPAYMENT".equals(o.status)) {
            o.depositPaid = true;
            o.depositTime = now();
            o.status = "USER_UNPAYMENT";
            for (MerchantOrder mo : o.merchants) mo.status = "USER_UNPAYMENT";
            addMessage(o.userId, "order", "定金已支付", "订单" + o.orderNo + "定金已支付，请在尾款支付时间内支付尾款。");
            return;
        }
        if (!"USER_UNPAYMENT".equals(o.status)) throw new Backend.Fail("订单状态不是待付款: " + o.status);
        o.payTime = now();
        o.status = "MERCHANT_UNDELIVERY";
        for (MerchantOrder mo : o.merchants) if ("USER_UNPAYMENT".equals(mo.status)) mo.status = "MERCHANT_UNDELIVERY";
        earnShopCoupons(o);
        addMessage(o.userId, "order", "支付成功", "订单" + o.orderNo + "已支付，商家正在备货。");
    }

    /** Shop coupons with receiceAmount > 0 are earned by buying that much at the shop in one order. */
    void earnShopCoupons(Order o) {
        for (MerchantOrder mo : o.merchants) {
            double sum = 0;
            for (Item it : mo.items) sum += it.goodsPrice * it.goodsCount;
            for (CouponDef d : couponDefs) {
                if (d.shopId != mo.shopId || d.receiceAmount <= 0 || sum < d.receiceAmount) continue;
                grantCoupon(o.userId, d);
                Shop s = shop(mo.shopId);
                addMessage(o.userId, "system", "获得优惠券", "您在" + (s == null ? "店铺" : s.shopName) + "获得一张" + d.amount + "元优惠券。");
            }
        }
    }

    void copyPlatformGoods(StoreGoods sg, Goods g) {
        if (g == null) return;
        sg.goodsId = g.goodsId;
        sg.goodsName = g.goodsName;
        sg.original = g.original;
        sg.unitName = g.unitName;
        sg.unitPcs = g.unitPcs;
        sg.unitPcsName = g.unitPcsName;
        sg.mgCatId = g.cat1;
        sg.mgSecondCatId = g.cat2;
        sg.initPrice = g.initPrice;
        if (sg.salePrice == 0) sg.salePrice = money(g.salePrice * 1.1);
        sg.stock = g.mallStock;
        sg.minAmount = g.minAmount;
        if (sg.summary == null) sg.summary = g.summary;
        sg.images = new ArrayList<>(g.images);
    }

    // ================================================================== test hooks: the other side

    /** The last SMS code issued to phone (they are logged, not sent), or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Publishes a new app version; clients below versionCode get updateType (1 optional, 2 forced). */
    public synchronized void publishVersion(int versionCode, String versionName, int updateType) {
        version.versionCode = versionCode;
        version.versionName = versionName;
        version.updateType = updateType;
    }

    /** Sets the launch cover ad (valid false hides it). */
    public synchronized void setCover(boolean valid, String targetType, String targetValue) {
        cover.valid = String.valueOf(valid);
        cover.targetType = targetType;
        cover.targetValue = targetValue;
    }

    /** Payment notify for the newest prepared payment of the order (or the order itself if none). */
    public synchronized void markPaid(int orderId) {
        Order o = needOrder(orderId);
        Payment last = null;
        for (Payment p : payments) if (p.orderId == orderId && "PREPARED".equals(p.status)) last = p;
        if (last != null) last.status = "PAID";
        applyPayment(o);
    }

    /** Payment notify by prepay id (order or VIP payment). */
    public synchronized void completePayment(String prepayId) {
        for (Payment p : payments) {
            if (!p.prepayId.equals(prepayId)) continue;
            if (!"PREPARED".equals(p.status)) throw new Backend.Fail("支付已处理");
            p.status = "PAID";
            if (p.operationCostId > 0) {
                needUser(p.userId).vip = true;
                addMessage(p.userId, "system", "会员开通成功", "您已成功开通会员。");
            } else {
                applyPayment(needOrder(p.orderId));
            }
            return;
        }
        throw new Backend.Fail("支付不存在");
    }

    /** The merchant(s) ship the order: MERCHANT_UNDELIVERY → USER_UNRECEIPT (all or one merchant). */
    public synchronized void shipOrder(int orderId) {
        Order o = needOrder(orderId);
        for (MerchantOrder mo : o.merchants) if ("MERCHANT_UNDELIVERY".equals(mo.status)) mo.status = "USER_UNRECEIPT";
        recomputeStatus(o);
        addMessage(o.userId, "order", "订单已发货", "订单" + o.orderNo + "已发货，请注意查收。");
    }

    /** Same as {@link #shipOrder}: the goods are delivered and wait for the buyer's confirmation. */
    public synchronized void deliverOrder(int orderId) {
        shipOrder(orderId);
    }

    public synchronized void shipMerchantOrder(int merchantId) {
        Order o = orderOfMerchant(merchantId);
        if (o == null) throw new Backend.Fail("子订单不存在");
        MerchantOrder mo = merchant(merchantId);
        if ("MERCHANT_UNDELIVERY".equals(mo.status)) mo.status = "USER_UNRECEIPT";
        recomputeStatus(o);
    }

    /** The unpaid order expires (24 h without payment): → CLOSED. */
    public synchronized void closeUnpaidOrder(int orderId) {
        Order o = needOrder(orderId);
        if (!o.status.equals("USER_UNPAYMENT") && !o.status.equals("DEPOSIT_UNPAYMENT")) throw new Backend.Fail("订单不是待付款");
        o.status = "CLOSED";
        for (MerchantOrder mo : o.merchants) mo.status = "CLOSED";
        releaseOrder(o, null);
    }

    /** Ends an activity now (a pre-sale's balance becomes payable). */
    public synchronized void endActivity(int goodsActivityId) {
        Goods g = goodsByActivity(goodsActivityId);
        if (g == null) throw new Backend.Fail("活动不存在");
        long now = System.currentTimeMillis();
        g.activity.endTime = fmt(now - 1000);
        g.activity.endPayTime = fmt(now + g.activity.payDays * DAY);
        for (Order o : orders) if (o.goodsActivityId == goodsActivityId) { o.endTime = g.activity.endTime; o.endPayTime = g.activity.endPayTime; }
    }

    /** Merchant decides a refund: REFUND_PASS, REFUND_REFUSE, REFUND_OPERATED, REFUND_REFUND, REFUND_CLOSED. */
    public synchronized void decideRefund(int refundId, String status, String remark) {
        Refund r = refund(refundId);
        if (r == null) throw new Backend.Fail("退款不存在");
        r.status = status;
        r.remark = remark;
        Order o = order(r.orderId);
        if (o != null) {
            for (MerchantOrder mo : o.merchants) {
                if (mo.merchantId != r.orderMerchantId) continue;
                for (Item it : mo.items) if (it.refundRecordId == r.id) it.itemStatus = status;
            }
        }
        addMessage(r.userId, "service", "售后进度", "退款单" + r.refundNo + "状态更新：" + status + (remark == null ? "" : "，" + remark));
    }

    /** The agent answers a demand with prices per line: → EXCHANGE (the buyer then checks/edits). */
    public synchronized void quoteDemand(int demandId, double... prices) {
        Demand d = needDemand(demandId);
        for (int i = 0; i < prices.length && i < d.items.size(); i++) d.items.get(i).salePrice = prices[i];
        d.demandStatus = "EXCHANGE";
        addDemandOp(d, "EXCHANGE", "采购员已报价，请确认或修改");
    }

    /** The agent confirms the demand: → CONFIRM (the buyer can order and pay it). */
    public synchronized void confirmDemand(int demandId) {
        Demand d = needDemand(demandId);
        d.demandStatus = "CONFIRM";
        addDemandOp(d, "CONFIRM", "采购员已确认需求，请下单");
    }

    /** The agent refuses the demand: → REFUSE. */
    public synchronized void refuseDemand(int demandId, String reason) {
        Demand d = needDemand(demandId);
        d.demandStatus = "REFUSE";
        addDemandOp(d, "REFUSE", reason == null ? "采购员拒绝了需求" : reason);
    }

    /** Any demand move: status = PUBLISH|EXCHANGE|EDITED|CONFIRM|FINISHED|REFUSE|CANCEL (an agent's move unless PUBLISH/EDITED/FINISHED/CANCEL). */
    public synchronized void answerDemand(int demandId, String status, String description) {
        Demand d = needDemand(demandId);
        d.demandStatus = status;
        addDemandOp(d, status, description);
    }

    Demand needDemand(int id) {
        Demand d = demand(id);
        if (d == null) throw new Backend.Fail("需求不存在");
        return d;
    }

    void addDemandOp(Demand d, String status, String description) {
        DemandOp op = new DemandOp();
        String[] buyer = {"PUBLISH", "EDITED", "FINISHED", "CANCEL"};
        String[] agent = {"EXCHANGE", "CONFIRM", "REFUSE"};
        op.type = 100;
        for (int i = 0; i < buyer.length; i++) if (buyer[i].equals(status)) op.type = i + 1;
        for (int i = 0; i < agent.length; i++) if (agent[i].equals(status)) op.type = 101 + i;
        op.description = description;
        op.createdTime = now();
        Agent a = agent(d.agentUserId);
        op.agentUserIcon = a == null ? "agent" : a.icon;
        d.ops.add(op);
    }

    /** Sends the user a message (type system | service | order | cash). */
    public synchronized int sendMessage(int userId, String type, String title, String content) {
        return addMessage(userId, type, title, content).id;
    }

    /** Stock of a goods (0 = sold out; the cart then shows it invalid). */
    public synchronized void setStock(int goodsId, int stock) {
        needGoods(goodsId).mallStock = stock;
    }

    /** Puts goods on (IN) or off (OUT) sale. */
    public synchronized void setGoodsStatus(int goodsId, String status) {
        needGoods(goodsId).status = status;
    }

    /** Lowers the price of goods (and tells the users who subscribed to a price drop). */
    public synchronized void setPrice(int goodsId, double salePrice) {
        Goods g = needGoods(goodsId);
        boolean drop = salePrice < g.salePrice;
        g.salePrice = salePrice;
        if (!drop) return;
        for (String key : subscriptions) {
            String[] p = key.split(":");
            if (Integer.parseInt(p[1]) == goodsId)
                addMessage(Integer.parseInt(p[0]), "system", "降价提醒", g.goodsName + "降价了，现价" + salePrice + "元");
        }
    }

    /** A customer buys from a reseller store (status 0 unpaid, 3 paid); returns storeOrderId. */
    public synchronized int addStoreOrder(int storeId, int buyerUserId, int storeGoodsId, int count, int status) {
        StoreGoods sg = storeGoods(storeGoodsId);
        if (sg == null || sg.storeId != storeId) throw new Backend.Fail("店铺商品不存在");
        StoreOrder so = new StoreOrder();
        so.storeOrderId = newId();
        so.storeOrderNo = "SO" + so.storeOrderId;
        so.storeId = storeId;
        so.userId = buyerUserId;
        so.status = status;
        so.createdTime = now();
        StoreOrderItem it = new StoreOrderItem();
        it.storeGoodsId = storeGoodsId;
        it.goodsCount = count;
        it.goodsPrice = sg.salePrice;
        so.items.add(it);
        storeOrders.add(so);
        sg.goodsSales += count;
        return so.storeOrderId;
    }

    /** A customer pays a store order (0 → 3). */
    public synchronized void payStoreOrder(int storeOrderId) {
        StoreOrder so = storeOrder(storeOrderId);
        if (so == null || so.status != 0) throw new Backend.Fail("店铺订单不是待付款");
        so.status = 3;
    }

    /** A user asks to become a customer of a store; returns the request id. */
    public synchronized int requestClient(int storeId, int userId, String invite) {
        Client c = new Client();
        c.id = newId();
        c.storeId = storeId;
        c.userId = userId;
        c.invite = invite;
        c.createdTime = now();
        clients.add(c);
        return c.id;
    }

    /** The platform pays out (HAS_PAID) or refuses (REFUSED, money back) a withdrawal. */
    public synchronized void settleCash(int cashRecordId, boolean paid) {
        for (CashRecord c : cashRecords) {
            if (c.id != cashRecordId) continue;
            c.status = paid ? "HAS_PAID" : "REFUSED";
            addMessage(c.userId, "cash", paid ? "提现成功" : "提现被拒绝", "提现" + c.account + "元" + (paid ? "已到账" : "被拒绝，金额已退回"));
            return;
        }
        throw new Backend.Fail("提现记录不存在");
    }

    /** Sets the shop review state of a store ("0" pending, "1" passed, "2" refused, "3" closed). */
    public synchronized void setStoreReview(int storeId, String statusflag) {
        Store s = store(storeId);
        if (s == null) throw new Backend.Fail("店铺不存在");
        s.statusflag = statusflag;
    }

    /** The platform works on a purchase order: status 1 purchased, 2 completed. */
    public synchronized void setPurchaseOrderStatus(int storePurchaseOrderId, int status) {
        for (PurchaseOrder po : purchaseOrders) if (po.storePurchaseOrderId == storePurchaseOrderId) { po.status = status; return; }
        throw new Backend.Fail("采购单不存在");
    }

    /** The user's newest order, or null. */
    public synchronized Order lastOrder(int userId) {
        for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).userId == userId) return orders.get(i);
        return null;
    }

    /** The newest prepared payment of the user (order or VIP), or null. */
    public synchronized Payment lastPayment(int userId) {
        for (int i = payments.size() - 1; i >= 0; i--) if (payments.get(i).userId == userId) return payments.get(i);
        return null;
    }

    /** Makes a user a reseller (driver 1) with a store; returns the storeId. */
    public synchronized int makeReseller(int userId, String storeName) {
        User u = needUser(userId);
        u.driver = 1;
        Store s = storeOfUser(userId);
        if (s != null) return s.storeId;
        s = new Store();
        s.storeId = newId();
        s.userId = userId;
        s.name = storeName;
        s.logo = "store_logo";
        s.inviteCode = "IV" + s.storeId;
        s.address = u.address;
        s.contactPhone = u.phone;
        s.businessCategory = "生鲜";
        s.communityName = "";
        s.createdTime = now();
        stores.add(s);
        return s.storeId;
    }
}

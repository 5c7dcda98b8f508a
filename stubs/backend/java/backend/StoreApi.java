// Stand-in for the app's backend: the reseller ("push hand") side - store, store goods (picked
// from the platform or own), store orders, purchase orders, customers and join requests, income
// statistics, withdrawals (cash records), feedback.
package backend;

import backend.Backend.Fail;
import backend.Backend.Handler;
import backend.Backend.Page;
import backend.State.CashRecord;
import backend.State.Category;
import backend.State.Client;
import backend.State.Goods;
import backend.State.PurchaseOrder;
import backend.State.Shop;
import backend.State.Store;
import backend.State.StoreGoods;
import backend.State.StoreOrder;
import backend.State.StoreOrderItem;
import backend.State.User;
import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.State.m;
import static backend.State.money;

final class StoreApi {
    private final State s;

    StoreApi(State s) {
        this.s = s;
    }

    void register(Map<String, Handler> r) {
        // ---- store
        r.put("store/user/getStoreDetail", q -> {
            Store st = storeOfUser(q.i("userId"));
            return m("storeId", st.storeId, "name", st.name, "logo", s.img(st.logo), "businessCategory", st.businessCategory,
                    "businessType", st.businessType, "address", st.address, "communityName", st.communityName, "inviteCode", st.inviteCode,
                    "statusflag", st.statusflag, "createdTime", st.createdTime, "contactIdcard", st.contactIdcard,
                    "contactIdcardImage1", img(st.contactIdcardImage1), "contactIdcardImage2", img(st.contactIdcardImage2),
                    "contactIdcardImage3", img(st.contactIdcardImage3), "contactPhone", st.contactPhone, "summary", st.summary,
                    "businessLicense", st.businessLicense, "businessLicenseImage", img(st.businessLicenseImage));
        });
        r.put("store/user/feedback", q -> {
            s.needUser(q.i("userId"));
            if (!q.has("feedback") && !q.has("contact")) throw new Fail("请填写反馈内容");
            Map<String, String> f = new LinkedHashMap<>(q.p);
            f.put("createdTime", State.now());
            s.feedbacks.add(f);
            return null;
        });

        // ---- store goods
        r.put("store/goods/findGoodsList", q -> {
            Store st = storeOfUser(q.i("userId"));
            int cat = q.i("categoryId"), market = q.i("marketId");
            List<Object> rows = new ArrayList<>();
            for (Goods g : s.goods) {
                if ("OUT".equals(g.status) || (market != 0 && s.marketIdOf(g) != market) || (cat != 0 && g.cat1 != cat)) continue;
                StoreGoods mine = null;
                for (StoreGoods sg : s.storeGoods)
                    if (sg.storeId == st.storeId && sg.goodsId == g.goodsId && !"DEL".equals(sg.status)) mine = sg;
                Shop sh = s.shop(g.shopId);
                rows.add(m("goodsId", g.goodsId, "storeGoodsId", mine == null ? 0 : mine.storeGoodsId, "goodsName", g.goodsName,
                        "goodsIcon", s.img(g.images.isEmpty() ? "goods" : g.images.get(0)), "salePrice", String.valueOf(g.salePrice),
                        "initPrice", String.valueOf(g.initPrice), "minAmount", g.minAmount, "unitName", g.unitName, "unitPcs", g.unitPcs,
                        "unitPcsName", g.unitPcsName, "original", g.original, "shopName", sh == null ? "" : sh.shopName, "shopId", g.shopId,
                        "goodsSales", String.valueOf(g.goodsSales), "mallStock", g.mallStock, "mgCatId", g.cat1,
                        "marketId", s.marketIdOf(g), "contentType", g.activity == null ? 1 : 3, "agentGoodsId", State.agentGoodsId(g)));
            }
            return Page.of(rows, q.i("pageNo"), 10);
        });
        r.put("store/goods/findStoreGoodsList", q -> {
            Store st = storeOfUser(q.i("userId"));
            String style = q.s("style", "ALL"), status = q.s("status");
            int cat = q.i("categoryId");
            List<Object> rows = new ArrayList<>();
            for (int i = s.storeGoods.size() - 1; i >= 0; i--) {
                StoreGoods sg = s.storeGoods.get(i);
                if (sg.storeId != st.storeId || "DEL".equals(sg.status)) continue;
                if (!style.equals("ALL") && !style.equals(sg.style)) continue;
                if (status != null && !status.equals(sg.status)) continue;
                if (cat != 0 && sg.mgCatId != cat) continue;
                rows.add(storeGoodsJson(sg));
            }
            return Page.of(rows, q.i("pageNo"), 10);
        });
        r.put("store/goods/findAllGoods", q -> {
            Store st = storeOfUser(q.i("userId"));
            List<Object> rows = new ArrayList<>();
            for (StoreGoods sg : s.storeGoods) if (sg.storeId == st.storeId && "IN".equals(sg.status)) rows.add(storeGoodsJson(sg));
            return m("storeGoodsList", rows);
        });
        r.put("store/goods/detail", q -> storeGoodsJson(needStoreGoods(q.need("storeGoodsId"))));
        r.put("store/goods/unitName", q -> new ArrayList<>(s.unitNames));
        r.put("store/goods/unitPcsName", q -> new ArrayList<>(s.unitPcsNames));
        r.put("store/goods/addGoods", q -> {
            Store st = storeOfUser(q.i("userId"));
            Goods g = s.needGoods(q.need("goodsId"));
            for (StoreGoods sg : s.storeGoods) {
                if (sg.storeId != st.storeId || sg.goodsId != g.goodsId || !"RECOMMEND".equals(sg.style)) continue;
                if (!"DEL".equals(sg.status)) throw new Fail("该商品已在店铺中");
                sg.status = "IN";
                sg.updatedTime = State.now();
                return m("storeGoodsId", sg.storeGoodsId);
            }
            StoreGoods sg = new StoreGoods();
            sg.storeGoodsId = s.newId();
            sg.storeId = st.storeId;
            sg.style = "RECOMMEND";
            sg.createdTime = State.now();
            s.copyPlatformGoods(sg, g);
            s.storeGoods.add(sg);
            return m("storeGoodsId", sg.storeGoodsId);
        });
        r.put("store/goods/addStoreGoods", q -> {
            Store st = storeOfUser(q.i("userId"));
            StoreGoods sg = q.i("storeGoodsId") != 0 ? needStoreGoods(q.i("storeGoodsId")) : null;
            if (sg != null && sg.storeId != st.storeId) throw new Fail("店铺商品不存在");
            if (sg == null && q.i("goodsId") != 0) { // a platform goods personalised before it is put in the shop
                Goods g = s.needGoods(q.i("goodsId"));
                for (StoreGoods old : s.storeGoods) {
                    if (old.storeId != st.storeId || old.goodsId != g.goodsId || !"RECOMMEND".equals(old.style)) continue;
                    if (!"DEL".equals(old.status)) throw new Fail("该商品已在店铺中");
                    sg = old;
                }
                if (sg == null) {
                    sg = new StoreGoods();
                    sg.storeGoodsId = s.newId();
                    sg.storeId = st.storeId;
                    sg.style = "RECOMMEND";
                    sg.createdTime = State.now();
                    s.copyPlatformGoods(sg, g); // kept below, once the checks pass
                }
            }
            String name = q.s("goodsName", sg == null ? null : sg.goodsName);
            if (name == null || name.trim().isEmpty()) throw new Fail("请填写商品名称");
            double price = q.has("salePrice") ? q.d("salePrice") : sg == null ? 0 : sg.salePrice;
            if (price <= 0) throw new Fail("请填写售价");
            if (sg == null) {
                sg = new StoreGoods();
                sg.storeGoodsId = s.newId();
                sg.storeId = st.storeId;
                sg.style = "FREE";
                sg.createdTime = State.now();
                s.storeGoods.add(sg);
            }
            if (!s.storeGoods.contains(sg)) s.storeGoods.add(sg);
            sg.goodsName = name.trim();
            sg.salePrice = money(price);
            if (q.has("original")) sg.original = q.s("original");
            if (q.has("unitName")) sg.unitName = q.s("unitName");
            if (q.has("unitPcs")) sg.unitPcs = q.s("unitPcs");
            if (q.has("unitPcsName")) sg.unitPcsName = q.s("unitPcsName");
            if (q.has("mgCatId")) sg.mgCatId = q.i("mgCatId");
            if (q.has("mgSecondCatId")) sg.mgSecondCatId = q.i("mgSecondCatId");
            if (q.has("initPrice")) sg.initPrice = q.d("initPrice");
            if (q.has("stock")) sg.stock = q.i("stock");
            if (q.has("freightPrice")) sg.freightPrice = q.d("freightPrice");
            if (q.has("minAmount")) sg.minAmount = Math.max(1, q.i("minAmount"));
            if (q.has("summary")) sg.summary = q.s("summary");
            if (q.has("status")) sg.status = q.s("status");
            if (q.has("videoId")) sg.videoId = q.i("videoId");
            JsonElement urls = q.json("goodsUrls");
            if (urls != null && urls.isJsonArray() && urls.getAsJsonArray().size() > 0) {
                sg.images = new ArrayList<>();
                for (JsonElement e : urls.getAsJsonArray()) sg.images.add(e.getAsString());
            }
            sg.updatedTime = State.now();
            return null;
        });
        Handler status = q -> {
            String to = q.s("status");
            if (!"IN".equals(to) && !"OUT".equals(to) && !"DEL".equals(to)) throw new Fail("不支持的商品状态");
            List<Integer> ids = q.ids("storeGoodsIds");
            if (ids.isEmpty()) throw new Fail("请选择商品");
            for (int id : ids) needStoreGoods(id);
            for (int id : ids) { StoreGoods sg = s.storeGoods(id); sg.status = to; sg.updatedTime = State.now(); }
            return ids; // the changed ids (HandGoodsDetailActivity counts a reply without data as a failure)
        };
        r.put("store/goods/batchModifyStatus", status);
        r.put("store/goods/editSummary", q -> {
            StoreGoods sg = needStoreGoods(q.need("storeGoodsId"));
            sg.summary = q.s("summary", "");
            return null;
        });

        // ---- store orders
        r.put("store/order/findStoreOrderList", q -> {
            Store st = needStore(q.i("storeId"));
            Integer want = q.has("status") ? q.i("status") : null;
            List<Object> rows = new ArrayList<>();
            for (int i = s.storeOrders.size() - 1; i >= 0; i--) {
                StoreOrder so = s.storeOrders.get(i);
                if (so.storeId != st.storeId) continue;
                if (want != null && so.status != want && !(want == 9 && so.status == 8)) continue;
                rows.add(storeOrderJson(so));
            }
            return Page.of(rows, q.i("index"), 10);
        });
        r.put("store/order/findStoreOrderDetail", q -> {
            StoreOrder so = s.storeOrder(q.need("storeOrderId"));
            if (so == null) throw new Fail("订单不存在");
            return storeOrderJson(so);
        });
        r.put("store/order/editStoreOrderStatus", q -> {
            StoreOrder so = s.storeOrder(q.need("storeOrderId"));
            if (so == null) throw new Fail("订单不存在");
            int to = q.i("status");
            if (to == 8 && so.status == 0) so.status = 8;
            else if (to == 4 && so.status == 3) so.status = 4;
            else throw new Fail("订单当前状态不能进行该操作");
            if (to == 8) for (StoreOrderItem it : so.items) {
                StoreGoods sg = s.storeGoods(it.storeGoodsId);
                if (sg != null) sg.goodsSales = Math.max(0, sg.goodsSales - it.goodsCount);
            }
            return null;
        });
        r.put("store/order/checkStoreOrder", q -> {
            Store st = needStore(q.i("storeId"));
            int n = 0;
            for (StoreOrder so : s.storeOrders) if (so.storeId == st.storeId && so.status == 3 && so.storePurchaseOrderId == 0) n++;
            return m("hasUndelivery", n > 0 ? 1 : 0);
        });

        // ---- purchase orders
        r.put("store/purchaseOrder/findNeed", q -> {
            Store st = needStore(q.i("storeId"));
            Map<String, List<Object>> byDate = new LinkedHashMap<>();
            List<StoreOrder> need = new ArrayList<>();
            for (StoreOrder so : s.storeOrders) if (so.storeId == st.storeId && so.status == 3 && so.storePurchaseOrderId == 0) need.add(so);
            need.sort(Comparator.comparing((StoreOrder so) -> so.createdTime).reversed());
            for (StoreOrder so : need) {
                User u = s.user(so.userId);
                byDate.computeIfAbsent(so.createdTime.substring(0, 10), k -> new ArrayList<>()).add(m("storeOrderId", so.storeOrderId,
                        "storeOrderNo", so.storeOrderNo, "userName", u == null ? "" : u.name, "userHead", s.img(u == null ? "head_default" : u.head),
                        "goodsCount", count(so), "amount", amount(so), "createdTime", so.createdTime));
            }
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : byDate.entrySet())
                out.add(m("date", e.getKey(), "isDateCheck", false, "needPurchaseStoreOrderVoList", e.getValue()));
            return out;
        });
        r.put("store/purchaseOrder/create", q -> {
            Store st = needStore(q.i("storeId"));
            List<Integer> ids = q.ids("storeOrderIds");
            if (ids.isEmpty()) throw new Fail("请选择订单");
            for (int id : ids) {
                StoreOrder so = s.storeOrder(id);
                if (so == null || so.storeId != st.storeId) throw new Fail("订单不存在");
                if (so.status != 3 || so.storePurchaseOrderId != 0) throw new Fail("订单" + so.storeOrderNo + "无需采购");
            }
            PurchaseOrder po = new PurchaseOrder();
            po.storePurchaseOrderId = s.newId();
            po.storePurchaseOrderNo = "PO" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + po.storePurchaseOrderId;
            po.storeId = st.storeId;
            po.createdTime = State.now();
            po.storeOrderIds.addAll(ids);
            for (int id : ids) s.storeOrder(id).storePurchaseOrderId = po.storePurchaseOrderId;
            s.purchaseOrders.add(po);
            return m("storePurchaseOrderId", po.storePurchaseOrderId);
        });
        r.put("store/purchaseOrder/list", q -> {
            Store st = needStore(q.i("storeId"));
            List<Object> rows = new ArrayList<>();
            for (int i = s.purchaseOrders.size() - 1; i >= 0; i--) {
                PurchaseOrder po = s.purchaseOrders.get(i);
                if (po.storeId == st.storeId) rows.add(purchaseJson(po, false));
            }
            return Page.of(rows, q.i("index"), 10);
        });
        r.put("store/purchaseOrder/detail", q -> {
            for (PurchaseOrder po : s.purchaseOrders) if (po.storePurchaseOrderId == q.i("storePurchaseOrderId")) return purchaseJson(po, true);
            throw new Fail("采购单不存在");
        });

        // ---- customers
        r.put("store/client/clientList", q -> {
            Store st = storeOfUser(q.i("userId"));
            List<Client> list = clients(st, "ACCEPT");
            String sort = q.s("sort", "timedown");
            Comparator<Client> byTime = Comparator.comparing(c -> c.createdTime);
            Comparator<Client> byMoney = Comparator.comparingDouble(c -> spent(st, c.userId));
            switch (sort) {
                case "timeup": list.sort(byTime); break;
                case "moneyup": list.sort(byMoney); break;
                case "moneydown": list.sort(byMoney.reversed()); break;
                default: list.sort(byTime.reversed()); break;
            }
            List<Object> rows = new ArrayList<>();
            for (Client c : list) rows.add(clientJson(st, c));
            return Page.of(rows, q.i("pageNo"), 10);
        });
        r.put("store/client/clientToDeal", q -> {
            Store st = storeOfUser(q.i("userId"));
            List<Object> rows = new ArrayList<>();
            for (Client c : clients(st, "TODEAL")) rows.add(clientJson(st, c));
            return rows;
        });
        r.put("store/client/dealRelation", q -> {
            String type = q.s("type");
            if (!"1".equals(type) && !"2".equals(type)) throw new Fail("参数type错误");
            List<Integer> ids = q.ids("id");
            if (ids.isEmpty()) throw new Fail("请选择客户");
            List<Client> picked = new ArrayList<>();
            for (int id : ids) {
                Client found = null;
                for (Client c : s.clients) if (c.id == id) found = c;
                if (found == null || !found.status.equals("TODEAL")) throw new Fail("申请已处理或不存在");
                picked.add(found);
            }
            for (Client c : picked) {
                c.status = type.equals("1") ? "ACCEPT" : "REFUSE";
                Store st = s.store(c.storeId);
                s.addMessage(c.userId, "system", type.equals("1") ? "申请已通过" : "申请未通过",
                        (st == null ? "店铺" : st.name) + (type.equals("1") ? "已同意您的申请" : "拒绝了您的申请"));
            }
            return null;
        });
        r.put("store/client/count", q -> {
            Store st = storeOfUser(q.i("userId"));
            return m("accept", clients(st, "ACCEPT").size(), "refuse", clients(st, "REFUSE").size(), "todeal", clients(st, "TODEAL").size());
        });
        r.put("store/client/clientHistory", q -> {
            Store st = storeOfUser(q.i("userId"));
            List<Object> rows = new ArrayList<>();
            List<Client> list = clients(st, "2".equals(q.s("type")) ? "REFUSE" : "ACCEPT");
            list.sort(Comparator.comparing((Client c) -> c.createdTime).reversed());
            for (Client c : list) rows.add(clientJson(st, c));
            return Page.of(rows, q.i("pageNo"), 10);
        });

        // ---- income and cash
        r.put("store/account/info", q -> {
            Store st = needStore(q.i("storeId"));
            int orders = 0;
            for (StoreOrder so : s.storeOrders) if (so.storeId == st.storeId && (so.status == 3 || so.status == 4)) orders++;
            return m("cash", canUse(st), "dayIncome", income(st, startOfDay(0)), "monthIncome", income(st, startOfMonth()), "orderCount", orders);
        });
        r.put("store/statistics/income", q -> statistics(needStore(q.i("storeId"))));
        r.put("store/statistics/cashRecordStatistic", q -> statistics(storeOfUser(q.i("userId"))));
        r.put("store/statistics/list", q -> {
            Store st = needStore(q.i("storeId"));
            List<Object[]> recs = new ArrayList<>();
            for (StoreOrder so : s.storeOrders) {
                if (so.storeId != st.storeId || (so.status != 3 && so.status != 4)) continue;
                User u = s.user(so.userId);
                recs.add(new Object[]{so.createdTime, m("userName", u == null ? "" : u.name, "createdTime", so.createdTime,
                        "amount", String.valueOf(amount(so)), "goodsCount", count(so), "status", so.status == 4 ? 2 : 0)});
            }
            for (CashRecord c : s.cashRecords) {
                if (c.userId != st.userId || c.status.equals("REFUSED")) continue;
                recs.add(new Object[]{c.createdTime, m("userName", c.bankUserName, "createdTime", c.createdTime,
                        "amount", "-" + c.account, "goodsCount", 0, "status", 1)});
            }
            recs.sort((a, b) -> ((String) b[0]).compareTo((String) a[0]));
            List<Object> rows = new ArrayList<>();
            for (Object[] rr : recs) rows.add(rr[1]);
            return Page.of(rows, q.i("index"), q.has("size") ? q.i("size") : 10);
        });
        r.put("store/statistics/findIncomeTrendIn30Days", q -> {
            Store st = needStore(q.i("storeId"));
            List<Object> out = new ArrayList<>(); // the last 30 days in 7 buckets (the chart draws exactly 7 points)
            for (int k = 0; k < 7; k++) {
                long from = startOfDay(29 - 30 * k / 7), to = startOfDay(29 - 30 * (k + 1) / 7);
                out.add(trendPoint(st, from, to, new SimpleDateFormat("MM.dd").format(new Date(from)) + "-"
                        + new SimpleDateFormat("MM.dd").format(new Date(to - 1))));
            }
            return out;
        });
        r.put("store/statistics/findIncomeTrendForDay", q -> {
            Store st = needStore(q.i("storeId"));
            int days = Math.max(1, Math.min(7, q.has("day") ? q.i("day") : 7));
            List<Object> out = new ArrayList<>();
            for (int d = days - 1; d >= 0; d--)
                out.add(trendPoint(st, startOfDay(d), startOfDay(d - 1), new SimpleDateFormat("MM月dd日").format(new Date(startOfDay(d)))));
            return out;
        });
        r.put("cashRecord/create", q -> {
            User u = s.needUser(q.i("userId"));
            Store st = storeOfUser(u.userId);
            if (u.payPwd == null) throw new Fail("请先设置提现密码");
            double account = q.d("account");
            if (account <= 0) throw new Fail("请输入提现金额");
            double cash = canUse(st);
            if (account > cash + 0.001) throw new Fail("可提现金额不足，最多可提现" + cash + "元");
            if (!q.has("bankNo")) throw new Fail("请先添加银行卡");
            CashRecord c = new CashRecord();
            c.id = s.newId();
            c.userId = u.userId;
            c.account = money(account);
            c.bankNo = q.s("bankNo");
            c.bankName = q.s("bankName");
            c.bankUserName = q.s("bankUserName");
            c.createdTime = State.now();
            s.cashRecords.add(c);
            s.addMessage(u.userId, "cash", "提现申请已提交", "提现" + c.account + "元已提交，等待审核。");
            return null;
        });
        r.put("cashRecord/find", q -> {
            int userId = q.i("userId");
            List<CashRecord> mine = new ArrayList<>();
            for (CashRecord c : s.cashRecords) if (c.userId == userId) mine.add(c);
            mine.sort(Comparator.comparing((CashRecord c) -> c.createdTime).reversed());
            Page pg = Page.of(mine, q.i("pageNo"), q.has("pageSize") ? q.i("pageSize") : 10);
            Map<String, List<Object>> byMonth = new LinkedHashMap<>();
            for (Object o : pg.rows) {
                CashRecord c = (CashRecord) o;
                byMonth.computeIfAbsent(c.createdTime.substring(0, 7), k -> new ArrayList<>()).add(
                        m("id", c.id, "account", String.valueOf(c.account), "createdTime", c.createdTime, "status", c.status,
                                "bankName", c.bankName, "bankNo", c.bankNo));
            }
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : byMonth.entrySet()) out.add(m("date", e.getKey(), "cashRecordList", e.getValue()));
            return new Page(out, pg.pageSize, mine.size());
        });
    }

    // ------------------------------------------------------------------ helpers

    private String img(String name) {
        return name == null ? null : s.img(name);
    }

    private Store storeOfUser(int userId) {
        s.needUser(userId);
        Store st = s.storeOfUser(userId);
        if (st == null) throw new Fail("您还没有开通店铺");
        return st;
    }

    private Store needStore(int storeId) {
        Store st = s.store(storeId);
        if (st == null) throw new Fail("店铺不存在");
        return st;
    }

    private StoreGoods needStoreGoods(int id) {
        StoreGoods sg = s.storeGoods(id);
        if (sg == null) throw new Fail("店铺商品不存在");
        return sg;
    }

    private Map<String, Object> storeGoodsJson(StoreGoods sg) {
        List<Object> media = new ArrayList<>();
        for (String im : sg.images) media.add(m("mediaType", "IMAGE", "cover", s.ossImg(im), "content", s.img(im), "thirdId", ""));
        if (sg.videoId != 0) media.add(m("mediaType", "VIDEO", "cover", s.img("video_cover"), "content", String.valueOf(sg.videoId),
                "thirdId", String.valueOf(sg.videoId)));
        Category c1 = s.category(sg.mgCatId), c2 = s.category(sg.mgSecondCatId);
        return m("storeGoodsId", sg.storeGoodsId, "storeId", sg.storeId, "goodsId", sg.goodsId, "style", sg.style, "status", sg.status,
                "goodsName", sg.goodsName, "goodsIcon", s.img(sg.images.isEmpty() ? "goods" : sg.images.get(0)), "original", sg.original,
                "unitName", sg.unitName, "unitPcs", sg.unitPcs, "unitPcsName", sg.unitPcsName, "mgCatId", sg.mgCatId,
                "mgCatName", c1 == null ? "" : c1.name, "mgSecondCatId", sg.mgSecondCatId, "mgSecondCatName", c2 == null ? "" : c2.name,
                "initPrice", sg.initPrice, "salePrice", String.valueOf(sg.salePrice), "stock", sg.stock, "freightPrice", sg.freightPrice,
                "minAmount", sg.minAmount, "summary", sg.summary, "goodsSales", sg.goodsSales, "createdTime", sg.createdTime,
                "updatedTime", sg.updatedTime, "userId", s.store(sg.storeId) == null ? 0 : s.store(sg.storeId).userId,
                "showInitPrice", 1, "viewAmount", 0, "mediaResources", media);
    }

    private Map<String, Object> storeOrderJson(StoreOrder so) {
        User u = s.user(so.userId);
        List<Object> items = new ArrayList<>();
        for (StoreOrderItem it : so.items) {
            StoreGoods sg = s.storeGoods(it.storeGoodsId);
            items.add(m("storeGoodsId", it.storeGoodsId, "goodsName", sg == null ? "" : sg.goodsName, "goodsCount", it.goodsCount,
                    "goodsPrice", it.goodsPrice, "goodsOriginal", sg == null ? "" : sg.original, "goodsUnitName", sg == null ? "" : sg.unitName,
                    "goodsUnitPcs", sg == null ? "" : sg.unitPcs, "goodsUnitPcsName", sg == null ? "" : sg.unitPcsName,
                    "goodsIcon", s.img(sg == null || sg.images.isEmpty() ? "goods" : sg.images.get(0))));
        }
        return m("storeOrderId", so.storeOrderId, "storeOrderNo", so.storeOrderNo, "status", so.status, "payAmount", amount(so),
                "goodsCount", count(so), "createdTime", so.createdTime,
                "user", m("userId", so.userId, "name", u == null ? "" : u.name, "head", s.img(u == null ? "head_default" : u.head),
                        "phone", u == null ? "" : u.phone, "address", u == null ? "" : u.address),
                "storeOrderItemList", items);
    }

    private Map<String, Object> purchaseJson(PurchaseOrder po, boolean withGoods) {
        Map<String, Object> j = m("storePurchaseOrderId", po.storePurchaseOrderId, "storePurchaseOrderNo", po.storePurchaseOrderNo,
                "createdTime", po.createdTime, "orderCount", po.storeOrderIds.size(), "status", po.status, "storeId", po.storeId);
        List<Object> recommend = new ArrayList<>(), custom = new ArrayList<>();
        Map<Integer, Object[]> merged = new LinkedHashMap<>(); // storeGoodsId → {item json, count}
        for (int id : po.storeOrderIds) {
            StoreOrder so = s.storeOrder(id);
            if (so == null) continue;
            for (StoreOrderItem it : so.items) {
                StoreGoods sg = s.storeGoods(it.storeGoodsId);
                if (sg == null) continue;
                Object[] e = merged.get(sg.storeGoodsId);
                if (e == null) {
                    Map<String, Object> item = m("storePurchaseOrderItemId", s.newId(), "storePurchaseOrderId", po.storePurchaseOrderId,
                            "storeId", po.storeId, "storeOrderId", so.storeOrderId, "storeOrderNo", so.storeOrderNo,
                            "storeGoodsId", sg.storeGoodsId, "goodsId", sg.goodsId, "goodsName", sg.goodsName,
                            "goodsIcon", s.img(sg.images.isEmpty() ? "goods" : sg.images.get(0)), "goodsOriginal", sg.original,
                            "goodsPrice", sg.style.equals("RECOMMEND") && s.goods(sg.goodsId) != null ? s.goods(sg.goodsId).salePrice : sg.salePrice,
                            "goodsFreightPrice", sg.freightPrice, "goodsUnitName", sg.unitName, "goodsUnitPcs", sg.unitPcs,
                            "goodsUnitPcsName", sg.unitPcsName, "createdTime", po.createdTime);
                    e = new Object[]{item, 0};
                    merged.put(sg.storeGoodsId, e);
                }
                e[1] = (Integer) e[1] + it.goodsCount;
            }
        }
        for (Object[] e : merged.values()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> item = (Map<String, Object>) e[0];
            int n = (Integer) e[1];
            item.put("goodsCount", n);
            item.put("goodsAmount", money(((Number) item.get("goodsPrice")).doubleValue() * n));
            StoreGoods sg = s.storeGoods((Integer) item.get("storeGoodsId"));
            if ("RECOMMEND".equals(sg.style)) {
                Goods g = s.goods(sg.goodsId);
                recommend.add(m("goodsVo", m("goodsId", sg.goodsId, "goodsName", g == null ? sg.goodsName : g.goodsName,
                        "icon", item.get("goodsIcon"), "original", sg.original, "salePrice", item.get("goodsPrice"),
                        "unitName", sg.unitName, "unitPcs", sg.unitPcs, "unitPcsName", sg.unitPcsName), "storePurchaseOrderItemVo", item));
            } else {
                custom.add(item);
            }
        }
        if (withGoods) {
            j.put("recommendGoods", recommend);
            j.put("customGoods", custom);
        }
        return j;
    }

    private List<Client> clients(Store st, String status) {
        List<Client> out = new ArrayList<>();
        for (Client c : s.clients) if (c.storeId == st.storeId && c.status.equals(status)) out.add(c);
        return out;
    }

    private Map<String, Object> clientJson(Store st, Client c) {
        User u = s.user(c.userId);
        return m("id", c.id, "userId", c.userId, "name", u == null ? "" : u.name, "head", s.img(u == null ? "head_default" : u.head),
                "phone", u == null ? "" : u.phone, "address", u == null ? "" : s.regionName(u.cityId) + s.regionName(u.districtId) + u.address,
                "enterpriseName", c.enterpriseName, "userType", c.userType, "money", spent(st, c.userId), "invite", c.invite,
                "createdTime", c.createdTime);
    }

    private double spent(Store st, int userId) {
        double sum = 0;
        for (StoreOrder so : s.storeOrders) if (so.storeId == st.storeId && so.userId == userId && (so.status == 3 || so.status == 4)) sum += amount(so);
        return money(sum);
    }

    private static int count(StoreOrder so) {
        int n = 0;
        for (StoreOrderItem it : so.items) n += it.goodsCount;
        return n;
    }

    private static double amount(StoreOrder so) {
        double sum = 0;
        for (StoreOrderItem it : so.items) sum += it.goodsPrice * it.goodsCount;
        return money(sum);
    }

    /** Income of paid orders (3, 4) created in [from, to). */
    private double income(Store st, long from, long to) {
        double sum = 0;
        for (StoreOrder so : s.storeOrders) {
            if (so.storeId != st.storeId || (so.status != 3 && so.status != 4)) continue;
            long t = State.parse(so.createdTime);
            if (t >= from && t < to) sum += amount(so);
        }
        return money(sum);
    }

    private double income(Store st, long from) {
        return income(st, from, Long.MAX_VALUE);
    }

    /** Withdrawable: delivered orders' income less withdrawals not refused. */
    private double canUse(Store st) {
        double sum = 0;
        for (StoreOrder so : s.storeOrders) if (so.storeId == st.storeId && so.status == 4) sum += amount(so);
        for (CashRecord c : s.cashRecords) if (c.userId == st.userId && !c.status.equals("REFUSED")) sum -= c.account;
        return money(Math.max(0, sum));
    }

    private Map<String, Object> statistics(Store st) {
        double inDeal = 0, inPaid = 0, hasPaid = 0;
        for (StoreOrder so : s.storeOrders) if (so.storeId == st.storeId && so.status == 3) inDeal += amount(so);
        for (CashRecord c : s.cashRecords) {
            if (c.userId != st.userId) continue;
            if (c.status.equals("HAS_PAID")) hasPaid += c.account;
            else if (!c.status.equals("REFUSED")) inPaid += c.account;
        }
        return m("day", str(income(st, startOfDay(0))), "week", str(income(st, startOfDay(6))), "month", str(income(st, startOfMonth())),
                "canUse", str(canUse(st)), "inDeal", str(money(inDeal)), "inPaid", str(money(inPaid)), "hasPaid", str(money(hasPaid)));
    }

    private Map<String, Object> trendPoint(Store st, long from, long to, String name) {
        return m("date", new SimpleDateFormat("yyyyMMdd").format(new Date(from)), "dateName", name,
                "amount", String.valueOf(income(st, from, to)));
    }

    private static String str(double v) {
        return String.format("%.2f", v);
    }

    /** Midnight daysAgo days back (negative = in the future). */
    private static long startOfDay(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c.getTimeInMillis();
    }

    private static long startOfMonth() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startOfDay(0));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }
}

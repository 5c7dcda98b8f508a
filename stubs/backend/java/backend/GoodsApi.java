// Stand-in for the app's backend: home page (banners, marquee, VR, live rooms), categories,
// search, goods lists and detail, favourites, price-drop reminders, shops, video tokens.
package backend;

import backend.Backend.Fail;
import backend.Backend.Handler;
import backend.Backend.Page;
import backend.State.Banner;
import backend.State.Category;
import backend.State.Goods;
import backend.State.LiveRoom;
import backend.State.Market;
import backend.State.Order;
import backend.State.Shop;
import backend.State.User;
import backend.State.Vr;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.State.m;

/**
 * Registers request handlers, keyed by path, that answer home, category, search, goods, favourite,
 * reminder, shop and video requests from the shared State s, reading parameters through the
 * request and returning maps, lists or Page results. Most goods lists go through inMarket, which
 * drops goods whose status is "OUT" and, for a nonzero market id, keeps only that market;
 * categoriesOfMarket keeps the top-level categories that have at least one such goods. Favourites,
 * subscriptions and focus entries are keyed "userId:goodsId", and favorite/findGoods splits keys
 * of that form back into the two ids.
 */
final class GoodsApi {
    private final State s;

    GoodsApi(State s) {
        this.s = s;
    }

    void register(Map<String, Handler> r) {
        // ---- home
        r.put("user/entryVr", q -> {
            int market = q.i("marketId");
            String type = q.s("type");
            List<Object> out = new ArrayList<>();
            for (Vr v : s.vrs) {
                if (market != 0 && v.marketId != market) continue;
                if (type != null && !type.equals(v.type)) continue;
                out.add(m("name", v.name, "logo", s.img(v.logo), "vrUrl", v.vrUrl != null && v.vrUrl.startsWith("/") ? s.baseUrl + v.vrUrl : v.vrUrl));
            }
            return out;
        });
        r.put("homePageRecommend/list", q -> {
            List<Object> out = new ArrayList<>();
            for (Banner b : s.banners) {
                if (b.marketId != q.i("marketId")) continue;
                String value = b.targetValue != null && b.targetValue.startsWith("/") ? s.baseUrl + b.targetValue : b.targetValue;
                out.add(m("imageUrl", s.img(b.imageUrl), "targetType", b.targetType, "targetValue", value));
            }
            return out;
        });
        r.put("order/newInfo", q -> {
            int market = q.i("marketId");
            List<String> info = new ArrayList<>();
            for (int i = s.orders.size() - 1; i >= 0 && info.size() < 5; i--) {
                Order o = s.orders.get(i);
                if (o.marketId != market || o.merchants.isEmpty() || o.merchants.get(0).items.isEmpty()) continue;
                User u = s.user(o.userId);
                info.add(State.mask(u == null ? "" : u.phone) + " 采购了" + o.merchants.get(0).items.get(0).goodsName);
            }
            Market mk = s.market(market);
            if (mk != null) info.addAll(mk.news);
            return m("info", info);
        });
        r.put("live/roomList", q -> {
            List<Object> out = new ArrayList<>();
            for (LiveRoom lr : s.liveRooms)
                out.add(m("id", lr.id, "title", lr.title, "icon", s.img(lr.icon), "userName", lr.userName, "userHead", s.img(lr.userHead),
                        "watchCount", lr.watchCount, "timIdentify", lr.timIdentify));
            return Page.of(out, q.i("pageNo"), q.has("pageSize") ? q.i("pageSize") : 10);
        });
        r.put("live/updateTim", q -> null);

        // ---- categories
        r.put("agentGoodsCategory/listV2", q -> {
            List<Object> list = new ArrayList<>();
            for (Category c1 : categoriesOfMarket(q.i("marketId"))) {
                List<Object> l2 = new ArrayList<>();
                for (Category c2 : c1.children) {
                    List<Object> l3 = new ArrayList<>();
                    for (Category c3 : c2.children) l3.add(m("id", c3.id, "name", c3.name, "icon", icon(c3)));
                    l2.add(m("id", c2.id, "name", c2.name, "icon", icon(c2), "children", l3));
                }
                list.add(m("id", String.valueOf(c1.id), "name", c1.name, "icon", icon(c1), "children", l2));
            }
            return m("host", s.baseUrl + "/img/", "list", list);
        });
        r.put("agentGoodsCategory/find", q -> {
            List<Object> out = new ArrayList<>();
            for (Category c : categoriesOfMarket(q.i("marketId"))) {
                String im = s.img(c.icon == null ? "cat_" + c.id : c.icon);
                out.add(m("categoryId", c.id, "categoryName", c.name, "imageDefault", im, "iconDefault", im, "iconSelected", im, "categoryIcon", im));
            }
            return out;
        });
        r.put("agentGoodsCategory/list", q -> {
            List<Object> out = new ArrayList<>();
            for (Category c1 : s.categories) {
                List<Object> kids = new ArrayList<>();
                for (Category c2 : c1.children) kids.add(m("id", c2.id, "name", c2.name, "isSelected", 0));
                out.add(m("id", c1.id, "name", c1.name, "children", kids));
            }
            return out;
        });

        // ---- search
        r.put("search/recommend/list", q -> {
            List<Object> out = new ArrayList<>();
            for (String t : s.hotTags) out.add(m("content", t));
            return out;
        });
        r.put("search/find", q -> {
            String key = q.s("key", "");
            Set<String> names = new LinkedHashSet<>();
            for (Goods g : inMarket(q.i("marketId"))) if (g.goodsName.contains(key)) names.add(g.goodsName);
            for (Category c : allCategories()) if (!key.isEmpty() && c.name.contains(key)) names.add(c.name);
            List<Object> rows = new ArrayList<>();
            for (String n : names) rows.add(m("name", n));
            Page pg = Page.of(rows, q.i("pageNo"), q.has("pageSize") ? q.i("pageSize") : 10);
            return m("list", pg.rows, "total", rows.size());
        });
        r.put("search/findList", q -> {
            String key = q.s("key", "");
            int c1 = q.i("mgCatId"), c2 = q.i("mgSecondCatId"), c3 = q.i("mgThirdCatId");
            List<Goods> matched = new ArrayList<>();
            Set<String> first = new LinkedHashSet<>(), second = new LinkedHashSet<>(), third = new LinkedHashSet<>();
            for (Goods g : inMarket(q.i("marketId"))) {
                if (!g.goodsName.contains(key)) continue; // goods are found by name
                first.add(String.valueOf(g.cat1));
                second.add(String.valueOf(g.cat2));
                third.add(String.valueOf(g.cat3));
                if (c1 != 0 && g.cat1 != c1) continue;
                if (c2 != 0 && g.cat2 != c2) continue;
                if (c3 != 0 && g.cat3 != c3) continue;
                matched.add(g);
            }
            sort(matched, q.s("sort"));
            List<Object> rows = new ArrayList<>();
            for (Goods g : matched) rows.add(s.goodsJson(g, q.i("userId")));
            Page pg = Page.of(rows, q.i("pageNo"), q.has("pageSize") ? q.i("pageSize") : 10);
            return m("list", pg.rows, "total", rows.size(), "category", m("market_first_category_id", new ArrayList<>(first),
                    "market_second_category_id", new ArrayList<>(second), "market_third_category_id", new ArrayList<>(third)));
        });

        // ---- goods lists and detail
        r.put("goods/findMarketCategoryGoodses", q -> {
            int cat = q.i("categoryId");
            List<Object> rows = new ArrayList<>();
            for (Goods g : inMarket(q.i("marketId"))) if (cat == 0 || g.cat1 == cat) rows.add(s.goodsJson(g, q.i("userId")));
            return Page.of(rows, q.i("pageNo"), 10);
        });
        r.put("goods/findActivityGoodses", q -> {
            int cat = q.i("mgCatId");
            List<Object> rows = new ArrayList<>();
            for (Goods g : inMarket(q.i("marketId")))
                if (g.activity != null && (cat == 0 || g.cat1 == cat)) rows.add(s.goodsJson(g, q.i("userId")));
            return Page.of(rows, q.i("pageNo"), 10);
        });
        r.put("goods/findShopGoodses", q -> {
            int shopId = q.need("shopId");
            List<Object> rows = new ArrayList<>();
            for (Goods g : s.goods) if (g.shopId == shopId && !"OUT".equals(g.status)) rows.add(s.goodsJson(g, q.i("userId")));
            return Page.of(rows, q.i("pageNo"), 10);
        });
        r.put("goods/findShopActivityGoodses", q -> {
            int shopId = q.need("shopId");
            List<Goods> pick = new ArrayList<>();
            for (Goods g : s.goods) if (g.shopId == shopId && g.activity != null && !"OUT".equals(g.status)) pick.add(g);
            if (pick.isEmpty()) { // no activity: the shop's best sellers
                for (Goods g : s.goods) if (g.shopId == shopId && !"OUT".equals(g.status)) pick.add(g);
                pick.sort(Comparator.comparingInt((Goods g) -> g.goodsSales).reversed());
                if (pick.size() > 4) pick = new ArrayList<>(pick.subList(0, 4));
            }
            List<Object> rows = new ArrayList<>();
            for (Goods g : pick) rows.add(s.goodsJson(g, q.i("userId")));
            return rows;
        });
        r.put("goods/detail", q -> {
            Goods g = null;
            if (q.i("goodsActivityId") > 0) g = s.goodsByActivity(q.i("goodsActivityId"));
            if (g == null) g = s.goodsByIds(q.i("goodsId"), q.i("agentGoodsId"));
            if (g == null) throw new Fail("商品不存在");
            return s.goodsJson(g, q.i("userId"));
        });
        r.put("goods/activityDetail", q -> {
            String text = s.rules.get(String.valueOf(q.i("activityType")));
            return m("summery", text == null ? "" : text, "rule", text == null ? "" : text);
        });

        // ---- favourites, reminders
        r.put("favorite/addGoods", q -> {
            s.needUser(q.i("userId"));
            Goods g = s.needGoods(q.i("goodsId"));
            s.favorites.put(q.i("userId") + ":" + g.goodsId, q.has("categoryId") ? q.i("categoryId") : g.cat1);
            return null;
        });
        r.put("favorite/deleteGoods", q -> {
            if (s.favorites.remove(q.i("userId") + ":" + q.i("goodsId")) == null) throw new Fail("该商品未收藏");
            return null;
        });
        r.put("favorite/findGoods", q -> {
            int userId = q.i("userId"), cat = q.i("categoryId");
            List<Object> rows = new ArrayList<>();
            List<String> keys = new ArrayList<>(s.favorites.keySet());
            for (int i = keys.size() - 1; i >= 0; i--) {
                String[] p = keys.get(i).split(":");
                if (Integer.parseInt(p[0]) != userId) continue;
                Goods g = s.goods(Integer.parseInt(p[1]));
                if (g == null) continue;
                if (cat != 0 && g.cat1 != cat && s.favorites.get(keys.get(i)) != cat) continue;
                rows.add(s.goodsJson(g, userId));
            }
            return Page.of(rows, q.i("pageNo"), 10);
        });
        r.put("user/subscribe", q -> {
            s.needUser(q.i("userId"));
            Goods g = s.needGoods(q.i("goodsId"));
            String key = q.i("userId") + ":" + g.goodsId;
            if (q.i("status") == 1) s.subscriptions.add(key); else s.subscriptions.remove(key);
            return null;
        });
        r.put("user/focus", q -> {
            s.needUser(q.i("userId"));
            Goods g = s.needGoods(q.i("goodsId"));
            String key = q.i("userId") + ":" + g.goodsId;
            if (q.i("status") == 1) s.focus.add(key); else s.focus.remove(key);
            return null;
        });

        // ---- shops
        r.put("shop/detail", q -> {
            Shop sh = shop(q);
            int count = 0;
            for (Goods g : s.goods) if (g.shopId == sh.shopId && !"OUT".equals(g.status)) count++;
            Market mk = s.market(sh.marketId);
            return m("shopId", sh.shopId, "shopName", sh.shopName, "merchantName", sh.merchantName, "merchantPhone", sh.merchantPhone,
                    "merchantHead", s.img(sh.merchantHead), "address", sh.address, "shopBackground", s.img(sh.shopBackground),
                    "shopLocalNo", sh.shopLocalNo, "shopIcon", s.img(sh.icon), "marketName", mk == null ? "" : mk.name, "goodsCount", count);
        });
        r.put("shop/findRongYun", q -> s.rongYun(shop(q)));

        // ---- video (no real video service: ids and addresses of this stand-in)
        Handler vod = q -> {
            String id = q.s("video", "vid" + s.newId());
            return m("videoId", id, "uploadAddress", "standin", "uploadAuth", "standin", "requestId", "req" + id);
        };
        r.put("vod/upload", vod);
        r.put("vod/refresh", vod);
        r.put("vod/play", q -> m("cover", s.img("video_cover"), "playUrl", s.baseUrl + "/download/video.mp4"));
    }

    private Shop shop(Backend.Req q) {
        Shop sh = s.shop(q.need("shopId"));
        if (sh == null) throw new Fail("店铺不存在");
        return sh;
    }

    private String icon(Category c) {
        String n = c.icon == null ? "cat_" + c.id : c.icon;
        return n.contains(".") ? n : n + ".png";
    }

    /** Goods on sale in the market (all markets if 0). */
    private List<Goods> inMarket(int marketId) {
        List<Goods> out = new ArrayList<>();
        for (Goods g : s.goods) if (!"OUT".equals(g.status) && (marketId == 0 || s.marketIdOf(g) == marketId)) out.add(g);
        return out;
    }

    private List<Category> categoriesOfMarket(int marketId) {
        List<Category> out = new ArrayList<>();
        for (Category c : s.categories) {
            for (Goods g : inMarket(marketId)) if (g.cat1 == c.id) { out.add(c); break; }
        }
        return out;
    }

    private List<Category> allCategories() {
        List<Category> out = new ArrayList<>();
        for (Category c1 : s.categories) {
            out.add(c1);
            for (Category c2 : c1.children) { out.add(c2); out.addAll(c2.children); }
        }
        return out;
    }


    private static void sort(List<Goods> list, String sort) {
        if (sort == null) return;
        switch (sort) {
            case "price_asc": list.sort(Comparator.comparingDouble(g -> g.salePrice)); break;
            case "price_desc": list.sort(Comparator.comparingDouble((Goods g) -> g.salePrice).reversed()); break;
            case "sales_asc": list.sort(Comparator.comparingInt(g -> g.goodsSales)); break;
            case "sales_desc": list.sort(Comparator.comparingInt((Goods g) -> g.goodsSales).reversed()); break;
            default: break;
        }
    }
}

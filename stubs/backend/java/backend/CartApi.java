// Stand-in for the app's backend: the cart of each user (lines by goods, grouped by shop in the
// market), the cart badge, the free-shipping threshold and freight.
package backend;

import backend.Backend.Fail;
import backend.Backend.Handler;
import backend.State.CartLine;
import backend.State.CouponDef;
import backend.State.Goods;
import backend.State.Market;
import backend.State.Shop;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.State.m;

final class CartApi {
    private final State s;

    CartApi(State s) {
        this.s = s;
    }

    void register(Map<String, Handler> r) {
        r.put("cart/add", q -> {
            int userId = s.needUser(q.i("userId")).userId;
            Goods g = s.goodsByIds(q.i("goodsId"), q.i("agentGoodsId"));
            if (g == null) throw new Fail("商品不存在");
            int count = q.i("goodsCount");
            if (count <= 0) throw new Fail("请输入购买数量");
            add(userId, g, count, q.i("agentShopId"));
            return m("cartNum", lineCount(userId, s.marketIdOf(g)));
        });
        r.put("cart/addOneGoods", q -> {
            int userId = s.needUser(q.i("userId")).userId;
            Goods g = s.goodsByIds(q.i("goodsId"), q.i("agentGoodsId"));
            if (g == null) throw new Fail("商品不存在");
            CartLine line = line(userId, g.goodsId);
            add(userId, g, line == null ? Math.max(1, g.minAmount) : 1, q.i("agentShopId"));
            return m("cartNum", lineCount(userId, s.marketIdOf(g)));
        });
        r.put("cart/modify", q -> {
            CartLine line = ownLine(q.i("userId"), q.need("cartId"));
            Goods g = s.needGoods(line.goodsId);
            int count = q.i("goodsCount");
            if (count < Math.max(1, g.minAmount)) throw new Fail("该商品" + Math.max(1, g.minAmount) + g.unitName + "起购");
            if (count > g.mallStock) throw new Fail("库存不足，最多可购买" + g.mallStock + g.unitName);
            line.count = count;
            return m("goodsNum", count);
        });
        Handler del = q -> {
            int userId = q.i("userId");
            List<Integer> ids = q.ids("cartIds");
            if (ids.isEmpty()) throw new Fail("请选择要删除的商品");
            for (int id : ids) ownLine(userId, id);
            s.cart.removeIf(l -> l.userId == userId && ids.contains(l.cartId));
            return null;
        };
        r.put("cart/del", del);
        r.put("cart/batchDel", del);
        r.put("cart/clearOutGoods", q -> {
            int userId = q.i("userId");
            s.cart.removeIf(l -> l.userId == userId && !buyable(s.goods(l.goodsId), l.count));
            return null;
        });
        r.put("cart/find", q -> {
            int userId = q.i("userId"), marketId = q.i("marketId");
            Map<Integer, List<CartLine>> byShop = new LinkedHashMap<>();
            for (CartLine l : s.cart) {
                Goods g = s.goods(l.goodsId);
                if (l.userId != userId || g == null || (marketId != 0 && s.marketIdOf(g) != marketId)) continue;
                byShop.computeIfAbsent(g.shopId, k -> new ArrayList<>()).add(l);
            }
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Integer, List<CartLine>> e : byShop.entrySet()) {
                Shop sh = s.shop(e.getKey());
                List<Object> goodses = new ArrayList<>();
                for (CartLine l : e.getValue()) {
                    Goods g = s.goods(l.goodsId);
                    Map<String, Object> j = s.goodsJson(g, userId);
                    j.put("cartId", l.cartId);
                    j.put("count", l.count);
                    j.put("status", buyable(g, l.count) ? "IN" : "OUT");
                    goodses.add(j);
                }
                List<Object> coupons = new ArrayList<>();
                for (CouponDef d : s.couponDefs) if (d.shopId == e.getKey()) coupons.add(couponDefJson(d));
                out.add(m("shopId", e.getKey(), "shopName", sh == null ? "" : sh.shopName, "shopIcon", s.img(sh == null ? "" : sh.icon),
                        "shopGoodsCount", goodses.size(), "couponVos", coupons, "goodses", goodses));
            }
            return out;
        });
        r.put("cart/findNum", q -> m("num", lineCount(q.i("userId"), q.i("marketId"))));
        r.put("cart/findGoodsNum", q -> {
            CartLine l = line(q.i("userId"), q.i("goodsId"));
            return m("goodsNum", l == null ? 0 : l.count);
        });
        r.put("cart/minPrice", q -> {
            Market mk = s.market(q.i("marketId"));
            if (mk == null) return m("display", 0, "minPrice", 0);
            return m("display", 1, "minPrice", mk.freeFreightOver);
        });
        r.put("cart/freightPrice", q -> {
            int userId = q.i("userId");
            double total = 0;
            int marketId = q.i("marketId");
            for (int id : q.ids("cartIds")) {
                CartLine l = ownLine(userId, id);
                Goods g = s.needGoods(l.goodsId);
                total += g.salePrice * l.count;
                if (marketId == 0) marketId = s.marketIdOf(g);
            }
            return freightJson(marketId, total);
        });
        r.put("cart/activityFreightPrice", q -> {
            Goods g = s.goodsByActivity(q.need("goodsActivityId"));
            if (g == null) throw new Fail("活动不存在");
            int count = Math.max(1, q.i("goodsCount"));
            int marketId = q.i("marketId") != 0 ? q.i("marketId") : s.marketIdOf(g);
            return freightJson(marketId, g.activity.goodsPrice * count);
        });
    }

    private Map<String, Object> freightJson(int marketId, double goodsTotal) {
        Market mk = s.market(marketId);
        double min = mk == null ? 0 : mk.freeFreightOver;
        return m("freightPrice", s.freightFor(marketId, goodsTotal), "minPrice", String.valueOf(min), "minPriceStr", "满" + min + "元免运费");
    }

    Map<String, Object> couponDefJson(CouponDef d) {
        return m("couponId", d.couponId, "shopId", d.shopId, "amount", d.amount, "useAmount", d.useAmount, "receiceAmount", d.receiceAmount,
                "sendRules", d.sendRules, "beginTime", State.now(), "endTime", State.fmt(System.currentTimeMillis() + d.days * State.DAY));
    }

    private void add(int userId, Goods g, int count, int agentShopId) {
        if (!"IN".equals(g.status)) throw new Fail("该商品已下架");
        if (g.activity != null) throw new Fail("活动商品请直接购买");
        CartLine line = line(userId, g.goodsId);
        int total = count + (line == null ? 0 : line.count);
        if (total < Math.max(1, g.minAmount)) throw new Fail("该商品" + Math.max(1, g.minAmount) + g.unitName + "起购");
        if (total > g.mallStock) throw new Fail(g.mallStock <= 0 ? "该商品已售罄" : "库存不足，最多可购买" + g.mallStock + g.unitName);
        if (line == null) {
            line = new CartLine();
            line.cartId = s.newId();
            line.userId = userId;
            line.goodsId = g.goodsId;
            line.agentShopId = agentShopId;
            line.agentGoodsId = State.agentGoodsId(g);
            s.cart.add(line);
        }
        line.count = total;
    }

    private boolean buyable(Goods g, int count) {
        return g != null && "IN".equals(g.status) && g.mallStock >= Math.max(count, g.minAmount) && g.mallStock > 0;
    }

    private CartLine line(int userId, int goodsId) {
        for (CartLine l : s.cart) if (l.userId == userId && l.goodsId == goodsId) return l;
        return null;
    }

    private CartLine ownLine(int userId, int cartId) {
        for (CartLine l : s.cart) if (l.cartId == cartId && l.userId == userId) return l;
        throw new Fail("购物车中没有该商品");
    }

    private int lineCount(int userId, int marketId) {
        int n = 0;
        for (CartLine l : s.cart) {
            Goods g = s.goods(l.goodsId);
            if (l.userId == userId && g != null && (marketId == 0 || s.marketIdOf(g) == marketId)) n++;
        }
        return n;
    }
}

// Stand-in for the app's backend: sourcing demands (post, change after the agent's quote, history
// of operations) and the demand order made from a confirmed demand. The agent's side (quote,
// confirm, refuse) is done by tests through State.quoteDemand / confirmDemand / refuseDemand.
package backend;

import backend.Backend.Fail;
import backend.Backend.Handler;
import backend.Backend.Page;
import backend.State.Agent;
import backend.State.Demand;
import backend.State.DemandItem;
import backend.State.DemandOp;
import backend.State.Item;
import backend.State.MerchantOrder;
import backend.State.Order;
import backend.State.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.State.m;
import static backend.State.money;

final class DemandApi {
    private final State s;

    DemandApi(State s) {
        this.s = s;
    }

    void register(Map<String, Handler> r) {
        r.put("orderDemand/unitName", q -> new ArrayList<>(s.demandUnits));
        r.put("orderDemand/createNeedOrder", q -> {
            User u = s.needUser(q.i("userId"));
            Demand d = new Demand();
            d.id = s.newId();
            d.userId = u.userId;
            d.agentUserId = q.i("agentUserId") != 0 ? q.i("agentUserId") : u.agentUserId;
            d.agentShopId = q.i("agentShopId") != 0 ? q.i("agentShopId") : u.agentShopId;
            d.marketId = q.i("marketId") != 0 ? q.i("marketId") : s.marketOfAgent(d.agentUserId);
            d.items = items(q);
            d.remarks = q.s("remarks", "");
            d.demandStatus = "PUBLISH";
            d.createdTime = State.now();
            s.demands.add(d);
            s.addDemandOp(d, "PUBLISH", "您提交了采购需求，共" + d.items.size() + "种商品");
            State.log("demand " + d.id + " published by user " + u.userId);
            return m("orderDemandId", d.id);
        });
        r.put("orderDemand/modifyOrderDemandItem", q -> {
            Demand d = own(q, q.need("orderDemandId"));
            if (!d.demandStatus.equals("EXCHANGE")) throw new Fail("当前需求状态不能修改");
            List<DemandItem> changed = items(q);
            for (DemandItem di : changed) // a line sent without price keeps the agent's quote
                if (di.salePrice == 0) for (DemandItem old : d.items) if (old.goodsName.equals(di.goodsName)) di.salePrice = old.salePrice;
            d.items = changed;
            if (q.has("remarks")) d.remarks = q.s("remarks");
            d.demandStatus = "EDITED";
            s.addDemandOp(d, "EDITED", "您修改了采购需求");
            return m("orderDemandId", d.id);
        });
        r.put("orderDemand/detailNeedOrder", q -> {
            List<Object> rows = new ArrayList<>();
            for (int i = s.demands.size() - 1; i >= 0; i--) {
                Demand d = s.demands.get(i);
                if (d.userId == q.i("userId")) rows.add(demandJson(d));
            }
            return Page.of(rows, q.i("pageNo"), 10);
        });
        r.put("orderDemand/findOrderDemandOperation", q -> {
            Demand d = own(q, q.need("orderDemandId"));
            List<Object> out = new ArrayList<>();
            for (DemandOp op : d.ops)
                out.add(m("type", op.type, "description", op.description, "createdTime", op.createdTime, "agentUserIcon", s.img(op.agentUserIcon)));
            return out;
        });
        r.put("orderDemand/findDemandByOrderId", q -> {
            int orderId = q.need("orderId");
            for (Demand d : s.demands) if (d.orderId == orderId) return demandJson(d);
            throw new Fail("需求不存在");
        });
        r.put("orderDemand/detailNeedOrderItem", q -> {
            Demand d = own(q, q.need("orderDemandId"));
            return m("remarks", d.remarks, "orderDemandItemList", itemsJson(d));
        });
        r.put("orderDemand/freightPrice", q -> {
            Demand d = own(q, q.need("orderDemandId"));
            return m("freightPrice", s.freightFor(d.marketId, total(d)));
        });
        r.put("orderDemand/makeOrder", q -> {
            User u = s.needUser(q.i("userId"));
            Demand d = own(q, q.need("orderDemandId"));
            if (!d.demandStatus.equals("CONFIRM")) throw new Fail("需求尚未确认，不能下单");
            Order o = s.newOrder(u, 2, q.i("receiptAddressId"), d.marketId);
            o.demandId = d.id;
            MerchantOrder mo = new MerchantOrder();
            mo.merchantId = s.newId();
            mo.shopId = 0;
            mo.remark = q.s("remarks", d.remarks);
            for (DemandItem di : d.items) {
                Item it = new Item();
                it.itemId = s.newId();
                it.goodsName = di.goodsName;
                it.goodsIcon = "demand_goods";
                it.unitName = di.unitName;
                it.goodsPrice = di.salePrice;
                it.goodsCount = di.goodsCount;
                mo.items.add(it);
            }
            o.merchants.add(mo);
            o.goodsAmount = total(d);
            o.freightPrice = s.freightFor(d.marketId, o.goodsAmount);
            o.payAmount = money(o.goodsAmount + o.freightPrice);
            o.payType = 1;
            o.payChannel = q.i("payType") == 3 ? 3 : 1;
            o.status = "USER_UNPAYMENT";
            mo.status = o.status;
            s.orders.add(o);
            d.orderId = o.id;
            d.demandStatus = "FINISHED";
            s.addDemandOp(d, "FINISHED", "您已下单，订单号" + o.orderNo);
            State.log("demand " + d.id + " ordered: order " + o.id + ", pay " + o.payAmount);
            return m("orderId", o.id);
        });
    }

    /** Lines from goodsList (JSON, URL-encoded by the app once more). */
    private List<DemandItem> items(Backend.Req q) {
        JsonElement list = q.json("goodsList");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) throw new Fail("请添加需求商品");
        if (list.getAsJsonArray().size() > 10) throw new Fail("一次最多提交10种商品");
        List<DemandItem> out = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            DemandItem di = new DemandItem();
            di.goodsName = str(o, "goodsName");
            di.unitName = str(o, "unitName");
            if (di.goodsName.trim().isEmpty()) throw new Fail("请填写商品名称");
            try {
                di.goodsCount = o.has("goodsCount") && !o.get("goodsCount").isJsonNull() ? (int) o.get("goodsCount").getAsDouble() : 0;
                di.salePrice = o.has("salePrice") && !o.get("salePrice").isJsonNull() && !o.get("salePrice").getAsString().isEmpty()
                        ? o.get("salePrice").getAsDouble() : 0;
            } catch (RuntimeException ex) {
                throw new Fail("商品数量或价格格式错误");
            }
            if (di.goodsCount <= 0) throw new Fail("请填写" + di.goodsName + "的数量");
            out.add(di);
        }
        return out;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private Demand own(Backend.Req q, int id) {
        Demand d = s.demand(id);
        if (d == null || (q.i("userId") != 0 && d.userId != q.i("userId"))) throw new Fail("需求不存在");
        return d;
    }

    private static double total(Demand d) {
        double t = 0;
        for (DemandItem di : d.items) t += di.salePrice * di.goodsCount;
        return money(t);
    }

    private List<Object> itemsJson(Demand d) {
        List<Object> out = new ArrayList<>();
        for (DemandItem di : d.items)
            out.add(m("orderDemandId", d.id, "goodsName", di.goodsName, "goodsCount", di.goodsCount, "unitName", di.unitName,
                    "salePrice", di.salePrice, "goodsAmount", money(di.salePrice * di.goodsCount), "createdTime", d.createdTime,
                    "agentUserId", d.agentUserId, "agentShopId", d.agentShopId));
        return out;
    }

    private Map<String, Object> demandJson(Demand d) {
        Order o = d.orderId == 0 ? null : s.order(d.orderId);
        Agent a = s.agent(d.agentUserId);
        return m("id", d.id, "demandStatus", d.demandStatus, "orderId", d.orderId, "orderStatus", o == null ? null : o.status,
                "orderPrice", o == null ? total(d) : o.payAmount, "remarks", d.remarks, "createdTime", d.createdTime,
                "agentUserIcon", s.img(a == null ? "agent" : a.icon), "orderDemandItemVo", itemsJson(d));
    }
}

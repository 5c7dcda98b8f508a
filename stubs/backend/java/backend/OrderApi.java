// Stand-in for the app's backend: orders (from the cart split by merchant, activity orders),
// lists, counts and details, cancel / confirm, payment preparation (WeChat / Allinpay: the sign
// data is returned, nothing pays; cash on delivery goes straight to waiting-for-delivery), VIP
// plans (the free trial always refuses), refunds and coupons.
package backend;

import backend.Backend.Fail;
import backend.Backend.Handler;
import backend.Backend.Page;
import backend.State.Activity;
import backend.State.CartLine;
import backend.State.CouponDef;
import backend.State.Goods;
import backend.State.Item;
import backend.State.MerchantOrder;
import backend.State.OperationCost;
import backend.State.Order;
import backend.State.Payment;
import backend.State.Reason;
import backend.State.Refund;
import backend.State.Shop;
import backend.State.User;
import backend.State.UserCoupon;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.State.m;
import static backend.State.money;

/**
 * Registers order, payment, refund and coupon handlers on the shared State s. createFromCart
 * checks cart lines, stock and coupons, groups items into one MerchantOrder per shop, and totals
 * goods, shop coupons, freight and the platform coupon into payAmount before committing stock,
 * coupon use and cart removal; createActivityOrder builds a one-shop order at the activity price,
 * with a deposit when activityType is 3. The payment handlers only record a Payment and return
 * sign data, and nothing here sets payTime or depositPaid. Cancelling a merchant part reprices an
 * unpaid order, and refunds are capped by merchantPaid, which spreads freight less the platform
 * coupon by each part's share of the goods.
 */
final class OrderApi {
    private final State s;

    OrderApi(State s) {
        this.s = s;
    }

    void register(Map<String, Handler> r) {
        // ---- create
        r.put("order/create", this::createFromCart);
        r.put("order/activityCreate", this::createActivityOrder);

        // ---- lists, counts, detail
        r.put("order/findnew", q -> {
            List<Object> rows = new ArrayList<>();
            for (Order o : ordersOf(q.i("userId"), q.s("orderStatus"))) {
                List<Object> items = new ArrayList<>();
                for (MerchantOrder mo : o.merchants)
                    for (Item it : mo.items)
                        items.add(m("goodsIcon", s.img(it.goodsIcon), "goodsName", it.goodsName, "goodsCount", it.goodsCount));
                rows.add(m("id", o.id, "orderNo", o.orderNo, "createdTime", o.createdTime, "status", o.status,
                        "orderCategory", o.orderCategory, "payType", o.payType, "payOrNot", payOrNot(o), "payAmount", o.payAmount,
                        "frontMoney", o.frontMoney, "orderItem", items));
            }
            return Page.of(rows, q.i("pageNo"), 10);
        });
        r.put("order/find", q -> {
            List<Object> rows = new ArrayList<>();
            for (Order o : ordersOf(q.i("userId"), q.s("orderStatus"))) {
                List<Object> shops = new ArrayList<>();
                for (MerchantOrder mo : o.merchants) {
                    List<Object> items = new ArrayList<>();
                    for (Item it : mo.items) items.add(m("goodsIcon", s.img(it.goodsIcon), "goodsName", it.goodsName));
                    Refund rf = s.refund(mo.refundId);
                    Shop sh = s.shop(mo.shopId);
                    shops.add(m("shopName", sh == null ? "" : sh.shopName, "status", mo.status,
                            "refundStatus", rf == null ? null : rf.status, "list", items));
                }
                rows.add(m("orderId", o.id, "createDate", o.createdTime, "status", o.status, "orderCategory", o.orderCategory,
                        "payType", o.payType, "payOrNot", payOrNot(o), "payAmount", o.payAmount, "list", shops));
            }
            return Page.of(rows, q.i("pageNo"), 10);
        });
        r.put("order/oldFind", q -> {
            List<Object> rows = new ArrayList<>();
            for (Order o : ordersOf(q.i("userId"), null)) {
                if (!o.status.equals("COMPLETED") && !o.status.equals("CANCEL") && !o.status.equals("CLOSED")) continue;
                rows.add(m("id", o.id, "orderNo", o.orderNo, "createdTime", o.createdTime, "orderCategory", o.orderCategory,
                        "payAmount", o.payAmount, "payType", o.payType, "status", o.status));
            }
            return Page.of(rows, q.i("pageNo"), 10);
        });
        r.put("order/countOrderByType", q -> {
            int toPay = 0, tosend = 0, todelivery = 0, market = q.i("marketId");
            for (Order o : s.orders) {
                if (o.userId != q.i("userId") || (market != 0 && o.marketId != market)) continue;
                if (o.status.equals("USER_UNPAYMENT") || o.status.equals("DEPOSIT_UNPAYMENT")) toPay++;
                if (o.status.equals("MERCHANT_UNDELIVERY")) tosend++;
                if (o.status.equals("USER_UNRECEIPT")) todelivery++;
            }
            List<Object> out = new ArrayList<>();
            out.add(m("toPay", toPay, "tosend", tosend, "todelivery", todelivery));
            return out;
        });
        r.put("order/detailV32", q -> detail(s.needOrder(q.need("orderId"))));
        r.put("order/detail", q -> {
            Order o = s.needOrder(q.need("orderId"));
            if (q.i("userId") != 0 && o.userId != q.i("userId")) throw new Fail("订单不存在");
            Map<String, Object> d = detail(o);
            if (q.i("orderMerchantId") != 0) { // only that merchant's part
                List<Object> part = new ArrayList<>();
                for (MerchantOrder mo : o.merchants) if (mo.merchantId == q.i("orderMerchantId")) part.add(merchantJson(o, mo));
                d.put("orderdetailvolist", part);
            }
            return d;
        });
        r.put("order/findLogisticsDesc", q -> {
            Order o = q.i("orderId") == 0 ? null : s.order(q.i("orderId"));
            if (o == null) return s.logisticsDesc;
            switch (o.status) {
                case "MERCHANT_UNDELIVERY": return "商家正在备货，" + s.logisticsDesc;
                case "USER_UNRECEIPT": return "商家已发货，配送员正在为您配送";
                case "RECEIPT":
                case "COMPLETED": return "已签收，感谢您的惠顾";
                default: return s.logisticsDesc;
            }
        });
        r.put("order/cancelReason", q -> reasons(s.cancelReasons));

        // ---- status changes by the buyer
        r.put("order/modifyStatus", q -> {
            Order o = ownOrder(q);
            String to = q.s("orderStatus");
            if ("CANCEL".equals(to)) {
                if (!o.status.equals("USER_UNPAYMENT") && !o.status.equals("DEPOSIT_UNPAYMENT")
                        && !(o.status.equals("MERCHANT_UNDELIVERY") && o.payType == 2))
                    throw new Fail("当前订单状态不能取消");
                o.status = "CANCEL";
                o.cancelReason = reasonText(s.cancelReasons, q.i("cancelReason"));
                for (MerchantOrder mo : o.merchants) mo.status = "CANCEL";
                s.releaseOrder(o, null);
            } else if ("COMPLETED".equals(to) || "RECEIPT".equals(to)) {
                if (!o.status.equals("USER_UNRECEIPT")) throw new Fail("订单尚未发货，不能确认收货");
                for (MerchantOrder mo : o.merchants) if (mo.status.equals("USER_UNRECEIPT")) mo.status = "COMPLETED";
                s.recomputeStatus(o);
            } else {
                throw new Fail("不支持的订单状态: " + to);
            }
            return null;
        });
        r.put("order/modifyMerchantStatus", q -> {
            int merchantId = q.need("orderId");
            Order o = s.orderOfMerchant(merchantId);
            if (o == null || o.userId != q.i("userId")) throw new Fail("订单不存在");
            MerchantOrder mo = s.merchant(merchantId);
            String to = q.s("orderStatus");
            if ("CANCEL".equals(to)) {
                if (!mo.status.equals("MERCHANT_UNDELIVERY")) throw new Fail("商家已发货，不能取消");
                mo.status = "CANCEL";
                s.releaseOrder(o, mo);
                if (!State.paid(o)) reprice(o);
                if (State.paid(o)) {
                    double back = merchantPaid(o, mo);
                    s.addMessage(o.userId, "service", "退款通知", "订单" + o.orderNo + "部分取消，退款" + back + "元将原路退回。");
                }
            } else if ("COMPLETED".equals(to) || "RECEIPT".equals(to)) {
                if (!mo.status.equals("USER_UNRECEIPT")) throw new Fail("商家尚未发货，不能确认收货");
                mo.status = "COMPLETED";
            } else {
                throw new Fail("不支持的订单状态: " + to);
            }
            s.recomputeStatus(o);
            return null;
        });

        // ---- payment preparation (never completes by itself)
        r.put("weixin/pay", q -> m("signParam", sign(prepareOrderPayment(q, 1), 1)));
        r.put("tonglian/pay", q -> {
            Payment p = prepareOrderPayment(q, 3);
            return m("orderId", m("orderId", p.orderId), "signParam", sign(p, 3));
        });
        r.put("weixin/memberPay", q -> m("signParam", sign(prepareVipPayment(q, 1), 1)));
        r.put("tonglian/memberPay", q -> m("signParam", sign(prepareVipPayment(q, 3), 3)));
        r.put("system/userOperationCost/find", q -> {
            List<Object> out = new ArrayList<>();
            for (OperationCost c : s.operationCosts)
                out.add(m("id", c.id, "type", c.type, "name", c.name, "originPrice", c.originPrice, "actualPrice", c.actualPrice));
            return out;
        });
        r.put("user/trial", q -> {
            s.needUser(q.i("userId"));
            throw new Fail("免费体验名额已领完，请开通会员");
        });

        // ---- refunds
        r.put("refund/reason", q -> reasons(s.refundReasons));
        r.put("refund/previous", q -> {
            Order o = s.orderOfMerchant(q.need("orderMerchantId"));
            if (o == null || o.userId != q.i("userId")) throw new Fail("订单不存在");
            MerchantOrder mo = s.merchant(q.i("orderMerchantId"));
            double paid = merchantPaid(o, mo), goods = merchantGoods(mo);
            double freight = money(paid - (goods - mo.couponAmount));
            if (q.i("orderItemId") != 0) {
                Item it = item(mo, q.i("orderItemId"));
                double share = goods <= 0 ? 0 : (it.goodsPrice * it.goodsCount) / goods * (goods - mo.couponAmount);
                double unit = it.goodsCount == 0 ? 0 : money(share / it.goodsCount);
                return m("maxRefundAmount", money(share), "maxRefundCount", it.goodsCount, "floorRefundPrice", unit,
                        "ceilRefundPrice", it.goodsPrice, "refundFreight", 0.0);
            }
            int count = 0;
            for (Item it : mo.items) count += it.goodsCount;
            return m("maxRefundAmount", paid, "maxRefundCount", count, "floorRefundPrice", 0.0, "ceilRefundPrice", 0.0,
                    "refundFreight", Math.max(0, freight));
        });
        r.put("refund/submit", q -> {
            int userId = q.i("userId");
            Order o = s.orderOfMerchant(q.need("orderMerchantId"));
            if (o == null || o.userId != userId) throw new Fail("订单不存在");
            MerchantOrder mo = s.merchant(q.i("orderMerchantId"));
            if (!refundable(o, mo)) throw new Fail("该订单当前不能申请退款");
            String type = q.s("serviceType");
            if (!"REFUND".equals(type) && !"REFUND_RETURN".equals(type)) throw new Fail("请选择服务类型");
            if (q.i("reason") == 0) throw new Fail("请选择退款原因");
            Item it = q.i("orderItemId") == 0 ? null : item(mo, q.i("orderItemId"));
            Refund open = s.refund(it == null ? mo.refundId : it.refundRecordId);
            if (open != null && (open.status.equals("REFUND_SUBMIT") || open.status.equals("REFUND_PASS") || open.status.equals("REFUND_OPERATED")))
                throw new Fail("已有退款申请正在处理");
            double paid = merchantPaid(o, mo);
            double account = q.d("account");
            if (account <= 0) throw new Fail("请输入退款金额");
            if (account > paid + 0.001) throw new Fail("退款金额不能超过" + paid + "元");
            int count = q.i("amount");
            if (it != null && (count <= 0 || count > it.goodsCount)) throw new Fail("退款数量不正确");
            Refund rf = new Refund();
            rf.id = s.newId();
            rf.refundNo = "RF" + o.orderNo.substring(0, 8) + rf.id;
            rf.userId = userId;
            rf.orderId = o.id;
            rf.orderMerchantId = mo.merchantId;
            rf.orderItemId = it == null ? 0 : it.itemId;
            rf.shopId = mo.shopId;
            rf.amount = it == null ? totalCount(mo) : count;
            rf.account = money(account);
            rf.applyAccount = money(account);
            rf.freightPrice = it == null ? Math.max(0, money(paid - (merchantGoods(mo) - mo.couponAmount))) : 0;
            rf.reason = q.i("reason");
            rf.userReason = reasonText(s.refundReasons, rf.reason);
            rf.userRemark = q.s("userRemark", "");
            rf.serviceType = type;
            rf.status = "REFUND_SUBMIT";
            rf.createdTime = State.now();
            JsonElement imgs = q.json("image");
            if (imgs != null && imgs.isJsonArray()) for (JsonElement e : imgs.getAsJsonArray()) rf.images.add(e.getAsString());
            s.refunds.add(rf);
            if (it == null) mo.refundId = rf.id;
            else { it.refundRecordId = rf.id; it.itemStatus = rf.status; mo.refundId = rf.id; }
            s.addMessage(userId, "service", "退款申请已提交", "退款单" + rf.refundNo + "已提交，等待商家审核。");
            return m("refundRecordId", rf.id);
        });
        r.put("refund/list", q -> {
            List<Object> rows = new ArrayList<>();
            for (int i = s.refunds.size() - 1; i >= 0; i--) {
                Refund rf = s.refunds.get(i);
                if (rf.userId != q.i("userId")) continue;
                Order o = s.order(rf.orderId);
                MerchantOrder mo = s.merchant(rf.orderMerchantId);
                Shop sh = s.shop(rf.shopId);
                rows.add(m("id", rf.id, "status", rf.status, "createdTime", rf.createdTime, "shopName", sh == null ? "" : sh.shopName,
                        "orderMerchantId", rf.orderMerchantId, "orderItemId", rf.orderItemId, "amount", rf.amount, "account", rf.account,
                        "applyAccount", rf.applyAccount, "serviceType", rf.serviceType,
                        "refundOrderDetailVo", m("booleanrefund", o != null && mo != null && refundable(o, mo) ? 1 : 0,
                                "refundStatus", rf.status, "refundId", rf.id),
                        "orderItemVo", itemVo(mo, rf)));
            }
            return Page.of(rows, q.i("pageNo"), q.has("pageSize") ? q.i("pageSize") : 10);
        });
        r.put("refund/detailV2", q -> {
            Refund rf = s.refund(q.need("id"));
            if (rf == null) throw new Fail("退款单不存在");
            Order o = s.order(rf.orderId);
            List<String> images = new ArrayList<>();
            for (String im : rf.images) images.add(s.img(im));
            return m("id", rf.id, "userId", rf.userId, "status", rf.status, "serviceType", rf.serviceType, "refundNo", rf.refundNo,
                    "orderNo", o == null ? "" : o.orderNo, "createdTime", rf.createdTime, "account", rf.account, "amount", rf.amount,
                    "applyAccount", rf.applyAccount, "freightPrice", rf.freightPrice, "costFreightAccount", rf.costFreightAccount,
                    "userReason", rf.userReason, "userRemark", rf.userRemark, "remark", rf.remark, "image", images,
                    "shopId", rf.shopId, "orderMerchantId", rf.orderMerchantId, "orderItemId", rf.orderItemId,
                    "orderItemVo", itemVo(s.merchant(rf.orderMerchantId), rf));
        });
        r.put("refund/refundDeposit", q -> {
            Order o = s.needOrder(q.need("orderId"));
            if (o.orderCategory != 5) throw new Fail("不是预售订单");
            if (!o.status.equals("USER_UNPAYMENT") && !o.status.equals("DEPOSIT_UNPAYMENT")) throw new Fail("当前订单状态不能取消");
            o.status = "CANCEL";
            o.cancelReason = o.depositPaid ? "放弃尾款，定金不退" : "取消预售订单";
            for (MerchantOrder mo : o.merchants) mo.status = "CANCEL";
            s.releaseOrder(o, null);
            return null;
        });

        // ---- coupons
        r.put("coupon/homeJump", q -> {
            CouponDef d = s.platformCouponDef();
            boolean claimed = d != null && hasCoupon(q.i("userId"), d.couponId);
            return m("display", d != null && !claimed && s.user(q.i("userId")) != null ? 1 : 0, "words", d == null ? "" : d.words);
        });
        r.put("coupon/getPlatformCoupon", q -> {
            User u = s.needUser(q.i("userId"));
            CouponDef d = s.platformCouponDef();
            if (d == null) throw new Fail("暂无可领取的优惠券");
            if (hasCoupon(u.userId, d.couponId)) throw new Fail("您已领取过免邮券");
            s.grantCoupon(u.userId, d);
            return null;
        });
        r.put("coupon/getMyPlatformCoupon", q -> myCoupons(q.i("userId"), true));
        r.put("coupon/getMyCoupon", q -> myCoupons(q.i("userId"), false));
        r.put("coupon/getMyPouconList", q -> {
            int type = q.has("type") ? q.i("type") : 1;
            List<Object> rows = new ArrayList<>();
            for (UserCoupon c : s.userCoupons) {
                if (c.userId != q.i("userId")) continue;
                boolean expired = State.parse(c.endTime) < System.currentTimeMillis();
                int kind = c.status.equals("USED") ? 2 : expired ? 3 : 1;
                if (kind != type) continue;
                CouponDef d = s.couponDef(c.couponId);
                Shop sh = d == null ? null : s.shop(d.shopId);
                rows.add(m("userCouponId", c.userCouponId, "couponType", d != null && d.shopId == 0 ? 1 : 2,
                        "amount", d == null ? 0 : d.amount, "useAmount", d == null ? 0 : d.useAmount, "beginTime", c.beginTime,
                        "endTime", c.endTime, "shopId", d == null ? 0 : d.shopId, "shopName", sh == null ? "平台" : sh.shopName,
                        "status", c.status));
            }
            return Page.of(rows, q.i("pageNo"), 10);
        });
        r.put("coupon/getCouponByShopId", q -> {
            double money = q.d("money");
            List<Object> yes = new ArrayList<>(), no = new ArrayList<>();
            for (UserCoupon c : usable(q.i("userId"))) {
                CouponDef d = s.couponDef(c.couponId);
                if (d.shopId != q.i("shopId")) continue;
                (money >= d.useAmount ? yes : no).add(couponJson(c, d));
            }
            return m("YES", yes, "NO", no);
        });
        r.put("coupon/getCouponByGoodsId", q -> {
            Goods g = s.needGoods(q.need("goodsId"));
            List<Object> out = new ArrayList<>();
            CartApi cart = new CartApi(s);
            for (CouponDef d : s.couponDefs) if (d.shopId == g.shopId) out.add(cart.couponDefJson(d));
            return out;
        });
    }

    // ------------------------------------------------------------------ create

    private Object createFromCart(Backend.Req q) {
        User u = s.needUser(q.i("userId"));
        List<Integer> cartIds = q.ids("cartIds");
        if (cartIds.isEmpty()) throw new Fail("请选择要结算的商品");
        int payType = q.has("payType") ? q.i("payType") : 1;
        if (payType != 1 && payType != 2) throw new Fail("不支持的支付方式");
        List<CartLine> lines = new ArrayList<>();
        for (int id : cartIds) {
            CartLine line = null;
            for (CartLine l : s.cart) if (l.cartId == id && l.userId == u.userId) line = l;
            if (line == null) throw new Fail("购物车商品已失效，请刷新后重试");
            Goods g = s.needGoods(line.goodsId);
            if (!"IN".equals(g.status)) throw new Fail(g.goodsName + "已下架");
            if (g.mallStock < line.count) throw new Fail(g.goodsName + "库存不足");
            lines.add(line);
        }
        int marketId = q.i("marketId") != 0 ? q.i("marketId") : s.marketIdOf(s.goods(lines.get(0).goodsId));
        Order o = s.newOrder(u, 1, q.i("receiptAddressId"), marketId);
        Map<Integer, String> remarks = new HashMap<>();
        JsonElement rj = q.json("remarks");
        if (rj != null && rj.isJsonArray()) {
            for (JsonElement e : rj.getAsJsonArray()) {
                JsonObject ob = e.getAsJsonObject();
                if (ob.has("shopId") && ob.has("remark") && !ob.get("remark").isJsonNull())
                    remarks.put(ob.get("shopId").getAsInt(), ob.get("remark").getAsString());
            }
        }
        Map<Integer, MerchantOrder> byShop = new LinkedHashMap<>();
        for (CartLine l : lines) {
            Goods g = s.goods(l.goodsId);
            MerchantOrder mo = byShop.get(g.shopId);
            if (mo == null) {
                mo = new MerchantOrder();
                mo.merchantId = s.newId();
                mo.shopId = g.shopId;
                mo.remark = remarks.getOrDefault(g.shopId, "");
                byShop.put(g.shopId, mo);
            }
            mo.items.add(s.itemOf(g, l.count, g.salePrice));
            o.goodsAmount += g.salePrice * l.count;
        }
        o.merchants.addAll(byShop.values());
        // shop coupons: one per shop, threshold on that shop's goods
        for (int ucId : q.ids("couponJson")) {
            UserCoupon c = usableCoupon(u.userId, ucId);
            CouponDef d = s.couponDef(c.couponId);
            MerchantOrder mo = byShop.get(d.shopId);
            if (mo == null) throw new Fail("优惠券不适用于所选商品");
            if (mo.userCouponId != 0) throw new Fail("每个店铺只能使用一张优惠券");
            if (merchantGoods(mo) < d.useAmount) throw new Fail("未满" + d.useAmount + "元，不能使用该优惠券");
            mo.userCouponId = c.userCouponId;
            mo.couponAmount = d.amount;
            mo.couponUseAmount = d.useAmount;
            o.shopCouponMoney += d.amount;
        }
        o.freightPrice = s.freightFor(marketId, o.goodsAmount);
        if (q.i("platformCoupon") != 0) {
            UserCoupon c = usableCoupon(u.userId, q.i("platformCoupon"));
            CouponDef d = s.couponDef(c.couponId);
            if (d.shopId != 0) throw new Fail("不是平台优惠券");
            if (o.goodsAmount < d.useAmount) throw new Fail("未满" + d.useAmount + "元，不能使用免邮券");
            o.platformUserCouponId = c.userCouponId;
            o.platformCouponMoney = Math.min(d.amount, o.freightPrice);
        }
        o.goodsAmount = money(o.goodsAmount);
        o.shopCouponMoney = money(o.shopCouponMoney);
        o.payAmount = money(Math.max(0, o.goodsAmount - o.shopCouponMoney + o.freightPrice - o.platformCouponMoney));
        o.payType = payType;
        o.payChannel = payType == 2 ? 0 : (q.has("payChannel") ? q.i("payChannel") : 1);
        o.status = payType == 2 ? "MERCHANT_UNDELIVERY" : "USER_UNPAYMENT";
        for (MerchantOrder mo : o.merchants) mo.status = o.status;
        // commit: stock, coupons, cart
        for (CartLine l : lines) {
            Goods g = s.goods(l.goodsId);
            g.mallStock -= l.count;
            g.goodsSales += l.count;
        }
        for (MerchantOrder mo : o.merchants) useCoupon(mo.userCouponId, o.id);
        useCoupon(o.platformUserCouponId, o.id);
        s.cart.removeAll(lines);
        s.orders.add(o);
        State.log("order " + o.id + " created: " + o.status + ", pay " + o.payAmount + (payType == 2 ? " (cash on delivery)" : ""));
        if (payType == 2) {
            s.earnShopCoupons(o);
            s.addMessage(u.userId, "order", "下单成功", "订单" + o.orderNo + "已提交（货到付款），商家正在备货。");
            return m("orderId", m("orderId", o.id));
        }
        Payment p = newPayment(o, o.payChannel, o.payAmount);
        return m("orderId", m("orderId", o.id), "signParam", sign(p, o.payChannel));
    }

    private Object createActivityOrder(Backend.Req q) {
        User u = s.needUser(q.i("userId"));
        Goods g = s.goodsByActivity(q.need("goodsActivityId"));
        if (g == null) throw new Fail("活动不存在");
        Activity a = g.activity;
        int count = q.i("goodsCount") > 0 ? q.i("goodsCount") : Math.max(1, a.minAmount);
        long now = System.currentTimeMillis();
        if (State.parse(a.endTime) < now) throw new Fail("活动已结束");
        if (count < a.minAmount) throw new Fail("最少购买" + a.minAmount + g.unitName);
        if (a.maxAmount > 0 && count > a.maxAmount) throw new Fail("每人限购" + a.maxAmount + g.unitName);
        if (a.goodsStock - a.alreadySales < count) throw new Fail("活动库存不足");
        int category = a.activityType == 3 ? 5 : a.activityType == 2 ? 4 : 3;
        int marketId = q.i("marketId") != 0 ? q.i("marketId") : s.marketIdOf(g);
        Order o = s.newOrder(u, category, q.i("receiptAddressId"), marketId);
        o.goodsActivityId = a.id;
        MerchantOrder mo = new MerchantOrder();
        mo.merchantId = s.newId();
        mo.shopId = g.shopId;
        mo.remark = q.s("remarks", "");
        mo.items.add(s.itemOf(g, count, a.goodsPrice));
        o.merchants.add(mo);
        o.goodsAmount = money(a.goodsPrice * count);
        o.freightPrice = s.freightFor(marketId, o.goodsAmount);
        o.payAmount = money(o.goodsAmount + o.freightPrice);
        o.payType = 1;
        o.payChannel = q.has("payChannel") ? q.i("payChannel") : 1;
        if (a.activityType == 3) {
            o.frontMoney = money(a.frontMoney * count);
            o.status = "DEPOSIT_UNPAYMENT";
            o.endTime = a.endTime;
            o.endPayTime = a.endPayTime;
        } else {
            o.status = "USER_UNPAYMENT";
        }
        mo.status = o.status;
        a.alreadySales += count;
        s.orders.add(o);
        State.log("activity order " + o.id + " created: " + o.status + ", pay " + (o.frontMoney > 0 ? o.frontMoney + " deposit of " : "") + o.payAmount);
        Payment p = newPayment(o, o.payChannel, dueAmount(o));
        return m("orderId", m("orderId", o.id), "signParam", sign(p, o.payChannel));
    }

    // ------------------------------------------------------------------ payment

    private Payment prepareOrderPayment(Backend.Req q, int channel) {
        Order o = s.needOrder(q.need("orderId"));
        if (o.userId != q.i("userId")) throw new Fail("订单不存在");
        if (!o.status.equals("USER_UNPAYMENT") && !o.status.equals("DEPOSIT_UNPAYMENT")) throw new Fail("订单不是待付款状态");
        if (o.orderCategory == 5 && o.depositPaid && payOrNot(o) != 1) throw new Fail("尾款支付尚未开始");
        double due = dueAmount(o);
        if (q.has("amount") && Math.abs(q.d("amount") - due) > 0.005)
            State.log("order " + o.id + ": app sent amount " + q.d("amount") + ", due " + due);
        o.payChannel = channel;
        return newPayment(o, channel, due);
    }

    private Payment prepareVipPayment(Backend.Req q, int channel) {
        User u = s.needUser(q.i("userId"));
        OperationCost c = null;
        for (OperationCost oc : s.operationCosts) if (oc.id == q.i("operationCostId")) c = oc;
        if (c == null) throw new Fail("会员套餐不存在");
        if (c.type == 1) throw new Fail("体验套餐不能购买");
        Payment p = new Payment();
        p.id = s.newId();
        p.userId = u.userId;
        p.operationCostId = c.id;
        p.payChannel = channel;
        p.amount = c.actualPrice;
        p.prepayId = "wx" + System.currentTimeMillis() + p.id;
        p.createdTime = State.now();
        s.payments.add(p);
        State.log("VIP payment prepared " + p.prepayId + " for user " + u.userId + ": " + p.amount + " (not paid)");
        return p;
    }

    private Payment newPayment(Order o, int channel, double amount) {
        Payment p = new Payment();
        p.id = s.newId();
        p.userId = o.userId;
        p.orderId = o.id;
        p.payChannel = channel;
        p.amount = amount;
        p.prepayId = "wx" + System.currentTimeMillis() + p.id;
        p.createdTime = State.now();
        s.payments.add(p);
        State.log("payment prepared " + p.prepayId + " for order " + o.id + ": " + amount + " (not paid)");
        return p;
    }

    /** What is to be paid now: the deposit, the pre-sale balance, or the whole order. */
    private static double dueAmount(Order o) {
        if (o.status.equals("DEPOSIT_UNPAYMENT")) return o.frontMoney;
        if (o.orderCategory == 5 && o.depositPaid) return money(o.payAmount - o.frontMoney);
        return o.payAmount;
    }

    /** Sign data in the shape of the app's signParam (WeChat PayReq fields; Allinpay gets extra order fields). */
    private Map<String, Object> sign(Payment p, int channel) {
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = Integer.toHexString((p.prepayId + ts).hashCode() & 0x7fffffff);
        Map<String, Object> sp = m("appid", "wx00000000standin", "partnerid", "1900000000", "prepayid", p.prepayId,
                "noncestr", nonce, "timestamp", ts, "wxpackage", "Sign=WXPay");
        if (channel == 3) {
            sp.put("cusid", "990000000000000");
            sp.put("orgid", "standin");
            sp.put("trxamt", String.valueOf(Math.round(p.amount * 100)));
            sp.put("reqsn", p.prepayId);
            sp.put("randomstr", nonce);
            sp.put("notify_url", s.baseUrl + "/memberapi/tonglian/notify");
        }
        // The sign is an uppercase MD5 of the map's toString, with no merchant key and no sorted
        // key=value string as WeChat Pay's v2 signature uses, so it only has the shape of a real
        // sign.
        sp.put("sign", md5(sp.toString()));
        return sp;
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    // ------------------------------------------------------------------ rendering

    private List<Order> ordersOf(int userId, String status) {
        List<Order> out = new ArrayList<>();
        for (int i = s.orders.size() - 1; i >= 0; i--) {
            Order o = s.orders.get(i);
            if (o.userId != userId) continue;
            if (status != null && !status.equals(o.status) && !(status.equals("USER_UNPAYMENT") && o.status.equals("DEPOSIT_UNPAYMENT")))
                continue;
            out.add(o);
        }
        return out;
    }

    /** Pre-sale: 1 once the deposit is paid and the activity has ended (the balance window is open). Else 1 if paid. */
    private int payOrNot(Order o) {
        if (o.orderCategory == 5) {
            if (!o.depositPaid) return 0;
            if (o.payTime != null) return 1;
            return State.parse(o.endTime) <= System.currentTimeMillis() ? 1 : 0;
        }
        return State.paid(o) ? 1 : 0;
    }

    private Map<String, Object> detail(Order o) {
        List<Object> merchants = new ArrayList<>();
        for (MerchantOrder mo : o.merchants) merchants.add(merchantJson(o, mo));
        String endPayTime = o.endPayTime;
        if (o.status.equals("DEPOSIT_UNPAYMENT"))
            endPayTime = State.fmt(Math.min(State.parse(o.createdTime) + State.DAY, State.parse(o.endTime)));
        return m("id", o.id, "orderNo", o.orderNo, "createdTime", o.createdTime, "status", o.status, "orderCategory", o.orderCategory,
                "payAmount", o.payAmount, "goodsAmount", o.goodsAmount, "freightPrice", o.freightPrice,
                "platformCouponMoney", o.platformCouponMoney, "shopCouponMoney", o.shopCouponMoney, "frontMoney", o.frontMoney,
                "payTime", o.payTime != null ? o.payTime : o.depositTime, "payType", o.payType, "payChannel", o.payChannel, "payOrNot", payOrNot(o),
                "endTime", o.endTime, "endPayTime", endPayTime, "sysDate", State.now(), "cancelReason", o.cancelReason,
                "receiptName", o.receipt.receiptName, "receiptPhone", o.receipt.receiptPhone, "receiptProvince", o.receipt.provinceName,
                "receiptCity", o.receipt.cityName, "receiptDistrict", o.receipt.districtName, "receiptAddress", o.receipt.address,
                "orderdetailvolist", merchants);
    }

    private Map<String, Object> merchantJson(Order o, MerchantOrder mo) {
        Shop sh = s.shop(mo.shopId);
        List<Object> items = new ArrayList<>();
        for (Item it : mo.items)
            items.add(m("itemId", it.itemId, "goodsId", it.goodsId, "goodsName", it.goodsName, "goodsIcon", s.img(it.goodsIcon),
                    "goodsPrice", it.goodsPrice, "goodsCount", it.goodsCount, "goodsAmount", money(it.goodsPrice * it.goodsCount),
                    "original", it.original, "unitName", it.unitName, "unitPcs", it.unitPcs, "unitPcsName", it.unitPcsName,
                    "itemStatus", it.itemStatus, "refundRecordId", it.refundRecordId));
        Refund rf = s.refund(mo.refundId);
        return m("merchantId", mo.merchantId, "shopId", mo.shopId, "shopName", sh != null ? sh.shopName : o.orderCategory == 2 ? "采购员代采" : "", "status", mo.status,
                "remark", mo.remark,
                "userCouponVo", mo.userCouponId == 0 ? null : m("userCouponId", mo.userCouponId, "amount", mo.couponAmount, "useAmount", mo.couponUseAmount),
                "refundOrderDetailVo", m("booleanrefund", refundable(o, mo) || rf != null ? 1 : 0,
                        "refundStatus", rf == null ? null : rf.status, "refundId", rf == null ? 0 : rf.id),
                "list", items);
    }

    /** The refunded goods: the one item, or all items of the merchant part for a whole refund. */
    private List<Object> itemVo(MerchantOrder mo, Refund rf) {
        List<Object> out = new ArrayList<>();
        if (mo == null) return out;
        for (Item it : mo.items) {
            if (rf.orderItemId != 0 && it.itemId != rf.orderItemId) continue;
            out.add(m("itemId", it.itemId, "goodsName", it.goodsName, "goodsIcon", s.img(it.goodsIcon), "original", it.original,
                    "goodsCount", rf.orderItemId != 0 ? rf.amount : it.goodsCount, "goodsPrice", it.goodsPrice,
                    "unitName", it.unitName, "unitPcs", it.unitPcs, "unitPcsName", it.unitPcsName));
        }
        return out;
    }

    /** Totals of an unpaid order after a merchant part was cancelled. */
    private void reprice(Order o) {
        double goods = 0, coupons = 0;
        for (MerchantOrder mo : o.merchants) {
            if (mo.status.equals("CANCEL")) continue;
            goods += merchantGoods(mo);
            coupons += mo.couponAmount;
        }
        o.goodsAmount = money(goods);
        o.shopCouponMoney = money(coupons);
        o.freightPrice = goods == 0 ? 0 : s.freightFor(o.marketId, goods);
        UserCoupon pc = s.userCoupon(o.platformUserCouponId);
        CouponDef pd = pc == null ? null : s.couponDef(pc.couponId);
        o.platformCouponMoney = pd == null ? 0 : Math.min(pd.amount, o.freightPrice);
        o.payAmount = money(Math.max(0, o.goodsAmount - o.shopCouponMoney + o.freightPrice - o.platformCouponMoney));
    }

    /** A paid merchant part that is not cancelled can be refunded. */
    private static boolean refundable(Order o, MerchantOrder mo) {
        return State.paid(o) && (mo.status.equals("MERCHANT_UNDELIVERY") || mo.status.equals("USER_UNRECEIPT")
                || mo.status.equals("RECEIPT") || mo.status.equals("COMPLETED"));
    }

    private static double merchantGoods(MerchantOrder mo) {
        double sum = 0;
        for (Item it : mo.items) sum += it.goodsPrice * it.goodsCount;
        return money(sum);
    }

    private static int totalCount(MerchantOrder mo) {
        int n = 0;
        for (Item it : mo.items) n += it.goodsCount;
        return n;
    }

    /** Paid for one merchant part: its goods less its coupon, plus its share of freight less the platform coupon. */
    private static double merchantPaid(Order o, MerchantOrder mo) {
        double goods = merchantGoods(mo);
        double share = o.goodsAmount <= 0 ? 0 : goods / o.goodsAmount;
        return money(Math.max(0, goods - mo.couponAmount + (o.freightPrice - o.platformCouponMoney) * share));
    }

    private static Item item(MerchantOrder mo, int itemId) {
        for (Item it : mo.items) if (it.itemId == itemId) return it;
        throw new Fail("订单商品不存在");
    }

    private Order ownOrder(Backend.Req q) {
        Order o = s.needOrder(q.need("orderId"));
        if (o.userId != q.i("userId")) throw new Fail("订单不存在");
        return o;
    }

    private static List<Object> reasons(List<Reason> list) {
        List<Object> out = new ArrayList<>();
        for (Reason r : list) out.add(m("id", r.id, "value", r.value));
        return out;
    }

    private static String reasonText(List<Reason> list, int id) {
        for (Reason r : list) if (r.id == id) return r.value;
        return "";
    }

    // ------------------------------------------------------------------ coupons

    private boolean hasCoupon(int userId, int couponId) {
        for (UserCoupon c : s.userCoupons) if (c.userId == userId && c.couponId == couponId) return true;
        return false;
    }

    private List<UserCoupon> usable(int userId) {
        List<UserCoupon> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (UserCoupon c : s.userCoupons)
            if (c.userId == userId && c.status.equals("UNUSED") && State.parse(c.endTime) >= now && s.couponDef(c.couponId) != null) out.add(c);
        return out;
    }

    private UserCoupon usableCoupon(int userId, int userCouponId) {
        for (UserCoupon c : usable(userId)) if (c.userCouponId == userCouponId) return c;
        throw new Fail("优惠券不可用");
    }

    private void useCoupon(int userCouponId, int orderId) {
        UserCoupon c = s.userCoupon(userCouponId);
        if (c == null) return;
        c.status = "USED";
        c.orderId = orderId;
    }

    private List<Object> myCoupons(int userId, boolean platform) {
        List<Object> out = new ArrayList<>();
        for (UserCoupon c : usable(userId)) {
            CouponDef d = s.couponDef(c.couponId);
            if ((d.shopId == 0) == platform) out.add(couponJson(c, d));
        }
        return out;
    }

    private Map<String, Object> couponJson(UserCoupon c, CouponDef d) {
        Shop sh = s.shop(d.shopId);
        return m("userCouponId", c.userCouponId, "couponId", d.couponId, "shopId", d.shopId, "shopName", sh == null ? "平台" : sh.shopName,
                "amount", d.amount, "useAmount", d.useAmount, "receiceAmount", d.receiceAmount, "sendRules", d.sendRules,
                "beginTime", c.beginTime, "endTime", c.endTime);
    }
}

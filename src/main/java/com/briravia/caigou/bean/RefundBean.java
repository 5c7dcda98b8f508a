/*
 * Carries one refund of the refund list: its id, the order item and order merchant it belongs to,
 * shop name, status, time, money fields, the goods lines and a refund-state block. The goods lines
 * and the state block are nested types of their own. They are distinct from the like-named types
 * in RefundDetailBean and OrderDetailSecondBean, so instances cannot be passed between them.
 */
package com.briravia.caigou.bean;

import java.util.List;

/**
 * Refund of the refund list (refund/list).
 */
public class RefundBean {

    private int id;
    private int orderItemId;
    private int orderMerchantId;
    private String shopName;
    private String status;
    private String createdTime;
    /**
     * amount is text, while account and applyAccount are boxed Doubles that may be null.
     */
    private String amount;
    private Double account;
    private Double applyAccount;
    private List<OrderItemVoBean> orderItemVo;
    private RefundOrderDetailVo refundOrderDetailVo;

    public int getId() {
        return id;
    }

    public int getOrderItemId() {
        return orderItemId;
    }

    public int getOrderMerchantId() {
        return orderMerchantId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getAmount() {
        return amount;
    }

    public Double getAccount() {
        return account;
    }

    public Double getApplyAccount() {
        return applyAccount;
    }

    public List<OrderItemVoBean> getOrderItemVo() {
        return orderItemVo;
    }

    public RefundOrderDetailVo getRefundOrderDetailVo() {
        return refundOrderDetailVo;
    }

    public static class OrderItemVoBean {

        private String goodsName;
        private String goodsIcon;
        private String original;
        /**
         * The count is a String here, unlike the int goodsCount of the order beans.
         */
        private String goodsCount;

        public String getGoodsName() {
            return goodsName;
        }

        public String getGoodsIcon() {
            return goodsIcon;
        }

        public String getOriginal() {
            return original;
        }

        public String getGoodsCount() {
            return goodsCount;
        }
    }

    public static class RefundOrderDetailVo {

        private int booleanrefund;

        public int getBooleanrefund() {
            return booleanrefund;
        }
    }
}

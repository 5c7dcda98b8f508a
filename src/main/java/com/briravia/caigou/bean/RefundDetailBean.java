/*
 * Carries the full detail of one refund: shop, order item and order merchant ids, order and refund
 * numbers, status, service type, time, money fields, the buyer's reason and remark, a further
 * remark, image strings and the goods lines. Money comes in two forms: amount as text and the
 * other four as boxed Doubles.
 */
package com.briravia.caigou.bean;

import java.util.List;

/**
 * Refund detail (refund/detailV2).
 */
public class RefundDetailBean {

    private int shopId;
    private int orderItemId;
    private int orderMerchantId;
    private String orderNo;
    private String refundNo;
    private String status;
    private String serviceType;
    private String createdTime;
    private String amount;
    private Double account;
    private Double applyAccount;
    /**
     * Like account, applyAccount and freightPrice, this is a boxed Double that reads null when the
     * key is absent, so sums over them need null checks.
     */
    private Double costFreightAccount;
    private Double freightPrice;
    private String userReason;
    private String userRemark;
    private String remark;
    /**
     * Null, not empty, when the reply has no image array.
     */
    private List<String> image;
    private List<OrderItemVoBean> orderItemVo;

    public int getShopId() {
        return shopId;
    }

    public int getOrderItemId() {
        return orderItemId;
    }

    public int getOrderMerchantId() {
        return orderMerchantId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getRefundNo() {
        return refundNo;
    }

    public String getStatus() {
        return status;
    }

    public String getServiceType() {
        return serviceType;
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

    public Double getCostFreightAccount() {
        return costFreightAccount;
    }

    public Double getFreightPrice() {
        return freightPrice;
    }

    public String getUserReason() {
        return userReason;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public String getRemark() {
        return remark;
    }

    public List<String> getImage() {
        return image;
    }

    public List<OrderItemVoBean> getOrderItemVo() {
        return orderItemVo;
    }

    /**
     * Has the same four fields as RefundBean.OrderItemVoBean but is a separate type, so a change
     * to one is not carried to the other.
     */
    public static class OrderItemVoBean {

        private String goodsName;
        private String goodsIcon;
        private String original;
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
}

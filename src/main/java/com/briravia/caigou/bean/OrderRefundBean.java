/*
 * Carries refund limits for an order: the maximum amount and item count, the lowest and highest
 * refundable unit price per item, and refundable freight. The count is a primitive int that
 * defaults to 0, while the money fields are boxed Doubles that stay null when unset.
 */
package com.briravia.caigou.bean;

/**
 * 订单退款信息
 */
public class OrderRefundBean {
    /**
     * 可退金额
     */
    private Double maxRefundAmount;
    /**
     * 可退件数
     */
    private int maxRefundCount;
    /**
     * 单商品最小可退单价
     */
    private Double floorRefundPrice;
    /**
     * 单商品最大可退单价
     */
    private Double ceilRefundPrice;
    /**
     * 可退运费
     */
    private Double refundFreight;
    public Double getRefundFreight() {
        return refundFreight;
    }

    public void setRefundFreight(Double refundFreight) {
        this.refundFreight = refundFreight;
    }

    public Double getMaxRefundAmount() {
        return maxRefundAmount;
    }

    public void setMaxRefundAmount(Double maxRefundAmount) {
        this.maxRefundAmount = maxRefundAmount;
    }

    /**
     * Because the count is an int, a value of 0 cannot be told apart from one never set.
     */
    public int getMaxRefundCount() {
        return maxRefundCount;
    }

    public void setMaxRefundCount(int maxRefundCount) {
        this.maxRefundCount = maxRefundCount;
    }

    /**
     * No check keeps floorRefundPrice at or below ceilRefundPrice; both are stored as set.
     */
    public Double getFloorRefundPrice() {
        return floorRefundPrice;
    }

    public void setFloorRefundPrice(Double floorRefundPrice) {
        this.floorRefundPrice = floorRefundPrice;
    }

    public Double getCeilRefundPrice() {
        return ceilRefundPrice;
    }

    public void setCeilRefundPrice(Double ceilRefundPrice) {
        this.ceilRefundPrice = ceilRefundPrice;
    }
}

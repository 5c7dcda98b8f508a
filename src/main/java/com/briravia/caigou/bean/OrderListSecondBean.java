/*
 * Carries one shop's part of a listed order: shop name, merchant id, status, freight and front
 * money, refund record and state, and its goods lines.
 */
package com.briravia.caigou.bean;

import java.util.List;

/**
 * Shop part of an OrderListBean.
 */
public class OrderListSecondBean {

    private String shopName;
    private int merchantId;
    private String status;
    /**
     * freightPrice and frontMoney are boxed, so either may be null, while refundRecordId below is
     * an int and reads 0 when absent.
     */
    private Double freightPrice;
    private Double frontMoney;
    private int refundRecordId;
    private String refundStatus;
    private List<OrderListThirdBean> list;

    public String getShopName() {
        return shopName;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public String getStatus() {
        return status;
    }

    public Double getFreightPrice() {
        return freightPrice;
    }

    public Double getFrontMoney() {
        return frontMoney;
    }

    public int getRefundRecordId() {
        return refundRecordId;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public List<OrderListThirdBean> getList() {
        return list;
    }
}

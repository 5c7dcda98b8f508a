/*
 * Full order detail as one read-only object: the order's times, its payment and money split, where
 * it is delivered and its goods lines. Field types differ, so check each getter's type before
 * doing arithmetic.
 */
package com.briravia.caigou.bean;

import java.util.List;

/**
 * Order detail (order/detail, order/detailV32).
 */
public class OrderDetailBean {

    private String orderNo;
    private String status;
    private String createdTime;
    private String payTime;
    /**
     * All times, sysDate among them, are plain strings; any comparison between them needs parsing
     * outside this class.
     */
    private String sysDate;
    private String endTime;
    private String endPayTime;
    /**
     * payType and payChannel are ints, reading 0 when absent.
     */
    private int payType;
    private int payChannel;
    /**
     * Money comes in three forms: payAmount and freightPrice are nullable Doubles, frontMoney is
     * text, and the two coupon amounts are primitives that default to 0.
     */
    private Double payAmount;
    private Double freightPrice;
    private String frontMoney;
    private double shopCouponMoney;
    private double platformCouponMoney;
    private String receiptName;
    private String receiptPhone;
    private String receiptProvince;
    private String receiptCity;
    private String receiptDistrict;
    private String receiptAddress;
    /**
     * Goods lines of the order; may be null if the reply has none.
     */
    private List<OrderDetailSecondBean> orderdetailvolist;

    public String getOrderNo() {
        return orderNo;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getSysDate() {
        return sysDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEndPayTime() {
        return endPayTime;
    }

    public int getPayType() {
        return payType;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public Double getPayAmount() {
        return payAmount;
    }

    public Double getFreightPrice() {
        return freightPrice;
    }

    public String getFrontMoney() {
        return frontMoney;
    }

    public double getShopCouponMoney() {
        return shopCouponMoney;
    }

    public double getPlatformCouponMoney() {
        return platformCouponMoney;
    }

    public String getReceiptName() {
        return receiptName;
    }

    public String getReceiptPhone() {
        return receiptPhone;
    }

    public String getReceiptProvince() {
        return receiptProvince;
    }

    public String getReceiptCity() {
        return receiptCity;
    }

    public String getReceiptDistrict() {
        return receiptDistrict;
    }

    public String getReceiptAddress() {
        return receiptAddress;
    }

    public List<OrderDetailSecondBean> getOrderdetailvolist() {
        return orderdetailvolist;
    }
}

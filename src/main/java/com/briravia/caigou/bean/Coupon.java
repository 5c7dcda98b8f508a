/*
 * Coupon as the server sends it; only isChecked can be changed here.
 */
package com.briravia.caigou.bean;

import java.io.Serializable;

/**
 * Coupon (coupon/getCouponByGoodsId, coupon/getMyCoupon, ...; also held by CartInfo, so
 * Serializable). isChecked is a UI flag.
 */
public class Coupon implements Serializable {

    private int userCouponId;
    private int shopId;
    /**
     * amount and receiceAmount are boxed Doubles and may be null, so unboxing them without a check
     * can throw; useAmount is a primitive and reads 0 when missing.
     */
    private Double amount;
    private double useAmount;
    private Double receiceAmount;
    private String sendRules;
    /**
     * Validity dates stay strings; no parsing or comparison happens in this class.
     */
    private String beginTime;
    private String endTime;
    private boolean isChecked;

    public int getUserCouponId() {
        return userCouponId;
    }

    public int getShopId() {
        return shopId;
    }

    public Double getAmount() {
        return amount;
    }

    public double getUseAmount() {
        return useAmount;
    }

    public Double getReceiceAmount() {
        return receiceAmount;
    }

    public String getSendRules() {
        return sendRules;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}

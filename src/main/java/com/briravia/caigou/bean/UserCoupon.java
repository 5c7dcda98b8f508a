/*
 * Carries one coupon of the user: its type, the shop it belongs to, amount and use amount, and the
 * end time as text.
 */
package com.briravia.caigou.bean;

/**
 * Coupon of the user (coupon/getMyPouconList).
 */
public class UserCoupon {

    private int couponType;
    private String shopName;
    private int shopId;
    /**
     * Boxed, so both amounts can be null.
     */
    private Double amount;
    private Double useAmount;
    private String endTime;

    public int getCouponType() {
        return couponType;
    }

    public String getShopName() {
        return shopName;
    }

    public int getShopId() {
        return shopId;
    }

    public Double getAmount() {
        return amount;
    }

    public Double getUseAmount() {
        return useAmount;
    }

    public String getEndTime() {
        return endTime;
    }
}

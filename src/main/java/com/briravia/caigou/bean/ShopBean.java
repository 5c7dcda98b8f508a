/*
 * Carries a shop's display data: name, local number, background image, address, and the merchant's
 * name, avatar and phone.
 */
package com.briravia.caigou.bean;

/**
 * Shop details (shop/detail).
 */
public class ShopBean {

    private String shopName;
    private String shopLocalNo;
    private String shopBackground;
    private String address;
    private String merchantName;
    private String merchantHead;
    /**
     * Every field is a String, so any absent key reads null and needs a check before display.
     */
    private String merchantPhone;

    public String getShopName() {
        return shopName;
    }

    public String getShopLocalNo() {
        return shopLocalNo;
    }

    public String getShopBackground() {
        return shopBackground;
    }

    public String getAddress() {
        return address;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantHead() {
        return merchantHead;
    }

    public String getMerchantPhone() {
        return merchantPhone;
    }
}

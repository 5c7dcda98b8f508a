/*
 * Holds one store order waiting to be purchased: buyer name and picture, goods count as text, and
 * amount. The selection flag is its only field with a setter.
 */
package com.briravia.caigou.pushhand.bean;

/**
 * Store order still to be purchased (in StorePurchaseOrderWithDate); isCheck is a UI flag.
 */
public class NeedPurchaseStoreOrder {

    private int storeOrderId;
    private String userName;
    private String userHead;
    private String goodsCount;
    /**
     * Boxed Double, so a missing amount stays null and must be null-checked before unboxing.
     */
    private Double amount;
    private boolean isCheck;

    public int getStoreOrderId() {
        return storeOrderId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHead() {
        return userHead;
    }

    public String getGoodsCount() {
        return goodsCount;
    }

    public Double getAmount() {
        return amount;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}

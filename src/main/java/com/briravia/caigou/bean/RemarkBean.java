package com.briravia.caigou.bean;

/**
 * Buyer remark for one shop of an order; the list is sent as JSON ("remarks").
 */
public class RemarkBean {

    private int shopId;
    private String remark;

    public int getShopId() {
        return shopId;
    }

    public String getRemark() {
        return remark;
    }

    public RemarkBean(int shopId, String remark) {
        this.shopId = shopId;
        this.remark = remark;
    }
}

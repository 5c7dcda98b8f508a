/*
 * Holds one income record as read-only values. goodsCount and amount are strings, so callers must
 * parse them before doing arithmetic. status is a plain int whose codes are not defined here.
 */
package com.briravia.caigou.pushhand.bean;

/**
 * Income record of the store (store/statistics/list).
 */
public class IncomeRecordBean {

    private String userName;
    private String goodsCount;
    private String amount;
    private int status;
    private String createdTime;

    public String getUserName() {
        return userName;
    }

    public String getGoodsCount() {
        return goodsCount;
    }

    public String getAmount() {
        return amount;
    }

    public int getStatus() {
        return status;
    }

    public String getCreatedTime() {
        return createdTime;
    }
}

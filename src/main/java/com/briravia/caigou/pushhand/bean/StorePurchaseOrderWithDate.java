/*
 * Pairs a date string with that date's list of purchase store orders and a boolean flag, all set
 * and read through plain accessors.
 */
package com.briravia.caigou.pushhand.bean;

import java.util.List;

public class StorePurchaseOrderWithDate {
    private String date;
    private boolean isDateCheck;
    private List<NeedPurchaseStoreOrder> needPurchaseStoreOrderVoList;


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<NeedPurchaseStoreOrder> getNeedPurchaseStoreOrderVoList() {
        return needPurchaseStoreOrderVoList;
    }

    public void setNeedPurchaseStoreOrderVoList(List<NeedPurchaseStoreOrder> needPurchaseStoreOrderVoList) {
        this.needPurchaseStoreOrderVoList = needPurchaseStoreOrderVoList;
    }

    public boolean isDateCheck() {
        return isDateCheck;
    }

    /**
     * The boolean accessors are named isDateCheck and setDateCheck, dropping the field's is
     * prefix.
     */
    public void setDateCheck(boolean dateCheck) {
        isDateCheck = dateCheck;
    }
}

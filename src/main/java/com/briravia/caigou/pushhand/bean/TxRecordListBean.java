/*
 * Groups withdrawal records under one date string. Each nested CashRecordListBean holds a boxed
 * Double value, a status as text and the creation time.
 */
package com.briravia.caigou.pushhand.bean;

import java.util.List;

/**
 * Cash withdrawal records of one month (cashRecord/find).
 */
public class TxRecordListBean {

    private String date;
    private List<CashRecordListBean> cashRecordList;

    public String getDate() {
        return date;
    }

    public List<CashRecordListBean> getCashRecordList() {
        return cashRecordList;
    }

    public static class CashRecordListBean {

        /**
         * Boxed Double, so a missing value stays null and must be checked before unboxing.
         */
        private Double account;
        private String status;
        private String createdTime;

        public Double getAccount() {
            return account;
        }

        public String getStatus() {
            return status;
        }

        public String getCreatedTime() {
            return createdTime;
        }
    }
}

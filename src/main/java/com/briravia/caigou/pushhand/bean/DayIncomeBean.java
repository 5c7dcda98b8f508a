package com.briravia.caigou.pushhand.bean;

/**
 * Income of one day for the revenue chart (store/statistics/findIncomeTrend...).
 */
public class DayIncomeBean {

    private String date;
    private String dateName;
    private String amount;

    public String getDate() {
        return date;
    }

    public String getDateName() {
        return dateName;
    }

    public String getAmount() {
        return amount;
    }
}

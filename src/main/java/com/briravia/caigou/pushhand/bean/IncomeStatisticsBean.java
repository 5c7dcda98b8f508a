/*
 * Groups seven income figures, named day, week, month, inPaid, inDeal, canUse and hasPaid, each
 * with a plain getter and setter.
 */
package com.briravia.caigou.pushhand.bean;

/**
 * 收入统计实体类
 */
public class IncomeStatisticsBean {

    /**
     * Every amount is stored as a String, not a number, so callers must parse it before arithmetic
     * or comparison, and an unset field is null rather than zero.
     */
    private String inPaid;
    private String week;
    private String month;
    private String inDeal;
    private String day;
    private String canUse;
    private String hasPaid;

    public String getInPaid() {
        return inPaid;
    }

    public void setInPaid(String inPaid) {
        this.inPaid = inPaid;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getInDeal() {
        return inDeal;
    }

    public void setInDeal(String inDeal) {
        this.inDeal = inDeal;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getCanUse() {
        return canUse;
    }

    public void setCanUse(String canUse) {
        this.canUse = canUse;
    }

    public String getHasPaid() {
        return hasPaid;
    }

    public void setHasPaid(String hasPaid) {
        this.hasPaid = hasPaid;
    }
}

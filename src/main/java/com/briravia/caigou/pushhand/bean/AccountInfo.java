/*
 * Holds an account's month income, day income, order count and cash figure as plain values with
 * getters and setters. The three amounts are boxed Double and stay null until set, so unboxing an
 * unset one into a double throws a NullPointerException; orderCount is a primitive int that reads
 * 0 until set.
 */
package com.briravia.caigou.pushhand.bean;

public class AccountInfo {

    private Double monthIncome;
    private Double dayIncome;
    private int orderCount;
    private Double cash;

    public Double getMonthIncome() {
        return monthIncome;
    }

    public void setMonthIncome(Double monthIncome) {
        this.monthIncome = monthIncome;
    }

    public Double getDayIncome() {
        return dayIncome;
    }

    public void setDayIncome(Double dayIncome) {
        this.dayIncome = dayIncome;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public Double getCash() {
        return cash;
    }

    public void setCash(Double cash) {
        this.cash = cash;
    }
}

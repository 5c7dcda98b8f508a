/*
 * Carries three per-status order counts (to pay, to receive, to send) as primitive ints, so an
 * unset count reads as 0 rather than null.
 */
package com.briravia.caigou.bean;

/**
 * 订单数量实体
 */
public class OrderNumBean {
    /**
     * 待付款
     */
    private int toPay;
    /**
     * 待收货
     */
    private int todelivery;
    /**
     * 待发货
     */
    private int tosend;

    /**
     * The lowercase d in getTodelivery matches the field, so bean mappers see the property as
     * todelivery.
     */
    public int getTodelivery() {
        return todelivery;
    }

    public void setTodelivery(int todelivery) {
        this.todelivery = todelivery;
    }

    public int getTosend() {
        return tosend;
    }

    public void setTosend(int tosend) {
        this.tosend = tosend;
    }

    public int getToPay() {
        return toPay;
    }

    public void setToPay(int toPay) {
        this.toPay = toPay;
    }
}

/*
 * Wraps one order ID as a primitive int, and PayBean uses this lowercase class name as a field
 * type.
 */
package com.briravia.caigou.bean;

public class orderId {
    private int orderId;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
}

package com.briravia.caigou.bean;

/**
 * Id of the order made from a demand (orderDemand/makeOrder).
 */
public class OrderIdInfo {

    private int orderId;

    public int getOrderId() {
        return orderId;
    }
}

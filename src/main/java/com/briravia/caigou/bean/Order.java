/*
 * Order row of the old order list, read-only once parsed.
 */
package com.briravia.caigou.bean;

/**
 * Old order (order/oldFind).
 */
public class Order {

    private int id;
    private String orderNo;
    private String createdTime;
    /**
     * status and payType are strings here, while OrderDetailBean holds payType as an int.
     */
    private String status;
    private int orderCategory;
    /**
     * payAmount is a boxed Double and may be null; check it before unboxing.
     */
    private Double payAmount;
    private String payType;

    public int getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getStatus() {
        return status;
    }

    public int getOrderCategory() {
        return orderCategory;
    }

    public Double getPayAmount() {
        return payAmount;
    }

    public String getPayType() {
        return payType;
    }
}

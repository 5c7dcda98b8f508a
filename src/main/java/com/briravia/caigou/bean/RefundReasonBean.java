/*
 * Pairs a reason's numeric id with the text shown for it.
 */
package com.briravia.caigou.bean;

/**
 * Cancel / refund reason (order/cancelReason, refund/reason).
 */
public class RefundReasonBean {

    private int id;
    private String value;

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}

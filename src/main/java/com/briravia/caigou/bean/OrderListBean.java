/*
 * Carries one order of the shop-grouped list: id, creation date, status, category, paid amount,
 * pay flags and the per-shop parts in list.
 */
package com.briravia.caigou.bean;

import java.util.List;

/**
 * Order of the order list (order/find).
 */
public class OrderListBean {

    private int orderId;
    private String createDate;
    private String status;
    private int orderCategory;
    /**
     * Kept as a String here, unlike the Double payAmount of OrderListBean2, so it is shown as
     * given and must be parsed before any arithmetic.
     */
    private String payAmount;
    private int payOrNot;
    private int payType;
    private List<OrderListSecondBean> list;

    public int getOrderId() {
        return orderId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getStatus() {
        return status;
    }

    public int getOrderCategory() {
        return orderCategory;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public int getPayOrNot() {
        return payOrNot;
    }

    public int getPayType() {
        return payType;
    }

    public List<OrderListSecondBean> getList() {
        return list;
    }
}

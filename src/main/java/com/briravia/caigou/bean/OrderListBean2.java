/*
 * Carries one order of the flat list: id, created time, status, category, pay flags and its goods
 * lines directly, with no shop level between order and goods.
 */
package com.briravia.caigou.bean;

import java.util.List;

/**
 * Order of the order list (order/findnew).
 */
public class OrderListBean2 {

    private int id;
    private String createdTime;
    private String status;
    private int orderCategory;
    /**
     * Boxed Double, null when the reply omits it, unlike the String payAmount of OrderListBean.
     */
    private Double payAmount;
    private int payOrNot;
    private int payType;
    private List<OrderGoodsInfo> orderItem;

    public int getId() {
        return id;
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

    public int getPayOrNot() {
        return payOrNot;
    }

    public int getPayType() {
        return payType;
    }

    public List<OrderGoodsInfo> getOrderItem() {
        return orderItem;
    }
}

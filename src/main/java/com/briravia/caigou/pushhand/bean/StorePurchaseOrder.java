/*
 * Holds one purchase order with its id, order number, status code, creation time and an order
 * count kept as text. Its goods sit in two separate lists of different types, recommended items
 * and custom items, so code showing all goods has to walk both lists.
 */
package com.briravia.caigou.pushhand.bean;

import java.util.List;

/**
 * Purchase order of the store (store/purchaseOrder/list, store/purchaseOrder/detail).
 */
public class StorePurchaseOrder {

    private int storePurchaseOrderId;
    private String storePurchaseOrderNo;
    private int status;
    private String createdTime;
    private String orderCount;
    private List<RecommendStorePurchaseOrderItem> recommendGoods;
    private List<StorePurchaseOrderItem> customGoods;

    public int getStorePurchaseOrderId() {
        return storePurchaseOrderId;
    }

    public String getStorePurchaseOrderNo() {
        return storePurchaseOrderNo;
    }

    public int getStatus() {
        return status;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public List<RecommendStorePurchaseOrderItem> getRecommendGoods() {
        return recommendGoods;
    }

    public List<StorePurchaseOrderItem> getCustomGoods() {
        return customGoods;
    }
}

/*
 * Holds one store order: status code, creation time, goods count, paid amount, buyer and goods
 * lines. The buyer is a nested User with only a name and picture, and each goods line is a
 * StoreOrderItem.
 */
package com.briravia.caigou.pushhand.bean;

import java.util.List;

/**
 * Order placed in the store (store/order/findStoreOrderList, findStoreOrderDetail) with its buyer.
 */
public class StoreOrder {

    private int storeOrderId;
    private int status;
    private String createdTime;
    private String goodsCount;
    /**
     * Boxed Double, so a missing amount stays null and must be checked before unboxing.
     */
    private Double payAmount;
    private User user;
    private List<StoreOrderItem> storeOrderItemList;

    public int getStoreOrderId() {
        return storeOrderId;
    }

    public int getStatus() {
        return status;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getGoodsCount() {
        return goodsCount;
    }

    public Double getPayAmount() {
        return payAmount;
    }

    public User getUser() {
        return user;
    }

    public List<StoreOrderItem> getStoreOrderItemList() {
        return storeOrderItemList;
    }

    public static class User {

        private String name;
        private String head;

        public String getName() {
            return name;
        }

        public String getHead() {
            return head;
        }
    }
}

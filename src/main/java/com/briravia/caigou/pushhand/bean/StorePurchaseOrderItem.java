/*
 * Holds one line of a store purchase order: which store, user and order it belongs to, which
 * product it covers, and the quantity, unit price and total recorded for it. It is a plain bean
 * with a getter and a setter for each private field. No method computes, checks or converts
 * anything, so each getter returns exactly what its setter last stored.
 */
package com.briravia.caigou.pushhand.bean;

/**
 * Des 下单时的订单明细
 */

public class StorePurchaseOrderItem {
    private int storePurchaseOrderItemId; //下单时的订单明细
    private int storePurchaseOrderId; //下单时的，订单id
    private int storeUserId; //下单用户id
    private int storeId; //下单用户门店id
    /**
     * The order reference is kept both as this numeric id and, in storeOrderNo, as a string
     * number, and nothing here ties the two together.
     */
    private int storeOrderId;
    private String storeOrderNo;
    private int storeGoodsId; //门店商品id
    private int goodsId;
    private String goodsName;
    private String goodsIcon; //下单商品图标
    private String goodsOriginal; //下单商品产地
    /**
     * Boxed Double with no default, unlike the prices in StoreGoods, so it is null until
     * setGoodsPrice runs and unboxing it before then throws.
     */
    private Double goodsPrice; //下单商品价格
    private Double goodsFreightPrice; //下单商品起送价格
    /**
     * Plain int, so an unset count reads as 0, and no lower or upper bound is enforced.
     */
    private int goodsCount; //下单商品数量
    private String goodsUnitName;
    private String goodsUnitPcs;
    private String goodsUnitPcsName;
    /**
     * Stored as given, not derived. With goodsPrice 2.5 and goodsCount 4, this stays null until
     * setGoodsAmount(10.0) or some other value is set explicitly.
     */
    private Double goodsAmount; //下单商品总金额
    /**
     * Timestamps are kept as strings in whatever format they were set with, and nothing here
     * parses them.
     */
    private String createdTime;
    private String updatedTime;

    /**
     * Unlike the StoreGoods getters, the String getters here return the raw field, which may be
     * null.
     */
    public String getGoodsIcon() {
        return goodsIcon;
    }

    public void setGoodsIcon(String goodsIcon) {
        this.goodsIcon = goodsIcon;
    }

    public int getStorePurchaseOrderItemId() {
        return storePurchaseOrderItemId;
    }

    public void setStorePurchaseOrderItemId(int storePurchaseOrderItemId) {
        this.storePurchaseOrderItemId = storePurchaseOrderItemId;
    }

    public int getStorePurchaseOrderId() {
        return storePurchaseOrderId;
    }

    public void setStorePurchaseOrderId(int storePurchaseOrderId) {
        this.storePurchaseOrderId = storePurchaseOrderId;
    }

    public int getStoreUserId() {
        return storeUserId;
    }

    public void setStoreUserId(int storeUserId) {
        this.storeUserId = storeUserId;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public int getStoreOrderId() {
        return storeOrderId;
    }

    public void setStoreOrderId(int storeOrderId) {
        this.storeOrderId = storeOrderId;
    }

    public String getStoreOrderNo() {
        return storeOrderNo;
    }

    public void setStoreOrderNo(String storeOrderNo) {
        this.storeOrderNo = storeOrderNo;
    }

    public int getStoreGoodsId() {
        return storeGoodsId;
    }

    public void setStoreGoodsId(int storeGoodsId) {
        this.storeGoodsId = storeGoodsId;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsOriginal() {
        return goodsOriginal;
    }

    public void setGoodsOriginal(String goodsOriginal) {
        this.goodsOriginal = goodsOriginal;
    }

    public Double getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(Double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public Double getGoodsFreightPrice() {
        return goodsFreightPrice;
    }

    public void setGoodsFreightPrice(Double goodsFreightPrice) {
        this.goodsFreightPrice = goodsFreightPrice;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public String getGoodsUnitName() {
        return goodsUnitName;
    }

    public void setGoodsUnitName(String goodsUnitName) {
        this.goodsUnitName = goodsUnitName;
    }

    public String getGoodsUnitPcs() {
        return goodsUnitPcs;
    }

    public void setGoodsUnitPcs(String goodsUnitPcs) {
        this.goodsUnitPcs = goodsUnitPcs;
    }

    public String getGoodsUnitPcsName() {
        return goodsUnitPcsName;
    }

    public void setGoodsUnitPcsName(String goodsUnitPcsName) {
        this.goodsUnitPcsName = goodsUnitPcsName;
    }

    public Double getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(Double goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }
}

/*
 * Holds one goods line a user types into a purchase demand; every value, numbers included, is kept
 * as text, and each field can be replaced through its setter.
 */
package com.briravia.caigou.bean;

import java.io.Serializable;

/**
 * Goods line of a purchase demand being written; passed between screens as a Serializable.
 */
public class DemandBean implements Serializable {

    private String goodsName;
    private String salePrice;
    private String goodsCount;
    private String totalPrice;
    private String unitName;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(String goodsCount) {
        this.goodsCount = goodsCount;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    /**
     * totalPrice is stored as given; nothing here checks it against salePrice times goodsCount.
     */
    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * The only constructor needs all five values in this order: name, price, count, total, unit,
     * e.g. ("rice", "2.5", "4", "10", "kg").
     */
    public DemandBean(String goodsName, String salePrice, String goodsCount, String totalPrice, String unitName) {
        this.goodsName = goodsName;
        this.salePrice = salePrice;
        this.goodsCount = goodsCount;
        this.totalPrice = totalPrice;
        this.unitName = unitName;
    }
}

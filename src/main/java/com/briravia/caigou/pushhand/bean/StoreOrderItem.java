/*
 * Holds one goods line: the name and unit data are strings, the count is a string and the price is
 * a boxed Double. A line total therefore needs the count parsed and the price checked for null
 * first.
 */
package com.briravia.caigou.pushhand.bean;

/**
 * Goods line of a store order.
 */
public class StoreOrderItem {

    private String goodsName;
    private String goodsOriginal;
    private String goodsUnitName;
    private String goodsUnitPcs;
    private String goodsUnitPcsName;
    private String goodsCount;
    private Double goodsPrice;

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsOriginal() {
        return goodsOriginal;
    }

    public String getGoodsUnitName() {
        return goodsUnitName;
    }

    public String getGoodsUnitPcs() {
        return goodsUnitPcs;
    }

    public String getGoodsUnitPcsName() {
        return goodsUnitPcsName;
    }

    public String getGoodsCount() {
        return goodsCount;
    }

    public Double getGoodsPrice() {
        return goodsPrice;
    }
}

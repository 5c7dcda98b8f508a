/*
 * Carries one goods line of a shop part in the order list: name, icon, an int count and the amount
 * as text.
 */
package com.briravia.caigou.bean;

/**
 * Goods line of an OrderListSecondBean.
 */
public class OrderListThirdBean {

    private String goodsName;
    private String goodsIcon;
    private int goodsCount;
    private String goodsAmount;

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public String getGoodsAmount() {
        return goodsAmount;
    }
}

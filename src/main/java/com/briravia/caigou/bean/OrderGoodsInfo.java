/*
 * Carries the name, icon and count of one goods line in the flat order list, with no price or shop
 * level.
 */
package com.briravia.caigou.bean;

/**
 * Goods line of an OrderListBean2.
 */
public class OrderGoodsInfo {

    private String goodsName;
    private String goodsIcon;
    private int goodsCount;

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public int getGoodsCount() {
        return goodsCount;
    }
}

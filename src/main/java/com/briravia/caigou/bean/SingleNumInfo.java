/*
 * Wraps one goods count as a boxed Integer, which stays null when not set.
 */
package com.briravia.caigou.bean;

public class SingleNumInfo {

    private Integer goodsNum;

    public Integer getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(Integer goodsNum) {
        this.goodsNum = goodsNum;
    }
}

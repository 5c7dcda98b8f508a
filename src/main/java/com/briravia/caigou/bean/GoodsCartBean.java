package com.briravia.caigou.bean;

/**
 * Count of one goods in the cart after a change (cart/modify).
 */
public class GoodsCartBean {

    private int goodsNum;

    public int getGoodsNum() {
        return goodsNum;
    }
}

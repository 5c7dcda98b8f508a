/*
 * Holds a single int storeGoodsId, the same name and type as PickGoodsBean.storeGoodsId, reading 0
 * until set.
 */
package com.briravia.caigou.pushhand.bean;

public class RecommendSuccessBean {

    private int storeGoodsId;

    public int getStoreGoodsId() {
        return storeGoodsId;
    }

    public void setStoreGoodsId(int storeGoodsId) {
        this.storeGoodsId = storeGoodsId;
    }
}

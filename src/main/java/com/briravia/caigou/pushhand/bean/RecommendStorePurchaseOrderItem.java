/*
 * Pairs a Goods with a StorePurchaseOrderItem so both travel as one value; each getter returns the
 * held reference, which is null until its setter is called.
 */
package com.briravia.caigou.pushhand.bean;

import com.briravia.caigou.bean.Goods;

public class RecommendStorePurchaseOrderItem {


    private Goods goodsVo;
    private StorePurchaseOrderItem storePurchaseOrderItemVo;

    public Goods getGoodsVo() {
        return goodsVo;
    }

    public void setGoodsVo(Goods goodsVo) {
        this.goodsVo = goodsVo;
    }

    public StorePurchaseOrderItem getStorePurchaseOrderItemVo() {
        return storePurchaseOrderItemVo;
    }

    public void setStorePurchaseOrderItemVo(StorePurchaseOrderItem storePurchaseOrderItemVo) {
        this.storePurchaseOrderItemVo = storePurchaseOrderItemVo;
    }
}

/*
 * Wraps a list of StoreGoods in one object and offers only a getter for it.
 */
package com.briravia.caigou.pushhand.bean;

import java.util.List;

/**
 * Goods of the store (store/goods/findAllGoods).
 */
public class StoreGoodBean {

    private List<StoreGoods> storeGoodsList;

    public List<StoreGoods> getStoreGoodsList() {
        return storeGoodsList;
    }
}

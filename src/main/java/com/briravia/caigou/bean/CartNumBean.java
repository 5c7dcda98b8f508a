package com.briravia.caigou.bean;

/**
 * Cart count after adding goods (cart/add, cart/addOneGoods).
 */
public class CartNumBean {

    private String cartNum;

    public String getCartNum() {
        return cartNum;
    }
}

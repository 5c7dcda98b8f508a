package com.briravia.caigou.bean;

/**
 * Number of goods in the cart (cart/findNum).
 */
public class CartNumInfo {

    private int num;

    public int getNum() {
        return num;
    }
}

package com.briravia.caigou.bean;

/**
 * Minimum order amount for the discount tip (cart/minPrice).
 */
public class MinPrice {

    private int display;
    private double minPrice;

    public int getDisplay() {
        return display;
    }

    public double getMinPrice() {
        return minPrice;
    }
}

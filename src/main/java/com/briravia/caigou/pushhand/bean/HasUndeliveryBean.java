/*
 * Holds a single int, hasUndelivery, which reads 0 until set.
 */
package com.briravia.caigou.pushhand.bean;

public class HasUndeliveryBean {
    private int hasUndelivery;

    public int getHasUndelivery() {
        return hasUndelivery;
    }

    public void setHasUndelivery(int hasUndelivery) {
        this.hasUndelivery = hasUndelivery;
    }
}

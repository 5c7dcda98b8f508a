/*
 * One fee option, read-only once parsed.
 */
package com.briravia.caigou.bean;

/**
 * Membership fee option (system/userOperationCost/find).
 */
public class OperationBean {

    private int id;
    private String name;
    private int type;
    /**
     * Both prices are boxed Doubles that can be null; originPrice and actualPrice are held apart,
     * and no discount is worked out here.
     */
    private Double originPrice;
    private Double actualPrice;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public Double getOriginPrice() {
        return originPrice;
    }

    public Double getActualPrice() {
        return actualPrice;
    }
}

/*
 * Wraps a single nullable Integer order demand id with a getter and setter.
 */
package com.briravia.caigou.bean;

public class DemandIdBean {
    private Integer orderDemandId;

    public Integer getOrderDemandId() {
        return orderDemandId;
    }

    public void setOrderDemandId(Integer orderDemandId) {
        this.orderDemandId = orderDemandId;
    }
}

/*
 * Holds an order demand id and an operation type as nullable Integers, named in snake case so the
 * accessors carry the underscores, as in getOrder_demand_id.
 */
package com.briravia.caigou.bean;

public class CategoryBean {
    private Integer order_demand_id;
    private Integer order_demand_operation_type;

    public Integer getOrder_demand_id() {
        return order_demand_id;
    }

    public void setOrder_demand_id(Integer order_demand_id) {
        this.order_demand_id = order_demand_id;
    }

    public Integer getOrder_demand_operation_type() {
        return order_demand_operation_type;
    }

    public void setOrder_demand_operation_type(Integer order_demand_operation_type) {
        this.order_demand_operation_type = order_demand_operation_type;
    }
}

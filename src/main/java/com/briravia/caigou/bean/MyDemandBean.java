/*
 * Demand order with its item lines, read-only once parsed.
 */
package com.briravia.caigou.bean;

import java.util.List;

/**
 * Demand order (orderDemand/detailNeedOrder, orderDemand/findDemandByOrderId).
 */
public class MyDemandBean {

    private int id;
    private int orderId;
    private String createdTime;
    private String agentUserIcon;
    /**
     * Both statuses are strings and kept apart: the demand's own state and the state of its order.
     */
    private String demandStatus;
    private String orderStatus;
    /**
     * orderPrice is a boxed Double and orderDemandItemVo a list; either may be null when the reply
     * leaves it out, so check before unboxing or iterating.
     */
    private Double orderPrice;
    private String remarks;
    private List<OrderDemandItemVo> orderDemandItemVo;

    public int getId() {
        return id;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getAgentUserIcon() {
        return agentUserIcon;
    }

    public String getDemandStatus() {
        return demandStatus;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public Double getOrderPrice() {
        return orderPrice;
    }

    public String getRemarks() {
        return remarks;
    }

    public List<OrderDemandItemVo> getOrderDemandItemVo() {
        return orderDemandItemVo;
    }
}

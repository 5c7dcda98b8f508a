package com.briravia.caigou.bean;

import java.util.List;

/**
 * Goods lines and remarks of a demand order (orderDemand/detailNeedOrderItem).
 */
public class OrderItemListBean {

    private List<OrderDemandItemVo> orderDemandItemList;
    private String remarks;

    public List<OrderDemandItemVo> getOrderDemandItemList() {
        return orderDemandItemList;
    }

    public String getRemarks() {
        return remarks;
    }
}

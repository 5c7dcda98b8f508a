/*
 * Serializable holder for one demand line, with the demand header ID, goods name, count, unit,
 * price, total amount, the purchasing agent and shop IDs, and the order time as text. Every field
 * is a boxed type, so a getter returns null until its setter has run.
 */
package com.briravia.caigou.bean;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so Java derives one from the class shape, and adding or
 * renaming a field makes older serialized copies fail to load.
 */
public class OrderDemandItemVo implements Serializable {
    //需求主表ID
    private Integer orderDemandId;
    //商品数量
    private Integer goodsCount;
    //采购商ID
    private Integer agentUserId;
    //单位名称
    private String unitName;
    //定价
    private Double salePrice;
    //商品总额
    private Double goodsAmount;
    //下单时间
    private String createdTime;
    //商品名称
    private String goodsName;
    //集客店ID
    private Integer agentShopId;

    public Integer getOrderDemandId() {
        return orderDemandId;
    }

    public void setOrderDemandId(Integer orderDemandId) {
        this.orderDemandId = orderDemandId;
    }

    public Integer getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(Integer goodsCount) {
        this.goodsCount = goodsCount;
    }

    public Integer getAgentUserId() {
        return agentUserId;
    }

    public void setAgentUserId(Integer agentUserId) {
        this.agentUserId = agentUserId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(Double salePrice) {
        this.salePrice = salePrice;
    }

    /**
     * goodsAmount is kept as given; nothing here derives it from salePrice and goodsCount.
     */
    public Double getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(Double goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    /**
     * createdTime is a plain String, and no parsing or format check happens here.
     */
    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public Integer getAgentShopId() {
        return agentShopId;
    }

    public void setAgentShopId(Integer agentShopId) {
        this.agentShopId = agentShopId;
    }
}

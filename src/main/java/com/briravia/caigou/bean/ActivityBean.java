/*
 * Serializable data holder for an activity's pricing, timing and quantity limits, read and written
 * only through plain getters and setters.
 */
package com.briravia.caigou.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape and adding or
 * removing a field makes copies serialized before the change fail to deserialize.
 */
public class ActivityBean implements Serializable{
    /**
     * Primitive, so it reads 0 rather than null when never set.
     */
    private int id;
    private String beginTime;//活动开始时间
    private String endTime;//活动结束时间
    /**
     * Boxed Double, so it may be null and unboxing a null throws.
     */
    private Double goodsPrice;//活动价
    /**
     * Like goodsStock, minAmount and the other text fields this is a String, so arithmetic needs
     * parsing that tolerates null; maxAmount alone is an int and defaults to 0.
     */
    private String activityAmount;
    private int maxAmount;//最大购买量
    private int activityType;//1: 促销，2:预售
    private int adSpaceId;//广告位id
    private String goodsStock;//活动库存
    /**
     * Kept as a String beside beginTime and endTime; nothing in this class parses or compares
     * them.
     */
    private String sysDate;
    private String frontMoney;
    private String alreadySales;
    private String endPayTime;
    /**
     * A String here, whereas Goods keeps its own minAmount as an int.
     */
    private String minAmount;

    public String getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public String getActivityAmount() {
        return activityAmount;
    }

    public void setActivityAmount(String activityAmount) {
        this.activityAmount = activityAmount;
    }

    public String getEndPayTime() {
        return endPayTime;
    }

    public void setEndPayTime(String endPayTime) {
        this.endPayTime = endPayTime;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    public String getSysDate() {
        return sysDate;
    }

    public void setSysDate(String sysDate) {
        this.sysDate = sysDate;
    }

    public String getFrontMoney() {
        return frontMoney;
    }

    public void setFrontMoney(String frontMoney) {
        this.frontMoney = frontMoney;
    }

    public String getAlreadySales() {
        return alreadySales;
    }

    public void setAlreadySales(String alreadySales) {
        this.alreadySales = alreadySales;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Double getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(Double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public int getAdSpaceId() {
        return adSpaceId;
    }

    public void setAdSpaceId(int adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public String getGoodsStock() {
        return goodsStock;
    }

    public void setGoodsStock(String goodsStock) {
        this.goodsStock = goodsStock;
    }
}

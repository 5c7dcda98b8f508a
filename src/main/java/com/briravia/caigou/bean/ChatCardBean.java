/*
 * Flat holder of one goods item's ids, display text, price, minimum amount, shop, category and
 * activity fields, with only the implicit no-arg constructor and plain getters and setters.
 */
package com.briravia.caigou.bean;

public class ChatCardBean {
    /**
     * agentGoodsId, goodsId, shopId and categoryId are boxed and read null when absent, while
     * goodsActivityId and activityType are ints that read 0.
     */
    private Integer agentGoodsId;
    private Integer goodsId;
    private String  ryUserId;
    private String goodsName;
    private String original;
    private String unitName;
    private String goodsIcon;
    /**
     * salePrice and minAmount are Strings here, unlike Goods where salePrice is a Double and
     * minAmount an int, so copying between the two needs conversion.
     */
    private String salePrice;
    private String minAmount;

    private Integer shopId;
    private Integer categoryId;

    /**
     * Defaults to 0 when never set, so a 0 cannot be told apart from an absent value.
     */
    private int goodsActivityId;
    private int activityType;

    /**
     * The accessors isFinishedOrNoStock and setFinishedOrNoStock name the JavaBeans property
     * finishedOrNoStock while the field keeps the is prefix, so a mapper working on properties and
     * one working on fields see different names.
     */
    private boolean isFinishedOrNoStock;

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public int getGoodsActivityId() {
        return goodsActivityId;
    }

    public void setGoodsActivityId(int goodsActivityId) {
        this.goodsActivityId = goodsActivityId;
    }

    public boolean isFinishedOrNoStock() {
        return isFinishedOrNoStock;
    }

    public void setFinishedOrNoStock(boolean finishedOrNoStock) {
        isFinishedOrNoStock = finishedOrNoStock;
    }

    public Integer getShopId() {
        return shopId;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getAgentGoodsId() {
        return agentGoodsId;
    }

    public void setAgentGoodsId(Integer agentGoodsId) {
        this.agentGoodsId = agentGoodsId;
    }

    public String getRyUserId() {
        return ryUserId;
    }

    public void setRyUserId(String ryUserId) {
        this.ryUserId = ryUserId;
    }

    public Integer getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Integer goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public void setGoodsIcon(String goodsIcon) {
        this.goodsIcon = goodsIcon;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }
}

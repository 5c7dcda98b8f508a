/*
 * Carries one goods line of a shop's order detail: item id, name, icon, unit, count, price,
 * amount, line status and the refund record it links to.
 */
package com.briravia.caigou.bean;

/**
 * Goods line of an OrderDetailSecondBean.
 */
public class OrderDetailThirdBean {

    private int itemId;
    private String goodsName;
    private String goodsIcon;
    private String original;
    private String unitPcs;
    private String unitPcsName;
    private int goodsCount;
    /**
     * goodsPrice is a boxed Double that may be null, while goodsAmount below is a primitive double
     * that reads 0.0 when absent, so the two need different handling when formatted.
     */
    private Double goodsPrice;
    private double goodsAmount;
    private String itemStatus;
    private int refundRecordId;

    public int getItemId() {
        return itemId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public String getOriginal() {
        return original;
    }

    public String getUnitPcs() {
        return unitPcs;
    }

    public String getUnitPcsName() {
        return unitPcsName;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public Double getGoodsPrice() {
        return goodsPrice;
    }

    public double getGoodsAmount() {
        return goodsAmount;
    }

    public String getItemStatus() {
        return itemStatus;
    }

    public int getRefundRecordId() {
        return refundRecordId;
    }
}

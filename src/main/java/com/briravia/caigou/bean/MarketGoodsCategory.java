package com.briravia.caigou.bean;

/**
 * Goods category tab of the market (agentGoodsCategory/find). The app builds an "all" entry with
 * new MarketGoodsCategory(name, 0).
 */
public class MarketGoodsCategory {

    private int categoryId;
    private String categoryName;
    private String imageDefault;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getImageDefault() {
        return imageDefault;
    }

    public MarketGoodsCategory(String categoryName, int categoryId) {
        this.categoryName = categoryName;
        this.categoryId = categoryId;
    }
}

package com.briravia.caigou.bean;

import java.util.List;

/**
 * Goods category of the market with its sub-categories (agentGoodsCategory/list).
 */
public class MarketCategoryBean {

    private int id;
    private String name;
    private List<Children> children;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Children> getChildren() {
        return children;
    }
}

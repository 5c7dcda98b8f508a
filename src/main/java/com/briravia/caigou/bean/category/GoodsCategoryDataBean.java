package com.briravia.caigou.bean.category;

import java.util.List;

/**
 * Goods category tree (agentGoodsCategory/listV2): image host and the first-level categories.
 */
public class GoodsCategoryDataBean {

    private String host;
    private List<GoodsCategory> list;

    public String getHost() {
        return host;
    }

    public List<GoodsCategory> getList() {
        return list;
    }
}

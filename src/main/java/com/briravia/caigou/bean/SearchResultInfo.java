/*
 * Pairs the category the search matched with the goods found; either may be null when the reply
 * omits it.
 */
package com.briravia.caigou.bean;

import com.briravia.caigou.bean.category.Market_category;
import java.util.List;

/**
 * Search result (search/findList): matched category and goods.
 */
public class SearchResultInfo {

    private Market_category category;
    private List<Goods> list;

    public Market_category getCategory() {
        return category;
    }

    public List<Goods> getList() {
        return list;
    }
}

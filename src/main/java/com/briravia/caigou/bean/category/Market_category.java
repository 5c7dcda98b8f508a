/*
 * Groups market category IDs by level, first, second and third, each as a list of String IDs.
 * Setters store the given list reference and getters return it as is, so a change made through
 * either side shows in the bean.
 */
package com.briravia.caigou.bean.category;

import java.util.List;

public class Market_category {
    private List<String> market_second_category_id;
    private List<String> market_first_category_id;
    private List<String> market_third_category_id;

    /**
     * Each list is null until its setter runs, so code iterating a list must allow for null.
     */
    public List<String> getMarket_second_category_id() {
        return market_second_category_id;
    }

    public void setMarket_second_category_id(List<String> market_second_category_id) {
        this.market_second_category_id = market_second_category_id;
    }

    public List<String> getMarket_first_category_id() {
        return market_first_category_id;
    }

    public void setMarket_first_category_id(List<String> market_first_category_id) {
        this.market_first_category_id = market_first_category_id;
    }

    public List<String> getMarket_third_category_id() {
        return market_third_category_id;
    }

    public void setMarket_third_category_id(List<String> market_third_category_id) {
        this.market_third_category_id = market_third_category_id;
    }
}

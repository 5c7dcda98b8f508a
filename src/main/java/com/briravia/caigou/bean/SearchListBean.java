/*
 * Wraps the suggestion list, which is null when the reply has none.
 */
package com.briravia.caigou.bean;

import java.util.List;

/**
 * Search suggestions (search/find).
 */
public class SearchListBean {

    private List<SearchBean> list;

    public List<SearchBean> getList() {
        return list;
    }
}

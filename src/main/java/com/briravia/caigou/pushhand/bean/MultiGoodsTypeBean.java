/*
 * Models a two-level category tree: a top-level category holds an id, a name and a list of
 * ChildrenBean. A ChildrenBean has only an id and a name and no list of its own, so nesting stops
 * at two levels.
 */
package com.briravia.caigou.pushhand.bean;

import java.util.List;

/**
 * Goods category with its second-level categories (agentGoodsCategory/list).
 */
public class MultiGoodsTypeBean {

    private int id;
    private String name;
    private List<ChildrenBean> children;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ChildrenBean> getChildren() {
        return children;
    }

    public static class ChildrenBean {

        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}

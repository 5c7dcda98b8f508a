/*
 * Holds one province of the region tree: its id, its name and the cities under it, which are null
 * when absent.
 */
package com.briravia.caigou.bean;

import java.util.List;

/**
 * Province of the bundled region JSON.
 */
public class Result {

    private int id;
    private String name;
    private List<CityBean> children;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<CityBean> getChildren() {
        return children;
    }
}

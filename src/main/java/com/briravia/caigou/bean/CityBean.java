/*
 * Middle level of the region tree: a city's id and name, with its districts under children, which
 * may be null if the JSON has none.
 */
package com.briravia.caigou.bean;

import java.util.List;

/**
 * City of the bundled region JSON.
 */
public class CityBean {

    private int id;
    private String name;
    private List<DistrictBean> children;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<DistrictBean> getChildren() {
        return children;
    }
}

package com.briravia.caigou.bean;

/**
 * District of the bundled region JSON.
 */
public class DistrictBean {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

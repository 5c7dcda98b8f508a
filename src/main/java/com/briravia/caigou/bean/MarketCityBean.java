/*
 * City with markets; its id is a String here, while Market.cityId is an int.
 */
package com.briravia.caigou.bean;

/**
 * City that has markets (user/getCityList).
 */
public class MarketCityBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

/*
 * Market chosen by or found near the user. Its ids are primitive ints, so a reply without marketId
 * or cityId yields 0, not null.
 */
package com.briravia.caigou.bean;

/**
 * Market (user/selectMarket, user/nearMarket). marketId and cityId are saved as ints.
 */
public class Market {

    private int marketId;
    private int cityId;
    private String name;
    private String address;
    private String logo;

    public int getMarketId() {
        return marketId;
    }

    public int getCityId() {
        return cityId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLogo() {
        return logo;
    }
}

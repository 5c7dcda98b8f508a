/*
 * Read-only view of a store: id, name, logo, address, community, business type and category, and
 * invite code, exposed only through getters.
 */
package com.briravia.caigou.pushhand.bean;

/**
 * Store of the push hand (store/user/getStoreDetail) as the shop home reads it.
 */
public class Store {

    /**
     * If the id is never set it stays 0, the int default, which cannot be told apart from a real
     * id of 0.
     */
    private int storeId;
    private String name;
    private String logo;
    private String address;
    private String communityName;
    private String businessType;
    private String businessCategory;
    private String inviteCode;

    public int getStoreId() {
        return storeId;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getAddress() {
        return address;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getBusinessCategory() {
        return businessCategory;
    }

    public String getInviteCode() {
        return inviteCode;
    }
}

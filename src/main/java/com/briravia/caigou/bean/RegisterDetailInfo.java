/*
 * Carries the user's registration data: user name, the agent user's id, name and phone, and the
 * province, city and district, each as an id plus a name, then the street address.
 */
package com.briravia.caigou.bean;

/**
 * Registration details of the user (user/registerDetail).
 */
public class RegisterDetailInfo {

    private String userName;
    private int agentUserId;
    private String agentUserName;
    private String agentUserPhone;
    /**
     * Each region id is an int paired with a name. A missing id reads 0 while a missing name reads
     * null, so check whichever one the caller relies on.
     */
    private int provinceId;
    private String provinceName;
    private int cityId;
    private String cityName;
    private int districtId;
    private String districtName;
    private String address;

    public String getUserName() {
        return userName;
    }

    public int getAgentUserId() {
        return agentUserId;
    }

    public String getAgentUserName() {
        return agentUserName;
    }

    public String getAgentUserPhone() {
        return agentUserPhone;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public int getDistrictId() {
        return districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getAddress() {
        return address;
    }
}

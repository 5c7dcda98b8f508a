/*
 * Holds the default delivery address from its reply. With no setters or constructor, nothing in
 * this class writes the fields, so each getter returns whatever the reply carried, or null for a
 * missing key.
 */
package com.briravia.caigou.bean;

/**
 * Default delivery address (user/address/findDefaults).
 */
public class Address {

    private String id;
    private String receiptName;
    private String receiptPhone;
    private String provinceName;
    private String cityName;
    private String districtName;
    private String address;

    public String getId() {
        return id;
    }

    public String getReceiptName() {
        return receiptName;
    }

    public String getReceiptPhone() {
        return receiptPhone;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getAddress() {
        return address;
    }
}

package com.briravia.caigou.activity.modified;

/**
 * Address of the user (user/address/findOne): the same province / city / district ids and
 * address that the edit request sends, with the names.
 */
public class AdressBean {

    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String districtId;
    private String districtName;
    private String address;

    public String getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getAddress() {
        return address;
    }
}

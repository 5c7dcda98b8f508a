/*
 * Holds a freight price as a nullable Double and a minimum price twice over, as the Strings
 * minPrice and minPriceStr.
 */
package com.briravia.caigou.bean;

public class FreightPriceInfo {
    /**
     * Null when unset; unboxing it to a double throws.
     */
    private Double freightPrice;
    private String minPrice;
    private String minPriceStr;

    public String getMinPriceStr() {
        return minPriceStr;
    }

    public void setMinPriceStr(String minPriceStr) {
        this.minPriceStr = minPriceStr;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public Double getFreightPrice() {
        return freightPrice;
    }

    public void setFreightPrice(Double freightPrice) {
        this.freightPrice = freightPrice;
    }
}

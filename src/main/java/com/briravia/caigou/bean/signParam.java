/*
 * Carries the fields a WeChat pay request is built from: app id, partner id, prepay id, nonce
 * string, timestamp, package value and signature, all as Strings.
 */
package com.briravia.caigou.bean;

/**
 * Pay sign parameters returned with an order (WeChat pay fields).
 */
public class signParam {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String wxpackage;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getWxpackage() {
        return wxpackage;
    }

    /**
     * The signature covers the other fields, so they must reach the pay request exactly as
     * received.
     */
    public String getSign() {
        return sign;
    }
}

package com.briravia.caigou.bean;

/**
 * Latest order news lines for the scrolling notice (order/newInfo).
 */
public class NewInfo {

    private String[] info;

    public String[] getInfo() {
        return info;
    }
}

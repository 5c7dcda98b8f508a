package com.briravia.caigou.pushhand.bean;

/**
 * Whether a pay password is set (user/checkSetPayPwd): hasPwd 1 = set, 0 = not set.
 */
public class PawStatusBean {

    private int hasPwd;

    public int isHasPwd() {
        return hasPwd;
    }
}

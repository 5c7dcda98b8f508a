/*
 * Holds a shop's chat user id, nickname, avatar and phone. It mirrors RongYunInfo but has no
 * constructor and is not Serializable.
 */
package com.briravia.caigou.bean;

/**
 * RongCloud user of a shop (shop/findRongYun).
 */
public class ShopRyBean {

    private String userId;
    private String nick;
    private String head;
    private String phone;

    public String getUserId() {
        return userId;
    }

    public String getNick() {
        return nick;
    }

    public String getHead() {
        return head;
    }

    public String getPhone() {
        return phone;
    }
}

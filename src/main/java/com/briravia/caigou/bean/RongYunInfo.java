/*
 * Holds a chat user's id, phone, nickname and avatar. It has the same four fields as ShopRyBean
 * but is a separate type, and it is Serializable so it can travel inside other serialized objects.
 */
package com.briravia.caigou.bean;

import java.io.Serializable;

/**
 * RongCloud user of a shop (shop/findRongYun; also Goods.rongyunUser, so Serializable).
 */
public class RongYunInfo implements Serializable {

    private String userId;
    private String phone;
    private String nick;
    private String head;

    public String getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getNick() {
        return nick;
    }

    public String getHead() {
        return head;
    }

    public RongYunInfo(String userId, String phone, String nick, String head) {
        this.userId = userId;
        this.phone = phone;
        this.nick = nick;
        this.head = head;
    }
}

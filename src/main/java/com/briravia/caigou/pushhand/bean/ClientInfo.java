/*
 * Holds one store customer as a read-only record: identity, contact data, enterprise name, type,
 * amount, invite and creation time. It adds one selection flag, which is the only value code can
 * change.
 */
package com.briravia.caigou.pushhand.bean;

/**
 * Customer of the push hand's store (store/client/clientList, clientHistory, clientToDeal).
 * userType 1 or 2 picks the label; isChecked is a UI flag for batch handling.
 */
public class ClientInfo {

    private String id;
    private int userId;
    private String name;
    private String head;
    private String phone;
    private String address;
    private String enterpriseName;
    private int userType;
    /**
     * Boxed Integer, so a missing amount stays null, and unboxing it into an int then throws a
     * NullPointerException.
     */
    private Integer money;
    private String invite;
    private String createdTime;
    /**
     * The only field with a setter; it starts false and is kept in memory for selecting customers
     * in a list.
     */
    private boolean isChecked;

    public String getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getHead() {
        return head;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public int getUserType() {
        return userType;
    }

    public Integer getMoney() {
        return money;
    }

    public String getInvite() {
        return invite;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}

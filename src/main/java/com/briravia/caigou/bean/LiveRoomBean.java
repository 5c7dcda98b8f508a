/*
 * One room of the live list, all fields strings; only watchCount has a setter, so it is the one
 * value that can change after parsing.
 */
package com.briravia.caigou.bean;

/**
 * Live room of the room list (live/roomList).
 */
public class LiveRoomBean {

    private String id;
    private String title;
    private String icon;
    private String userName;
    private String userHead;
    private String watchCount;
    private String timIdentify;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHead() {
        return userHead;
    }

    public String getWatchCount() {
        return watchCount;
    }

    /**
     * watchCount is text, so a caller that counts viewers must parse and format it.
     */
    public void setWatchCount(String watchCount) {
        this.watchCount = watchCount;
    }

    public String getTimIdentify() {
        return timIdentify;
    }
}

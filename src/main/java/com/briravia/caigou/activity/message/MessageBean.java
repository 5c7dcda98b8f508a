/*
 * Read-only holder of one message's ids, title, text and creation time; no code here assigns the
 * fields, so they stay at their defaults unless set from outside.
 */
package com.briravia.caigou.activity.message;

/**
 * System or after-sales message (userMessage/list).
 */
public class MessageBean {

    private int id;
    private int messageId;
    private String title;
    private String content;
    private String createdTime;

    public int getId() {
        return id;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedTime() {
        return createdTime;
    }
}

/*
 * Read-only row of a demand's history. type is a primitive int, so a missing key reads as 0; the
 * other fields stay strings, createdTime included, and are null when absent.
 */
package com.briravia.caigou.bean;

/**
 * One step of a demand order's history (orderDemand/findOrderDemandOperation).
 */
public class ConversationHistoryBean {

    private int type;
    private String agentUserIcon;
    private String description;
    private String createdTime;

    public int getType() {
        return type;
    }

    public String getAgentUserIcon() {
        return agentUserIcon;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedTime() {
        return createdTime;
    }
}

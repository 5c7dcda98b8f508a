package com.briravia.caigou.bean;

/**
 * Distribution point (agent) that a user can pick (user/findAgentUser).
 */
public class AgentUserInfo {

    private int agentUserId;
    private String agentUserName;
    private String agentUserPhone;

    public int getAgentUserId() {
        return agentUserId;
    }

    public String getAgentUserName() {
        return agentUserName;
    }

    public String getAgentUserPhone() {
        return agentUserPhone;
    }
}

/*
 * Carries the logged-in user: user id, name, phone, avatar, email, agent shop and agent user ids,
 * the driver value, the chat login pair in Rongyun, the push data and the agent state.
 */
package com.briravia.caigou.bean;

/**
 * Logged-in user (user/login, user/register, user/registertemp, user/agentInfo).
 * driver is saved as PUSH_ID (3 shows the push-hand tip); userAgent is the agent state.
 */
public class User {

    /**
     * userId and agentShopId are boxed Integers that may be null, whereas agentUserId and driver
     * are ints that read 0 when absent.
     */
    private Integer userId;
    private String name;
    private String phone;
    private String head;
    private String email;
    private Integer agentShopId;
    private int agentUserId;
    private int driver;
    private Rongyun rongyun;
    private JpushBean jpush;
    private AgentInfo userAgent;

    public Integer getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getHead() {
        return head;
    }

    public String getEmail() {
        return email;
    }

    public Integer getAgentShopId() {
        return agentShopId;
    }

    public int getAgentUserId() {
        return agentUserId;
    }

    public int getDriver() {
        return driver;
    }

    public Rongyun getRongyun() {
        return rongyun;
    }

    public JpushBean getJpush() {
        return jpush;
    }

    public AgentInfo getUserAgent() {
        return userAgent;
    }

    /**
     * The chat login pair: the chat user id and its token, both as text.
     */
    public static class Rongyun {

        private String userId;
        private String token;

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }
    }
}

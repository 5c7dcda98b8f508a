/*
 * Plain holder for an agent's type, status, trial timeout state and expiry, using the codes noted
 * beside each field.
 */
package com.briravia.caigou.bean;

public class AgentInfo {
    /**
     * Every numeric field is Integer, so each reads null when unset and unboxing a null into an
     * int throws NullPointerException.
     */
    private Integer agentType; // 1个人 2企业
    private Integer agentStatus;// 0 正常，1冻結
    private Integer isTimeout;// 是否超时,试用期 0未超时   1超时
    private Integer timeoutExpires;// 超出的天数
    /**
     * Kept as text; this class does no date parsing.
     */
    private String  expiresTime;// 到期时间

    public Integer getAgentType() {
        return agentType;
    }

    public void setAgentType(Integer agentType) {
        this.agentType = agentType;
    }

    public Integer getAgentStatus() {
        return agentStatus;
    }

    public void setAgentStatus(Integer agentStatus) {
        this.agentStatus = agentStatus;
    }

    public Integer getIsTimeout() {
        return isTimeout;
    }

    public void setIsTimeout(Integer isTimeout) {
        this.isTimeout = isTimeout;
    }

    public Integer getTimeoutExpires() {
        return timeoutExpires;
    }

    public void setTimeoutExpires(Integer timeoutExpires) {
        this.timeoutExpires = timeoutExpires;
    }

    public String getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(String expiresTime) {
        this.expiresTime = expiresTime;
    }
}

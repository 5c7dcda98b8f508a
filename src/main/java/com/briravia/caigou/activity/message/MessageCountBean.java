/*
 * Holds unread counts for four message categories (system, cash, service, order), each paired with
 * a time string; MessageHelper passes an instance from the count request's response data to
 * MessageCountCallback.countSucc.
 */
package com.briravia.caigou.activity.message;

public class MessageCountBean {
    /**
     * Counts are ints, so a category never set reads as 0 rather than null.
     */
    private int system;
    private int cash;
    private int service;
    private int order;
    /**
     * Time strings stay null until set, and no format is checked here.
     */
    private String systemTime;
    private String cashTime;
    private String servicerTime;
    private String orderTime;
    public int getSystem() {
        return system;
    }

    public void setSystem(int system) {
        this.system = system;
    }

    public int getCash() {
        return cash;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }

    public String getCashTime() {
        return cashTime;
    }

    public void setCashTime(String cashTime) {
        this.cashTime = cashTime;
    }

    public String getServicerTime() {
        return servicerTime;
    }

    public void setServicerTime(String servicerTime) {
        this.servicerTime = servicerTime;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }
}

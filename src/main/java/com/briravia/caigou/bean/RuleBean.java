/*
 * Holds a rule text and its summary as two Strings, both null until set.
 */
package com.briravia.caigou.bean;

/**
 * usage:规则
 */
public class RuleBean {

    /**
     * The spelling summery is carried into the getter and setter, so the mapped property name is
     * summery.
     */
    private String summery;
    private String rule;

    public String getSummery() {
        return summery;
    }

    public void setSummery(String summery) {
        this.summery = summery;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}

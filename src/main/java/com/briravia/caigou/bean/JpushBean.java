package com.briravia.caigou.bean;

/**
 * JPush alias and tags of the user.
 */
public class JpushBean {

    private String alias;
    private String[] tags;

    public String getAlias() {
        return alias;
    }

    public String[] getTags() {
        return tags;
    }
}

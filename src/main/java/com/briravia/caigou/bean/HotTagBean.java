package com.briravia.caigou.bean;

/**
 * Hot search word (search/recommend/list).
 */
public class HotTagBean {

    private String content;

    public String getContent() {
        return content;
    }
}

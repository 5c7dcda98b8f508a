package com.briravia.caigou.activity.video;

/**
 * Play info of a goods video (vod/play): cover image url.
 */
public class AliVideoBean {

    private String cover;

    public String getCover() {
        return cover;
    }
}

package com.briravia.caigou.bean;

import java.io.Serializable;

/**
 * Picture or video of a goods (element of Goods.mediaResources, snake_case JSON names).
 * media_type is "IMAGE" or "VIDEO"; for a video third_id is the video id.
 */
public class MediaResources implements Serializable {

    private String biz_id;
    private String biz_type;
    private String biz_sub_type;
    private String media_type;
    private String third_id;
    private String cover;
    private String content;
    private String sort;

    public String getBiz_id() {
        return biz_id;
    }

    public String getBiz_type() {
        return biz_type;
    }

    public String getBiz_sub_type() {
        return biz_sub_type;
    }

    public String getMedia_type() {
        return media_type;
    }

    public String getThird_id() {
        return third_id;
    }

    public String getCover() {
        return cover;
    }

    public String getContent() {
        return content;
    }

    public String getSort() {
        return sort;
    }
}

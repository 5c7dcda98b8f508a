package com.briravia.caigou.bean;

/**
 * Home page banner (homePageRecommend/list): targetType 1/31 = web page (targetValue is the url),
 * 21 = goods (targetValue is the goods id).
 */
public class HomePageRecommend {

    private String imageUrl;
    private int targetType;
    private String targetValue;

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTargetType() {
        return targetType;
    }

    public String getTargetValue() {
        return targetValue;
    }
}

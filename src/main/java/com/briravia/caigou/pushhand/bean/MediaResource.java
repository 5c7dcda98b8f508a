/*
 * Describes one picture or video attached to a business object and keeps every value, sort
 * included, as a string. Unlike most beans here it has a setter for every field, so instances can
 * be built and changed in code as well as read. It writes all eight strings to a Parcel and reads
 * them back in the same order, so a goods item can carry its media list across screens.
 */
package com.briravia.caigou.pushhand.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Picture or video of a store goods (element of StoreGoods.mediaResources, camelCase JSON names).
 * mediaType is "IMAGE" or "VIDEO"; for a video thirdId is the video id. Parcelable because
 * StoreGoods parcels its list.
 */
public class MediaResource implements Parcelable {

    private String bizId;
    private String bizType;
    private String bizSubType;
    private String mediaType;
    private String thirdId;
    private String cover;
    private String content;
    /**
     * sort is a string, so ordering by it compares text: "10" comes before "9" unless the value is
     * parsed to a number first.
     */
    private String sort;

    public MediaResource() {
    }

    /**
     * Must read the eight strings in the same order writeToParcel writes them, bizId first and
     * sort last. A new field has to go at the same position in both methods, or every later value
     * lands in the wrong field.
     */
    protected MediaResource(Parcel in) {
        bizId = in.readString();
        bizType = in.readString();
        bizSubType = in.readString();
        mediaType = in.readString();
        thirdId = in.readString();
        cover = in.readString();
        content = in.readString();
        sort = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bizId);
        dest.writeString(bizType);
        dest.writeString(bizSubType);
        dest.writeString(mediaType);
        dest.writeString(thirdId);
        dest.writeString(cover);
        dest.writeString(content);
        dest.writeString(sort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a MediaResource from a Parcel through the protected constructor; Android finds it
     * through this public static field name.
     */
    public static final Creator<MediaResource> CREATOR = new Creator<MediaResource>() {
        @Override
        public MediaResource createFromParcel(Parcel in) {
            return new MediaResource(in);
        }

        @Override
        public MediaResource[] newArray(int size) {
            return new MediaResource[size];
        }
    };

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getBizSubType() {
        return bizSubType;
    }

    public void setBizSubType(String bizSubType) {
        this.bizSubType = bizSubType;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}

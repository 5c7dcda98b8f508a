package com.briravia.caigou.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Splash advert (system/clientCover/cover). valid is "true" when the advert is to be shown;
 * targetType says what a tap opens ("1" the advert web page, "21" the goods whose id is
 * targetValue). Passed to the advert screens as a Parcelable extra ("clientcover").
 */
public class ClientCoverBean implements Parcelable {

    private String imageUrl;
    private String targetType;
    private String targetValue;
    private String valid;

    public ClientCoverBean() {
    }

    protected ClientCoverBean(Parcel in) {
        imageUrl = in.readString();
        targetType = in.readString();
        targetValue = in.readString();
        valid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(targetType);
        dest.writeString(targetValue);
        dest.writeString(valid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClientCoverBean> CREATOR = new Creator<ClientCoverBean>() {
        @Override
        public ClientCoverBean createFromParcel(Parcel in) {
            return new ClientCoverBean(in);
        }

        @Override
        public ClientCoverBean[] newArray(int size) {
            return new ClientCoverBean[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public String getValid() {
        return valid;
    }
}

/*
 * Carries a store's descriptive data together with its authentication data: business licence
 * number and image, contact phone, contact ID card number, three ID card images, a status flag and
 * the creation time. All fifteen values are strings. They are written to a Parcel and read back in
 * a fixed order, so the whole record can be handed to another screen inside an Intent.
 */
package com.briravia.caigou.pushhand.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Store details with its authentication data (store/user/getStoreDetail). Passed to the store
 * info screens as a Parcelable extra ("storeBean").
 */
public class StoreBean implements Parcelable {

    private String name;
    private String summary;
    private String address;
    private String communityName;
    private String businessType;
    private String businessCategory;
    private String businessLicense;
    private String businessLicenseImage;
    private String contactPhone;
    private String contactIdcard;
    /**
     * These are three separate image fields rather than a list, so a fourth image needs a new
     * field, a getter and Parcel entries in both directions.
     */
    private String contactIdcardImage1;
    private String contactIdcardImage2;
    private String contactIdcardImage3;
    /**
     * statusflag is kept as text and not parsed here, so checks against status codes must be
     * string comparisons.
     */
    private String statusflag;
    private String createdTime;

    public StoreBean() {
    }

    /**
     * Reads the fifteen strings in the same order writeToParcel writes them, name first and
     * createdTime last. Any mismatch in order or count shifts every later value into the wrong
     * field.
     */
    protected StoreBean(Parcel in) {
        name = in.readString();
        summary = in.readString();
        address = in.readString();
        communityName = in.readString();
        businessType = in.readString();
        businessCategory = in.readString();
        businessLicense = in.readString();
        businessLicenseImage = in.readString();
        contactPhone = in.readString();
        contactIdcard = in.readString();
        contactIdcardImage1 = in.readString();
        contactIdcardImage2 = in.readString();
        contactIdcardImage3 = in.readString();
        statusflag = in.readString();
        createdTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(summary);
        dest.writeString(address);
        dest.writeString(communityName);
        dest.writeString(businessType);
        dest.writeString(businessCategory);
        dest.writeString(businessLicense);
        dest.writeString(businessLicenseImage);
        dest.writeString(contactPhone);
        dest.writeString(contactIdcard);
        dest.writeString(contactIdcardImage1);
        dest.writeString(contactIdcardImage2);
        dest.writeString(contactIdcardImage3);
        dest.writeString(statusflag);
        dest.writeString(createdTime);
    }

    /**
     * Returns 0 because the Parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by its name CREATOR to rebuild a StoreBean from a Parcel.
     */
    public static final Creator<StoreBean> CREATOR = new Creator<StoreBean>() {
        @Override
        public StoreBean createFromParcel(Parcel in) {
            return new StoreBean(in);
        }

        @Override
        public StoreBean[] newArray(int size) {
            return new StoreBean[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public String getAddress() {
        return address;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getBusinessCategory() {
        return businessCategory;
    }

    public String getBusinessLicense() {
        return businessLicense;
    }

    public String getBusinessLicenseImage() {
        return businessLicenseImage;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactIdcard() {
        return contactIdcard;
    }

    public String getContactIdcardImage1() {
        return contactIdcardImage1;
    }

    public String getContactIdcardImage2() {
        return contactIdcardImage2;
    }

    public String getContactIdcardImage3() {
        return contactIdcardImage3;
    }

    public String getStatusflag() {
        return statusflag;
    }

    public String getCreatedTime() {
        return createdTime;
    }
}

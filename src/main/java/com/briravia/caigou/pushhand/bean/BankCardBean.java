/*
 * Holds one withdrawal bank card's number, bank name and holder name as three strings. It writes
 * them to a Parcel and reads them back, so a card can travel between screens inside an Intent.
 * Only getters are exposed; apart from the Parcel constructor, nothing shown here sets the fields.
 */
package com.briravia.caigou.pushhand.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bank card for cash withdrawal (user/findUserBank). Passed between the cash screens as a
 * Parcelable extra ("bankCardBean").
 */
public class BankCardBean implements Parcelable {

    private String bankNo;
    private String bankName;
    private String bankUserName;

    public BankCardBean() {
    }

    /**
     * Reads the three strings in exactly the order writeToParcel writes them; changing the order
     * on one side only shifts values into the wrong fields.
     */
    protected BankCardBean(Parcel in) {
        bankNo = in.readString();
        bankName = in.readString();
        bankUserName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankNo);
        dest.writeString(bankName);
        dest.writeString(bankUserName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild a card from a Parcel.
     */
    public static final Creator<BankCardBean> CREATOR = new Creator<BankCardBean>() {
        @Override
        public BankCardBean createFromParcel(Parcel in) {
            return new BankCardBean(in);
        }

        @Override
        public BankCardBean[] newArray(int size) {
            return new BankCardBean[size];
        }
    };

    public String getBankNo() {
        return bankNo;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankUserName() {
        return bankUserName;
    }
}

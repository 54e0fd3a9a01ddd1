/*
 * Holds a firstChannelName string and a secondId int, and passes them between Android components
 * as a Parcelable. CREATOR rebuilds each instance through the protected Parcel constructor, and
 * describeContents reports no special contents.
 */
package com.sytanix.hainan.event;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectChannelInfo implements Parcelable {
    private String firstChannelName;

    public SelectChannelInfo() {

    }

    /**
     * Reads in the same order writeToParcel writes, string then int; changing the order on either
     * side alone would misread the parcel.
     */
    protected SelectChannelInfo(Parcel in) {
        firstChannelName = in.readString();
        secondId = in.readInt();
    }

    public static final Creator<SelectChannelInfo> CREATOR = new Creator<SelectChannelInfo>() {
        @Override
        public SelectChannelInfo createFromParcel(Parcel in) {
            return new SelectChannelInfo(in);
        }

        @Override
        public SelectChannelInfo[] newArray(int size) {
            return new SelectChannelInfo[size];
        }
    };

    public String getFirstChannelName() {
        return firstChannelName;
    }

    public void setFirstChannelName(String firstChannelName) {
        this.firstChannelName = firstChannelName;
    }

    public int getSecondId() {
        return secondId;
    }

    public void setSecondId(int secondId) {
        this.secondId = secondId;
    }

    private int secondId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(firstChannelName);
        dest.writeInt(secondId);
    }
}

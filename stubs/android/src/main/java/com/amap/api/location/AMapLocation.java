/*
 * Stand-in for this project of the AMap location result: an android.location.Location with the
 * error code and text of the stand-in client (0 is a fix). Only the members the app calls.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";

    public AMapLocation(Location fix) {
        super(fix);
    }

    static AMapLocation error(int code, String info) {
        AMapLocation l = new AMapLocation(new Location("lbs"));
        l.errorCode = code;
        l.errorInfo = info;
        return l;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** The source of the fix: 1 for GPS, 2 otherwise. */
    public int getLocationType() {
        return "gps".equals(getProvider()) ? 1 : 2;
    }

    /** No street address is looked up. */
    public String getAddress() {
        return "";
    }
}

/*
 * Stand-in for this project of the AMap client options: only those the app sets. The mode changes
 * nothing, as the stand-in client reads the device's last fix in every mode.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving
    }

    private boolean onceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    /** The stand-in client answers once per startLocation in any case; once also ends it. */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.onceLocation = once;
        return this;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }

    /** The last fix is the one reported in any case. */
    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        return this;
    }
}

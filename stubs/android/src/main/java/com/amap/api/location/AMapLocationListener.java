/*
 * Stand-in for this project of the AMap location callback: one answer per fix or failure.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

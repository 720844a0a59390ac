// Stand-in for AMap 3D map SDK's MyLocationStyle: accepted but not used; the stand-in map always shows
// the location once as a blue dot without moving the camera (LOCATION_TYPE_SHOW, what every caller sets).
package com.amap.api.maps.model;

public class MyLocationStyle {

    /** 只定位一次 */
    public static final int LOCATION_TYPE_SHOW = 0;

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle interval(long interval) {
        return this;
    }
}

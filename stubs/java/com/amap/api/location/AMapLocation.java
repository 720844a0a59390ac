// Stand-in for AMap location SDK's AMapLocation: a fix (an android.location.Location) with the address
// parts of the nearest StubPlaces entry.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.StubPlaces;

/**
 * Every fix here reports success with a fixed accuracy of 30 m, unlike AMap, whose failed fixes
 * carry a nonzero error code.
 */
public class AMapLocation extends Location {

    private final StubPlaces.Place place;

    AMapLocation(double lat, double lon) {
        super("lbs");
        setLatitude(lat);
        setLongitude(lon);
        setAccuracy(30f);
        setTime(System.currentTimeMillis());
        StubPlaces.Place p = StubPlaces.nearest(lat, lon);
        place = p == null ? new StubPlaces.Place() : p;
    }

    /** 0 = 定位成功 */
    public int getErrorCode() {
        return 0;
    }

    public String getProvince() {
        return nz(place.province);
    }

    public String getCity() {
        return nz(place.city);
    }

    public String getDistrict() {
        return nz(place.district);
    }

    public String getCityCode() {
        return nz(place.citycode);
    }

    public String getAddress() {
        return place.fullAddress();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}

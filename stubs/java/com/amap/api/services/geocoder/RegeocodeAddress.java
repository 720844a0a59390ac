// Stand-in for AMap search SDK's RegeocodeAddress: province/city/district/street of a StubPlaces entry
// (all empty when the place list is empty).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.StubPlaces;

public class RegeocodeAddress {

    private final StubPlaces.Place place;

    RegeocodeAddress(StubPlaces.Place place) {
        this.place = place == null ? new StubPlaces.Place() : place;
    }

    public String getCityCode() {
        return nz(place.citycode);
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

    /** 街道门牌: the callers put province, city and district in front of it themselves. */
    public String getFormatAddress() {
        return nz(place.address);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}

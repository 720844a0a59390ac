// Stand-in for AMap search SDK's PoiItem: one place of a POI search, made from a StubPlaces entry.
package com.amap.api.services.core;

public class PoiItem {

    private final StubPlaces.Place place;

    public PoiItem(StubPlaces.Place place) {
        this.place = place;
    }

    public String getTitle() {
        return StubPlaces.nz(place.name);
    }

    /** 街道门牌 */
    public String getSnippet() {
        return StubPlaces.nz(place.address);
    }

    public String getProvinceName() {
        return StubPlaces.nz(place.province);
    }

    public String getCityName() {
        return StubPlaces.nz(place.city);
    }

    /** The callers put this between city and street when they build an address, so it gives the district. */
    public String getDirection() {
        return StubPlaces.nz(place.district);
    }

    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(place.lat, place.lon);
    }
}

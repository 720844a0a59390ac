// Stand-in for AMap 3D map SDK's Marker: a point on the stand-in map with an optional info window
// (title + snippet) that the map shows when the marker is tapped.
package com.amap.api.maps.model;

public class Marker {

    private LatLng position;
    private final String title;
    private final String snippet;
    private Object object;
    private boolean infoWindowShown;
    /** The map redraws itself through this. */
    private final Runnable onChange;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onChange.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        onChange.run();
    }
}

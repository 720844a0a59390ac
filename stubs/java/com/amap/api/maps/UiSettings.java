// Stand-in for AMap 3D map SDK's UiSettings: the stand-in map has no compass, zoom buttons, location
// button, logo or rotation, so these settings are accepted and change nothing.
package com.amap.api.maps;

public class UiSettings {

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setLogoLeftMargin(int margin) {
    }

    public void setLogoBottomMargin(int margin) {
    }
}

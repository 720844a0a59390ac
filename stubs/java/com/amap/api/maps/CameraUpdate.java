// Stand-in for AMap 3D map SDK's CameraUpdate: a new camera position, or only a new zoom.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {

    /** null when only the zoom changes */
    final CameraPosition position;
    final float zoom;

    CameraUpdate(CameraPosition position, float zoom) {
        this.position = position;
        this.zoom = zoom;
    }
}

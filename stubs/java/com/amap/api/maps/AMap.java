// Stand-in for AMap 3D map SDK's AMap: the state of a stand-in MapView (camera, markers, my-location dot)
// and its listeners. Camera changes tell onCameraChange at once and onCameraChangeFinish on the next
// main-loop turn; my location comes once from AMapLocationClient (system properties stub.lat / stub.lon).
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera move here calls onCameraChange once, with the final position, unlike AMap, which calls
 * it repeatedly while the camera is still moving.
 */
public class AMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        /** true = handled, the info window is not opened */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            view.invalidate();
        }
    };
    final List<Marker> markers = new ArrayList<>();
    /** 默认视野：北京 */
    CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    Location myLocation;
    private AMapLocationClient locationClient;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The style is ignored here, unlike AMap, where it sets how the my-location dot looks.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled) {
            if (locationClient == null) {
                locationClient = new AMapLocationClient(view.getContext());
                locationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation location) {
                        myLocation = location;
                        view.invalidate();
                        if (myLocationChangeListener != null) {
                            myLocationChangeListener.onMyLocationChange(location);
                        }
                    }
                });
            }
            locationClient.startLocation();
        } else {
            if (locationClient != null) {
                locationClient.stopLocation();
            }
            myLocation = null;
            view.invalidate();
        }
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) {
            camera = update.position;
        } else {
            camera = new CameraPosition(camera.target, update.zoom, camera.tilt, camera.bearing);
        }
        cameraMoved(true);
    }

    /** No animation here: the camera jumps, then the callback (may be null) hears onFinish. */
    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, redraw);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Dragging the map (MapView): move the centre, finished = the finger is up. */
    void panTo(LatLng target, boolean finished) {
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        cameraMoved(finished);
    }

    private void cameraMoved(boolean finished) {
        view.invalidate();
        final CameraPosition position = camera;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
        }
        if (finished) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (cameraChangeListener != null) {
                        cameraChangeListener.onCameraChangeFinish(position);
                    }
                }
            });
        }
    }

    /** A tap on a marker: the listener may handle it, else the marker's info window opens (if it has a title). */
    void clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        if (!TextUtils.isEmpty(marker.getTitle())) {
            hideInfoWindows();
            marker.showInfoWindow();
        }
    }

    void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    void hideInfoWindows() {
        for (Marker m : markers) {
            if (m.isInfoWindowShown()) {
                m.hideInfoWindow();
            }
        }
    }

    void destroy() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
        handler.removeCallbacksAndMessages(null);
    }
}

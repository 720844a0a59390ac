/*
 * Drives an AMap MapView in tests the way a finger would. camera and markers read the map's camera
 * and marker fields by reflection. scale turns the camera's zoom and the screen density into
 * pixels per degree. tap and dragCentreTo use that scale to turn a latitude/longitude into touch
 * events dispatched to the view. Each gesture reads the camera again when it is called, so it
 * works with the target and zoom the map holds at that moment.
 */
package com.telvefen.lawyerclient.map;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A finger on the map stand-in, by its projection (view centre = camera target, 256 * density * 2^zoom / 360 px per degree). */
final class MapFinger {
    private MapFinger() {
    }

    /**
     * Read through reflection from map.getMap(). getDeclaredField throws NoSuchFieldException if
     * AMap has no field of that name, and setAccessible lets the read succeed whatever the field's
     * access modifier.
     */
    static CameraPosition camera(MapView map) throws Exception {
        Field f = AMap.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (CameraPosition) f.get(map.getMap());
    }

    /** The map's markers as drawn. */
    @SuppressWarnings("unchecked")
    static List<Marker> markers(MapView map) throws Exception {
        Field f = AMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        // The elements are copied into a new list, so the caller's loop neither sees nor causes
        // later changes to the map's own list.
        return new ArrayList<>((List<Marker>) f.get(map.getMap()));
    }

    private static double[] scale(MapView map, CameraPosition c) {
        // Index 0 is pixels per degree of longitude. Index 1 is pixels per degree of latitude,
        // stretched by 1 / cos(target latitude). At density 1 and zoom 10, 256 * 1024 / 360 ≈
        // 728.2 px; at latitude 60 the vertical scale doubles to ≈ 1456.4 px.
        double sx = 256 * map.getResources().getDisplayMetrics().density * Math.pow(2, c.zoom) / 360;
        return new double[]{sx, sx / Math.cos(Math.toRadians(c.target.latitude))};
    }

    /** A tap at this point, dyPx pixels lower. */
    static void tap(MapView map, LatLng p, float dyPx) throws Exception {
        CameraPosition c = camera(map);
        double[] s = scale(map, c);
        // Screen y grows downward, so a point north of the target gets a smaller y. dyPx is added
        // in pixels after the projection, and a negative value means higher on screen.
        float x = (float) (map.getWidth() / 2f + (p.longitude - c.target.longitude) * s[0]);
        float y = (float) (map.getHeight() / 2f - (p.latitude - c.target.latitude) * s[1]) + dyPx;
        // DOWN and UP share the down time t, and UP comes 50 ms later, which makes one short press
        // at a single point.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags the map so that its centre comes to this point. */
    static void dragCentreTo(MapView map, LatLng p) throws Exception {
        CameraPosition c = camera(map);
        double[] s = scale(map, c);
        // The finger moves opposite to the point's offset, which pulls the point to the centre. A
        // point east of the target gives a negative dx (drag left), and one north of it gives a
        // positive dy (drag down).
        float dx = (float) ((c.target.longitude - p.longitude) * s[0]);
        float dy = (float) ((p.latitude - c.target.latitude) * s[1]);
        float x0 = map.getWidth() / 2f, y0 = map.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Five MOVE events 20 ms apart each add a fifth of the offset, reaching the full offset at
        // t + 100. The UP at t + 120 ends the drag at that same point.
        for (int i = 1; i <= 5; i++) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + dx * i / 5, y0 + dy * i / 5, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x0 + dx, y0 + dy, 0));
    }
}

// Stand-in for AMap search SDK's GeocodeSearch: reverse geocoding answered from the nearest entry of
// StubPlaces, delivered on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.StubPlaces;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    /** 成功的返回码 */
    static final int CODE_SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final StubPlaces.Place p = StubPlaces.nearest(query.getPoint().getLatitude(), query.getPoint().getLongitude());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(p)), CODE_SUCCESS);
                }
            }
        });
    }
}

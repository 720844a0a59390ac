// Stand-in for AMap location SDK's AMapLocationClient: startLocation delivers one fix on the main thread,
// at system properties stub.lat / stub.lon (default 39.9087, 116.3975, Tiananmen, Beijing). The position
// never changes, so continuous mode (an interval without setOnceLocation) also gives that one fix.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(
                        Double.parseDouble(System.getProperty("stub.lat", "39.9087")),
                        Double.parseDouble(System.getProperty("stub.lon", "116.3975"))));
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Options are dropped; real AMap follows them, such as repeating fixes at the interval.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stopLocation() {
        handler.removeCallbacks(deliver);
    }
}

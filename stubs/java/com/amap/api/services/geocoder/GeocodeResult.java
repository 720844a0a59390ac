// Stand-in for AMap search SDK's GeocodeResult: only a listener parameter type here (no forward geocoding).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

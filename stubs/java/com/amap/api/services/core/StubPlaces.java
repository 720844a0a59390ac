// Stand-in helper (no counterpart in the AMap SDK): the small place list behind the stand-ins of AMap
// location, reverse geocoding and POI search. Read from stubs/places.json (system property stub.places).
package com.amap.api.services.core;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StubPlaces {

    /** One entry of places.json. */
    public static class Place {
        public String name;
        public String address;
        public String district;
        public String city;
        public String province;
        public String citycode;
        public double lat;
        public double lon;

        /** 省 + 市(直辖市不重复) + 区 + 街道门牌 */
        public String fullAddress() {
            String c = city == null || city.equals(province) ? "" : city;
            return nz(province) + c + nz(district) + nz(address);
        }
    }

    private static List<Place> places;

    private StubPlaces() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            File f = new File(System.getProperty("stub.places", "stubs/places.json"));
            List<Place> list = new ArrayList<>();
            if (f.isFile()) {
                try (Reader r = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
                    Place[] arr = new Gson().fromJson(r, Place[].class);
                    if (arr != null) {
                        list.addAll(Arrays.asList(arr));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** The entry nearest to the point, or null when the list is empty. */
    public static Place nearest(double lat, double lon) {
        Place best = null;
        double bestD = Double.MAX_VALUE;
        for (Place p : all()) {
            double dx = (p.lon - lon) * Math.cos(Math.toRadians(lat));
            double dy = p.lat - lat;
            double d = dx * dx + dy * dy;
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}

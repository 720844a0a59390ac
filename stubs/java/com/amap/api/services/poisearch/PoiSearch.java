// Stand-in for AMap search SDK's PoiSearch: keyword search over StubPlaces (name or street address),
// answered on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StubPlaces;

import java.util.ArrayList;

public class PoiSearch {

    /** 成功的返回码 */
    static final int CODE_SUCCESS = 1000;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String cityCode;
        private int pageSize = 20;

        /** type (POI category) is ignored; cityCode "" means the whole country. */
        public Query(String keyword, String type, String cityCode) {
            this.keyword = keyword == null ? "" : keyword.trim();
            this.cityCode = cityCode == null ? "" : cityCode;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final PoiResult result = new PoiResult(search(query));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    /** Places whose name or street contains the keyword or is contained in it; exact matches first. */
    private static ArrayList<PoiItem> search(Query q) {
        ArrayList<PoiItem> exact = new ArrayList<>();
        ArrayList<PoiItem> partial = new ArrayList<>();
        if (q.keyword.isEmpty()) {
            return exact;
        }
        for (StubPlaces.Place p : StubPlaces.all()) {
            if (!q.cityCode.isEmpty() && !q.cityCode.equals(p.citycode) && !q.cityCode.equals(p.city)) {
                continue;
            }
            String name = p.name == null ? "" : p.name;
            String street = p.address == null ? "" : p.address;
            if (q.keyword.equals(name) || q.keyword.equals(street) || q.keyword.equals(p.fullAddress())) {
                exact.add(new PoiItem(p));
            } else if (has(name, q.keyword) || has(street, q.keyword) || has(q.keyword, name) || has(q.keyword, street)) {
                partial.add(new PoiItem(p));
            }
        }
        exact.addAll(partial);
        while (exact.size() > q.pageSize) {
            exact.remove(exact.size() - 1);
        }
        return exact;
    }

    private static boolean has(String text, String part) {
        return !part.isEmpty() && text.contains(part);
    }
}

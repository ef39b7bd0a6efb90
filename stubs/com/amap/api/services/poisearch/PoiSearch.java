// Stand-in for the AMap POI search web service (com.amap.api.services.poisearch.PoiSearch).
// The service can't be had here: the places it knows are the one of the location setting (see
// PoiItem.fromSetting). A search answers, on the main thread, with that place when it lies within
// the search bound (when one is set) and its name holds the keyword, on the first page; other
// pages are empty.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private int pageNum;

        /** keyword: text in the place name ("" for any); category and city: not used here. */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword.trim();
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final ArrayList<PoiItem> pois = new ArrayList<>();
        PoiItem place = PoiItem.fromSetting();
        if (place != null && query.pageNum == 0 && place.getTitle().contains(query.keyword)
                && (bound == null || bound.center == null
                || bound.center.distanceTo(place.getLatLonPoint()) <= bound.radiusInMeters)) {
            pois.add(place);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(pois), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}

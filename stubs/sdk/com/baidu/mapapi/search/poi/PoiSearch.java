// Stand-in for the Baidu map SDK's PoiSearch; a plain stand-in, not the vendor SDK.
// The vendor SDK asks Baidu's place service. This one asks the place lookup of the driver API
// server the app is set to (preference "api_base_url", else the string resource of that name):
// GET <base>place/search?query=..&region=..&page_num=..&page_size=.., answered as
// {"code":0,"data":[{"name","address","location":{"lat","lng"}}]}.
// The request runs on a worker thread and the listener is called on the main thread.
package com.baidu.mapapi.search.poi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(final PoiCitySearchOption option) {
        final Context ctx = SDKInitializer.getContext();
        if (ctx == null || option == null || option.keyword == null || listener == null) {
            return false;
        }
        final String base = baseUrl(ctx);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PoiResult result = query(base, option);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetPoiResult(result);
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static String baseUrl(Context ctx) {
        String base = PreferenceManager.getDefaultSharedPreferences(ctx).getString("api_base_url", null);
        if (base == null || base.isEmpty()) {
            int id = ctx.getResources().getIdentifier("api_base_url", "string", ctx.getPackageName());
            base = id != 0 ? ctx.getString(id) : "";
        }
        return base.endsWith("/") ? base : base + "/";
    }

    private static PoiResult query(String base, PoiCitySearchOption option) {
        PoiResult result = new PoiResult();
        HttpURLConnection conn = null;
        try {
            // The page size is fixed at 10 here; the SDK's city search option also takes a
            // pageCapacity, which this stub option lacks.
            String url = base + "place/search?query=" + URLEncoder.encode(option.keyword, "UTF-8")
                    + "&region=" + URLEncoder.encode(option.city == null ? "" : option.city, "UTF-8")
                    + "&page_num=" + option.pageNum + "&page_size=10";
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                result.error = SearchResult.ERRORNO.NETWORK_ERROR;
                return result;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            JsonObject body = JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
            if (body.get("code").getAsInt() != 0) {
                result.error = SearchResult.ERRORNO.SEARCH_OPTION_ERROR;
                return result;
            }
            JsonArray results = body.get("data").isJsonArray() ? body.getAsJsonArray("data") : new JsonArray();
            if (results.size() == 0) {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                return result;
            }
            List<PoiInfo> pois = new ArrayList<>();
            for (JsonElement e : results) {
                JsonObject o = e.getAsJsonObject();
                PoiInfo poi = new PoiInfo();
                poi.name = text(o, "name");
                poi.address = text(o, "address");
                JsonObject loc = o.getAsJsonObject("location");
                poi.location = new LatLng(loc.get("lat").getAsDouble(), loc.get("lng").getAsDouble());
                pois.add(poi);
            }
            result.pois = pois;
            result.error = SearchResult.ERRORNO.NO_ERROR;
        } catch (Exception e) {
            result.error = SearchResult.ERRORNO.NETWORK_ERROR;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }
}

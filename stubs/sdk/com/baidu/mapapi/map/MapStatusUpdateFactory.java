// Stand-in for the Baidu map SDK's MapStatusUpdateFactory; a plain stand-in, not the vendor SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public static MapStatusUpdate newLatLng(final LatLng latLng) {
        return new MapStatusUpdate(new MapStatusUpdate.Change() {
            @Override
            public MapStatus apply(MapStatus current, int width, int height) {
                return new MapStatus(latLng, current.zoom);
            }
        });
    }

    /** Centres on the bounds and picks the largest zoom at which they fit the view. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate(new MapStatusUpdate.Change() {
            @Override
            public MapStatus apply(MapStatus current, int width, int height) {
                LatLng center = bounds.getCenter();
                double spanLng = bounds.northeast.longitude - bounds.southwest.longitude;
                double spanLat = bounds.northeast.latitude - bounds.southwest.latitude;
                if (spanLng <= 0 && spanLat <= 0) {
                    return new MapStatus(center, current.zoom);
                }
                int w = width > 0 ? width : 1080;
                int h = height > 0 ? height : 1920;
                double zoomLng = spanLng > 0
                        ? log2(w * 0.8 / (spanLng * MapView.pixelsPerDegree(0))) : MAX_ZOOM;
                double zoomLat = spanLat > 0
                        ? log2(h * 0.8 * Math.cos(Math.toRadians(center.latitude))
                        / (spanLat * MapView.pixelsPerDegree(0))) : MAX_ZOOM;
                return new MapStatus(center, clampZoom((float) Math.min(zoomLng, zoomLat)));
            }
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}

// Stand-in for the Baidu map SDK's BaiduMap; a plain stand-in, not the vendor SDK.
// It keeps what the app puts on the map (overlays, info window, map status, my-location data and
// configuration, listeners) and lets its MapView draw them; clear() removes overlays and info window.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView mapView;
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
    private InfoWindow infoWindow;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean loaded;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        changed();
        return overlay;
    }

    /** The overlays now on the map, in the order they were added. */
    List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public final void clear() {
        overlays.clear();
        infoWindow = null;
        changed();
    }

    public final void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
        changed();
    }

    public final void hideInfoWindow() {
        infoWindow = null;
        changed();
    }

    InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setMyLocationData(MyLocationData data) {
        locationData = data;
        changed();
    }

    MyLocationData getLocationData() {
        return locationData;
    }

    public final void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
        changed();
    }

    MyLocationConfiguration getLocationConfigeration() {
        return locationConfiguration;
    }

    /**
     * Ignored: the stub draws no buildings, whereas the SDK turns its 3D building layer on or off.
     */
    public final void setBuildingsEnabled(boolean enabled) {
    }

    public final void setMapStatus(MapStatusUpdate update) {
        if (update != null) {
            mapStatus = update.apply(mapStatus, mapView.getWidth(), mapView.getHeight());
            changed();
        }
    }

    public final void animateMapStatus(MapStatusUpdate update) {
        // Jumps straight to the new status; the SDK animates the change over time.
        setMapStatus(update);
    }

    public final MapStatus getMapStatus() {
        return mapStatus;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    /** Called once by the MapView when it is first attached (the map has "loaded"). */
    void notifyLoaded() {
        if (!loaded) {
            loaded = true;
            if (mapLoadedCallback != null) {
                mapLoadedCallback.onMapLoaded();
            }
        }
    }

    /** A tap on the view: the topmost marker under it gets the marker listener, else the map listener. */
    boolean handleTap(float x, float y) {
        List<Overlay> sorted = mapView.sortedOverlays(overlays);
        for (int i = sorted.size() - 1; i >= 0; i--) {
            Overlay overlay = sorted.get(i);
            if (overlay instanceof Marker
                    && mapView.markerBounds((Marker) overlay).contains(x, y)) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick((Marker) overlay);
                }
                return true;
            }
        }
        // onMapPoiClick is never called here, since the stub has no points of interest; the SDK
        // calls it when a labelled place is tapped.
        if (mapClickListener != null) {
            mapClickListener.onMapClick(mapView.fromScreen(x, y));
            return true;
        }
        return false;
    }

    void changed() {
        mapView.invalidate();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}

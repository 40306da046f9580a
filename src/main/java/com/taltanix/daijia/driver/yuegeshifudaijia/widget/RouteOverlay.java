/*
 * setData stores a route, and addToMap flattens the way points of all its steps into one polyline
 * drawn on the map. Nothing is drawn until both are called, in that order.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.widget;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a planned driving route on the map as one line through its steps.
 */
public class RouteOverlay {

    private final BaiduMap baiduMap;
    private DrivingRouteLine routeLine;

    public RouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    public void addToMap() {
        if (routeLine == null) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        for (DrivingRouteLine.DrivingStep step : routeLine.getAllStep()) {
            for (LatLng point : step.getWayPoints()) {
                // Only consecutive repeats are dropped; a point seen earlier, but not just before,
                // is kept.
                if (points.isEmpty() || !points.get(points.size() - 1).equals(point)) {
                    points.add(point);
                }
            }
        }
        // A polyline needs at least two points, so an empty or one-point route draws nothing.
        if (points.size() >= 2) {
            baiduMap.addOverlay(new PolylineOptions().points(points).width(10).color(Color.rgb(0x3A, 0x8E, 0xE6)));
        }
    }
}

/*
 * Builds the smallest latitude-longitude box that holds every given point and the driver's
 * position, so the map can be framed to show them all.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.widget;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;

/**
 * The map area that shows every point of an order together with the driver.
 */
public class BoundsUtil {

    public static LatLngBounds calculateBounds(List<LatLng> points, LatLng driver) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // The driver is added after the loop, so an empty point list still gives a box around the
        // driver alone.
        builder.include(driver);
        return builder.build();
    }
}

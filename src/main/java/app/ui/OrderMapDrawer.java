/*
 * Adds markers for an order's pickup and destination and moves the camera so every included point
 * is in view. A point is included only when its flag is set, and for the order's points only when
 * they are not at 0,0. The driver's last Baidu location is framed but gets no marker. The number
 * of included points decides how the camera moves.
 */
package app.ui;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;

/**
 * Puts an order's pickup and destination markers and the driver's position on a flow screen's map
 * and frames them. A destination at 0,0 means the order has none.
 */
public class OrderMapDrawer {

    public static void draw(Context context, BaseOrder order, MapView mapView, boolean showStart, boolean showEnd, boolean showDriver) {
        BaiduMap map = mapView.getMap();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        int count = 0;
        // Either coordinate being non-zero counts as set, so only an exact 0,0 is skipped.
        if (showStart && (order.startLat != 0 || order.startLng != 0)) {
            LatLng start = new LatLng(order.startLat, order.startLng);
            map.addOverlay(new MarkerOptions().position(start).zIndex(1)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.order_start_marker)));
            bounds.include(start);
            count++;
        }
        if (showEnd && (order.endLat != 0 || order.endLng != 0)) {
            LatLng end = new LatLng(order.endLat, order.endLng);
            // The destination's higher zIndex draws it above the pickup marker where the two
            // overlap.
            map.addOverlay(new MarkerOptions().position(end).zIndex(2)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.order_end_marker)));
            bounds.include(end);
            count++;
        }
        BDLocation location = DriverApp.getInstance().getBdLocation();
        if (showDriver && location != null) {
            bounds.include(new LatLng(location.getLatitude(), location.getLongitude()));
            count++;
        }
        // Two or more points zoom to fit their bounds, one point only recentres at the current
        // zoom, and none leaves the camera alone. Example: pickup shown, destination 0,0 and no
        // driver location gives count 1, so the map centres on the pickup.
        if (count > 1) {
            map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds.build()));
        } else if (count == 1) {
            map.setMapStatus(MapStatusUpdateFactory.newLatLng(bounds.build().getCenter()));
        }
    }
}

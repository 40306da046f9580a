// Stand-in for the Baidu map SDK's RoutePlanSearch; a plain stand-in, not the vendor SDK.
// drivingSearch answers from the plan nodes alone: one DrivingRouteLine of straight legs
// from -> pass-by points -> to, whose distance is the sum of the great-circle distances in metres.
// The listener is called back on the main looper.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
    private static final double EARTH_RADIUS_M = 6378137.0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * The plan is worked out at once on the calling thread, and only the callback waits for the
     * next main-looper turn; the SDK searches over the network. For example, from and to one
     * degree of latitude apart give one step of two points and a distance of 111319 metres.
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed) {
            throw new IllegalStateException("RoutePlanSearch is null, please call newInstance() first.");
        }
        final DrivingRouteResult result = plan(option);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static DrivingRouteResult plan(DrivingRoutePlanOption option) {
        DrivingRouteResult result = new DrivingRouteResult();
        List<LatLng> points = new ArrayList<>();
        if (option == null || option.mFrom == null || option.mTo == null
                || option.mFrom.getLocation() == null || option.mTo.getLocation() == null) {
            result.error = SearchResult.ERRORNO.SEARCH_OPTION_ERROR;
            return result;
        }
        points.add(option.mFrom.getLocation());
        if (option.mWayPoints != null) {
            for (PlanNode node : option.mWayPoints) {
                if (node != null && node.getLocation() != null) {
                    points.add(node.getLocation());
                }
            }
        }
        points.add(option.mTo.getLocation());

        DrivingRouteLine line = new DrivingRouteLine();
        double total = 0;
        for (int i = 1; i < points.size(); i++) {
            double metres = distance(points.get(i - 1), points.get(i));
            total += metres;
            DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep();
            List<LatLng> stepPoints = new ArrayList<>();
            stepPoints.add(points.get(i - 1));
            stepPoints.add(points.get(i));
            step.setWayPoints(stepPoints);
            line.getAllStep().add(step);
        }
        line.setDistance((int) Math.round(total));
        result.getRouteLines().add(line);
        result.error = SearchResult.ERRORNO.NO_ERROR;
        return result;
    }

    /** Great-circle (haversine) distance in metres. */
    private static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}

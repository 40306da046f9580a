// Stand-in for the Baidu map SDK's DrivingRouteLine; a plain stand-in, not the vendor SDK.
// The stand-in search builds it as straight legs between the planned points.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteLine {
    private int distance;
    private final List<DrivingStep> steps = new ArrayList<>();

    /** Metres. */
    public int getDistance() {
        return distance;
    }

    void setDistance(int distance) {
        this.distance = distance;
    }

    public List<DrivingStep> getAllStep() {
        return steps;
    }

    public static class DrivingStep {
        private List<LatLng> wayPoints = new ArrayList<>();

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }

        void setWayPoints(List<LatLng> wayPoints) {
            this.wayPoints = wayPoints;
        }
    }
}

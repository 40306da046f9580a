// Stand-in for the Baidu map SDK's OnGetRoutePlanResultListener (the four callbacks the app implements);
// a plain stand-in, not the vendor SDK.
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
    void onGetWalkingRouteResult(WalkingRouteResult result);

    void onGetTransitRouteResult(TransitRouteResult result);

    void onGetDrivingRouteResult(DrivingRouteResult result);

    void onGetBikingRouteResult(BikingRouteResult result);
}

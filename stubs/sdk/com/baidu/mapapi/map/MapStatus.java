// Stand-in for the Baidu map SDK's MapStatus (centre and zoom level); a plain stand-in, not the vendor SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public final LatLng target;
    /**
     * Public in the SDK; package-private here.
     */
    final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "target: " + target + ", zoom: " + zoom;
    }
}

// Stand-in for the Baidu map SDK's MyLocationConfiguration (how "my location" is shown); a plain stand-in.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    final BitmapDescriptor customMarker;

    /**
     * Mode and enableDirection are dropped here; the SDK keeps and uses both.
     */
    public MyLocationConfiguration(LocationMode mode, boolean enableDirection,
                                   BitmapDescriptor customMarker) {
        this.customMarker = customMarker;
    }

    public enum LocationMode {
        NORMAL
    }
}

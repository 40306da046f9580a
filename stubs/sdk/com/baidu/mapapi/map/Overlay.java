// Stand-in for the Baidu map SDK's Overlay (base of Marker, Polyline); a plain stand-in, not the vendor SDK.
package com.baidu.mapapi.map;

public abstract class Overlay {
    int zIndex;

    public int getZIndex() {
        return zIndex;
    }
}

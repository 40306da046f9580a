// Stand-in for the Baidu map SDK's Marker (drawn with its anchor at the bottom centre); a plain stand-in.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
}

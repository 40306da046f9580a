// Stand-in for the Baidu map SDK's InfoWindow; a plain stand-in, not the vendor SDK.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    final BitmapDescriptor bitmapDescriptor;
    final View view;
    final LatLng position;
    final int yOffset;
    final OnInfoWindowClickListener listener;

    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
                      OnInfoWindowClickListener listener) {
        this.bitmapDescriptor = bitmapDescriptor;
        this.view = null;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = listener;
    }

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = null;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getBitmapDescriptor() {
        return bitmapDescriptor;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }
}

// Stand-in for the Baidu Map SDK, which is not served: a pop-up shown on the map at a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Keeps its view and click listener; BaiduMap shows the view in the middle of the MapView, so the
 * position and offset are not kept.
 */
public class InfoWindow {
    final BitmapDescriptor descriptor;
    final OnInfoWindowClickListener listener;

    public InfoWindow(BitmapDescriptor descriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this.descriptor = descriptor;
        this.listener = listener;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }
}

// Stand-in for the Baidu Map SDK, which is not served: how the map draws the user's location. The
// stand-in draws no location layer, so the settings are not kept.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection, BitmapDescriptor customMarker) {
    }

    public enum LocationMode {
        NORMAL
    }
}

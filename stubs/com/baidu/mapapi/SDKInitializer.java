// Stand-in for the Baidu Map SDK, which is not served: the SDK set-up calls, which have nothing to
// set up here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
        // No native library or key check in the stand-in.
    }

    public static void setCoordType(CoordType type) {
        // The stand-in converts no coordinates.
    }
}

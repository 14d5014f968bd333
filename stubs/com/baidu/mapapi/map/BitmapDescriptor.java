// Stand-in for the Baidu Map SDK, which is not served: an image the map draws (a marker icon or an
// info window).
package com.baidu.mapapi.map;

import android.view.View;

/**
 * Either a drawable resource or a view. The real SDK draws a view into a bitmap; the stand-in keeps
 * the view itself, so that the map can show it as a live child view.
 */
public class BitmapDescriptor {
    final int resourceId;
    final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }
}

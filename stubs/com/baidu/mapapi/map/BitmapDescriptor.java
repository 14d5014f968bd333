// Stand-in for the Baidu Map SDK, which is not served: an image the map draws (a marker icon or an
// info window).
package com.baidu.mapapi.map;

import android.view.View;

/**
 * The real SDK draws a view or a drawable resource into a bitmap. The stand-in keeps a view itself,
 * so that the map can show it as a live child view. It draws no markers, so a descriptor made from a
 * resource (a marker icon) keeps nothing.
 */
public class BitmapDescriptor {
    final View view;

    BitmapDescriptor(View view) {
        this.view = view;
    }
}

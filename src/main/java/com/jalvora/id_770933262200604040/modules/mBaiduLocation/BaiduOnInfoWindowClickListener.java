package com.jalvora.id_770933262200604040.modules.mBaiduLocation;

import android.os.Handler;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;

import java.lang.ref.WeakReference;

/**
 * InfoWindowClickListener for the map markers in the Baidu locations module.
 */

class BaiduOnInfoWindowClickListener implements InfoWindow.OnInfoWindowClickListener {
  private final Marker marker;
  private final BaiduMap map;
  /**
   * Held weakly so the listener attached to the info window does not keep the fragment alive.
   */
  private final WeakReference<MBaiduLocations> mBaiduLocationsWeakReference;

  /**
   * Instantiates a new Baidu on info window click listener.
   *
   * @param mBaiduLocations the mainFragment
   * @param marker          the marker
   * @param baiduMap        the Baidu map
   */
  BaiduOnInfoWindowClickListener(MBaiduLocations mBaiduLocations, Marker marker, BaiduMap baiduMap) {
    this.marker = marker;
    this.map = baiduMap;
    mBaiduLocationsWeakReference = new WeakReference<>(mBaiduLocations);
  }

  /**
   * The window is hidden first. Navigation is then posted 50 ms later on a Handler tied to the
   * calling thread's Looper.
   */
  @Override
  public void onInfoWindowClick() {
    map.hideInfoWindow();
    try {
      final MBaiduLocations baiduLocations = mBaiduLocationsWeakReference.get();
      if (baiduLocations != null) {
        // If the fragment is gone, the click is dropped. Any exception here is only printed.
        new Handler().postDelayed(new BaiduNavHappenedRunnable(baiduLocations, marker), 50);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}

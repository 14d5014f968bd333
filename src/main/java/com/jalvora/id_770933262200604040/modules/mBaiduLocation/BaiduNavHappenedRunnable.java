/*
 * Runs 50 ms after an info window click, posted by BaiduOnInfoWindowClickListener. It looks up the
 * POI stored under the clicked marker's position in the fragment's marker map. When that POI has a
 * target, it passes the target's id and module type, with the fragment's app id, to
 * APSLinkHandler.
 */
package com.jalvora.id_770933262200604040.modules.mBaiduLocation;

import com.jalvora.id_770933262200604040.application.util.APSLinkHandler;
import com.jalvora.id_770933262200604040.modules.modulehelpers.BaiduMapHandlers;
import com.baidu.mapapi.map.Marker;

import java.lang.ref.WeakReference;

class BaiduNavHappenedRunnable implements Runnable {
  private WeakReference<MBaiduLocations> mBaiduLocations;
  private final Marker myMarker;

  BaiduNavHappenedRunnable(MBaiduLocations mBaiduLocations, Marker myMarker) {
    this.mBaiduLocations = new WeakReference<>(mBaiduLocations);
    this.myMarker = myMarker;
  }

  @Override
  public void run() {
    // Held weakly, so nothing happens if the fragment has been collected while the run was
    // pending.
    MBaiduLocations mainFragment = mBaiduLocations.get();
    if (mainFragment != null) {
      BaiduMapHandlers.POI pOI = mainFragment.getMapMarkers().get(myMarker.getPosition());
      if (pOI != null) {
        if (pOI.getTargetValue() != null) {
          APSLinkHandler.navigationHappened(mainFragment, pOI.getTargetValue().getId(),
                  pOI.getTargetValue().getModType(), mainFragment.getAppId());
        }
      }
    }
  }
}

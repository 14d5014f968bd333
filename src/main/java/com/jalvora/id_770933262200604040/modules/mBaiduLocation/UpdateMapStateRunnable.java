/*
 * Runs after returning from the location settings screen. If the fragment is still added and
 * location is enabled, it raises location readiness in MapState. Otherwise it raises no-location
 * and hides the progress bar, so setup can proceed without a fix.
 */
package com.jalvora.id_770933262200604040.modules.mBaiduLocation;

import com.jalvora.id_770933262200604040.application.util.Util;

import java.lang.ref.WeakReference;

class UpdateMapStateRunnable implements Runnable {
  private WeakReference<MBaiduLocations> mBaiduLocationsWeakReference;
  private final MapState mapState;

  UpdateMapStateRunnable(MBaiduLocations mBaiduLocations, MapState mapState) {
    this.mBaiduLocationsWeakReference = new WeakReference<>(mBaiduLocations);
    this.mapState = mapState;
  }

  @Override
  public void run() {
    MBaiduLocations mBaiduLocations = mBaiduLocationsWeakReference.get();
    if (mBaiduLocations != null) {
      if (mBaiduLocations.isAdded() && Util.isLocationEnabled(mBaiduLocations.getActivity())) {
        mapState.setState(true, 9892);
      } else {
        mapState.setState(true, 9893);
        mBaiduLocations.hideProgressBar();
      }
    }
  }
}

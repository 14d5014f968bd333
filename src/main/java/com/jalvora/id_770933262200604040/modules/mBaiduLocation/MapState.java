/*
 * Tracks the map fragment's readiness steps. setState(true, code) raises one flag only the first
 * time: 9894 for parsed data, 9892 for location, 9893 for no location, 9991 for map loaded. Once
 * raised, the map is set up as soon as it is loaded, the data is parsed, and either location or
 * no-location is set. setState(false, code) only lowers a flag.
 */
package com.jalvora.id_770933262200604040.modules.mBaiduLocation;

import android.Manifest;
import android.os.Build;

import com.jalvora.id_770933262200604040.application.util.Log;

import java.lang.ref.WeakReference;

class MapState {

  private boolean mapReady = false;
  private boolean locationReady = false;
  private boolean noLocation = false;
  private boolean parseReady = false;

  private WeakReference<MBaiduLocations> mBaiduLocations;

  MapState(MBaiduLocations mBaiduLocations) {
    this.mBaiduLocations = new WeakReference<>(mBaiduLocations);
  }

  /**
   * Only logs if the fragment has been collected. Since each newly raised flag reruns the check,
   * raising location after no-location, or the reverse, runs setupMap(true) again.
   */
  void setState(boolean success, int which) {
    MBaiduLocations baiduLocations = mBaiduLocations.get();
    if (baiduLocations == null) {
      Log.w("BaiduLocations", "the reference to MBaiduLocations fragment is null!");

    } else if (success) {
      switch (which) {
        case 9894:
          if (!parseReady) {
            parseReady = true;
          } else {
            return;
          }
          break;
        case 9892:
          if (!locationReady) {
            locationReady = true;
          } else {
            return;
          }
          break;
        case 9893:
          if (!noLocation) {
            noLocation = true;
          } else {
            return;
          }
          break;
        case 9991:
          if (!mapReady) {
            mapReady = true;
          } else {
            return;
          }
          break;
        default:
          break;
      }
      if (mapReady && parseReady) {
        if (locationReady || noLocation) {
          // Requests fine location on API 23 and later, when location is not ruled out and coarse
          // permission is missing. setupMap runs without waiting, and the answer comes back with
          // code 254.
          if (!noLocation && !baiduLocations.checkLocationPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            baiduLocations.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    254);
          }
          baiduLocations.setupMap(true);
          baiduLocations.hideProgressBar();
        }
      }
    } else {
      switch (which) {
        case 9894:
          parseReady = false;
          break;
        case 9892:
          locationReady = false;
          break;
        case 9893:
          noLocation = false;
          break;
        case 9991:
          mapReady = false;
          break;
        default:
          break;
      }
    }
  }

  boolean isNoLocation() {
    return noLocation;
  }
}

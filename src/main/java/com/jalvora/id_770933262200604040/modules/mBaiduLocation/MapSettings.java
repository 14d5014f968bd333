/*
 * Holds the module's parsed settings: whether to show the user's location, the zoom level (-1 fits
 * all points in setupMap), and whether to start at the current location.
 */
package com.jalvora.id_770933262200604040.modules.mBaiduLocation;

class MapSettings {
  private boolean showLocation, startAtCurrentLocation;
  private int zoomLevel;

  MapSettings(boolean showLocation, int zoomLevel, boolean startAtCurrentLocation) {
    this.showLocation = showLocation;
    this.zoomLevel = zoomLevel;
    this.startAtCurrentLocation = startAtCurrentLocation;
  }

  boolean isShowLocation() {
    return showLocation;
  }

  int getZoomLevel() {
    return zoomLevel;
  }

  boolean isStartAtCurrentLocation() {
    return startAtCurrentLocation;
  }
}

// Stand-in for the Baidu Map SDK, which is not served. It draws no base map: it keeps the markers it
// is given, reports itself loaded once its MapView is attached to a window, and shows the current
// info window as a child view of the MapView. With nothing drawn to click, a tap on a marker is
// made with tapMarker and the map-click listener is never called; camera moves and the location
// layer change nothing.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView mapView;
    private final List<Marker> overlays = new ArrayList<>();
    private boolean loaded;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private InfoWindow infoWindow;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Called (posted) by the MapView once it is attached: the map is loaded, and the callback, if
     * any, hears it once.
     */
    void load() {
        if (!loaded) {
            loaded = true;
            if (onMapLoadedCallback != null) {
                onMapLoadedCallback.onMapLoaded();
            }
        }
    }

    /**
     * A callback given after the map has loaded is told so on the next pass of the main loop.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (loaded && callback != null) {
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /**
     * A tap on the marker (for tests and runs; the stand-in draws none): it goes to the
     * marker-click listener, if any.
     */
    public void tapMarker(Marker marker) {
        if (onMarkerClickListener != null) {
            onMarkerClickListener.onMarkerClick(marker);
        }
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        overlays.add(marker);
        return marker;
    }

    /**
     * The markers added so far, in order (for tests and runs; the stand-in draws none).
     */
    public List<Marker> getOverlays() {
        return overlays;
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }

    /**
     * Replaces the shown info window. Its view becomes the top child of the MapView, and a click on
     * it goes to the window's click listener.
     */
    public void showInfoWindow(final InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        View view = window.descriptor.view;
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (window.listener != null) {
                        window.listener.onInfoWindowClick();
                    }
                }
            });
            mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void hideInfoWindow() {
        if (infoWindow != null && infoWindow.descriptor.view != null) {
            mapView.removeView(infoWindow.descriptor.view);
        }
        infoWindow = null;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }
}

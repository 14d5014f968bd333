/*
 * Shows the module's locations as markers on a Baidu map, optionally with the user's own position.
 * onRedrawView parses the module JSON into POIs and marker options. The map-loaded callback,
 * location fixes, the GPS dialog and permission results each report a step to MapState. Once
 * MapState sees the map loaded, the data parsed, and either a location or a no-location result, it
 * calls setupMap(true); that builds the position-to-POI map, adds the overlays and picks the
 * camera. A marker click opens an info window, and clicking that window hands off to
 * BaiduNavHappenedRunnable, which reads getMapMarkers.
 */
package com.jalvora.id_770933262200604040.modules.mBaiduLocation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.application.util.APSModuleClasses;
import com.jalvora.id_770933262200604040.application.util.Units;
import com.jalvora.id_770933262200604040.application.util.Util;
import com.jalvora.id_770933262200604040.modules.MainFragment;
import com.jalvora.id_770933262200604040.modules.modulehelpers.BaiduMapHandlers;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the Baidu Map.
 */
public class MBaiduLocations extends MainFragment implements BDLocationListener, BaiduMap.OnMapClickListener,
        BaiduMap.OnMapLoadedCallback, BaiduMap.OnMarkerClickListener, BaiduMap.OnMyLocationClickListener {
  private View rootView;
  private BaiduMap map;
  private LocationClient mLocClient;
  private MapView mapView;
  private BDLocation myLocation;
  private ProgressBar progressBar;
  /**
   * Each parsed POI with the marker options built for it; replaced by every initializeLocations
   * call and read by addMarkersToMap.
   */
  private HashMap<BaiduMapHandlers.POI, MarkerOptions> pOIs;
  /**
   * Maps a marker position to its POI, filled by addMarkersToMap. It stays null until the first
   * setupMap(true), so addMarkersToMap does nothing before then. It is also handed to the info
   * window adapter and read by BaiduNavHappenedRunnable.
   */
  private HashMap<LatLng, BaiduMapHandlers.POI> mapMarkers;
  /**
   * Kept so pauseMap can dismiss the dialog if it is still showing.
   */
  private AlertDialog requestGPSDialog;
  /**
   * Built in addMarkersToMap from the current marker map and fix; onMarkerClick uses it to draw
   * the window view.
   */
  private BaiduMapHandlers.APSMapInfoWindowAdapter infoWindowAdapter;
  private BitmapDescriptor defaultIcon;

  private MapSettings mapSettings;
  /**
   * Created in onPrepareView; resumeMap, onRedrawView and the location callbacks dereference it,
   * so they depend on onPrepareView having run.
   */
  private MapState mapState;

  /**
   * Set once and never reset, so at most one LocationClient is created per fragment instance. It is
   * stopped while the fragment is paused and started again when it resumes.
   */
  private boolean isLocationRequestStarted = false;

  /**
   * On the first call, creates, configures and starts the location client with this fragment as
   * listener, so fixes arrive in onReceiveLocation. Later calls do nothing, and onPause and
   * onResume stop and restart this same client.
   */
  private void enableLocationRequests() {
    if (!isLocationRequestStarted) {
      mLocClient = new LocationClient(getActivity());
      mLocClient.registerNotifyLocationListener(this);

      LocationClientOption option = new LocationClientOption();
      option.setOpenGps(true);

      //DO NOT CHANGE COORDINATE TYPE
      option.setCoorType("bd09ll");

      // Periodic scanning means onReceiveLocation keeps being called, and each call replaces
      // myLocation.
      option.setScanSpan(1000);
      mLocClient.setLocOption(option);

      mLocClient.start();
      isLocationRequestStarted = true;
    }
  }

  public Map<LatLng, BaiduMapHandlers.POI> getMapMarkers() {
    return mapMarkers;
  }

  /**
   * Initializes the Baidu SDK and its coordinate type before the MapView is inflated in
   * onCreateView. BD09LL matches the bd09ll type requested from the location client, so fixes and
   * marker positions use one coordinate system.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    //Mandatory Baidu setup
    SDKInitializer.initialize(getActivity().getApplicationContext());
    SDKInitializer.setCoordType(CoordType.BD09LL);
    BMapManager.init();

    defaultIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.baidu_map, container, false);
    mapView = (MapView) rootView.findViewById(R.id.mapViewGenericMap);
    progressBar = (ProgressBar) rootView.findViewById(R.id.mapviewProgress);

    // The map-loaded callback is set later, in onPrepareView.
    map = mapView.getMap();
    map.setOnMarkerClickListener(this);
    map.setOnMapClickListener(this);

    super.onCreateView(inflater, container, savedInstanceState);
    return rootView;
  }

  /**
   * Starts location updates if fine location is granted, then creates MapState and tints the
   * spinner with the layout's dominant color. When restoring from a saved state, the spinner is
   * hidden at once.
   */
  @Override
  protected void onPrepareView(APSModuleClasses moduleClasses) {
    map.setOnMapLoadedCallback(this);

    initiateLocationServices();

    mapState = new MapState(this);

    progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(Util.findDominantColor(getLayoutHelper())),
            PorterDuff.Mode.SRC_IN);

    if (mSavedInstanceState != null) {
      progressBar.setVisibility(View.GONE);
    }
    super.onPrepareView(moduleClasses);
  }

  /**
   * Re-parses the module data on each redraw. Parse readiness is cleared first, so the
   * setState(true, 9894) at the end of initializeLocations raises it again and lets MapState rerun
   * setupMap(true) with the new POIs. If parsing throws JSONException, the flag stays lowered and
   * no setup follows from this data.
   */
  @Override
  public void onRedrawView(APSModuleClasses moduleData) {
    super.onRedrawView(moduleData);
    resumeMap();

    progressBar.setVisibility(View.GONE);
    mapState.setState(false, 9894);

    if (moduleData != null) {
      try {
        initializeLocations(moduleData.getModuleData(), moduleData.getModuleClasses());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (mapView != null) {
      mapView.onSaveInstanceState(outState);
    }
    super.onSaveInstanceState(outState);
  }

  /**
   * Restarts the location client stopped in onPause. resumeMap runs only once the view is
   * prepared, because it reads mapState.
   */
  @Override
  public void onResume() {
    super.onResume();
    mapView.onResume();
    if (mLocClient != null) {
      mLocClient.start();
    }
    if (isViewPrepared()) {
      resumeMap();
    }
  }

  /**
   * Needs location not ruled out and coarse permission granted. setupMap(false) refreshes only the
   * my-location layer, leaving markers and camera untouched.
   */
  private void resumeMap() {
    if (mapView != null && !mapState.isNoLocation() && checkLocationPermission()) {

      //noinspection ResourceType
      enableLocationRequests();
      setupMap(false);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    pauseMap();
    if (mLocClient != null) {
      mLocClient.stop();
    }
  }

  /**
   * Unlike onPause, this leaves the location client running.
   */
  @Override
  public void onFocusLost() {
    pauseMap();
  }

  private void pauseMap() {
    if (requestGPSDialog != null) {
      if (requestGPSDialog.isShowing()) {
        requestGPSDialog.dismiss();
      }
    }
    if (mapView != null) {
      mapView.onPause();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mapView != null) {
      mapView.onDestroy();
    }
  }

  /**
   * With device location off, shows a non-cancelable dialog. OK opens system location settings
   * with request code 1919, which onActivityResult matches to re-check through
   * UpdateMapStateRunnable. With location on, no dialog is shown.
   */
  private void checkLocationSetup() {
    if (!Util.isLocationEnabled(getActivity())) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setMessage(getString(R.string.mdirection_no_gps)).setCancelable(false).setPositiveButton(
              getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                  Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                  if (!isDetached() && getActivity() != null) {
                    getActivity().startActivityForResult(intent, 1919);
                  }
                }
              }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int id) {
          dialog.cancel();
          if (!isDetached()) {
            // No-location is raised first, which may run setupMap(true) if map and data are ready.
            // Clearing location readiness afterwards lets a later fix count again.
            mapState.setState(true, 9893);
            mapState.setState(false, 9892);
            noLocationToast();
          }
        }
      });
      requestGPSDialog = builder.create();
      requestGPSDialog.show();
    } else {
      checkLocationPermission();
    }
  }

  /**
   * Parses the settings and every entry of the locations array, then reports parse readiness. Each
   * entry needs pos.lat, pos.lng, image, marker_type, title and description, or the whole parse
   * stops with JSONException; images and target are optional. Settings are replaced only when
   * show_current_location is present, and then zoom_level and starts_at_current are required too.
   */
  private void initializeLocations(JSONObject module, JSONObject entryClass) throws JSONException {
    JSONObject modJsonPrefs = module.getJSONObject("settings");

    JSONArray locationObjects = entryClass.getJSONArray("locations");

    if (modJsonPrefs.has("show_current_location")) {
      mapSettings = new MapSettings(modJsonPrefs.getBoolean("show_current_location"), modJsonPrefs.getInt("zoom_level"),
              modJsonPrefs.getBoolean("starts_at_current"));
    }

    // A fresh map on each call, so POIs from an earlier parse are dropped from it.
    pOIs = new HashMap<>();

    for (int i = 0; i < locationObjects.length(); i++) {
      JSONObject currentLocation = locationObjects.getJSONObject(i);
      JSONObject pos = currentLocation.getJSONObject("pos");

      // instantiatePOI takes an array of positions; each location supplies exactly one.
      LatLng[] positions = new LatLng[1];

      positions[0] = new LatLng(pos.getDouble("lat"), pos.getDouble("lng"));

      BaiduMapHandlers.POI poi = BaiduMapHandlers.instantiatePOI(positions,
              currentLocation.has("images") ? currentLocation.getJSONArray("images") : null,
              currentLocation.getString("image"), currentLocation.getString("marker_type"),
              currentLocation.getString("title"), currentLocation.getString("description"),
              getTargetValue(currentLocation));

      MarkerOptions markerOptions = new MarkerOptions();
      // Every marker type is placed at the POI's position.
      markerOptions.position(poi.getPositions()[0]);
      markerOptions.icon(defaultIcon);
      markerOptions.title(poi.getTitle());
      pOIs.put(poi, markerOptions);
    }

    // When settings ask for the user's location, the GPS dialog may appear and updates start.
    // Otherwise, including when no settings were parsed, no-location is raised so MapState need
    // not wait for a fix. Parse readiness is raised last, so the check after it already sees the
    // location flag.
    if (mapSettings != null && mapSettings.isShowLocation()) {
      checkLocationSetup();
      enableLocationRequests();
    } else {
      mapState.setState(true, 9893);
    }
    mapState.setState(true, 9894);
  }

  /**
   * Check location permission boolean.
   *
   * @return the boolean
   */
  boolean checkLocationPermission() {
    // Checks only the coarse permission; MapState uses the result to decide whether to request
    // fine location.
    return Util.checkPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  private void initiateLocationServices() {
    //noinspection ResourceType
    if (Util.checkPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
      enableLocationRequests();
      // Acts only if mapSettings and a fix are already set.
      zoomToMyLocation();
    }
  }

  /**
   * Centers on the last fix without a new zoom, and only when starts_at_current was true and a fix
   * exists.
   */
  private void zoomToMyLocation() {
    if (mapSettings != null && mapSettings.isStartAtCurrentLocation() && myLocation != null) {
      map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation
              .getLongitude())));
    }
  }

  /**
   * Animates to bounds covering every marker position plus the last fix. For example, two markers
   * and no fix give the bounds of those two. With no markers and no fix, nothing is built or
   * animated. It is only called from setupMap(true), after mapMarkers exists.
   */
  private void fitMapBetweenPoints() {
    LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();

    boolean didIncludePoint = false;

    for (Map.Entry<LatLng, BaiduMapHandlers.POI> entry : mapMarkers.entrySet()) {
      latLngBoundsBuilder.include(entry.getKey());
      didIncludePoint = true;
    }

    if (myLocation != null) {
      latLngBoundsBuilder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
      didIncludePoint = true;
    }
    if (getActivity() != null && didIncludePoint) {
      map.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build()));
    }
  }

  /**
   * Replaces any open info window with one for this marker. The adapter's view is turned into a
   * bitmap and shown at the marker's position with a click listener. It returns true so the click
   * counts as handled; a null marker returns false.
   */
  @Override
  public boolean onMarkerClick(Marker marker) {
    map.hideInfoWindow();

    boolean handledClick;
    if (marker == null) {
      handledClick = false;
    } else {
      InfoWindow.OnInfoWindowClickListener listener = new BaiduOnInfoWindowClickListener(this, marker, map);
      View mPop = infoWindowAdapter.getInfoWindow(marker, map, this);
      InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mPop), marker.getPosition(), -120,
              listener);
      map.showInfoWindow(mInfoWindow);
      handledClick = true;
    }
    return handledClick;
  }

  @Override
  public void onMapClick(LatLng point) {
    map.hideInfoWindow();
  }

  @Override
  public boolean onMapPoiClick(MapPoi poi) {
    return false;
  }

  /**
   * Keeps the latest fix for the location layer, zooming and bounds. Only a fix that arrives while
   * location readiness is lowered changes MapState, because repeated raises return early there.
   */
  @Override
  public void onReceiveLocation(BDLocation location) {
    myLocation = location;
    if (myLocation != null) {
      mapState.setState(true, 9892);
    }
  }

  @Override
  public boolean onMyLocationClick() {
    return false;
  }

  /**
   * addMarkersToMap acts here only if a setupMap(true) already created mapMarkers. An earlier fix
   * is reported before map readiness, so the final call finds both flags set.
   */
  @Override
  public void onMapLoaded() {
    addMarkersToMap();
    if (myLocation != null) {
      mapState.setState(true, 9892);
    }
    mapState.setState(true, 9991);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // 254 is the code of the fine-location request made in MapState. With permission and location
    // on, location is marked ready. Otherwise the user is told, and no-location is raised so setup
    // can go ahead without a fix.
    if (requestCode == 254) {
      if (checkLocationPermission() && Util.isLocationEnabled(getActivity())) {
        mapState.setState(true, 9892);
      } else {
        noLocationToast();
        mapState.setState(false, 9892);
        mapState.setState(true, 9893);
      }
    }
  }

  private void noLocationToast() {
    LayoutInflater layoutInflater = getActivity().getLayoutInflater();

    final View toastView = layoutInflater.inflate(R.layout.toast_no_position,
            (ViewGroup) getActivity().findViewById(R.id.toast_no_position_group));

    int horizontalOffset = 0;

    // On a tablet in landscape with the slideright menu layout, the toast is offset horizontally
    // by half the sidebar width; for example, a 300 px sidebar gives 150.
    if (getResources().getBoolean(R.bool.is_tablet) && getLayoutHelper().getMenu().getLayout().equals("slideright")
            && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      horizontalOffset = (int) (Units.getSideBarWidth(getActivity()) / 2.0f);
    }

    Toast toast = new Toast(getActivity().getApplicationContext());
    toast.setGravity(Gravity.CENTER_VERTICAL, horizontalOffset, 0);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setView(toastView);
    toast.show();
  }

  /**
   * Called with false from resumeMap and with true from MapState once map, data and location state
   * are ready.
   */
  void setupMap(boolean setupNew) {
    if (map != null && mapState != null) {
      if (!mapState.isNoLocation() && checkLocationPermission()) {
        map.setOnMyLocationClickListener(this);

        map.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true,
                null));
      }
    }

    // With a fix, the location layer is enabled and shows it.
    if (myLocation != null && map != null) {
      map.setMyLocationEnabled(true);
      MyLocationData locData = new MyLocationData.Builder().accuracy(myLocation.getRadius()).direction(100).latitude(
              myLocation.getLatitude()).longitude(myLocation.getLongitude()).build();
      map.setMyLocationData(locData);
    }

    // The true path rebuilds the position-to-POI map, re-adds every marker and picks the camera.
    if (setupNew) {
      mapMarkers = new HashMap<>();
      addMarkersToMap();

      // zoom_level -1 fits all points. Otherwise, if the user's location is shown and not ruled
      // out, the map centers on the fix. Every other case also fits all points. For example,
      // zoom_level 12 with show_current_location true reaches zoomToMyLocation, which still needs
      // starts_at_current true and a fix.
      if (mapSettings != null && mapSettings.getZoomLevel() == -1) {
        fitMapBetweenPoints();
      } else if (mapSettings != null && mapSettings.isShowLocation() && !mapState.isNoLocation()) {
        zoomToMyLocation();
      } else {
        fitMapBetweenPoints();
      }
    }
  }

  /**
   * Each marker option's position becomes the key for its POI, and the option is added as an
   * overlay. The info window adapter is then built from the filled map and the current fix.
   */
  private void addMarkersToMap() {
    if (pOIs != null && mapMarkers != null) {
      for (Map.Entry<BaiduMapHandlers.POI, MarkerOptions> entry : pOIs.entrySet()) {
        mapMarkers.put(entry.getValue().getPosition(), entry.getKey());
        map.addOverlay(entry.getValue());
      }
      infoWindowAdapter = BaiduMapHandlers.getAPSMapInfoWindowAdapter(getActivity(), getHelper(), mapMarkers,
              myLocation);
    }
  }

  /**
   * Returns a value only when the entry has a target object whose type is "module"; otherwise it
   * returns null, including when target is not an object. A module target's value must hold string
   * mod_type, name and id, or a JSONException or ClassCastException is thrown.
   */
  private BaiduMapHandlers.TargetValue getTargetValue(JSONObject currentLocation) throws JSONException {
    Target target = new Target();
    BaiduMapHandlers.TargetValue targetValue = null;

    boolean hasTarget;
    hasTarget = currentLocation.has("target") && currentLocation.get("target") instanceof JSONObject &&
            currentLocation.getJSONObject("target").has("type") && currentLocation.getJSONObject("target")
            .getString("type").equals("module");

    if (!hasTarget) {
      return null;
    } else {
      JSONObject jsTarget = currentLocation.getJSONObject("target");

      target.setType(jsTarget.getString("type"));

      if (jsTarget.length() > 0 && target.getType().equalsIgnoreCase("module")) {
        JSONObject jsTargetValue = jsTarget.getJSONObject("value");
        targetValue = BaiduMapHandlers.instantiateTargetValue(
                (String) jsTargetValue.get("mod_type"),
                (String) jsTargetValue.get("name"),
                (String) jsTargetValue.get("id"));
      }
    }
    return targetValue;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1919 is the request code used to open location settings in checkLocationSetup; the re-check
    // is posted to a Handler rather than run inline.
    if (requestCode == 1919) {
      new Handler().post(new UpdateMapStateRunnable(this, mapState));
    }
  }

  /**
   * Hide progress bar.
   */
  void hideProgressBar() {
    progressBar.setVisibility(View.GONE);
  }
}

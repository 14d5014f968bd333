/*
 * Drives the location-map module end to end under Robolectric. Each test stores an app JSON and a
 * map module with two locations, builds MainActivityApplication, taps the first grid cell and
 * waits until the module container holds MBaiduLocations. Helpers read markers from the BaiduMap,
 * tap one and take the info window as the MapView's last child, and reach the private location
 * client and fix by reflection. Image answers are registered on the TestBackend rule before open.
 * The tests cover marker placement, info window contents, fixes while paused, an undecodable
 * image, module targets, and both answers to the GPS-off dialog.
 */
package com.jalvora.id_770933262200604040.modules.mBaiduLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.TestBackend;
import com.jalvora.id_770933262200604040.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_770933262200604040.application.util.ModuleHandler;
import com.jalvora.id_770933262200604040.application.util.Util;
import com.jalvora.id_770933262200604040.modules.mWeb.MWeb;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MBaiduLocationsTest {

    /**
     * Single quotes keep the JSON readable; open swaps them for double quotes before storing it.
     * Module order matters: map1 is grid position 0, the cell open taps, and web1 is the module
     * the tower's target names.
     */
    private static final String APP = "{'id':'demo','name':'Demo','design':" + TestBackend.DESIGN + ","
            + "'modules':[{'id':'map1','name':'Map','mod_type':'baidu_location','icon':{'url':''}},"
            + "{'id':'web1','name':'Web','mod_type':'webpage','icon':{'url':''}}],'extra_features':[]}";
    /**
     * Has an image and a module target, so its window shows an image and the more button. open
     * replaces API with the api_url string resource, so the image path ends in /tower.png, which
     * backend.answer serves.
     */
    private static final String TOWER = "{'pos':{'lat':40.01,'lng':116.4},'title':'Tower','description':'Old bell tower',"
            + "'image':'API/tower.png','marker_type':'marker',"
            + "'target':{'type':'module','value':{'mod_type':'webpage','name':'Web','id':'web1'}}}";
    /**
     * Empty description, image and target: its window has no subtitle or more button, and clicking
     * it stays on the map.
     */
    private static final String GATE = "{'pos':{'lat':40.02,'lng':116.41},'title':'Gate','description':'',"
            + "'image':'','marker_type':'pin','target':''}";
    /**
     * Same coordinates as the JSON, so tap and the marker set can match positions with equals.
     */
    private static final LatLng TOWER_POS = new LatLng(40.01, 116.4);
    private static final LatLng GATE_POS = new LatLng(40.02, 116.41);
    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8"
            + "z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", Base64.DEFAULT);

    @Rule
    public TestBackend backend = new TestBackend();

    private ActivityController<MainActivityApplication> controller;
    private MainActivityApplication activity;
    private MBaiduLocations map;

    /** Stores the app and the map module as ApplicationLoader leaves them, opens the app and taps the map cell. */
    private void open(boolean showLocation) {
        // The app_id preference picks which stored app the host loads; commit finishes the write
        // before the activity is built.
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("jalvora", Context.MODE_PRIVATE).edit().putString("app_id", "demo").commit();
        Util.saveJson(context, "demo", "demo_json.json", APP.replace('\'', '"'));
        // Only show_current_location varies between tests; true makes the module want a location,
        // which leads to the no-GPS dialog when location is off.
        ModuleHandler.saveModule(context, "demo", "map1", ("{'id':'map1','name':'Map','mod_type':'baidu_location',"
                + "'settings':{'show_current_location':" + showLocation + ",'zoom_level':12,'starts_at_current':false},"
                + "'classes':{'locations':[" + TOWER + "," + GATE + "]}}").replace('\'', '"')
                .replace("API", context.getString(R.string.api_url)));
        // setup runs create, start and resume, so the grid exists by the time the loop below looks
        // for it.
        controller = Robolectric.buildActivity(MainActivityApplication.class).setup();
        activity = controller.get();
        ViewGroup frame = activity.findViewById(R.id.frameLayoutMain);
        // Only the frame's direct children are searched; item 0 is map1.
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof GridView) {
                ((GridView) frame.getChildAt(i)).performItemClick(null, 0, 0);
            }
        }
        // The module opens asynchronously, so open waits until the container holds the map before
        // casting.
        TestBackend.settle(() -> container() instanceof MBaiduLocations);
        map = (MBaiduLocations) container();
    }

    private Fragment container() {
        return activity.getFragmentManager().findFragmentById(R.id.module_container);
    }

    private BaiduMap baiduMap() {
        return ((MapView) activity.findViewById(R.id.mapViewGenericMap)).getMap();
    }

    /** Taps the marker at the position as the map would, and gives the info window shown. */
    private View tap(LatLng position) {
        // Every overlay at the position is tapped; the two test positions differ, so at most one
        // matches.
        for (com.baidu.mapapi.map.Marker marker : baiduMap().getOverlays()) {
            if (marker.getPosition().equals(position)) {
                baiduMap().tapMarker(marker);
            }
        }
        MapView mapView = activity.findViewById(R.id.mapViewGenericMap);
        // The info window is taken to be the child added last to the MapView, which the tap has
        // just added.
        return mapView.getChildAt(mapView.getChildCount() - 1);
    }

    private static String text(View window, int id) {
        TextView view = window.findViewById(id);
        // Gives null for a hidden view, so comparing with null checks the field was hidden rather
        // than empty.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static void locationEnabled(boolean enabled) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow LocationManager decides what the module sees when it checks whether location
        // is on, which drives the no-GPS dialog.
        shadowOf(lm).setLocationEnabled(enabled);
    }

    private LocationClient locationClient() throws Exception {
        // Reflection on the private mLocClient lets tests push fixes into the module through
        // deliver.
        Field field = MBaiduLocations.class.getDeclaredField("mLocClient");
        field.setAccessible(true);
        return (LocationClient) field.get(map);
    }

    @Test
    public void putsOneMarkerPerLocationOnceLoadedAndParsed() {
        open(false);
        // Markers appear only after the locations are loaded and parsed, so the test polls until
        // there are two.
        assertTrue(TestBackend.settle(() -> baiduMap().getOverlays().size() == 2));
        Set<LatLng> positions = new HashSet<>();
        for (com.baidu.mapapi.map.Marker marker : baiduMap().getOverlays()) {
            positions.add(marker.getPosition());
        }
        assertEquals(new HashSet<>(Arrays.asList(TOWER_POS, GATE_POS)), positions);
        // The progress spinner must be gone once the markers show.
        assertEquals(View.GONE, activity.findViewById(R.id.mapviewProgress).getVisibility());
    }

    @Test
    public void tappingAMarkerShowsTitleDescriptionDistanceAndImage() throws Exception {
        backend.answer("/tower.png", 200, PNG);
        // Both location permissions are granted so the module can use its location client when
        // show_current_location is true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        open(true);
        // A fix 0.01 degrees of latitude south of the tower, about 1.11 km away, which the window
        // shows as 1.1 km.
        BDLocation fix = new BDLocation();
        fix.setLatitude(40.0);
        fix.setLongitude(116.4);
        locationClient().deliver(fix);
        assertTrue(TestBackend.settle(() -> baiduMap().getOverlays().size() == 2));
        View window = tap(TOWER_POS);
        assertEquals("Tower", text(window, R.id.apsMapViewTitle));
        assertEquals("Old bell tower", text(window, R.id.apsMapViewSubtitle));
        assertEquals("1.1 km", text(window, R.id.mapviewDistance));
        final ImageView image = window.findViewById(R.id.apsMapViewImage);
        // The image is downloaded after the tap, so the test waits until it is visible and has a
        // drawable.
        assertTrue(TestBackend.settle(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null));
    }

    @Test
    public void aPausedMapTakesNoFixUntilItResumes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        open(true);
        BDLocation fix = new BDLocation();
        // With the activity paused, a fix that is delivered must leave myLocation null.
        controller.pause();
        locationClient().deliver(fix);
        Field myLocation = MBaiduLocations.class.getDeclaredField("myLocation");
        myLocation.setAccessible(true);
        assertEquals(null, myLocation.get(map));
        // After resume, the same fix object is stored, so equality with the delivered one holds.
        controller.resume();
        locationClient().deliver(fix);
        assertEquals(fix, myLocation.get(map));
    }

    @Test
    public void anImageThatDoesNotDecodeLeavesTheWindowWithoutOne() {
        // As on a device, decoding a file that is no image gives null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Text bytes make the download succeed while decoding gives null.
        backend.answer("/tower.png", 200, "not an image");
        open(false);
        assertTrue(TestBackend.settle(() -> baiduMap().getOverlays().size() == 2));
        final ImageView image = tap(TOWER_POS).findViewById(R.id.apsMapViewImage);
        // Waits until the view leaves INVISIBLE, then requires GONE, the state for a window
        // without an image.
        assertTrue(TestBackend.settle(() -> image.getVisibility() != View.INVISIBLE));
        assertEquals(View.GONE, image.getVisibility());
    }

    @Test
    public void tappingTheInfoWindowOfAModuleTargetOpensThatModule() {
        open(false);
        assertTrue(TestBackend.settle(() -> baiduMap().getOverlays().size() == 2));
        View gate = tap(GATE_POS);
        // Gate has no target, so it has no more button, and clicking its window leaves the map in
        // the container.
        assertEquals(View.GONE, gate.findViewById(R.id.apsImageViewMoreButton).getVisibility());
        gate.performClick();
        // Advances the main looper by 100 ms so any posted navigation has run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(map, container());

        View tower = tap(TOWER_POS);
        assertEquals(View.VISIBLE, tower.findViewById(R.id.apsImageViewMoreButton).getVisibility());
        tower.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(TestBackend.settle(() -> container() instanceof MWeb));
        // The module fragment is tagged with its module id.
        assertEquals("web1", container().getTag());

        // Back on a new view and map: no spinner, and markers can still be tapped.
        activity.onBackPressed();
        // Waits until the same map fragment is back and its rebuilt map holds both markers again.
        assertTrue(TestBackend.settle(() -> container() == map && baiduMap().getOverlays().size() == 2));
        assertEquals(View.GONE, activity.findViewById(R.id.mapviewProgress).getVisibility());
        assertEquals("Gate", text(tap(GATE_POS), R.id.apsMapViewTitle));
    }

    @Test
    public void withLocationOffTheGpsDialogShowsAndCancelCarriesOnWithoutLocation() {
        // With location off before open, the module shows the no-GPS dialog and draws no markers
        // until it is answered.
        locationEnabled(false);
        open(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.mdirection_no_gps), shadowOf(dialog).getMessage());
        assertEquals(0, baiduMap().getOverlays().size());
        // The negative button makes the module show a toast and load markers without a location,
        // so the window shows no distance.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(TestBackend.settle(() -> baiduMap().getOverlays().size() == 2));
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(null, text(tap(GATE_POS), R.id.mapviewDistance));
    }

    @Test
    public void theHostHandsTheLocationSettingsResultToTheModule() {
        locationEnabled(false);
        open(true);
        // The positive button starts the system location settings screen for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // This is the request code the result must carry for the host to pass it to the module.
        assertEquals(1919, settings.requestCode);
        assertEquals(0, baiduMap().getOverlays().size());
        // Location is turned on before the result arrives, so the module can carry on and load its
        // markers.
        locationEnabled(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(TestBackend.settle(() -> baiduMap().getOverlays().size() == 2));
    }
}

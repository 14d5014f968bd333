/*
 * Drives the app-opening flow end to end under Robolectric against a local test backend. @Before
 * registers an app of five modules, their details, images and a /live socket. Each test starts
 * ApplicationLoader, follows the intent it starts into the next activity, and checks files,
 * preferences, views and requests. Helpers find the grid, tap cells, read the title and the popup,
 * and wait with TestBackend.settle because downloads complete asynchronously. A later answer for a
 * path replaces an earlier one, and the empty-app and live tests use this to change what the
 * backend serves partway through.
 */
package com.jalvora.id_770933262200604040;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvora.id_770933262200604040.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_770933262200604040.application.navigationmodes.supporting.GridViewFragment;
import com.jalvora.id_770933262200604040.application.navigationmodes.supporting.GridViewNavigationAdapter;
import com.jalvora.id_770933262200604040.application.navigationmodes.supporting.HeaderGridView;
import com.jalvora.id_770933262200604040.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_770933262200604040.application.util.FileNames;
import com.jalvora.id_770933262200604040.application.util.ModuleHandler;
import com.jalvora.id_770933262200604040.application.util.Util;
import com.jalvora.id_770933262200604040.modules.GenericContentFragment;
import com.jalvora.id_770933262200604040.modules.MainFragment;
import com.jalvora.id_770933262200604040.modules.mContent.MContent;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Opening an app as the viewer joins it: ApplicationLoader with MainActivity's extras, then the
 * MainActivityApplication it starts, with its grid, settings popup and module fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationLoaderTest {

    /**
     * The logo, background and icon URLs are built from this address, so the images only load if
     * it is where the backend answering /img/ paths listens.
     */
    private static final String API = "http://127.0.0.1:8765";

    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * The Robolectric application; the tests also read its preferences, files and popups, and cast
     * it to ApplicationSpottr.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The server side of the live socket, once the app has connected. */
    private volatile WebSocket live;

    /**
     * Lets JSON be written with single quotes inside Java strings: "{'a':'b'}" becomes {"a":"b"}.
     * Every apostrophe is swapped, so names passed in must not contain one.
     */
    private static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    /**
     * A grid-layout app whose background colour #3F51B5 is later read back as 0xFF3F51B5. The
     * modules argument is pasted raw into the array, so an empty string gives an app with no
     * modules.
     */
    private static String appJson(String id, String modules) {
        return json("{'id':'" + id + "','name':'T','design':{'icon':{'url':''},'menu':{'layout':'grid',"
                + "'fonts':{'text':{'name':'Roboto','size':14}},'colors':{'text':'#FFFFFF','background':'#3F51B5'},"
                + "'logo':{'url':'" + API + "/img/logo'},'background_image':{'portrait':{'url':'" + API
                + "/img/bg'},'landscape':{'url':'" + API + "/img/bg'}}}},'modules':[" + modules + "]}");
    }

    /**
     * flag_settings_item moves a module from the grid into the settings popup, and
     * flag_privacy_policy turns its popup entry into the privacy policy link.
     */
    private static String module(String id, String name, String type, boolean settings, boolean privacy) {
        return json("{'id':'" + id + "','name':'" + name + "','mod_type':'" + type + "','icon':{'url':'"
                + API + "/img/" + id + "'},'flag_settings_item':" + settings + ",'flag_privacy_policy':" + privacy + "}");
    }

    /**
     * Calling this again for an id replaces the earlier answer, so the next download of that
     * module gets the new name.
     */
    private void answerModule(String id, String name) {
        backend.answer("/apps/t1/modules/" + id, 200,
                json("{'id':'" + id + "','name':'" + name + "','mod_type':'content_old','classes':{'content':[]}}"));
    }

    /**
     * Five modules: m1 and m3 are plain grid modules, m2 has a type the app does not know, s1 is a
     * settings item and s2 a settings item flagged as the privacy policy.
     */
    @Before
    public void serveApp() {
        backend.answer("/apps/t1", 200, appJson("t1", module("m1", "First", "content_old", false, false) + ","
                + module("m2", "Ghost", "hologram", false, false) + ","
                + module("m3", "Third", "content_old", false, false) + ","
                + module("s1", "Prefs", "content_old", true, false) + ","
                + module("s2", "Policy", "content_old", true, true)));
        // m2 gets no detail answer. m1 is named "First"; the others are named by their id, which
        // differs from their list names.
        for (String id : new String[]{"m1", "m3", "s1", "s2"}) {
            answerModule(id, id.equals("m1") ? "First" : id);
        }
        // Only the logo, the background and the two grid icons are served, as text bodies.
        for (String img : new String[]{"logo", "bg", "m1", "m3"}) {
            backend.answer("/img/" + img, 200, "image " + img);
        }
        // onOpen runs on the socket's own thread, which is why live is volatile.
        backend.upgrade("/live", new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                live = webSocket;
            }
        });
    }

    /**
     * The preference file where the app keeps app_id, rate_count and pre_download.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("jalvora", Activity.MODE_PRIVATE);
    }

    /** The activity the given one starts next, once it has. */
    private static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued so the wait can poll; get then removes it, so a second
        // call sees only later starts. The assertion fails the test if nothing is started before
        // settle gives up.
        assertTrue(TestBackend.settle(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts ApplicationLoader as MainActivity does for a card tap, and returns what it starts. */
    private Intent load(String appId) {
        // The extras copy a card tap in the viewer, with the id as both dl_url and app_id.
        Intent intent = new Intent(app, ApplicationLoader.class).putExtra("dl_url", appId)
                .putExtra("is_viewer", true).putExtra("app_id", appId)
                .putExtra("from_viewer", true).putExtra("shared_app", true);
        // setup only starts the download; the next activity is started when the download finishes,
        // hence the wait.
        return nextStarted(Robolectric.buildActivity(ApplicationLoader.class, intent).setup().get());
    }

    private MainActivityApplication openApp() {
        Intent next = load("t1");
        // The same intent is passed on below, so MainActivityApplication gets the loader's extras.
        assertEquals(MainActivityApplication.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivityApplication.class, next).setup().get();
    }

    private static HeaderGridView grid(Activity activity) {
        // Only direct children of the main frame are searched; null means no grid is shown.
        ViewGroup frame = activity.findViewById(R.id.frameLayoutMain);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof HeaderGridView) {
                return (HeaderGridView) frame.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the laid-out grid cell labelled name. */
    private static void tap(HeaderGridView grid, String name) {
        ArrayList<View> labels = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the name, ignoring case, and only among
        // views that exist, so the cell must be laid out. The first match is used.
        grid.findViewsWithText(labels, name, View.FIND_VIEWS_WITH_TEXT);
        // getPositionForView accepts the label because it walks up to the cell that holds it.
        int position = grid.getPositionForView(labels.get(0));
        grid.performItemClick(labels.get(0), position, grid.getItemIdAtPosition(position));
    }

    private static Fragment shown(Activity activity) {
        // Looked up through the platform fragment manager, matching the android.app.Fragment
        // modules use.
        return activity.getFragmentManager().findFragmentById(R.id.module_container);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString();
    }

    /** Opens the settings popup and returns its list. */
    private ListView settingsPopup(Activity activity) {
        activity.findViewById(R.id.faSettings).performClick();
        // Reopening the popup makes a new window, so the latest one is always the one just opened.
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup's content is either the list itself or a container whose first child is the
        // list.
        return content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
    }

    private static void pick(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by toString, which is their shown title.
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                // The condition is already true; the call lets queued work run before the caller
                // checks the result.
                TestBackend.settle(() -> true);
                return;
            }
        }
        // A missing entry fails the test instead of being silently skipped.
        throw new AssertionError("no popup entry " + title);
    }

    private List<String> requestedPaths() throws InterruptedException {
        List<String> paths = new ArrayList<>();
        RecordedRequest request;
        // With a zero timeout, takeRequest returns null once no recorded request is left, so this
        // drains every request since the last call, in arrival order.
        while ((request = backend.server.takeRequest(0, TimeUnit.SECONDS)) != null) {
            paths.add(request.getPath());
        }
        return paths;
    }

    @Test
    public void openingAnAppDownloadsItAndShowsTheGrid() {
        // Starting from 2, one successful load must leave 3.
        prefs().edit().putInt("rate_count", 2).apply();
        Intent next = load("t1");
        // pre_download is on by default: every known module is on disk before the grid opens.
        for (String id : new String[]{"m1", "m3", "s1", "s2"}) {
            assertNotNull(id, ModuleHandler.getModule(app, id, "t1"));
        }
        // m2 has an unknown type and no detail answer, so nothing is stored for it.
        assertNull(ModuleHandler.getModule(app, "m2", "t1"));
        assertEquals("t1", prefs().getString("app_id", null));
        assertEquals(3, prefs().getInt("rate_count", 0));

        // The controller is kept so the same activity can be recreated at the end.
        ActivityController<MainActivityApplication> controller = Robolectric.buildActivity(MainActivityApplication.class, next).setup();
        MainActivityApplication activity = controller.get();
        HeaderGridView grid = grid(activity);
        assertEquals(1, grid.getHeaderViewCount());
        // The logo fills the first row; the module cells start at the left edge of the next.
        View header = grid.getChildAt(0);
        // Three columns: the header spans the first row, taking adapter positions 0 to 2, so
        // position 3 is the first module cell.
        assertEquals(3 * grid.getColumnWidth(), header.getWidth());
        assertEquals(header.getLeft(), grid.getChildAt(3).getLeft());
        assertTrue(grid.getChildAt(3).getTop() >= header.getBottom());
        ImageView logo = (ImageView) ((ViewGroup) header).getChildAt(0);
        ImageView background = activity.findViewById(R.id.imageview_gridview_background);
        assertEquals(0xFF3F51B5, ((ColorDrawable) activity.findViewById(R.id.frameLayoutMain).getBackground()).getColor());
        // After the logo's row of three cells, one cell per shown module, in module order: the
        // unknown type and settings items are not there.
        assertEquals(5, grid.getAdapter().getCount());
        List<ImageView> icons = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int position = 3; position < 5; position++) {
            // Each cell holds the icon at child 0 and the name at child 1.
            ViewGroup cell = (ViewGroup) grid.getChildAt(position);
            icons.add((ImageView) cell.getChildAt(0));
            names.add(((TextView) cell.getChildAt(1)).getText().toString());
        }
        assertEquals(Arrays.asList("First", "Third"), names);
        // Images download asynchronously, so all four drawables are awaited together.
        assertTrue(TestBackend.settle(() -> logo.getDrawable() != null && background.getDrawable() != null
                && icons.get(0).getDrawable() != null && icons.get(1).getDrawable() != null));

        // A cell with an icon, recycled for an item without one, shows no icon.
        GridViewNavigationAdapter noIcon = new GridViewNavigationAdapter(activity, new ArrayList<>(Arrays.asList(
                new MenuItems("", "Blank", "b1", "content_old"))), "t1", ((ApplicationSpottr) app).getDesignHelper().getMenu());
        // The new adapter is never attached; getView is given the grid's own cell as convertView,
        // and returning the same object proves it is reused. icons.get(0) lives inside that cell,
        // so its cleared drawable shows the empty icon URL took effect.
        assertSame(grid.getChildAt(3), noIcon.getView(0, grid.getChildAt(3), grid));
        assertNull(icons.get(0).getDrawable());

        // A rotation keeps the grid, and the kept views now belong to the new activity only.
        MainActivityApplication rotated = controller.recreate().get();
        // recreate destroys the old activity, and the grid assertions only hold after its queued
        // work has run.
        TestBackend.settle(() -> true);
        assertSame(grid, grid(rotated));
        assertEquals(5, grid.getAdapter().getCount());
        TestBackend.assertViewsIn(rotated, rotated.findViewById(R.id.frameLayoutMain));
    }

    @Test
    public void settingsPopupListsSettingsModulesTermsAndPrivacyPolicy() {
        // view_terms becomes the label of the terms entry, and terms the HTML it opens.
        backend.answer("/apps/t1/ecommerce", 200, json("{'checkout_fields':{'view_terms':'Terms'},'terms':'<p>Buy</p>'}"));
        MainActivityApplication activity = openApp();
        // The e-commerce reply is saved while the app loads, before the popup is opened.
        assertTrue(Util.getFile(app, "t1", FileNames.ecommerceFileName("t1")).exists());

        ListView popup = settingsPopup(activity);
        HashSet<String> titles = new HashSet<>();
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            titles.add(popup.getAdapter().getItem(i).toString());
        }
        // A set, so order is ignored. m1 and m3 are absent as grid modules, and s2 appears only
        // under the privacy policy string, never as "Policy".
        assertEquals(new HashSet<>(Arrays.asList("Prefs", "Terms", app.getString(R.string.privacy_policy))), titles);

        pick(popup, app.getString(R.string.privacy_policy));
        // The privacy policy opens outside the app as a VIEW intent, not as a fragment.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(app.getString(R.string.privacy_policy_url), privacy.getDataString());

        // The popup is opened again before picking the next entry.
        pick(settingsPopup(activity), "Terms");
        Fragment terms = shown(activity);
        assertTrue(terms instanceof GenericContentFragment);
        // The terms HTML reaches the fragment unchanged through its arguments.
        assertEquals("<p>Buy</p>", terms.getArguments().getString("html"));
    }

    @Test
    public void tappingACellOpensItsModuleDownloadingItsDataAndBackReturnsToTheGrid() {
        // With pre_download off, modules are fetched only when opened, which is what this test
        // checks.
        prefs().edit().putBoolean("pre_download", false).apply();
        MainActivityApplication activity = openApp();
        assertNull(ModuleHandler.getModule(app, "m1", "t1"));

        String gridTitle = title(activity);
        tap(grid(activity), "First");
        // The title changes only once the module's data has arrived and its fragment is shown.
        assertTrue(TestBackend.settle(() -> "First".equals(title(activity))));
        MainFragment module = (MainFragment) shown(activity);
        assertTrue(module instanceof MContent);
        assertEquals("m1", module.getModID());
        assertTrue(module.isViewPrepared());
        assertNotNull(ModuleHandler.getModule(app, "m1", "t1"));

        // Back replaces the module with the grid fragment without finishing the activity.
        activity.onBackPressed();
        TestBackend.settle(() -> true);
        assertTrue(shown(activity) instanceof GridViewFragment);
        assertTrue(grid(activity).isShown());
        assertEquals(gridTitle, title(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anAppWithNoModulesWaitsOnTheLiveSocketAndReloads() {
        // Replaces the five-module answer from @Before for this test.
        backend.answer("/apps/t1", 200, appJson("t1", ""));
        Intent empty = load("t1");
        assertEquals(EmptyAppActivity.class.getName(), empty.getComponent().getClassName());
        // The extra carries the menu layout from the app's design.
        assertEquals("grid", empty.getStringExtra("class"));

        EmptyAppActivity waiting = Robolectric.buildActivity(EmptyAppActivity.class, empty).setup().get();
        // The socket is connected only after the waiting activity has started.
        assertTrue(TestBackend.settle(() -> live != null));
        live.send("42");
        // Only a message equal to the open app's id starts a reload.
        live.send("t1");
        Intent reload = nextStarted(waiting);
        assertEquals(ApplicationLoader.class.getName(), reload.getComponent().getClassName());
        // "42" started nothing before it.
        assertNull(shadowOf(waiting).getNextStartedActivity());

        // The loader opens the same app again, now with its modules.
        serveApp();
        Intent opened = nextStarted(Robolectric.buildActivity(ApplicationLoader.class, reload).setup().get());
        assertEquals(MainActivityApplication.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aLiveMessageNamingTheModuleOnScreenDownloadsAndRedrawsIt() throws Exception {
        MainActivityApplication activity = openApp();
        tap(grid(activity), "First");
        // Both the module screen and the socket connection must be in place before any message is
        // sent.
        assertTrue(TestBackend.settle(() -> "First".equals(title(activity)) && live != null));

        answerModule("m1", "First again");
        // m3 is not on screen, so its message should fetch nothing; m1 is, so its message
        // re-downloads and redraws it.
        live.send("m3");
        live.send("m1");
        assertTrue(TestBackend.settle(() -> "First again".equals(title(activity))));
        assertEquals("First again", ModuleHandler.getModule(app, "m1", "t1").getModuleData().getString("name"));
        List<String> paths = requestedPaths();
        // m1 is fetched twice: once by the pre-download at load time and once for the live
        // message. Opening its cell fetched nothing because it was already on disk.
        assertEquals(2, paths.stream().filter("/apps/t1/modules/m1"::equals).count());
        // m3 is fetched only once, by the pre-download; its live message added no request.
        assertEquals(1, paths.stream().filter("/apps/t1/modules/m3"::equals).count());
    }

    @Test
    public void openingANotificationOpensItsApp() throws Exception {
        // The notification payload names app t1; the loader is started from the application
        // context, so it is read from the application's shadow.
        OneSignal.handleNotificationOpen(new OSNotificationOpenResult(new JSONObject(json("{'app_id':'t1'}"))));
        Intent loader = shadowOf(app).getNextStartedActivity();
        assertEquals(ApplicationLoader.class.getName(), loader.getComponent().getClassName());

        // The loader started by the notification is run like a card tap and stores the app id.
        Intent opened = nextStarted(Robolectric.buildActivity(ApplicationLoader.class, loader).setup().get());
        assertEquals(MainActivityApplication.class.getName(), opened.getComponent().getClassName());
        assertEquals("t1", prefs().getString("app_id", null));
    }

    @Test
    public void failedDownloadsAreSkippedOrReported() {
        // Before any app's JSON file is there, the module list is null rather than a crash.
        assertNull(((ApplicationSpottr) app).getModuleHelper());
        // A module that cannot be downloaded is skipped; an e-commerce 404 removes stale settings.
        backend.answer("/apps/t1/modules/m3", 404, "");
        // A stale e-commerce file is written first; no e-commerce answer is registered in this
        // test, so the load must delete it.
        Util.saveJson(app, "t1", FileNames.ecommerceFileName("t1"), "{}");
        assertEquals(MainActivityApplication.class.getName(), load("t1").getComponent().getClassName());
        assertNull(ModuleHandler.getModule(app, "m3", "t1"));
        assertFalse(Util.getFile(app, "t1", FileNames.ecommerceFileName("t1")).exists());

        // An app the backend no longer has shows the error, opens nothing and is not stored or counted.
        Intent intent = new Intent(app, ApplicationLoader.class).putExtra("app_id", "gone");
        ApplicationLoader loader = Robolectric.buildActivity(ApplicationLoader.class, intent).setup().get();
        // The loader finishes itself once the app download has failed.
        assertTrue(TestBackend.settle(loader::isFinishing));
        assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(loader).getNextStartedActivity());
        assertEquals("t1", prefs().getString("app_id", null));
        // The earlier successful load raised rate_count from 0 to 1, and the failed one left both
        // values as they were.
        assertEquals(1, prefs().getInt("rate_count", 0));
    }
}

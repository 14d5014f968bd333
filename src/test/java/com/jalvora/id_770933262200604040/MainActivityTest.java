/*
 * Checks the launcher screen that lists stored apps. Each test seeds the SQLite app list, the
 * preferences or a deep link, starts MainActivity through Robolectric, and reads the RecyclerView
 * cards, dialogs, toasts and started intents. A per-test backend serves app JSON, icons, basic
 * info and the minimum version, and TestBackend.settle waits for replies that arrive
 * asynchronously. Helpers lay the list out at a fixed size so there are cards to click, and feed a
 * decoded barcode into the scanner's handler so scanning runs without a camera.
 */
package com.jalvora.id_770933262200604040;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalvora.id_770933262200604040.application.util.AppsListSQLiteHelper;
import com.jalvora.id_770933262200604040.application.util.Response;
import com.jalvora.id_770933262200604040.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_770933262200604040.scanner.ActivityZXing;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A 1x1 BMP; all its bytes are below 0x80, so it survives the backend's text bodies. */
    private static final String BMP = "BM:\0\0\0\0\0\0\0" + "6\0\0\0(\0\0\0\1\0\0\0\1\0\0\0\1\0\30\0"
            + "\0\0\0\0\4\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0" + "\20\40\60\0";

    @Rule
    public TestBackend backend = new TestBackend();

    private Context ctx;

    @Before
    public void freshDatabase() {
        // Each test gets the application Robolectric created for it.
        ctx = RuntimeEnvironment.getApplication();
        // The helper is a singleton that outlives each test's application; reopen it here.
        AppsListSQLiteHelper.getInstance(ctx).close();
    }

    @Test
    public void startsWithNoStoredApps() {
        // A null link gives a plain launch intent with no deep link.
        MainActivity activity = start(null);
        assertNotNull(activity.findViewById(R.id.recyclerViewMain));
        assertEquals(0, names(activity).size());
    }

    @Test
    public void storedAppsShowNewestFirstWithDownloadedIcons() {
        // The dates are compact timestamp strings; the 2025 entry must be listed before the 2024
        // one.
        storeApp("older", "Older App", "20240101T000000");
        storeApp("newer", "Newer App", "20250101T000000");
        final MainActivity a = start(null);
        assertEquals(Arrays.asList("Newer App", "Older App"), names(a));
        assertTrue(TestBackend.settle(() -> icon(a, 0) != null && icon(a, 1) != null));
        // The icon is cached on disk under its URL and the app id.
        assertNotNull(ASBmpHandler.getBitmapLocallyFromFile(ctx, iconUrl("newer"), "newer"));
    }

    @Test
    public void resumeRefreshesEachStoredApp() throws IOException {
        storeApp("kept", "Old Name", "20250101T000000");
        // "gone" is stored with no backend answer, so refreshing it fails.
        db().createOrUpdateAppEntry("gone", "Gone App", "20240101T000000", iconUrl("gone"));
        File goneFile = appFile("gone");
        // "kept" now returns a new name and a new icon URL, and both must reach the list and the
        // database.
        backend.answer("/apps/kept", 200, appJson("kept", "New Name", iconUrl("kept2")))
                .answer("/icons/kept2", 200, BMP);
        final MainActivity a = start(null);
        assertTrue(TestBackend.settle(() -> names(a).equals(Collections.singletonList("New Name"))
                && ASBmpHandler.getBitmapLocallyFromFile(ctx, iconUrl("kept2"), "kept") != null));
        List<JalvoRaApp> rows = db().getAllApps();
        assertEquals(1, rows.size());
        assertEquals("New Name", rows.get(0).getAppName());
        assertEquals(iconUrl("kept2"), rows.get(0).getImageAppIconURI());
        // A failed refresh removes the app's row and also its JSON file.
        assertFalse(goneFile.exists());
    }

    @Test
    public void higherMinimumVersionForcesUpdate() {
        backend.answer("/version", 200, "{\"value\":\"3.3.9.0\"}");
        MainActivity a = startWithUpdatePrompt();
        a.forceUpdateAlert.findViewById(R.id.force_update_ok).performClick();
        assertEquals("market://details?id=" + ctx.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());

        // With this on, startActivity throws when no activity can handle the intent, standing in
        // for a device with no store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a = startWithUpdatePrompt();
        a.forceUpdateAlert.findViewById(R.id.force_update_ok).performClick();
        // When no store can open, the app shows no_store and finishes.
        assertEquals(ctx.getString(R.string.no_store), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        a = startWithUpdatePrompt();
        a.forceUpdateAlert.findViewById(R.id.force_update_exit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void ratingPromptAfterThreeOpensOrLater() {
        // commit rather than apply, so the value is written before the activity reads it. Two
        // opens are one short of the prompt.
        prefs().edit().putInt("rate_count", 2).commit();
        assertNull(start(null).ratingAlert);

        prefs().edit().putInt("rate_count", 3).commit();
        MainActivity a = start(null);
        a.ratingAlert.findViewById(R.id.rating_button_later).performClick();
        assertFalse(a.ratingAlert.isShowing());
        // "Later" pushes delayed_rate more than two days past now.
        assertTrue(prefs().getLong("delayed_rate", 0) > System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
        // "Later" holds even though the app has been opened three times.
        assertNull(start(null).ratingAlert);

        // An expired delay shows the prompt again even with rate_count at 0.
        prefs().edit().putLong("delayed_rate", System.currentTimeMillis() - 1000).putInt("rate_count", 0).commit();
        a = start(null);
        a.ratingAlert.findViewById(R.id.rating_button_cancel).performClick();
        // Cancel also sets did_rate, which keeps the prompt from coming back.
        assertTrue(prefs().getBoolean("did_rate", false));
        assertNull(start(null).ratingAlert);

        prefs().edit().putBoolean("did_rate", false).putInt("rate_count", 3).commit();
        a = start(null);
        // OK sets did_rate and opens the store listing.
        a.ratingAlert.findViewById(R.id.rating_button_ok).performClick();
        assertTrue(prefs().getBoolean("did_rate", false));
        assertEquals("market://details?id=" + ctx.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void appLinksAddApps() {
        String loading = ctx.getString(R.string.loading_app_data);
        backend.answer("/apps/bad/basicinfo", 200, "{}");
        // Stopping at onResume keeps the placeholder card visible while basic info is still being
        // fetched.
        final MainActivity bad = resumeWithoutSettling("jalvora://app?app_id=bad");
        assertEquals(Collections.singletonList(loading), names(bad));
        // A basic-info reply with no name removes the placeholder, shows the invalid-response
        // toast and stores nothing.
        assertTrue(TestBackend.settle(() -> names(bad).isEmpty()));
        assertEquals(ctx.getString(R.string.invalid_response_from_server), ShadowToast.getTextOfLatestToast());
        assertTrue(db().getAllApps().isEmpty());

        // The logo from basic info becomes the stored icon URL.
        backend.answer("/apps/linked/basicinfo", 200, "{\"name\":\"Linked App\",\"logo\":\"" + iconUrl("linked") + "\"}");
        final MainActivity linked = resumeWithoutSettling("jalvora://app?app_id=linked");
        assertEquals(Collections.singletonList(loading), names(linked));
        assertTrue(TestBackend.settle(() -> names(linked).equals(Collections.singletonList("Linked App"))));
        assertEquals(iconUrl("linked"), db().getAllApps().get(0).getImageAppIconURI());

        // Answers the refresh that a later resume makes for "linked".
        backend.answer("/apps/linked", 200, appJson("linked", "Linked App", iconUrl("linked")));
        ActivityController<MainActivity> full = Robolectric.buildActivity(MainActivity.class,
                link("jalvora://app?app_id=full&app_name=Full%20App&icon_url=" + iconUrl("full"))).setup();
        assertTrue(names(full.get()).contains("Full App"));
        assertEquals(2, db().getAllApps().size());
        // Deleted, the linked app stays deleted when the user comes back to the app.
        card(full.get(), names(full.get()).indexOf("Full App")).performLongClick();
        // Deletion only happens on the positive button of the confirmation dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        full.pause().resume();
        idle();
        assertEquals(Collections.singletonList("Linked App"), names(full.get()));
        assertEquals(1, db().getAllApps().size());
    }

    @Test
    public void preDownloadBoxAndSettingsPanel() {
        MainActivity a = start(null);
        CheckBox box = a.findViewById(R.id.pre_download);
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(box.isChecked());
        // Unchecking writes false at once.
        assertFalse(prefs().getBoolean("pre_download", true));
        idle();
        box.performClick();
        assertTrue(prefs().getBoolean("pre_download", false));
        idle();

        View panel = a.findViewById(R.id.viewerSettingsView);
        // The viewer settings panel starts hidden, and each press of the settings button toggles
        // it.
        assertEquals(View.GONE, panel.getVisibility());
        a.findViewById(R.id.settings).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        idle();
        a.findViewById(R.id.settings).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void cardsOpenAndDeleteApps() throws IOException {
        storeApp("one", "One", "20250101T000000");
        storeApp("two", "Two", "20240101T000000");
        File oneFile = appFile("one");
        File twoFile = appFile("two");
        MainActivity a = start(null);

        // A card tap hands the app id to ApplicationLoader.
        card(a, 0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ApplicationLoader.class.getName(), open.getComponent().getClassName());
        assertEquals("one", open.getStringExtra("app_id"));

        card(a, 0).performLongClick();
        // A long click only asks; both rows remain until the dialog is confirmed.
        assertEquals(2, db().getAllApps().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList("Two"), names(a));
        assertEquals("two", db().getAllApps().get(0).getId());
        // Deleting an app also deletes its JSON file.
        assertFalse(oneFile.exists());

        // The card's remove button asks the same question as a long click.
        card(a, 0).findViewById(R.id.button_remove_app).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(names(a).isEmpty());
        assertTrue(db().getAllApps().isEmpty());
        assertFalse(twoFile.exists());
    }

    @Test
    public void scannedLinkArrivesAsDeepLink() {
        MainActivity a = start(null);
        a.findViewById(R.id.scan).performClick();
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityZXing.class.getName(), scan.getComponent().getClassName());

        ActivityZXing scanner = Robolectric.buildActivity(ActivityZXing.class, scan).setup().get();
        // The scanner asks for the camera permission as it is created.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // A code that is no app link is passed over and the next code is still read.
        scanned(view, "https://example.com/menu?table=4");
        assertFalse(scanner.isFinishing());
        scanned(view, "jalvora://app?app_id=scanned&app_name=Scanned&icon_url=" + iconUrl("scanned"));
        assertTrue(scanner.isFinishing());
        Intent deepLink = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), deepLink.getComponent().getClassName());

        // The deep link carries name and icon, so MainActivity lists "Scanned" without any backend
        // answer for it.
        MainActivity b = Robolectric.buildActivity(MainActivity.class, deepLink).setup().get();
        assertEquals(Collections.singletonList("Scanned"), names(b));
    }

    @Test
    public void versionRules() {
        MainActivity a = start(null);
        // 3.3.8 does not update even though it is shorter than the installed version; missing
        // parts do not count as higher.
        String[] noUpdate = {"3.3.8.62", "3.3.8.61", "3.2.99.99", "3.3.8"};
        String[] update = {"3.3.8.63", "3.3.9", "4"};
        for (String v : noUpdate) {
            // 998 is the request code MainActivity uses for the minimum-version reply.
            a.onRestRequestCallback(versionReply(v), null, 998);
            assertNull(v, a.forceUpdateAlert);
        }
        for (String v : update) {
            a.onRestRequestCallback(versionReply(v), null, 998);
            assertTrue(v, a.forceUpdateAlert.isShowing());
            a.forceUpdateAlert.dismiss();
            // Cleared so that each version in the loop must raise a new dialog and cannot pass on
            // the previous one.
            a.forceUpdateAlert = null;
        }
    }

    /** What the scanner's decoder thread sends once it has read a code from the camera. */
    private static void scanned(BarcodeView view, String code) {
        // The handler is private, so it is read by reflection; the message is what the decoder
        // thread would send to it.
        Handler results = ReflectionHelpers.getField(view, "resultHandler");
        Message.obtain(results, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        // The message only runs when the main looper is idled.
        idle();
    }

    private MainActivity start(String link) {
        return Robolectric.buildActivity(MainActivity.class, link(link)).setup().get();
    }

    /** Starts up to onResume only, so replies from the backend wait for the test to settle. */
    private MainActivity resumeWithoutSettling(String link) {
        // setup would also call visible(); this stops after resume.
        return Robolectric.buildActivity(MainActivity.class, link(link)).create().start().postCreate(null).resume().get();
    }

    private MainActivity startWithUpdatePrompt() {
        final MainActivity a = start(null);
        // The version reply arrives from the backend asynchronously, so the dialog is awaited.
        assertTrue(TestBackend.settle(() -> a.forceUpdateAlert != null && a.forceUpdateAlert.isShowing()));
        return a;
    }

    private Intent link(String link) {
        Intent intent = new Intent(ctx, MainActivity.class);
        if (link != null) {
            // With a link, the intent is an ACTION_VIEW deep link, as the OS would deliver it.
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        return intent;
    }

    private static ArrayList<Response> versionReply(String version) {
        Response response = new Response();
        response.setResponseCode(200);
        // The reply is wrapped as a one-element mutable list, the shape onRestRequestCallback
        // receives.
        response.setBody("{\"value\":\"" + version + "\"}");
        return new ArrayList<>(Collections.singletonList(response));
    }

    private void storeApp(String id, String name, String date) {
        db().createOrUpdateAppEntry(id, name, date, iconUrl(id));
        // answer returns the backend, so both answers chain: the app JSON for the refresh and the
        // BMP for its icon.
        backend.answer("/apps/" + id, 200, appJson(id, name, iconUrl(id))).answer("/icons/" + id, 200, BMP);
    }

    private static String appJson(String id, String name, String icon) {
        // Just an id, a name and an icon URL, which is all these tests read back.
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"design\":{\"icon\":{\"url\":\"" + icon + "\"}}}";
    }

    private static String iconUrl(String id) {
        return "http://127.0.0.1:8765/icons/" + id;
    }

    private File appFile(String id) throws IOException {
        // The app keeps one <id>_json.json per app inside its own private directory. createNewFile
        // returning true shows the file did not exist before.
        File file = new File(ctx.getDir(id, Context.MODE_PRIVATE), id + "_json.json");
        assertTrue(file.createNewFile());
        return file;
    }

    private AppsListSQLiteHelper db() {
        return AppsListSQLiteHelper.getInstance(ctx);
    }

    private SharedPreferences prefs() {
        return ctx.getSharedPreferences("jalvora", Context.MODE_PRIVATE);
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as the work posted by dialog buttons.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The card at the adapter position, after a layout pass of the list. */
    private static View card(MainActivity a, int pos) {
        RecyclerView list = a.findViewById(R.id.recyclerViewMain);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // A fixed 480x800 layout makes the RecyclerView bind its view holders. Positions that do
        // not fit give a null holder, so only the first cards can be reached.
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static List<String> names(MainActivity a) {
        List<String> names = new ArrayList<>();
        int count = ((RecyclerView) a.findViewById(R.id.recyclerViewMain)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            // Each card is found after a fresh layout, so the names follow the adapter's current
            // order.
            names.add(((TextView) card(a, i).findViewById(R.id.textViewAppName)).getText().toString());
        }
        return names;
    }

    private static Object icon(MainActivity a, int pos) {
        // Null until the icon has been downloaded and set.
        return ((ImageView) card(a, pos).findViewById(R.id.imageViewAppIcon)).getDrawable();
    }
}

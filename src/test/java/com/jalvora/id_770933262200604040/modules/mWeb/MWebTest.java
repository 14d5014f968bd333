/*
 * Exercises the web page module inside MainActivityApplication. startApp stores an app with one
 * web module per id in grid order and builds the host; saveModule or a backend answer supplies
 * each module's web data. open taps a grid cell and waits for the MWeb fragment tagged with that
 * id to have a view. Tests then drive the WebView's client through Robolectric's shadow: finishing
 * the page hides the loader, links follow the page's navigation mode, other schemes start intents
 * or show a toast, missing data shows a no-content view, and back steps through the page history
 * before leaving.
 */
package com.jalvora.id_770933262200604040.modules.mWeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.TestBackend;
import com.jalvora.id_770933262200604040.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_770933262200604040.application.navigationmodes.supporting.HeaderGridView;
import com.jalvora.id_770933262200604040.application.util.ModuleHandler;
import com.jalvora.id_770933262200604040.application.util.Util;
import com.jalvora.id_770933262200604040.modules.MainFragment;

import java.lang.reflect.Method;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web page module, opened from the grid of an app in MainActivityApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class MWebTest {

    /**
     * Only compared with the shadow's last loaded URL and used as the page in the module data.
     */
    private static final String PAGE = "http://127.0.0.1:8765/page";

    @Rule
    public TestBackend backend = new TestBackend();

    private ActivityController<MainActivityApplication> controller;
    private MainActivityApplication activity;

    @Test
    public void loadsTheUrlAndHidesTheLoader() {
        // No module is saved locally here, so the module data is fetched from the backend under
        // the app and module path.
        backend.answer("/apps/demo/modules/web1", 200, module("web1", "[{\"url\":\"" + PAGE + "\"}]"));
        startApp("web1");
        WebView web = open(0, "web1");
        assertTrue(TestBackend.settle(() -> PAGE.equals(shadowOf(web).getLastLoadedUrl())));
        // The loader is the container's second child; until the page finishes, it shows and the
        // WebView is INVISIBLE.
        View loader = ((ViewGroup) web.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());

        // Calling the client's onPageFinished directly ends the load, which swaps the loader and
        // the WebView.
        client(web).onPageFinished(web, PAGE);
        assertEquals(View.GONE, loader.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // A rotation keeps the page, and the kept views now belong to the new activity only.
        activity = controller.recreate().get();
        assertTrue(TestBackend.settle(() -> activity.getFragmentManager().findFragmentByTag("web1").getView() != null));
        View shown = activity.getFragmentManager().findFragmentByTag("web1").getView();
        // The same WebView instance is reattached, and it keeps its URL without a reload.
        assertSame(web, find(shown, WebView.class));
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        TestBackend.assertViewsIn(activity, shown);
    }

    @Test
    public void anUnknownNavigationModeFollowsLinksAsSame() {
        // An unknown navigation value behaves like same, so the expectations for index 0 apply.
        saveModule("odd", "[{\"url\":\"" + PAGE + "\",\"navigation\":\"sideways\"}]");
        startApp("odd");
        followLink(open(0, "odd"), 0, "http://127.0.0.1:8765/other");
    }

    @Test
    public void linksFollowTheNavigationMode() {
        // followLink reads indexes 0 to 3 as these modes, and grid positions follow the same
        // order.
        String[] modes = {"same", "content", "disabled", "new"};
        for (String mode : modes) {
            saveModule(mode, "[{\"url\":\"" + PAGE + "\",\"navigation\":\"" + mode + "\"}]");
        }
        startApp(modes);
        String link = "http://127.0.0.1:8765/other";
        for (int i = 0; i < modes.length; i++) {
            WebView web = open(i, modes[i]);
            followLink(web, i, link);
            if (i >= 2) { // disabled, new: the same after leaving and returning to the app
                // Pause, stop, restart, start and resume, in that order, is the lifecycle of
                // leaving the app and coming back.
                controller.pause().stop().restart().start().resume();
                followLink(web, i, link);
            }
            // Each mode returns to the grid before the next tap, since open looks for the grid in
            // the container.
            back();
        }
    }

    /**
     * Taps the link once the first-load window has closed; i is the index of the mode in same,
     * content, disabled, new.
     */
    private void followLink(WebView web, int i, String link) {
        // Advances main-looper time by 300 ms so the first-load window has closed before the link
        // is tried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        boolean overridden = client(web).shouldOverrideUrlLoading(web, link);
        // getNextStartedActivity takes the next started intent off the queue, so only what this
        // link started is checked.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (i < 2) { // same, content: in the WebView
            assertFalse(overridden);
            assertEquals(link, shadowOf(web).getLastLoadedUrl());
            assertNull(started);
        } else if (i == 2) { // disabled: the page stays
            assertTrue(overridden);
            assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
            assertNull(started);
        } else { // new: in another app
            assertTrue(overridden);
            assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(link, started.getDataString());
        }
    }

    @Test
    public void otherSchemesStartTheirIntents() {
        saveModule("web1", "[{\"url\":\"" + PAGE + "\"}]");
        startApp("web1");
        WebView web = open(0, "web1");
        WebViewClient client = client(web);

        // Every special scheme is consumed; tel: becomes a dial intent with the same data.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:12345"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:12345", intent.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:ann@example.org?subject=Hi"));
        // The started intent carries the send intent in EXTRA_INTENT; the address before the query
        // becomes its first EXTRA_EMAIL entry.
        intent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("ann@example.org", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The text after the slash becomes sms_body: smsto:12345/hello gives sms:12345 with body
        // hello, and without a slash only the number is kept.
        assertTrue(client.shouldOverrideUrlLoading(web, "smsto:12345/hello"));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:12345", intent.getDataString());
        assertEquals("hello", intent.getStringExtra("sms_body"));
        assertTrue(client.shouldOverrideUrlLoading(web, "smsto:12345"));
        assertEquals("sms:12345", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "intent://example.org/x"));
        assertEquals("http://example.org/x", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "external:https://example.org/doc.pdf"));
        assertEquals("https://example.org/doc.pdf", shadowOf(activity).getNextStartedActivity().getDataString());

        // No activity can take the link: the intent_fail toast shows.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "external:https://example.org/doc.pdf"));
        assertEquals("No app can open https://example.org/doc.pdf", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://example.org/x"));
        assertEquals("No app can open http://example.org/x", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:12345"));
        assertEquals("No app can open tel:12345", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, "smsto:12345/hello"));
        assertEquals("No app can open smsto:12345/hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingOrEmptyWebDataShowsNoContent() throws Exception {
        // none has no web key at all and empty has an empty list; both must show the no-content
        // view.
        saveModule("none", "{}");
        saveModule("empty", "{\"web\":[]}");
        startApp("none", "empty");
        for (int i = 0; i < 2; i++) {
            WebView web = open(i, i == 0 ? "none" : "empty");
            ViewGroup container = (ViewGroup) web.getParent();
            View noContent = container.findViewWithTag("NO_CONTENT_TAG");
            assertNotNull(noContent);
            assertTrue(noContent.isShown());
            // The message is the no-content layout's second child.
            assertEquals("No content available.", ((TextView) ((ViewGroup) noContent).getChildAt(1)).getText().toString());
            assertEquals(View.GONE, web.getVisibility());
            // No URL is loaded when there is no page data.
            assertNull(shadowOf(web).getLastLoadedUrl());
            // Hiding it again while adding a view shows every hidden child, the first one too.
            Method hide = MainFragment.class.getDeclaredMethod("hideNoContentLayout", ViewGroup.class, ViewGroup.class, int.class);
            hide.setAccessible(true);
            // A new FrameLayout is passed as the view to add, with top gravity.
            hide.invoke(activity.getFragmentManager().findFragmentByTag(i == 0 ? "none" : "empty"), container, new FrameLayout(activity), Gravity.TOP);
            assertNull(container.findViewWithTag("NO_CONTENT_TAG"));
            assertEquals(View.VISIBLE, web.getVisibility());
            back();
        }
    }

    @Test
    public void backGoesBackInTheWebViewFirst() {
        saveModule("web1", "[{\"url\":\"" + PAGE + "\"}]");
        startApp("web1");
        WebView web = open(0, "web1");
        ShadowWebView shadow = shadowOf(web);
        // Two history entries give the WebView a page to go back to.
        shadow.pushEntryToHistory(PAGE);
        shadow.pushEntryToHistory("http://127.0.0.1:8765/other");

        activity.onBackPressed();
        // A condition that always holds just lets pending work run.
        TestBackend.settle(() -> true);
        assertEquals(1, shadow.getGoBackInvocations());
        // The first back stays in the module because the WebView went back.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.module_container) instanceof MWeb);

        back();
        // The second back leaves for the grid without another goBack.
        assertEquals(1, shadow.getGoBackInvocations());
    }

    /** Stores an app with a web module per id as ApplicationLoader does, and starts its host. */
    private void startApp(String... modIds) {
        String modules = "";
        for (String id : modIds) {
            // Modules are listed in the order given, which is also the grid order open uses.
            modules += (modules.isEmpty() ? "" : ",") + "{\"id\":\"" + id + "\",\"name\":\"Web\",\"mod_type\":\"webpage\",\"icon\":{}}";
        }
        // A grid menu layout makes the host show a HeaderGridView that open can find.
        String app = "{\"id\":\"demo\",\"name\":\"Demo\",\"design\":{\"icon\":{\"url\":\"\"},"
                + "\"menu\":{\"layout\":\"grid\",\"fonts\":{\"text\":{\"name\":\"Roboto\",\"size\":14}},"
                + "\"colors\":{\"text\":\"#FFFFFF\",\"background\":\"#3F51B5\"},\"logo\":{\"url\":\"\"}},"
                + "\"content\":{\"colors\":{\"subtitle\":\"#212121\",\"background\":\"#FAFAFA\",\"topbar_background\":\"#3F51B5\"},"
                + "\"fonts\":{\"subtitle\":{\"name\":\"Roboto\",\"size\":16}}}},"
                + "\"modules\":[" + modules + "]}";
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("jalvora", Context.MODE_PRIVATE).edit().putString("app_id", "demo").commit();
        Util.saveJson(context, "demo", "demo_json.json", app);
        controller = Robolectric.buildActivity(MainActivityApplication.class).setup();
        activity = controller.get();
        // Lets the host finish loading before the first tap.
        TestBackend.settle(() -> true);
    }

    private static String module(String id, String web) {
        return "{\"id\":\"" + id + "\",\"name\":\"Web\",\"mod_type\":\"webpage\",\"classes\":"
                + (web.startsWith("{") ? web : "{\"web\":" + web + "}") + "}";
    }

    private static void saveModule(String id, String web) {
        ModuleHandler.saveModule(RuntimeEnvironment.getApplication(), "demo", id, module(id, web));
    }

    /** Taps the grid cell at position and returns the WebView of the module it opens. */
    private WebView open(int position, String modId) {
        HeaderGridView grid = find(activity.findViewById(R.id.module_container), HeaderGridView.class);
        // position is the index in the grid, matching the order of ids given to startApp.
        grid.performItemClick(null, position, position);
        assertTrue(TestBackend.settle(() -> activity.getFragmentManager().findFragmentByTag(modId) instanceof MWeb
                && activity.getFragmentManager().findFragmentByTag(modId).getView() != null));
        return find(activity.getFragmentManager().findFragmentByTag(modId).getView(), WebView.class);
    }

    /** Presses back until the grid shows again. */
    private void back() {
        activity.onBackPressed();
        // The grid fragment is tagged grid, so the wait ends when it is back in the container.
        assertTrue(TestBackend.settle(() -> "grid".equals(
                activity.getFragmentManager().findFragmentById(R.id.module_container).getTag())));
    }

    private static WebViewClient client(WebView web) {
        return shadowOf(web).getWebViewClient();
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first: the view itself first, then each child in order, stopping at the first
        // match; null if there is none.
        T found = type.isInstance(view) ? type.cast(view) : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }
}

/*
 * Robolectric tests of end-user login, profile and logout, driven through the popup menu of the
 * grid's login icon. Each test stores a user with SocialUserManager, then openApp writes the demo
 * app and starts MainActivityApplication. openLoginMenu and pick tap the icon and a menu item,
 * finding the popup's ListView among the windows the shadow window manager holds. Login requests
 * go to the TestBackend rule, and loginRequest reads them back from its request queue. Each step
 * is followed by a settle, either once to idle the main looper or polling until the expected state
 * appears.
 */
package com.jalvora.id_770933262200604040.enduser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.TestBackend;
import com.jalvora.id_770933262200604040.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_770933262200604040.application.util.Util;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * End-user login from the grid's login icon of an app with the "auth" extra feature.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    /**
     * One webpage module plus the auth extra feature; openLoginMenu expects the login icon to be
     * visible for this app.
     */
    private static final String APP = "{\"id\":\"demo\",\"name\":\"Demo\",\"design\":{\"icon\":{\"url\":\"\"},"
            + "\"menu\":{\"layout\":\"grid\",\"fonts\":{\"text\":{\"name\":\"Roboto\",\"size\":14}},"
            + "\"colors\":{\"text\":\"#FFFFFF\",\"background\":\"#3F51B5\"},\"logo\":{}}},"
            + "\"modules\":[{\"id\":\"web1\",\"name\":\"Web\",\"mod_type\":\"webpage\",\"icon\":{}}],"
            + "\"extra_features\":[{\"type\":\"auth\"}]}";

    /**
     * A user of type email; the tests derive variants by string replacement, such as an expiry of
     * 1 or the type anonymous.
     */
    private static final String ANN = "{\"id\":\"7\",\"email\":\"ann@example.org\",\"name\":\"Ann\","
            + "\"type\":\"email\",\"expires\":4102444800000}";

    @Rule
    public TestBackend backend = new TestBackend();

    private MainActivityApplication activity;

    @Test
    public void loginStoresTheUser() throws Exception {
        // With an expiry of 1 the stored user is expired, and the menu then offers one item,
        // Login.
        storeUser(ANN.replace("4102444800000", "1"));
        backend.answer("/apps/demo/login", 200, ANN);
        openApp();
        assertEquals(1, openLoginMenu().getCount());
        pick("Login");
        ((EditText) activity.findViewById(R.id.socialLoginEmail)).setText("ann@example.org");
        ((EditText) activity.findViewById(R.id.socialLoginPassword)).setText("secret");
        activity.findViewById(R.id.socialLoginButton).performClick();

        // The stored Ann has expired; only the login's reply makes her current.
        assertTrue(TestBackend.settle(() -> currentUser() != null && !currentUser().isExpired()));
        assertEquals("Ann", currentUser().getName());
        RecordedRequest login = loginRequest();
        assertEquals("POST", login.getMethod());
        // The body holds the form's two fields as JSON, email first and then password.
        assertEquals("{\"email\":\"ann@example.org\",\"password\":\"secret\"}", login.getBody().readUtf8());
        // The form leaves the screen once the login succeeds, and the menu then lists Logout as
        // its second item.
        assertTrue(TestBackend.settle(() -> activity.findViewById(R.id.socialLoginEmail) == null));
        assertEquals("Logout", openLoginMenu().getItem(1).toString());
    }

    @Test
    public void loginFormErrors() throws Exception {
        // Only the type value is followed by a quote and a comma, so the stored user becomes type
        // anonymous while its email field stays.
        storeUser(ANN.replace("email\",", "anonymous\","));
        openApp();
        openLoginMenu();
        pick("Login");
        EditText email = activity.findViewById(R.id.socialLoginEmail);
        EditText password = activity.findViewById(R.id.socialLoginPassword);
        View button = activity.findViewById(R.id.socialLoginButton);

        // Each empty field shows the error and nothing is sent.
        button.performClick();
        assertEquals("This field is required", email.getError().toString());
        assertEquals("This field is required", password.getError().toString());
        password.setError(null);
        password.setText("secret");
        // The password error was cleared by hand first, so the null check below shows the second
        // click set no new error on the filled password, while blank spaces still count as empty.
        email.setText("  ");
        button.performClick();
        assertEquals("This field is required", email.getError().toString());
        assertNull(password.getError());
        // loginRequest waits 100 ms and drains the queue, so null here means neither click sent a
        // login.
        assertNull(loginRequest());

        // A refused login keeps the form and the user as they were.
        backend.answer("/apps/demo/login", 401, "{\"error\":\"no\"}");
        email.setText("ann@example.org");
        button.performClick();
        // A 401 reply shows the failure toast; the request did reach the backend, the stored
        // anonymous user is unchanged and the form stays open.
        assertTrue(TestBackend.settle(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast())));
        assertNotNull(loginRequest());
        assertEquals("anonymous", currentUser().getType());
        assertNotNull(activity.findViewById(R.id.socialLoginEmail));
    }

    @Test
    public void profileShowsTheUser() {
        storeUser(ANN);
        openApp();
        openLoginMenu();
        pick("Profile");
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.socialProfileName)).getText().toString());
        assertEquals("ann@example.org", ((TextView) activity.findViewById(R.id.socialProfileEmail)).getText().toString());
    }

    @Test
    public void logoutClearsTheUser() {
        storeUser(ANN);
        openApp();
        openLoginMenu();
        pick("Logout");
        assertNull(currentUser());
        // Searches the whole window for a shown TextView with the logout message, wherever it is
        // placed.
        assertTrue(TestBackend.settle(() -> find(activity.getWindow().getDecorView(), v -> v instanceof TextView
                && "You have been logged out".equals(((TextView) v).getText().toString())) != null));
        // With no user, the first menu item is Login again.
        assertEquals("Login", openLoginMenu().getItem(0).toString());
    }

    /** The app as ApplicationLoader leaves it on disk, then its host started. */
    private void openApp() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("jalvora", Context.MODE_PRIVATE).edit().putString("app_id", "demo").commit();
        Util.saveJson(context, "demo", "demo_json.json", APP);
        activity = Robolectric.buildActivity(MainActivityApplication.class).setup().get();
        // A settle whose check is always true idles the main looper once and returns.
        TestBackend.settle(() -> true);
    }

    /**
     * Parses the JSON into a SocialUser and makes it current for app demo before the activity
     * starts.
     */
    private void storeUser(String json) {
        new SocialUserManager(RuntimeEnvironment.getApplication(), "demo")
                .setCurrentUser(new Gson().fromJson(json, SocialUser.class));
    }

    /**
     * A new manager on each call, so every check reads the current user for demo afresh.
     */
    private SocialUser currentUser() {
        return new SocialUserManager(RuntimeEnvironment.getApplication(), "demo").getCurrentUser();
    }

    /** Taps the login icon and returns the items of the popup menu it shows. */
    private ListAdapter openLoginMenu() {
        View icon = activity.findViewById(R.id.faLogin);
        // The icon must already be visible; a hidden icon fails here instead of at the click.
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        TestBackend.settle(() -> true);
        return popupList().getAdapter();
    }

    /** Picks the item with this title in the popup menu on screen. */
    private void pick(String title) {
        ListView list = popupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i).toString())) {
                // performItemClick gets no row view, only the position and the adapter's id for
                // it.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                TestBackend.settle(() -> true);
                return;
            }
        }
        // A missing title fails the test instead of doing nothing.
        throw new AssertionError("no menu item " + title);
    }

    private ListView popupList() {
        View list = null;
        // Scans every window the shadow window manager holds; when more than one has a ListView,
        // the one found last in that list is kept.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            View found = find(window, v -> v instanceof ListView);
            list = found != null ? found : list;
        }
        assertNotNull("no popup menu shown", list);
        return (ListView) list;
    }

    /** The last shown view in the tree that matches. */
    private static View find(View view, Predicate<View> match) {
        // A node is checked before its children, and each later match replaces an earlier one, so
        // the result is the last match in depth-first order; isShown leaves out views hidden
        // themselves or through an ancestor.
        View found = view.isShown() && match.test(view) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = find(((ViewGroup) view).getChildAt(i), match);
            found = child != null ? child : found;
        }
        return found;
    }

    /** The login request the backend got, or null when none came. */
    private RecordedRequest loginRequest() throws InterruptedException {
        RecordedRequest request;
        // Each taken request is consumed: requests for other paths are dropped, and a later call
        // cannot see anything taken here; the loop ends when no request arrives within 100 ms.
        while ((request = backend.server.takeRequest(100, TimeUnit.MILLISECONDS)) != null) {
            if (request.getPath().equals("/apps/demo/login")) {
                return request;
            }
        }
        return null;
    }
}

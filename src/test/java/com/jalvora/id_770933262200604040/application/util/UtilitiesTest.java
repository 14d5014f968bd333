/*
 * Robolectric tests for the utility helpers: the pinned SSL context, the Directions URL and
 * polyline decoding, stored app JSON, design-styled spinner rows, edit-text fonts, link navigation
 * between modules, and back presses in the swipe-tabs host. A TestBackend rule serves module
 * downloads over HTTP on its fixed local port. The openApp helper writes app a1 and module m1 to
 * disk, starts a host and switches m1 in, so the navigation tests begin from a shown module
 * fragment. Each step that leaves work on the main looper is followed by an idle or a settle
 * before its outcome is checked.
 */
package com.jalvora.id_770933262200604040.application.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.TestBackend;
import com.jalvora.id_770933262200604040.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_770933262200604040.application.navigationmodes.MainViewAppSwipeTabs;
import com.jalvora.id_770933262200604040.application.navigationmodes.supporting.OnBackPressSwipeTabsListener;
import com.jalvora.id_770933262200604040.font.CustomTextView;
import com.jalvora.id_770933262200604040.modules.MainFragment;
import com.jalvora.id_770933262200604040.modules.mContent.MContent;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /** A self-signed certificate other than the shipped one (EC P-256, CN=other). */
    private static final String OTHER_CERT = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBdjCCAR2gAwIBAgIUMddoi/6Etov7+juqZzswXDm8HdYwCgYIKoZIzj0EAwIw\n"
            + "EDEOMAwGA1UEAwwFb3RoZXIwIBcNMjYxMjE3MDM0OTI3WhgPMjEyNjExMjMwMzQ5\n"
            + "MjdaMBAxDjAMBgNVBAMMBW90aGVyMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE\n"
            + "jeruUINzRqGzaV2C+HofJDU38EyGYWnm1nyXKYGD2g87F9wZqmRtRhyDa07kKFbZ\n"
            + "mK7QEmcN8qjpi4dbShylZKNTMFEwHQYDVR0OBBYEFLbJyS11FQYkA39vh8hU+mSv\n"
            + "hoeoMB8GA1UdIwQYMBaAFLbJyS11FQYkA39vh8hU+mSvhoeoMA8GA1UdEwEB/wQF\n"
            + "MAMBAf8wCgYIKoZIzj0EAwIDRwAwRAIgIHB/g6Sc0YKRXD9A0KPOz/4zPwm//DCS\n"
            + "NM4oROV8DwYCICizvE3nYhjSyvyRGR2QqRs4ExiE1ZkulZJlCt9RZliA\n"
            + "-----END CERTIFICATE-----\n";

    /**
     * Started before and shut down after each test; only
     * linkDownloadsTheTargetModuleAndSwitchesItIn registers a route here, so any other request
     * gets 404.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * The Robolectric application, used by the helpers that read resources, preferences and stored
     * JSON.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The key of the shipped certificate is not in the repository, so each test server presents
     * its certificate with a fresh key: the handshake then always fails, and what matters is
     * whether it failed on trust (a CertificateException) or only later, on the key.
     */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void pinnedContextTrustsOnlyTheShippedCertificate() throws Exception {
        SSLContext pinned = KeyPinStore.getInstance(context).getSslContext();
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate shipped = cf.generateCertificate(context.getResources().openRawResource(R.raw.pinned_server_cert));
        Certificate other = cf.generateCertificate(new ByteArrayInputStream(OTHER_CERT.getBytes(StandardCharsets.US_ASCII)));

        // The shipped certificate passes trust, so its handshake fails later on the mismatched key
        // and failsOnTrust returns false; the other certificate is refused while trust is checked,
        // which puts a CertificateException in the cause chain.
        assertFalse(failsOnTrust(pinned, shipped, "RSA"));
        assertTrue(failsOnTrust(pinned, other, "EC"));
    }

    /**
     * Starts a one-off HTTPS MockWebServer that presents cert with a freshly generated private key
     * of keyType, connects with client and reports whether the handshake failure was a trust
     * failure; keyType follows the certificate, RSA for the shipped one and EC for OTHER_CERT.
     */
    private static boolean failsOnTrust(SSLContext client, Certificate cert, String keyType) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // Loading with a null stream creates an empty keystore, which the KeyStore API requires
        // before any entry can be set.
        keys.load(null, null);
        keys.setKeyEntry("server", KeyPairGenerator.getInstance(keyType).generateKeyPair().getPrivate(),
                "pw".toCharArray(), new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "pw".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        MockWebServer server = new MockWebServer();
        // The second argument false turns off proxy tunnelling, so the TLS handshake starts as
        // soon as a client connects.
        server.useHttps(serverContext.getSocketFactory(), false);
        // Port 0 lets the system pick a free port, so this server cannot clash with the backend
        // rule's fixed port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket("127.0.0.1", server.getPort())) {
            socket.startHandshake();
            // An AssertionError is not an SSLException, so it escapes the catch and fails the
            // test, while finally still shuts the server down.
            throw new AssertionError("the handshake cannot succeed without the certificate's key");
        } catch (SSLException e) {
            // The trust failure can be wrapped more than once, so the whole cause chain is walked
            // rather than only the direct cause.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof CertificateException) {
                    return true;
                }
            }
            return false;
        } finally {
            server.shutdown();
        }
    }

    /**
     * getDirectionURL writes origin and destination as latitude,longitude pairs, followed by fixed
     * sensor, units and mode parameters.
     */
    @Test
    public void directionUrlAndPolylines() {
        assertEquals("https://maps.googleapis.com/maps/api/directions/json?origin=52.5,13.4&"
                        + "destination=48.1,11.6&sensor=false&units=metric&mode=driving",
                GoogleMapDirection.getDirectionURL(new LatLng(52.5, 13.4), new LatLng(48.1, 11.6)));

        // Each string in the list is decoded and its points appended in list order; the expected
        // result keeps the point the second string repeats instead of dropping it.
        ArrayList<LatLng> points = new GoogleMapDirection().getPolyPoints(
                new ArrayList<>(Arrays.asList("_p~iF~ps|U_ulLnnqC_mqNvxq`@", "_p~iF~ps|U")));
        assertEquals(Arrays.asList(new LatLng(38.5, -120.2), new LatLng(40.7, -120.95),
                new LatLng(43.252, -126.453), new LatLng(38.5, -120.2)), points);
    }

    /**
     * The stored text spans lines and getAppString returns it with every line break removed, so
     * "{"id":\n"a1"}\n" comes back as "{"id":"a1"}"; an app with no stored file yields null.
     */
    @Test
    public void appStringJoinsTheStoredJsonLines() {
        Util.saveJson(context, "a1", "a1_json.json", "{\"id\":\n\"a1\"}\n");
        assertEquals("{\"id\":\"a1\"}", APSApplicationHelper.getAppString(context, "a1"));
        assertNull(APSApplicationHelper.getAppString(context, "missing"));
    }

    @Test
    public void spinnerRowsUseTheDesign() {
        // Only the content colors and text font are given, and the adapter still builds its rows
        // from this partial design.
        JsonHelper.DesignHelper design = new Gson().fromJson("{\"design\":{\"content\":{"
                + "\"colors\":{\"input_text\":\"#336699\"},\"fonts\":{\"text\":{\"name\":\"Roboto\",\"size\":18}}}}}",
                JsonHelper.class).getDesign();
        APSArrayAdapter<String> adapter = new APSArrayAdapter<>(context, R.layout.spinner_text_layout,
                new String[]{"Small", "Large"}, design);
        FrameLayout parent = new FrameLayout(context);

        // Position 1 selects the second entry; with no convertView the adapter inflates a
        // CustomTextView styled with input_text #336699 and font size 18.
        CustomTextView row = (CustomTextView) adapter.getDropDownView(1, null, parent);
        assertEquals("Large", row.getText().toString());
        assertEquals(Color.parseColor("#336699"), row.getCurrentTextColor());
        // getTextSize reports pixels, so the design size is expected scaled by display density; at
        // density 2 the expected value would be 36.
        assertEquals(18 * context.getResources().getDisplayMetrics().density, row.getTextSize(), 0.01);
        // getView, the row of the closed spinner, uses the same entries, so position 0 is Small.
        assertEquals("Small", ((CustomTextView) adapter.getView(0, null, parent)).getText().toString());
    }

    @Test
    public void editTextRequestsTheFontItsNameNames() {
        APSMaterialEditText editText = new APSMaterialEditText(context, Robolectric.buildAttributeSet().build());
        // The logged query shows how the name is read: the family is Open-Sans and the Bold suffix
        // becomes weight 700, with width 100 and italic 0.
        editText.setFontStyle("Open-Sans-Bold");

        assertTrue(logged("Query for font Open-Sans: name=Open-Sans&width=100.0&weight=700&italic=0.0&besteffort=false"));
        // No font provider is installed here, so the request ends in onTypefaceRequestFailed.
        assertTrue(TestBackend.settle(() -> logged("Cannot fetch typeface for Open-Sans-Bold")));
    }

    /**
     * Prefix match, so only the start of each message logged under the CUSTOM_VIEW tag has to
     * agree.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CUSTOM_VIEW")) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    /** Opens app "a1", with module m1 on disk, in a host of the given type. */
    private <T extends MainActivityApplication> T openApp(Class<T> host) {
        // commit rather than apply writes the app id synchronously, so the preference is in place
        // before the activity is built below.
        context.getSharedPreferences("jalvora", Context.MODE_PRIVATE).edit().putString("app_id", "a1").commit();
        // The app's modules list is empty; m1 exists only as the separately saved module below.
        Util.saveJson(context, "a1", "a1_json.json", "{'id':'a1','name':'A','design':{'menu':{'layout':'grid',"
                + "'fonts':{'text':{'name':'Roboto','size':14}},'colors':{'text':'#FFFFFF','background':'#3F51B5'},"
                + "'logo':{'url':''},'background_image':{'portrait':{'url':''},'landscape':{'url':''}}},"
                + "'content':{'colors':{'input_text':'#212121','foreground':'#FFFFFF','background':'#FAFAFA',"
                + "'topbar_background':'#3F51B5'}}},'modules':[]}");
        ModuleHandler.saveModule(context, "a1", "m1", "{'id':'m1','name':'One','mod_type':'content_old'}");
        // setup drives the activity through create, start, resume and visible before the module is
        // switched in.
        T activity = Robolectric.buildActivity(host).setup().get();
        activity.changeFragmentInModule("m1", "content_old");
        // Idling the main looper runs any pending work from the switch, so callers see m1's
        // fragment in the container.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The fragment now in the module container, or null if none is there.
     */
    private static Fragment shown(MainActivityApplication activity) {
        return activity.getFragmentManager().findFragmentById(R.id.module_container);
    }

    @Test
    public void linkDownloadsTheTargetModuleAndSwitchesItIn() {
        // Only m2 is served; m1 is already on disk, so the one download this test can satisfy is
        // the link's target.
        backend.answer("/apps/a1/modules/m2", 200, "{\"id\":\"m2\",\"name\":\"Two\",\"mod_type\":\"content_free\"}");
        MainActivityApplication activity = openApp(MainActivityApplication.class);
        MainFragment from = (MainFragment) shown(activity);

        // An unknown module type leaves the shown fragment unchanged, even though m2 could be
        // downloaded.
        APSLinkHandler.navigationHappened(from, "m2", "no_such_type", "a1");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(from, shown(activity));

        // With a known type the module is fetched from the backend, so settle polls until the
        // action bar title shows m2's name; afterwards m2 is stored and shown as an MContent
        // tagged with its id.
        APSLinkHandler.navigationHappened(from, "m2", "content_free", "a1");
        TextView title = activity.findViewById(R.id.actionbar_title);
        assertTrue(TestBackend.settle(() -> "Two".equals(title.getText().toString())));
        assertNotNull(ModuleHandler.getModule(activity, "m2", "a1"));
        assertTrue(shown(activity) instanceof MContent);
        assertEquals("m2", shown(activity).getTag());
    }

    /** The swipe-tabs container: the child tagged "BASE", consuming back presses while it has pages. */
    public static class Base extends Fragment implements OnBackPressSwipeTabsListener {
        /**
         * pages counts the back presses still to consume; presses records every call.
         */
        int pages = 1;
        int presses;

        @Override
        public boolean onBackPressed() {
            presses++;
            // Post-decrement: with pages 1 the first call returns true and leaves 0, the second
            // returns false and leaves -1, so only the first press is consumed.
            return pages-- > 0;
        }
    }

    @Test
    public void swipeTabsBackPressGoesToTheBaseChildFirst() {
        MainViewAppSwipeTabs activity = openApp(MainViewAppSwipeTabs.class);
        Base base = new Base();
        // Added without a container under the tag BASE that the class comment names; commitNow
        // makes it present at once.
        activity.getFragmentManager().beginTransaction().add(base, "BASE").commitNow();
        Fragment module = shown(activity);

        // The first press is consumed by Base, so the module fragment stays.
        activity.onBackPressed();
        assertEquals(1, base.presses);
        assertSame(module, shown(activity));

        // The second press is not consumed, so the activity handles it and the back stack ends
        // empty.
        activity.onBackPressed();
        assertEquals(2, base.presses);
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }
}

/*
 * Tests how the React Native module downloads its bundle and updates it live. open makes the
 * backend serve V1 as the latest bundle and accept a /live WebSocket whose listener records each
 * text message and its socket. It then stores the app and module and taps the grid cell until a
 * ReactRootView appears. The bundle lands in index.js inside the private directory
 * react_demo_react1, and tests compare its text and MD5 with V1 and V2. An update is a bsdiff
 * patch from V1 to V2, served under the MD5 of V1, followed by an update text sent over the
 * recorded socket.
 */
package com.jalvora.id_770933262200604040.modules.mReactNative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;

import com.facebook.react.ReactRootView;
import com.jalvora.bsdiff.Checksum;
import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.TestBackend;
import com.jalvora.id_770933262200604040.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_770933262200604040.application.util.ModuleHandler;
import com.jalvora.id_770933262200604040.application.util.Util;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReactFragmentTest {

    private static final String APP = "{'id':'demo','name':'Demo','design':" + TestBackend.DESIGN + ","
            + "'modules':[{'id':'react1','name':'React','mod_type':'react_native','icon':{'url':''}}],'extra_features':[]}";
    /**
     * V1 and V2 both register mreact1, the name the root view must report; the patch turns V1 into
     * V2.
     */
    private static final String V1 = "AppRegistry.registerComponent('mreact1', () => One);\n";
    private static final String V2 = "import Two from './two';\nAppRegistry.registerComponent('mreact1', () => Two);\n";
    /**
     * The text the module sends to subscribe; subscriptions counts how often it arrived.
     */
    private static final String SUBSCRIBE = "subscribe:demo:react1:android";

    @Rule
    public TestBackend backend = new TestBackend();

    /** Text messages the backend's socket got, and the sockets they came on. */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lists let the socket listener add entries while the test reads them in settle.
     * Entries are added once per message, so with one subscription per connection get(0) and
     * get(1) are the first and second connections.
     */
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test sets it and the socket listener reads and clears it. Throwing from
     * the listener drops that first connection.
     */
    private volatile boolean dropNextSubscription;

    private MainActivityApplication activity;
    private ReactRootView root;
    private File index;

    /** Stores the app and its React module as ApplicationLoader leaves them, opens the app and taps the cell. */
    private void open() {
        backend.answer("/react/demo/react1/latest", 200, V1);
        backend.upgrade("/live", new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
                sockets.add(webSocket);
                if (dropNextSubscription) {
                    dropNextSubscription = false;
                    throw new IllegalStateException("backend drops the connection");
                }
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("jalvora", Context.MODE_PRIVATE).edit().putString("app_id", "demo").commit();
        Util.saveJson(context, "demo", "demo_json.json", APP.replace('\'', '"'));
        ModuleHandler.saveModule(context, "demo", "react1",
                "{\"id\":\"react1\",\"name\":\"React\",\"mod_type\":\"react_native\",\"classes\":{\"react\":[]}}");
        activity = Robolectric.buildActivity(MainActivityApplication.class).setup().get();
        tapCell();
        // The bundle the module downloads; the root view must load it from this path.
        index = new File(context.getDir("react_demo_react1", Context.MODE_PRIVATE), "index.js");
    }

    /** Taps the module's cell in the grid and waits for its React view. */
    private void tapCell() {
        ViewGroup frame = activity.findViewById(R.id.frameLayoutMain);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof GridView) {
                ((GridView) frame.getChildAt(i)).performItemClick(null, 0, 0);
            }
        }
        assertTrue(TestBackend.settle(() -> activity.findViewById(R.id.module_container) != null
                && ((ViewGroup) activity.findViewById(R.id.module_container)).getChildAt(0) instanceof ReactRootView));
        root = (ReactRootView) ((ViewGroup) activity.findViewById(R.id.module_container)).getChildAt(0);
    }

    /** Serves the V1-to-V2 patch and posts an update message on the socket. */
    private void postUpdate(WebSocket socket) throws Exception {
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // The patch comes from jbsdiff on the UTF-8 bytes, so applying it to V1 gives exactly V2.
        Diff.diff(V1.getBytes("UTF-8"), V2.getBytes("UTF-8"), patch);
        // Served under the hex MD5 of the current bundle, so the module must request the diff for
        // what it holds.
        backend.answer("/react/demo/react1/diff/" + md5(V1), 200, patch.toByteArray());
        socket.send("update");
    }

    private static String md5(String text) {
        // Hex MD5 of the UTF-8 bytes, the same form Checksum.MD5.toHex gives for the file.
        return ByteString.encodeUtf8(text).md5().hex();
    }

    private String indexText() {
        return Util.getStringFromFile(index);
    }

    private int subscriptions() {
        int count = 0;
        for (String text : received) {
            count += SUBSCRIBE.equals(text) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void openingDownloadsTheLatestBundleAndStartsTheApplicationOnIt() {
        open();
        // The module name is set only after the bundle is ready, so the test waits for it.
        assertTrue(TestBackend.settle(() -> root.getJSModuleName() != null));
        assertEquals("mreact1", root.getJSModuleName());
        assertEquals(index.getPath(), root.getJSBundleFile());
        assertEquals(V1, indexText());
    }

    @Test
    public void subscribesOnTheSocket() {
        open();
        assertTrue(TestBackend.settle(() -> subscriptions() == 1));
        // The subscription is the only message the socket received.
        assertEquals(1, received.size());
    }

    @Test
    public void anUpdateMessageFetchesAndAppliesThePatchForTheCurrentChecksum() throws Exception {
        open();
        assertTrue(TestBackend.settle(() -> subscriptions() == 1 && V1.equals(indexText())));
        postUpdate(sockets.get(0));
        assertTrue(TestBackend.settle(() -> V2.equals(indexText())));
        assertEquals(md5(V2), Checksum.MD5.toHex(index));
    }

    @Test
    public void anUpdateAfterLeavingReachesNoDestroyedFragmentAndAReopenedModuleStillUpdates() throws Exception {
        open();
        assertTrue(TestBackend.settle(() -> subscriptions() == 1 && V1.equals(indexText())));
        // Leaving destroys the fragment; the update sent next on the old socket must reach no
        // destroyed fragment.
        activity.onBackPressed();
        assertTrue(TestBackend.settle(() -> activity.getFragmentManager().findFragmentByTag("react1") == null));
        sockets.get(0).send("update");
        assertTrue(index.delete()); // so that the wait below is for the reopened module's download
        // Reopening must subscribe again, giving a second message and socket, and the next update
        // goes over that socket.
        tapCell();
        assertTrue(TestBackend.settle(() -> subscriptions() == 2 && V1.equals(indexText())));
        postUpdate(sockets.get(1));
        assertTrue(TestBackend.settle(() -> V2.equals(indexText())));
    }

    @Test
    public void aSocketFailureReconnects() {
        // The first subscription throws in the listener, so the connection drops and the module
        // must reconnect and subscribe a second time.
        dropNextSubscription = true;
        open();
        assertTrue(TestBackend.settle(() -> subscriptions() == 2));
    }
}

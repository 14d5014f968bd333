package com.jalvora.id_770933262200604040;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.rules.ExternalResource;

/**
 * The backend's replies for a test: a MockWebServer on this machine at the port the app's
 * settings name (api_url), answering each path as the test says and 404 otherwise.
 */
public class TestBackend extends ExternalResource {

    /** The "design" object of an app JSON, every field the grid and the modules read filled in. */
    public static final String DESIGN = "{'icon':{'url':''},'menu':{'layout':'grid',"
            + "'fonts':{'text':{'name':'Roboto','size':14}},'colors':{'text':'#FFFFFF','background':'#3F51B5'},"
            + "'logo':{'url':''},'background_image':{'portrait':{'url':''},'landscape':{'url':''}}},"
            + "'content':{'colors':{'input_text':'#212121','foreground':'#FFFFFF','link':'#1976D2','subtitle':'#212121',"
            + "'detail':'#757575','background':'#FAFAFA','topbar_background':'#3F51B5'},'fonts':{'text':{'name':'Roboto',"
            + "'size':14},'subtitle':{'name':'Roboto','size':16},'detail':{'name':'Roboto','size':12}}}}";

    public final MockWebServer server = new MockWebServer();
    private final Map<String, Object[]> routes = new ConcurrentHashMap<>();

    /** Answers requests for path (with its query) with the code and body. */
    public TestBackend answer(String path, int code, String body) {
        routes.put(path, new Object[]{code, body});
        return this;
    }

    /** Answers requests for path with the code and the bytes (images, patches). */
    public TestBackend answer(String path, int code, byte[] body) {
        routes.put(path, new Object[]{code, body});
        return this;
    }

    /** Upgrades requests for path to a web socket served by listener. */
    public TestBackend upgrade(String path, WebSocketListener listener) {
        routes.put(path, new Object[]{listener});
        return this;
    }

    @Override
    protected void before() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Object[] route = routes.get(request.getPath());
                if (route == null) {
                    return new MockResponse().setResponseCode(404);
                }
                if (route[0] instanceof WebSocketListener) {
                    return new MockResponse().withWebSocketUpgrade((WebSocketListener) route[0]);
                }
                MockResponse response = new MockResponse().setResponseCode((Integer) route[0]);
                return route[1] instanceof byte[] ? response.setBody(new Buffer().write((byte[]) route[1]))
                        : response.setBody((String) route[1]);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until done holds, for at most five seconds; false if it never did. */
    public static boolean settle(BooleanSupplier done) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Fails if a view in the tree belongs to another activity than the given one. */
    public static void assertViewsIn(Activity activity, View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        assertSame(activity, context);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertViewsIn(activity, ((ViewGroup) view).getChildAt(i));
        }
    }
}

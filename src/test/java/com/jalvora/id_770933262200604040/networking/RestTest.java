/*
 * Tests Rest requests against the TestBackend rule, whose MockWebServer is given path, status and
 * body triples through chained answer calls. Each test builds requests from the app's api_url
 * string plus a path, calls them, then checks the returned Response and either the request the
 * server recorded or the file the call wrote. The three tests cover plain calls, calls that save a
 * successful body under the app's folder, and calls that stream the body into a given file.
 */
package com.jalvora.id_770933262200604040.networking;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;

import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.TestBackend;
import com.jalvora.id_770933262200604040.application.util.Response;
import com.jalvora.id_770933262200604040.application.util.Util;

import java.io.File;
import java.io.IOException;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestTest {

    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * The Robolectric application supplies the api_url string, the cache folder and the per-app
     * folders that Util.getFile resolves.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private Rest.Builder request(String path, String appID) {
        return new Rest.Builder(context, context.getString(R.string.api_url) + path, appID);
    }

    @Test
    public void getAndPostSendHeadersAndJsonBody() throws Exception {
        backend.answer("/apps/a1", 200, "{\"id\":\"a1\"}").answer("/apps/a1/login", 200, "{\"id\":\"u1\"}");
        ContentValues headers = new ContentValues();
        headers.put("X-Test", "yes");

        // No method is set here, so the assertions below show that GET is the builder's default.
        Response got = request("/apps/a1", "a1").headers(headers).build().call();
        assertEquals(200, got.getResponseCode());
        assertEquals("{\"id\":\"a1\"}", got.getBody());
        // Waits at most five seconds for the server to record the request; MockWebServer gives
        // null if none arrives, and the next line then fails.
        RecordedRequest get = backend.server.takeRequest(5, SECONDS);
        assertEquals("GET", get.getMethod());
        assertEquals("yes", get.getHeader("X-Test"));
        assertEquals(0, get.getBodySize());

        JSONObject body = new JSONObject().put("email", "ann@example.com").put("password", "pw");
        Response posted = request("/apps/a1/login", "a1").method("POST").body(body).headers(headers).build().call();
        assertEquals("{\"id\":\"u1\"}", posted.getBody());
        RecordedRequest post = backend.server.takeRequest(5, SECONDS);
        assertEquals("POST", post.getMethod());
        assertEquals("/apps/a1/login", post.getPath());
        // The exact value is checked, so a charset suffix on the header would fail this test.
        assertEquals("application/json", post.getHeader("Content-Type"));
        assertEquals("yes", post.getHeader("X-Test"));
        // The body must arrive as exactly the JSONObject's toString text.
        assertEquals(body.toString(), post.getBody().readUtf8());
    }

    @Test
    public void savesOnlySuccessfulBodiesAndGivesErrorBodies() {
        backend.answer("/apps/a1", 200, "{\"id\":\"a1\"}").answer("/apps/gone", 404, "no such app");

        // saveData names the file, and the check below looks it up under the appID "a1" given to
        // the builder.
        request("/apps/a1", "a1").saveData("a1_json.json").build().call();
        assertEquals("{\"id\":\"a1\"}", Util.getStringFromFile(Util.getFile(context, "a1", "a1_json.json")));

        // A 404 still returns its status and body in the Response, but the check after it shows
        // nothing was saved.
        Response gone = request("/apps/gone", "gone").saveData("gone_json.json").build().call();
        assertEquals(404, gone.getResponseCode());
        assertEquals("no such app", gone.getBody());
        assertFalse(Util.getFile(context, "gone", "gone_json.json").exists());
    }

    @Test
    public void callFileStreamsBodyAndOnErrorWritesErrorBodyThenThrows() throws Exception {
        StringBuilder bundle = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            bundle.append("line ").append(i).append('\n');
        }
        backend.answer("/react/a1/m1/latest", 200, bundle.toString())
                .answer("/react/a1/m1/diff/abc", 404, "unknown checksum");
        File file = new File(context.getCacheDir(), "index.js");

        // call(File) writes the body into the file, so the file must hold the whole bundle
        // afterwards.
        request("/react/a1/m1/latest", "a1").build().call(file);
        assertEquals(bundle.toString(), Util.getStringFromFile(file));

        try {
            request("/react/a1/m1/diff/abc", "a1").build().call(file);
            fail("an error code must throw");
        } catch (Exception expected) {
            // The error body replaces the bundle written before, so the file holds only the 404
            // text even though the call threw.
            assertEquals("unknown checksum", Util.getStringFromFile(file));
        }

        // With the server down the connection itself fails, and unlike the 404 case above, the
        // test requires an IOException here.
        backend.server.shutdown();
        try {
            request("/react/a1/m1/latest", "a1").build().call(file);
            fail("a failed connection must throw");
        } catch (IOException expected) {
        }
    }
}

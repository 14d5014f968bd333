/*
 * Stand-in for the app builder's backend, which cannot be had: a small server for runs on this
 * machine (127.0.0.1), built on okhttp's MockWebServer. It answers the URLs the app's settings
 * name, from a data folder that a user fills (files are read on every request):
 *
 *   data/version.json                      GET  /version
 *   data/apps/<id>/app.json                GET  /apps/<id>
 *                                          GET  /apps/<id>/basicinfo -> {"name": name, "logo": design.icon.url}
 *                                          POST /apps/<id>/login {"email",...} -> a user made from the email
 *   data/apps/<id>/modules/<modId>.json    GET  /apps/<id>/modules/<modId>
 *   data/apps/<id>/ecommerce.json          GET  /apps/<id>/ecommerce (404 when absent)
 *   data/apps/<id>/react/<modId>/index.js  GET  /react/<id>/<modId>/latest (the latest bundle)
 *   data/apps/<id>/react/<modId>/<other>   older bundles: GET /react/<id>/<modId>/diff/<md5hex> gives the
 *                                          bsdiff patch from the bundle with that MD5 to index.js
 *   data/images/<name>                     GET  /images/<name>
 *                                          GET  /live: web socket; POST /live sends its body to every open socket
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.sigpipe.jbsdiff.Diff;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class BackendStandIn {

    private static final long THIRTY_DAYS_MS = 30L * 24 * 60 * 60 * 1000;

    private final File dataDir;
    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    /** The open live sockets, to which POST /live relays. */
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();

    private final WebSocketListener liveListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }
    };

    public BackendStandIn(File dataDir) {
        this.dataDir = dataDir;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
    }

    public void start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private MockResponse answer(RecordedRequest request) throws Exception {
        // MockWebServer keeps every request it gets; this server has no use for them.
        server.takeRequest(0, TimeUnit.SECONDS);
        List<String> p = request.getRequestUrl().pathSegments();
        for (String segment : p) {
            if (segment.equals("..") || segment.contains("/") || segment.contains("\\")) {
                return notFound();
            }
        }
        boolean get = "GET".equals(request.getMethod());
        boolean post = "POST".equals(request.getMethod());
        int n = p.size();

        if (get && n == 1 && p.get(0).equals("version")) {
            return json(new File(dataDir, "version.json"));
        }
        if (n == 1 && p.get(0).equals("live")) {
            if (get) {
                return new MockResponse().withWebSocketUpgrade(liveListener);
            }
            if (post) {
                String message = request.getBody().readUtf8();
                for (WebSocket socket : sockets) {
                    socket.send(message);
                }
                return new MockResponse().setBody("relayed to " + sockets.size() + " client(s)\n");
            }
        }
        if (get && n == 2 && p.get(0).equals("images")) {
            File image = new File(new File(dataDir, "images"), p.get(1));
            return image.isFile() ? bytes(Files.readAllBytes(image.toPath()), "image/png") : notFound();
        }
        if (n >= 2 && p.get(0).equals("apps")) {
            File appDir = new File(new File(dataDir, "apps"), p.get(1));
            File appFile = new File(appDir, "app.json");
            if (get && n == 2) {
                return json(appFile);
            }
            if (get && n == 3 && p.get(2).equals("basicinfo")) {
                return basicInfo(appFile);
            }
            if (get && n == 4 && p.get(2).equals("modules")) {
                return json(new File(new File(appDir, "modules"), p.get(3) + ".json"));
            }
            if (get && n == 3 && p.get(2).equals("ecommerce")) {
                return json(new File(appDir, "ecommerce.json"));
            }
            if (post && n == 3 && p.get(2).equals("login")) {
                return appFile.isFile() ? login(request.getBody().readUtf8()) : notFound();
            }
        }
        if (get && n >= 4 && p.get(0).equals("react")) {
            File bundleDir = new File(new File(new File(new File(dataDir, "apps"), p.get(1)), "react"), p.get(2));
            File latest = new File(bundleDir, "index.js");
            if (!latest.isFile()) {
                return notFound();
            }
            if (n == 4 && p.get(3).equals("latest")) {
                return bytes(Files.readAllBytes(latest.toPath()), "application/javascript");
            }
            if (n == 5 && p.get(3).equals("diff")) {
                return diff(bundleDir, latest, p.get(4));
            }
        }
        return notFound();
    }

    /** {"name", "logo"} taken from the app JSON's name and design.icon.url. */
    private MockResponse basicInfo(File appFile) throws IOException {
        if (!appFile.isFile()) {
            return notFound();
        }
        JsonObject app = gson.fromJson(read(appFile), JsonObject.class);
        JsonObject info = new JsonObject();
        info.addProperty("name", app.get("name").getAsString());
        info.addProperty("logo", app.getAsJsonObject("design").getAsJsonObject("icon").get("url").getAsString());
        return json(info.toString());
    }

    /** A user made from the posted email; no password is checked. */
    private MockResponse login(String body) {
        JsonObject posted = gson.fromJson(body, JsonObject.class);
        if (posted == null || !posted.has("email") || posted.get("email").getAsString().isEmpty()) {
            return new MockResponse().setResponseCode(400).setBody("{\"error\":\"email is required\"}");
        }
        String email = posted.get("email").getAsString();
        int at = email.indexOf('@');
        JsonObject user = new JsonObject();
        user.addProperty("id", UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString());
        user.addProperty("email", email);
        user.addProperty("name", at > 0 ? email.substring(0, at) : email);
        user.addProperty("type", "email");
        user.addProperty("expires", System.currentTimeMillis() + THIRTY_DAYS_MS);
        return json(user.toString());
    }

    /** The bsdiff patch from the stored bundle whose MD5 hex is checksum to the latest bundle. */
    private MockResponse diff(File bundleDir, File latest, String checksum) throws Exception {
        File[] versions = bundleDir.listFiles();
        Arrays.sort(versions);
        for (File version : versions) {
            byte[] old = version.isFile() ? Files.readAllBytes(version.toPath()) : null;
            if (old != null && md5Hex(old).equalsIgnoreCase(checksum)) {
                ByteArrayOutputStream patch = new ByteArrayOutputStream();
                Diff.diff(old, Files.readAllBytes(latest.toPath()), patch);
                return bytes(patch.toByteArray(), "application/octet-stream");
            }
        }
        return notFound();
    }

    private static String md5Hex(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static MockResponse json(File file) throws IOException {
        return file.isFile() ? json(read(file)) : notFound();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    private static MockResponse bytes(byte[] body, String type) {
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(body));
    }

    private static MockResponse notFound() {
        return new MockResponse().setResponseCode(404).setBody("not found\n");
    }

    /** Args: data folder (default stubs/backend/data), port (default 8765). Runs until killed. */
    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/backend/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        BackendStandIn backend = new BackendStandIn(data);
        backend.start(port);
        System.out.println("Backend stand-in serving " + data.getAbsolutePath() + " at http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}

package com.jalvora.id_770933262200604040.modules.mReactNative;

import android.os.Handler;
import android.os.Looper;

import com.jalvora.id_770933262200604040.application.util.Log;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Listens on the React update socket. An update message asks for an update, a failure or a
 * close reports fail(). Both are called on the main thread.
 */
public class WebSocketReactClient extends WebSocketListener {

    private static final String TAG = WebSocketReactClient.class.getSimpleName();

    private final ReactUpdate reactUpdate;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebSocketReactClient(ReactUpdate reactUpdate) {
        this.reactUpdate = reactUpdate;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.d(TAG, "message: " + text);
        if (text.startsWith("update")) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        reactUpdate.update();
                    } catch (IOException | NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Update failed: " + e.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answer the server's close, so that onClosed follows.
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.d(TAG, "closed: " + code + " " + reason);
        postFail();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.e(TAG, "failure: " + t);
        postFail();
    }

    private void postFail() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reactUpdate.fail();
            }
        });
    }

    /**
     * Implemented by the React module.
     */
    public interface ReactUpdate {

        /**
         * Asks the server for the changes since the current bundle.
         */
        void update() throws IOException, NoSuchAlgorithmException;

        /**
         * The socket failed or was closed.
         */
        void fail();
    }
}

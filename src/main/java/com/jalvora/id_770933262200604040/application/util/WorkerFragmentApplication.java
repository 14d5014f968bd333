package com.jalvora.id_770933262200604040.application.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.networking.Rest;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Retained, headless fragment that runs the app's network work off the main thread: REST requests
 * through Rest, batch downloads and the live web socket. Every answer is posted to the main thread
 * and handed to the callbacks of the activity it is attached to (TaskCallback,
 * WebSocketCallBacks). Requests keep working after the fragment has been removed, as they only
 * need the application context taken on attach.
 */
public class WorkerFragmentApplication extends Fragment {

    private static final String TAG = WorkerFragmentApplication.class.getSimpleName();

    /**
     * Shared by all workers, so a removed or destroyed worker can still run requests.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context appContext;
    private TaskCallback mCallbacks;
    private WebSocketCallBacks mWebSocketCallBack;
    private OkHttpClient webSocketHttpClient;
    private WebSocket webSocket;

    /**
     * A new worker; the caller adds it to its FragmentManager under a tag.
     */
    public static WorkerFragmentApplication getInstance() {
        return new WorkerFragmentApplication();
    }

    /**
     * The worker of the activity (tag "worker_fragment"), added when it has none yet. The activity
     * becomes its callbacks, also when the worker was kept from an earlier instance of the activity.
     */
    public static WorkerFragmentApplication getWorker(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        WorkerFragmentApplication worker = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        if (worker == null) {
            worker = getInstance();
            fm.beginTransaction().add(worker, "worker_fragment").commit();
        }
        worker.takeCallbacks(activity);
        return worker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Also called by the activities themselves before the fragment is added: keeps the
     * application context and takes the context as callbacks when it implements them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        takeCallbacks(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        takeCallbacks(activity);
    }

    private void takeCallbacks(Context context) {
        appContext = context.getApplicationContext();
        if (context instanceof TaskCallback) {
            mCallbacks = (TaskCallback) context;
        }
        if (context instanceof WebSocketCallBacks) {
            mWebSocketCallBack = (WebSocketCallBacks) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
    }

    public void setWorkerCallbacks(TaskCallback callbacks) {
        mCallbacks = callbacks;
    }

    public void setmWebSocketCallBack(WebSocketCallBacks webSocketCallBack) {
        mWebSocketCallBack = webSocketCallBack;
    }

    /**
     * Runs one request; its Response comes back as a one-element list in
     * TaskCallback.onRestRequestCallback(responses, tag, code).
     */
    public void restRequest(Rest.Builder restBuilder, String tag, int code) {
        ArrayList<Rest.Builder> builders = new ArrayList<>();
        builders.add(restBuilder);
        restRequest(builders, tag, code);
    }

    /**
     * Runs the requests one after another; the Responses come back in the same order in one
     * TaskCallback.onRestRequestCallback(responses, tag, code).
     */
    public void restRequest(final ArrayList<Rest.Builder> restBuilders, final String tag, final int code) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Response> responses = new ArrayList<>();
                for (Rest.Builder builder : restBuilders) {
                    responses.add(builder.build().call());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallbacks != null) {
                            mCallbacks.onRestRequestCallback(responses, tag, code);
                        }
                    }
                });
            }
        });
    }

    /**
     * Streams the answer of the request into the file; TaskCallback.onRestRequestCallback(file,
     * tag, code, status) gets status 0 when Rest.call(file) returned normally and 1 when it threw.
     */
    public void restRequest(final Rest.Builder restBuilder, final String tag, final int code, final File file) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                try {
                    restBuilder.build().call(file);
                    status = 0;
                } catch (Exception e) {
                    Log.e(TAG, "Download to " + file.getPath() + " failed: " + e.getMessage());
                    status = 1;
                }
                final int result = status;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallbacks != null) {
                            mCallbacks.onRestRequestCallback(file, tag, code, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * GETs every URL through Rest (app id "0" when appID is null) and answers
     * TaskCallback.onPostExecute(responses, code) with the Responses in URL order. Rest itself
     * reads whether this is the viewer from R.bool.is_viewer, so isViewer is not needed here.
     */
    public void startDownload(final String[] urls, String appID, final int code, boolean isViewer) {
        final String id = appID == null ? "0" : appID;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Response[] responses = new Response[urls.length];
                for (int i = 0; i < urls.length; i++) {
                    responses[i] = new Rest.Builder(appContext, urls[i], id).build().call();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallbacks != null) {
                            mCallbacks.onPostExecute(responses, code);
                        }
                    }
                });
            }
        });
    }

    /**
     * The live web socket (R.string.live_socket_url), opened on the first call. Each text message
     * goes to WebSocketCallBacks.onWebSocketMessageReceived on the main thread.
     */
    public WebSocket getWebSocketClient() {
        if (webSocket == null) {
            if (webSocketHttpClient == null) {
                webSocketHttpClient = new OkHttpClient();
            }
            Request request = new Request.Builder()
                    .url(appContext.getString(R.string.live_socket_url))
                    .build();
            webSocket = webSocketHttpClient.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onMessage(WebSocket ws, final String text) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mWebSocketCallBack != null) {
                                mWebSocketCallBack.onWebSocketMessageReceived(text);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(WebSocket ws, Throwable t, okhttp3.Response response) {
                    Log.e(TAG, "Live socket failed: " + t.getMessage());
                }
            });
        }
        return webSocket;
    }

    /**
     * Answers of the REST requests and downloads, on the main thread.
     */
    public interface TaskCallback {
        void onPostExecute(Response[] responses, int code);

        void onRestRequestCallback(ArrayList<Response> responses, String tag, int code);

        void onRestRequestCallback(File file, String tag, int code, int status);
    }

    /**
     * Text messages of the live web socket, on the main thread.
     */
    public interface WebSocketCallBacks {
        void onWebSocketMessageReceived(String message);
    }
}

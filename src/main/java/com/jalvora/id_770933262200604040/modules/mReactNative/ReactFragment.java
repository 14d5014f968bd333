/*
 * Runs a React Native screen inside a fragment from a JS bundle kept as index.js in a private
 * directory named after the app id and module id. onCreate prepares that bundle file, a sibling
 * patch file and a ReactInstanceManager pointed at the bundle; onResume starts the app if the
 * bundle has content and opens a WebSocket subscription, which also requests the latest full
 * bundle over REST. Downloads return through onRestRequestCallback, keyed by request code: a full
 * bundle starts the React application, while a patch is applied with BSUtils on an io thread and
 * the React context is then rebuilt on the main thread. update() asks for a patch matching the
 * bundle's current MD5, and fail() clears the client so a new socket can be opened. Lifecycle,
 * back-press and permission calls are forwarded to the ReactInstanceManager or the hosting
 * activity.
 */
package com.jalvora.id_770933262200604040.modules.mReactNative;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalvora.bsdiff.BSUtils;
import com.jalvora.bsdiff.Checksum;
import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.application.util.APSModuleClasses;
import com.jalvora.id_770933262200604040.application.util.JsonHelper;
import com.jalvora.id_770933262200604040.application.util.Log;
import com.jalvora.id_770933262200604040.application.util.PlaceholderFormat;
import com.jalvora.id_770933262200604040.modules.MainFragment;
import com.jalvora.id_770933262200604040.networking.Rest;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.shell.MainReactPackage;
import com.google.gson.GsonBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

public class ReactFragment extends MainFragment
        implements
        WebSocketReactClient.ReactUpdate,
        DefaultHardwareBackBtnHandler,
        PermissionAwareActivity {

    public static final String TAG = ReactFragment.class.getSimpleName();


    /**
     * Holds the subscription from executePatch; onPause and onDestroy clear it, which disposes a
     * patch still in progress so its result is not delivered.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Guards only the creation of index.js in initReactIndexFileIfNeeded.
     */
    private final Object lock = new Object();
    private ReactRootView mReactRootView;
    private ReactInstanceManager reactInstanceManager;
    private Snackbar permissionSnackbar;

    private PermissionListener mPermissionListener;
    private DoubleTapReloadRecognizer mDoubleTapReloadRecognizer;

    /**
     * The bundle path handed to setJSBundleFile, the download target of the full-bundle request,
     * and the first path passed to BSUtils.patch.
     */
    private File sourceFile;
    /**
     * Named "index.js.patch" in the same directory as sourceFile; the download target of the patch
     * request made by update().
     */
    private File patchFile;
    private String modId;
    /**
     * While non-null, startWebSocket does nothing; fail() resets it to null so the next call opens
     * a new socket.
     */
    private OkHttpClient client;
    private WebSocket ws;

    /**
     * The subscribe URL is built from a template by filling in the react_ws_url placeholder.
     * Everything else runs only on the first call, while client is null. That work opens the
     * socket with a WebSocketReactClient bound to this fragment, sends the subscription and
     * requests the latest bundle.
     */
    private void startWebSocket() {

        String react_ws_subscribe_url = PlaceholderFormat
                .from(getString(R.string.react_ws_subscribe_url))
                .with("react_ws_url", getString(R.string.react_ws_url))
                .replacePlaceholder();
        Request request = new Request.Builder().url(react_ws_subscribe_url).build();

        if (client == null) {
            client = new OkHttpClient();

            WebSocketReactClient listener = new WebSocketReactClient(this);
            ws = client.newWebSocket(request, listener);

            // The message is the configured prefix followed by appId:modId:android; for appId "42"
            // and modId "7" it ends in "42:7:android".
            String subscribe_message = String.format("%s%s:%s:android",
                    getString(R.string.react_ws_subscribe_message),
                    getAppId(),
                    modId);

            Log.d(TAG, String.format("subscribing to %s with %s",
                    react_ws_subscribe_url,
                    subscribe_message));

            ws.send(subscribe_message);

            String getLatestChangesURL = PlaceholderFormat
                    .from(getString(R.string.react_get_latest_url))
                    .with("react_url", getString(R.string.react_url))
                    .with("app_id", getAppId())
                    .with("mod_id", modId)
                    .replacePlaceholder();

            Log.d(TAG, String.format("react get URL is %s", getLatestChangesURL));

            Rest.Builder restBuilder = new Rest.Builder(getActivity(), getLatestChangesURL, getAppId());
            try {
                // Request code 4223466 is matched in onRestRequestCallback, which starts the React
                // application once the bundle has been written to sourceFile.
                restRequest(restBuilder, modId, 4223466, sourceFile);
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
                Log.d(TAG, " Just some late init here ...");
            }

            // Shut down the dispatcher's executor.
            client.dispatcher().executorService().shutdown();
        }
    }

    /**
     * Context.getDir returns the directory react_<appId>_<modId> and creates it if absent, so
     * modId must already be set. createNewFile only creates index.js when it is missing, so a
     * bundle that is already there is kept. An IOException is logged, and the File is returned
     * anyway.
     */
    private File initReactIndexFileIfNeeded() {
        File reactDir = getActivity().getDir("react_" + getAppId() + "_" + modId, Context.MODE_PRIVATE);
        File indexfile = new File(reactDir, "index.js");
        try {
            synchronized (lock) {
                if (indexfile.createNewFile()) {
                    Log.w(TAG, String.format("Created empty file %s", "index.js"));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return indexfile;
    }

    /**
     * Serialises the design content's colors and fonts to JSON strings under the keys "colors" and
     * "fonts"; these are the initial props for every startReactApplication call.
     */
    private Bundle createInitialProperties() {
        Bundle initialProperties = new Bundle();
        JsonHelper.Content content =getHelper().getDesign().getContent();
        GsonBuilder gb = new GsonBuilder();
        initialProperties.putString("colors", gb.create().toJson(content.getColors(), JsonHelper.Colors.class));
        initialProperties.putString("fonts", gb.create().toJson(content.getFonts(), JsonHelper.Fonts.class));
        return initialProperties;
    }

    /**
     * Will be triggered when a request has finished
     *
     * @param outputFile   The destination file
     * @param requestCode  The request code
     * @param responseCode The response code (0 on success)
     */
    @Override
    public void onRestRequestCallback(File outputFile, int requestCode, int responseCode) {
        // Any non-zero response code is only logged; nothing is started or patched.
        if (responseCode != 0) {
            Log.e(TAG, "Invalid response from the server");
        } else {
            switch (requestCode) {
                case 4223466:
                    Log.d(TAG, "received latest changes for react on file " + outputFile.getPath());
                    try {
                        // The checksum is only logged, and a read failure does not stop the start
                        // below.
                        String mdHex = Checksum.MD5.toHex(outputFile);
                        Log.d(TAG, "MD5 checksum: " + mdHex);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        // The component name is "m" plus the module id, so modId "12" starts
                        // component "m12". An AssertionError from this call leads to rebuilding
                        // the React context in the background; any other exception is only logged.
                        mReactRootView.startReactApplication(reactInstanceManager,
                                "m" + modId,
                                createInitialProperties());
                    } catch (java.lang.AssertionError assertionError) {
                        assertionError.printStackTrace();
                        reactInstanceManager.recreateReactContextInBackground();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 432456742: {
                    Log.d(TAG, "Received patch for given checksum on file " + outputFile.getPath());
                    // executePatch only schedules the patch on an io thread and returns at once.
                    executePatch();
                    try {
                        String mdHex = Checksum.MD5.toHex(sourceFile);
                        Log.d(TAG, sourceFile.getPath() + " new MD5 checksum: " + mdHex);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // modId is read first because initReactIndexFileIfNeeded uses it in the directory name.
        modId = this.getModID();
        sourceFile = initReactIndexFileIfNeeded();

        patchFile = new File(sourceFile.getParent(), "index.js.patch");

        // The manager loads the bundle from sourceFile's path, has developer support off and
        // starts in the RESUMED state. It is built even when index.js is still empty.
        reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getActivity().getApplication())
                .setCurrentActivity(getActivity())
                .setDefaultHardwareBackBtnHandler(this)
                .setJSBundleFile(sourceFile.getPath())
                .addPackage(new MainReactPackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();

        mDoubleTapReloadRecognizer = new DoubleTapReloadRecognizer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A fresh root view is created on each onCreateView; startReactApplication later mounts
        // the app into it.
        mReactRootView = new ReactRootView(getActivity());

        if (reactInstanceManager != null) {
            reactInstanceManager.onHostResume(getActivity(), this);

            // The overlay prompt is only considered when dev support is enabled, the device runs
            // API 23 or newer, and overlay permission has not been granted. The indefinite
            // Snackbar stays up until its action is tapped or onPause dismisses it.
            if (reactInstanceManager.getDevSupportManager().getDevSupportEnabled() &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getContext())) {
                    permissionSnackbar = Snackbar.make(container, getString(R.string.react_redbox_permission_message), Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        Intent serviceIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                                        Toast.makeText(getContext(), getString(R.string.react_redbox_permission_message), Toast.LENGTH_LONG).show();
                                        // Request code 10397 is matched in onActivityResult.
                                        startActivityForResult(serviceIntent, 10397);
                                    }
                                }
                            });
                    permissionSnackbar.show();
                }
            }
        }
        return mReactRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostResume(getActivity(), this);
        }
        // The app is only started from here when the bundle file has content; an empty placeholder
        // waits for the download callback to start it.
        if (sourceFile.length() != 0) {
            try {
                mReactRootView.startReactApplication(reactInstanceManager,
                        "m" + modId,
                        createInitialProperties());
            } catch (java.lang.AssertionError ae) {
                ae.printStackTrace();
            }
        }

        // Called on every resume, but it only does work while client is null.
        startWebSocket();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause(getActivity());
        }

        if (permissionSnackbar != null && permissionSnackbar.isShown()) {
            permissionSnackbar.dismiss();
        }

        disposables.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The application is unmounted before the reference is dropped.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        // ws is assigned together with client in startWebSocket. Both the executor and the socket
        // are stopped here.
        if (client != null) {
            client.dispatcher().executorService().shutdownNow();
            ws.cancel();
        }

        disposables.clear();

        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the user returns from overlay settings with the permission granted, an already
        // started React context is rebuilt.
        if (requestCode == 10397) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getContext())) {
                Toast.makeText(getContext(), getString(R.string.react_redbox_permissions_granted_message), Toast.LENGTH_SHORT).show();
                if (reactInstanceManager.hasStartedCreatingInitialContext()) {
                    reactInstanceManager.recreateReactContextInBackground();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The stored listener is cleared only when it returns true for the result.
        if (mPermissionListener != null
                && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
    }

    /**
     * Delegates to the hosting activity, which must be attached.
     */
    @Override
    public int checkPermission(String permission, int pid, int uid) {
        return getActivity().checkPermission(permission, pid, uid);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public int checkSelfPermission(String permission) {
        return getActivity().checkSelfPermission(permission);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public boolean onBackPressed() {
        if (reactInstanceManager != null) {
            reactInstanceManager.onBackPressed();
        }
        return super.onBackPressed();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        super.onRedrawView(moduleData);
        if (mReactRootView != null) {
            if (reactInstanceManager.hasStartedCreatingInitialContext()) {
                reactInstanceManager.recreateReactContextInBackground();
            } else {
                reactInstanceManager.createReactContextInBackground();
            }
        } else {
            Log.w(TAG, "React view is null!");
        }
    }

    /**
     * Contact the server
     */
    @Override
    public void update() throws IOException, NoSuchAlgorithmException {
        String mdHex = Checksum.MD5.toHex(sourceFile);
        Log.d(TAG, "MD5 Digest(in hex format): " + mdHex);

        String url = PlaceholderFormat
                .from(getString(R.string.react_get_update_url))
                .with("react_url", getString(R.string.react_url))
                .with("app_id", getAppId())
                .with("mod_id", modId)
                .with("checksum", mdHex)
                .replacePlaceholder();

        Log.d(TAG, "sending diff request " + url);

        Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, getAppId());
        restRequest(restBuilder, modId, 432456742, patchFile);
    }

    /**
     * Will be called when things went wrong
     */
    @Override
    public void fail() {
        client = null;
        try {
            if (getActivity() != null & (!getActivity().isFinishing())) {
                startWebSocket();
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            Log.e(TAG, "We are already inside a different react module!");
        }
    }

    /**
     * BSUtils.patch runs on Schedulers.io and its Long result is observed on the main thread,
     * where the React context is refreshed. The subscription goes into disposables so that
     * lifecycle teardown can dispose it.
     */
    void executePatch() {
        DisposableObserver<Long> ds = new DisposableObserver<Long>() {
            @Override
            public void onNext(Long bspatchResult) {
                // null is logged as an unknown error, any non-zero value skips the refresh, and
                // only 0 leads to creating or recreating the React context.
                if (bspatchResult == null) {
                    Log.d(TAG, "Unknown error occurred. Returning ...");
                } else if (bspatchResult != 0) {
                    Log.e(TAG, "Patch failed with return code " + bspatchResult + "! Skipping refreshing of react context ...");
                } else {
                    Log.d(TAG, "Patch applied successfully. Refreshing react context...");
                    try {
                        if (reactInstanceManager != null) {
                            if (reactInstanceManager.hasStartedCreatingInitialContext()) {
                                reactInstanceManager.recreateReactContextInBackground();
                            } else {
                                reactInstanceManager.createReactContextInBackground();
                            }
                        }
                    } catch (java.lang.AssertionError ae) {
                        ae.printStackTrace();
                        Log.d(TAG, "Couldn't refresh the react context.");
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.e(TAG, "Patch failed! Skipping refreshing of react context ...");
            }

            @Override
            public void onComplete() {
                Log.d(TAG, "BSPatch finished...");
            }
        };

        disposables.add(
                BSUtils.patch(sourceFile.getPath(), patchFile.getPath())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(ds));
    }
}

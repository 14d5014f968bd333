// Stand-in for React Native (a JavaScript engine and renderer whose native libraries cannot load on
// the JVM): the view a React application renders into. A plain FrameLayout; since no JavaScript
// runs (see ReactInstanceManager), it stays empty and only records which application was started on
// it.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;

    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * Records the application and starts creating its context. A view runs one application at a
     * time: starting again before unmountReactApplication throws an AssertionError.
     */
    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        if (reactInstanceManager != null) {
            throw new AssertionError("This root view has already been started");
        }
        reactInstanceManager = manager;
        jsModuleName = moduleName;
        if (!manager.hasStartedCreatingInitialContext()) {
            manager.createReactContextInBackground();
        }
    }

    public void unmountReactApplication() {
        reactInstanceManager = null;
        jsModuleName = null;
    }

    /**
     * The name of the started application, or null (read by tests and runs).
     */
    public String getJSModuleName() {
        return jsModuleName;
    }

    /**
     * The JS bundle file of the started application's instance manager, or null (read by tests and
     * runs).
     */
    public String getJSBundleFile() {
        return reactInstanceManager == null ? null : reactInstanceManager.getJSBundleFile();
    }
}

// Stand-in for React Native. React Native is a JavaScript engine and renderer whose native
// libraries cannot load on the JVM, so this stand-in RUNS NO JAVASCRIPT: it keeps the JS bundle
// file and the developer-support setting from its builder, records whether creating the React
// context has started, and hands back presses straight to the host's default handler. The other
// builder settings (application, packages, initial lifecycle state) are not kept.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;

public class ReactInstanceManager {
    private final String jsBundleFile;
    private final DevSupportManager devSupportManager;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler backBtnHandler;
    private boolean startedCreatingContext;

    private ReactInstanceManager(Builder builder) {
        currentActivity = builder.currentActivity;
        backBtnHandler = builder.backBtnHandler;
        jsBundleFile = builder.jsBundleFile;
        devSupportManager = new DevSupportManager(builder.useDeveloperSupport);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The path of the JavaScript bundle this instance runs.
     */
    String getJSBundleFile() {
        return jsBundleFile;
    }

    public DevSupportManager getDevSupportManager() {
        return devSupportManager;
    }

    public boolean hasStartedCreatingInitialContext() {
        return startedCreatingContext;
    }

    /**
     * Marks context creation as started. No JavaScript engine runs in the stand-in.
     */
    public void createReactContextInBackground() {
        startedCreatingContext = true;
    }

    /**
     * Would reload the bundle into a new context; the stand-in only marks creation as started.
     */
    public void recreateReactContextInBackground() {
        startedCreatingContext = true;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        currentActivity = activity;
        backBtnHandler = handler;
    }

    public void onHostPause(Activity activity) {
        // No JavaScript runs, so there is nothing to pause.
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            backBtnHandler = null;
        }
    }

    /**
     * With no JavaScript to take the press, it goes to the host's default handling.
     */
    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    /**
     * Developer support settings; only whether it is enabled.
     */
    public static class DevSupportManager {
        private final boolean enabled;

        DevSupportManager(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getDevSupportEnabled() {
            return enabled;
        }
    }

    public static class Builder {
        private Activity currentActivity;
        private DefaultHardwareBackBtnHandler backBtnHandler;
        private String jsBundleFile;
        private boolean useDeveloperSupport;

        public Builder setApplication(Application application) {
            return this;
        }

        public Builder setCurrentActivity(Activity activity) {
            this.currentActivity = activity;
            return this;
        }

        public Builder setDefaultHardwareBackBtnHandler(DefaultHardwareBackBtnHandler handler) {
            this.backBtnHandler = handler;
            return this;
        }

        public Builder setJSBundleFile(String jsBundleFile) {
            this.jsBundleFile = jsBundleFile;
            return this;
        }

        public Builder addPackage(MainReactPackage reactPackage) {
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            this.useDeveloperSupport = useDeveloperSupport;
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState state) {
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}

// Stand-in for React Native (a JavaScript engine and renderer whose native libraries cannot load on
// the JVM): a host that can check and request permissions.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    int checkPermission(String permission, int pid, int uid);

    int checkSelfPermission(String permission);

    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}

// Stand-in for React Native (a JavaScript engine and renderer whose native libraries cannot load on
// the JVM): receiver of a permission request's result.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

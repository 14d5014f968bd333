// Stand-in for React Native (a JavaScript engine and renderer whose native libraries cannot load on
// the JVM): the host's default back handling, used when the JavaScript side does not take a back
// press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}

// Stand-in for React Native, which is not served: the host's default back handling, used when the
// JavaScript side does not take a back press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}

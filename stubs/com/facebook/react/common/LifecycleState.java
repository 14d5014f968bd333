// Stand-in for React Native, which is not served: the host lifecycle states.
package com.facebook.react.common;

public enum LifecycleState {
    RESUMED
}

// Stand-in for React Native (a JavaScript engine and renderer whose native libraries cannot load on
// the JVM): the host lifecycle states.
package com.facebook.react.common;

public enum LifecycleState {
    RESUMED
}

// Stand-in for React Native, which is not served: the double-tap reload gesture of developer mode,
// which the stand-in (running no JavaScript) never reloads on.
package com.facebook.react.devsupport;

public class DoubleTapReloadRecognizer {
}

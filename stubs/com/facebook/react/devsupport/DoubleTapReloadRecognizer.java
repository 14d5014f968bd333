// Stand-in for React Native (a JavaScript engine and renderer whose native libraries cannot load on
// the JVM): the double-tap reload gesture of developer mode, which the stand-in (running no
// JavaScript) never reloads on.
package com.facebook.react.devsupport;

public class DoubleTapReloadRecognizer {
}

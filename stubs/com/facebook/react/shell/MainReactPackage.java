// Stand-in for React Native (a JavaScript engine and renderer whose native libraries cannot load on
// the JVM): the package of core native modules, which the stand-in has none of.
package com.facebook.react.shell;

public class MainReactPackage {
}

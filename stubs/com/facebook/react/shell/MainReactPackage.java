// Stand-in for React Native, which is not served: the package of core native modules, which the
// stand-in has none of.
package com.facebook.react.shell;

public class MainReactPackage {
}

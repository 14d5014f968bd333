// Stand-in for SoLoader, which loads an app's native libraries from the device's native library
// folder. The app runs on the JVM under Robolectric here, where there is neither that folder nor any
// native library to load (React Native is a stand-in too), so init has nothing to do.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

    public static void init(Context context, boolean nativeExopackage) {
    }
}

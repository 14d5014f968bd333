// Stand-in for Crashlytics, a crash-report service that is not served: a plain no-op. Nothing is
// recorded or sent.
package com.crashlytics.android;

public class Crashlytics {
    public static void setUserIdentifier(String identifier) {
    }

    public static void setString(String key, String value) {
    }

    public static void log(String message) {
    }
}

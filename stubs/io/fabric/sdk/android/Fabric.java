// Stand-in for Fabric, the start-up of crash-report kits, which is not served: a plain no-op.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}

// Stand-in for OneSignal, a push service that cannot start here and would call its own servers: an
// opened notification, carrying the notification's additional data.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationOpenResult {
    public JSONObject additionalData;

    public OSNotificationOpenResult(JSONObject additionalData) {
        this.additionalData = additionalData;
    }
}

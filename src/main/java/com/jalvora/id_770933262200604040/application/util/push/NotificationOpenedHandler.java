package com.jalvora.id_770933262200604040.application.util.push;

import android.content.Context;
import android.content.Intent;

import com.jalvora.id_770933262200604040.ApplicationLoader;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Opens the app a tapped push notification names (its data's "app_id") through ApplicationLoader.
 */
public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    private final Context context;

    public NotificationOpenedHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject data = result.additionalData;
        // Without an app id the loader opens the app that was opened last.
        String appId = data != null ? data.optString("app_id", null) : null;

        Intent intent = new Intent(context, ApplicationLoader.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("app_id", appId);
        context.startActivity(intent);
    }
}

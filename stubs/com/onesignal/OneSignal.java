// Stand-in for OneSignal, a push service that cannot start here and would call its own servers. It
// uses no network and receives no pushes: init() keeps the opened-notification handler, and
// handleNotificationOpen hands it an opened notification, as the service would when the user taps
// one (for tests and runs).
package com.onesignal;

import android.content.Context;

public class OneSignal {
    private static NotificationOpenedHandler notificationOpenedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * Delivers an opened notification to the handler given at init, if any.
     */
    public static void handleNotificationOpen(OSNotificationOpenResult result) {
        if (notificationOpenedHandler != null) {
            notificationOpenedHandler.notificationOpened(result);
        }
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            notificationOpenedHandler = handler;
        }
    }
}

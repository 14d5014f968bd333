/*
 * Supplies the end-user login texts by looking up fixed string resources through a stored context,
 * so each getter returns the string for the device's current resource configuration.
 */
package com.jalvora.id_770933262200604040.translation;

import android.content.Context;

import com.jalvora.id_770933262200604040.R;

/**
 * Login texts read from the string resources; they are the same for every app.
 */
public class CommonLoginTranslation implements LoginTranslation {

    private final Context context;

    private CommonLoginTranslation(Context context) {
        // Keeping the application context rather than the caller's, such as an activity, keeps
        // this object from holding that caller alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Builds a new instance on each call; nothing is cached between calls.
     */
    public static CommonLoginTranslation getInstance(Context context, String appID) {
        return new CommonLoginTranslation(context);
    }

    @Override
    public String getErrorFieldEmpty() {
        return context.getString(R.string.enduser_error_field_empty);
    }

    @Override
    public String getErrorLoginFailed() {
        return context.getString(R.string.enduser_error_login_failed);
    }

    @Override
    public String getErrorLogoutSuccessful() {
        return context.getString(R.string.enduser_logout_successful);
    }
}

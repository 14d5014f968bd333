package com.jalvora.id_770933262200604040.translation;

import android.content.Context;

import com.jalvora.id_770933262200604040.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Login texts read from the string resources, one instance per app id.
 */
public class CommonLoginTranslation implements LoginTranslation {

    private static final Map<String, CommonLoginTranslation> instances = new HashMap<>();

    private final Context context;

    private CommonLoginTranslation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CommonLoginTranslation getInstance(Context context, String appID) {
        CommonLoginTranslation translation = instances.get(appID);
        if (translation == null) {
            translation = new CommonLoginTranslation(context);
            instances.put(appID, translation);
        }
        return translation;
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

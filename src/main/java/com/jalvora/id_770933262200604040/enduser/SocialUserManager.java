package com.jalvora.id_770933262200604040.enduser;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the logged-in user of one app, as JSON in that app's preferences "social_&lt;appID&gt;".
 */
public class SocialUserManager {

    private static final String KEY_USER = "user";

    private final SharedPreferences prefs;

    public SocialUserManager(Context context, String appID) {
        prefs = context.getSharedPreferences("social_" + appID, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored user, or null when nobody is logged in
     */
    public SocialUser getCurrentUser() {
        String json = prefs.getString(KEY_USER, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, SocialUser.class);
    }

    public void setCurrentUser(SocialUser user) {
        prefs.edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public void logOut() {
        prefs.edit().remove(KEY_USER).apply();
    }
}

package com.jalvora.id_770933262200604040.application.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Keeps one file per module, "<modID>.json", in the app's folder. Note the argument order:
 * saveModule takes (appID, modID), getModule takes (modID, appID).
 */
public class ModuleHandler {

    private static String fileName(String modID) {
        return modID + ".json";
    }

    /**
     * Writes the module JSON as it came from the server, replacing an older copy.
     */
    public static void saveModule(Context context, String appID, String modID, String json) {
        Util.saveJson(context, appID, fileName(modID), json);
    }

    /**
     * Reads the stored module: its id, its "mod_type", the whole module JSON and its "classes"
     * object. Returns null when no file is stored or it is not a JSON object.
     */
    public static APSModuleClasses getModule(Context context, String modID, String appID) {
        File file = Util.getFile(context, appID, fileName(modID));
        if (!file.exists()) {
            return null;
        }
        String text = Util.getStringFromFile(file);
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            return new APSModuleClasses(modID, json.optString("mod_type", null), json,
                    json.optJSONObject("classes"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}

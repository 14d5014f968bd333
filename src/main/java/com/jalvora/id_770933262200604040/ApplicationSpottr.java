/*
 * Application subclass that starts native library loading, push notifications and crash reporting
 * at launch, then lazily loads the app's JSON configuration and e-commerce settings from private
 * storage. Each getter resolves an app id from the shared preferences, reads the matching file,
 * parses it with Gson and caches the result in a field. That cache lasts until a setter replaces
 * it or destroyEcommerceSettings clears it. prefs is assigned only in onCreate, so every getter
 * relies on onCreate having run first. Modules flagged as settings items are split into a static
 * list rather than an instance field.
 */
package com.jalvora.id_770933262200604040;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;

import com.jalvora.id_770933262200604040.application.util.EcommerceSettings;
import com.jalvora.id_770933262200604040.application.util.FileNames;
import com.jalvora.id_770933262200604040.application.util.JsonHelper;
import com.jalvora.id_770933262200604040.application.util.Log;
import com.jalvora.id_770933262200604040.application.util.ModuleHelper;
import com.jalvora.id_770933262200604040.application.util.Util;
import com.jalvora.id_770933262200604040.application.util.push.NotificationOpenedHandler;
import com.jalvora.id_770933262200604040.modules.EModules;
import com.crashlytics.android.Crashlytics;
import com.facebook.soloader.SoLoader;
import com.google.gson.Gson;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unused")
public class ApplicationSpottr extends MultiDexApplication {

    private static final String TAG = ApplicationSpottr.class.getSimpleName();
    private SharedPreferences prefs;
    private JsonHelper helper;
    private List<ModuleHelper.Modules> moduleHelper;
    /**
     * Static list filled by checkModules with the modules whose settings flag is set; it is null
     * until a module list has been filtered.
     */
    private static List<ModuleHelper.Modules> settingsMenuItems;
    private EcommerceSettings ecommerceSettings;
    private JsonHelper.DesignHelper designHelper;

    @Override
    public void onCreate() {
        super.onCreate();

        SoLoader.init(this, false);
        // OneSignal Initialization and notification opened tracking
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationOpenedHandler(this))
                .init();

        // Crash reporting starts here; getHelper later tags reports with the resolved app id.
        Fabric.with(this, new Crashlytics());

        // A standalone build keeps its prefs under its own app_id. A viewer build uses the shared
        // "jalvora" prefs, and the "app_id" stored there picks which app's files are read.
        if (!getResources().getBoolean(R.bool.is_viewer)){
            prefs = ApplicationSpottr.this.getSharedPreferences(getString(R.string.app_id), Context.MODE_PRIVATE);
        } else {
            prefs = ApplicationSpottr.this.getSharedPreferences("jalvora", Context.MODE_PRIVATE);
        }

    }

    /**
     * Parses the app JSON once and caches the filtered list. Later calls return that cache until
     * setModuleHelper replaces it. Returns null while no app JSON file has been read.
     */
    public List<ModuleHelper.Modules> getModuleHelper() {

        if (moduleHelper == null) {
            // A stored id wins; the built-in id is used only when none is stored and this is not a
            // viewer build.
            String id = prefs.getString("app_id", "");
            if (id.isEmpty()) {
                if (!getResources().getBoolean(R.bool.is_viewer))
                    id = getString(R.string.app_id);
            }
            // getStringFromFile returns null for a missing or unreadable file, and Gson gives null
            // for null input. setModuleHelper ignores that null, so the list stays null and the
            // next call tries again.
            String jsonApp = getStringFromFile(getAppFile(id));
            Gson gson = new Gson();
            setModuleHelper(gson.fromJson(jsonApp, ModuleHelper.class));
        }
        return moduleHelper;
    }

    public ArrayList<ModuleHelper.Modules> getSettingsModules() {
        // Returns the static list built by checkModules, which is null until a module list has
        // been filtered. The cast holds because checkModules only ever assigns an ArrayList.
        return (ArrayList<ModuleHelper.Modules>) settingsMenuItems;
    }

    /**
     * Passing null, as a missing app JSON file gives, keeps the previous list.
     */
    public void setModuleHelper(ModuleHelper moduleHelper) {
        if (moduleHelper != null) {
            // Filtering also rebuilds the static settings list, so each non-null call replaces
            // both lists.
            this.moduleHelper = checkModules(moduleHelper.getModules());
        }
    }

    /**
     * Walks the list once and removes from it, in place, each module whose type EModules does not
     * define and each module flagged as a settings item, collecting the flagged ones in
     * settingsMenuItems. It returns a copy of what remains. Example: [A, unknown type, B flagged]
     * leaves [A] returned and [B] in the settings list.
     */
    private ArrayList<ModuleHelper.Modules> checkModules(List<ModuleHelper.Modules> modules) {

        // A fresh list on each call, so settings items from an earlier parse do not pile up.
        settingsMenuItems = new ArrayList<>();
        Iterator<ModuleHelper.Modules> iterator = modules.iterator();

        while (iterator.hasNext()) {

            ModuleHelper.Modules m = iterator.next();

            // The type check comes first, so a module with an undefined type is dropped even when
            // it is flagged as a settings item.
            if (!EModules.isModuleTypeDefined(m.getMod_type())) {
                Log.e(TAG, "Invalid module " + m.getMod_type() + "/" + m.getName() + " received from the API server!\n Is the EModules enum updated?");
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the same list.
                iterator.remove();
            } else if (m.isFlag_settings_item()) {
                settingsMenuItems.add(m);
                iterator.remove();
            }
        }
        return new ArrayList<>(modules);
    }

    /**
     * Uses the same id resolution and file as getModuleHelper, but parses the file as JsonHelper
     * and attaches the id to crash reports on each load attempt. When the file is missing the
     * result stays null, so the load is retried on the next call.
     */
    public JsonHelper getHelper() {

        if (helper == null) {
            String id = prefs.getString("app_id", "");
            if (id.isEmpty()) {
                if (!getResources().getBoolean(R.bool.is_viewer)) {
                    id = getResources().getString(R.string.app_id);
                }
            }

            String jsonApp = getStringFromFile(getAppFile(id));
            Crashlytics.setUserIdentifier(id);
            Crashlytics.setString("APP_ID", id);
            Crashlytics.log("APP_ID: " + id);

            Gson gson = new Gson();
            setHelper(gson.fromJson(jsonApp, JsonHelper.class));
        }
        return helper;
    }


    /**
     * Also caches the design section so getDesignHelper can return it without parsing again.
     * Passing null clears helper but leaves any cached design in place.
     */
    public void setHelper(JsonHelper helper) {
        this.helper = helper;
        if (helper != null){
            designHelper = helper.getDesign();
        }
    }

    /**
     * The next getEcommerceSettings call reads the file from disk again.
     */
    public void destroyEcommerceSettings() { ecommerceSettings = null; }

    public EcommerceSettings getEcommerceSettings() {

        if (ecommerceSettings == null) {

            String appID = prefs.getString("app_id", "");
            if (appID.isEmpty()) {
                if (!getResources().getBoolean(R.bool.is_viewer))
                    appID = getString(R.string.app_id);
            }

            File f = Util.getFile(this, appID, FileNames.ecommerceFileName(appID));
            // A missing or zero-length file leaves the field null, so this call returns null and
            // the next one tries again.
            if (f.exists() && f.length() > 0) {
                String json = Util.getStringFromFile(f);
                Gson gson = new Gson();
                setEcommerceSettings(gson.fromJson(json, EcommerceSettings.class));
            }
        }

        return ecommerceSettings;
    }

    @SuppressWarnings("WeakerAccess")
    public void setEcommerceSettings(EcommerceSettings ecommerceSettings) { this.ecommerceSettings = ecommerceSettings; }

    /**
     * On a cache miss, parses the app file again even when helper is already loaded, then takes
     * the design from the new helper. If that parse gives null, getHelper runs its own load before
     * the design is read.
     */
    public JsonHelper.DesignHelper getDesignHelper() {
        if (designHelper == null){
            String id = prefs.getString("app_id", "");
            if (id.isEmpty()) {
                if (!getResources().getBoolean(R.bool.is_viewer))
                    id = getString(R.string.app_id);
            }
            String jsonApp = getStringFromFile(getAppFile(id));
            Gson gson = new Gson();
            setHelper(gson.fromJson(jsonApp, JsonHelper.class));
            if (getHelper() != null){
                designHelper = getHelper().getDesign();
            }
        }

        return designHelper;
    }

    /**
     * An app's JSON lives in its private app directory as "<id>_json.json"; getDir creates that
     * directory when it does not exist.
     */
    private File getAppFile(String appID) {
        File path = getDir(appID, Context.MODE_PRIVATE);
        return new File(path, appID + "_json.json");
    }

    /**
     * Joins the lines with their line breaks dropped, which JSON parsing tolerates. Returns null
     * when the file cannot be opened or read.
     */
    private String getStringFromFile(File jsonFile) {

        try {
            FileReader fileReader = null;
            BufferedReader br = null;
            StringBuilder sb = null;
            fileReader = new FileReader(jsonFile);
            br = new BufferedReader(fileReader);
            sb = new StringBuilder();
            String read;

            while ((read = br.readLine()) != null) {
                sb.append(read);
            }
            fileReader.close();
            br.close();
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}

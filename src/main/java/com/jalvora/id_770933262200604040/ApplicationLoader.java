package com.jalvora.id_770933262200604040;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.jalvora.id_770933262200604040.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_770933262200604040.application.util.FileNames;
import com.jalvora.id_770933262200604040.application.util.JsonHelper;
import com.jalvora.id_770933262200604040.application.util.Log;
import com.jalvora.id_770933262200604040.application.util.ModuleHandler;
import com.jalvora.id_770933262200604040.application.util.ModuleHelper;
import com.jalvora.id_770933262200604040.application.util.Response;
import com.jalvora.id_770933262200604040.application.util.Util;
import com.jalvora.id_770933262200604040.application.util.WorkerFragmentApplication;
import com.jalvora.id_770933262200604040.networking.Rest;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens an app: downloads its JSON and e-commerce settings (and, with pre_download on, every
 * module), stores the id where ApplicationSpottr reads it, then shows the app's grid, or
 * EmptyAppActivity when the app has no modules.
 */
public class ApplicationLoader extends Activity implements WorkerFragmentApplication.TaskCallback {

    private static final String TAG = ApplicationLoader.class.getSimpleName();
    private static final int REQUEST_APP = 1;
    private static final int REQUEST_MODULES = 2;

    private WorkerFragmentApplication mWorkerFragment;
    private String appId;
    private SharedPreferences appPrefs;
    /**
     * Module ids in the order of the module requests, so each reply can be matched to its module.
     */
    private ArrayList<String> moduleIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_loader);

        boolean isViewer = getResources().getBoolean(R.bool.is_viewer);
        // ApplicationSpottr reads "app_id" from these prefs.
        appPrefs = isViewer ? getSharedPreferences("jalvora", MODE_PRIVATE)
                : getSharedPreferences(getString(R.string.app_id), MODE_PRIVATE);

        appId = getIntent().getStringExtra("app_id");
        // Without an id in the extras (e.g. from EmptyAppActivity) the viewer reopens the app it
        // opened last; a single-app build always opens its own.
        if (appId == null) {
            appId = isViewer ? appPrefs.getString("app_id", "") : getString(R.string.app_id);
        }

        mWorkerFragment = WorkerFragmentApplication.getWorker(this);

        ArrayList<Rest.Builder> requests = new ArrayList<>();
        String appUrl = getString(R.string.api_url) + getString(R.string.api_app_url) + "/" + appId;
        requests.add(new Rest.Builder(this, appUrl, appId).saveData(appId + "_json.json"));
        String ecommerceUrl = getString(R.string.api_url) + "/apps/" + appId + "/ecommerce";
        requests.add(new Rest.Builder(this, ecommerceUrl, appId)
                .saveData(FileNames.ecommerceFileName(appId)));
        mWorkerFragment.restRequest(requests, null, REQUEST_APP);
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, String fragmentTag, int requestCode) {
        if (requestCode == REQUEST_APP) {
            onAppDownloaded(responses.get(0), responses.get(1));
        } else if (requestCode == REQUEST_MODULES) {
            for (int i = 0; i < responses.size(); i++) {
                Response response = responses.get(i);
                if (isSuccess(response)) {
                    ModuleHandler.saveModule(this, appId, moduleIds.get(i), response.getBody());
                } else {
                    Log.d(TAG, "module " + moduleIds.get(i) + " not downloaded: " + response.getResponseCode());
                }
            }
            openApp();
        }
    }

    /**
     * The app JSON has been saved by Rest; this refreshes ApplicationSpottr's caches from it and
     * keeps the e-commerce settings file in step with the backend (404 means the app has none).
     */
    private void onAppDownloaded(Response appResponse, Response ecommerceResponse) {
        if (!isSuccess(appResponse)) {
            Log.e(TAG, "app " + appId + " not downloaded: " + appResponse.getResponseCode());
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        appPrefs.edit().putString("app_id", appId).apply();
        SharedPreferences prefs = getSharedPreferences("jalvora", MODE_PRIVATE);
        prefs.edit().putInt("rate_count", prefs.getInt("rate_count", 0) + 1).apply();
        if (ecommerceResponse.getResponseCode() == 404) {
            File ecommerceFile = Util.getFile(this, appId, FileNames.ecommerceFileName(appId));
            if (ecommerceFile.exists()) {
                ecommerceFile.delete();
            }
        }

        ApplicationSpottr application = (ApplicationSpottr) getApplication();
        Gson gson = new Gson();
        application.setHelper(gson.fromJson(appResponse.getBody(), JsonHelper.class));
        application.setModuleHelper(gson.fromJson(appResponse.getBody(), ModuleHelper.class));
        application.destroyEcommerceSettings();

        boolean preDownload = getSharedPreferences("jalvora", MODE_PRIVATE).getBoolean("pre_download", true);
        moduleIds.clear();
        if (preDownload) {
            for (ModuleHelper.Modules module : application.getModuleHelper()) {
                moduleIds.add(module.getId());
            }
            for (ModuleHelper.Modules module : application.getSettingsModules()) {
                moduleIds.add(module.getId());
            }
        }
        if (moduleIds.isEmpty()) {
            openApp();
        } else {
            ArrayList<Rest.Builder> requests = new ArrayList<>();
            for (String modId : moduleIds) {
                String url = getString(R.string.api_url) + "/apps/" + appId + "/modules/" + modId;
                requests.add(new Rest.Builder(this, url, appId));
            }
            mWorkerFragment.restRequest(requests, null, REQUEST_MODULES);
        }
    }

    private void openApp() {
        ApplicationSpottr application = (ApplicationSpottr) getApplication();
        Intent intent;
        if (application.getModuleHelper().isEmpty() && application.getSettingsModules().isEmpty()) {
            intent = new Intent(this, EmptyAppActivity.class);
            intent.putExtra("class", application.getDesignHelper().getMenu().getLayout());
        } else {
            intent = new Intent(this, MainActivityApplication.class);
        }
        startActivity(intent);
        finish();
    }

    private static boolean isSuccess(Response response) {
        return response.getResponseCode() >= 200 && response.getResponseCode() < 300;
    }

    @Override
    public void onPostExecute(Response[] taskResponses, int id) {
    }

    @Override
    public void onRestRequestCallback(File outputFile, String fragmentTag, int requestCode, int responseCode) {
    }
}

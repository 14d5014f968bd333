/*
 * Shows the apps stored in a local database as a RecyclerView list, lets the user open, delete or
 * add them, and keeps them in step with a server through a worker fragment. onStart attaches the
 * worker fragment and asks for the minimum app version with request code 998. onResumeFragments
 * then builds the list, requests fresh data for each stored app with code 555, and handles any
 * deep link in the launching intent, using code 999 when the link carries only an id. Server
 * results come back through onPostExecute and onRestRequestCallback, which update, replace or
 * remove entries in the shared jalvoRaApps list, write the change to the database and notify the
 * adapter. A forced-update dialog and a rating dialog are driven by version checks and stored
 * preferences, and neither is shown while the other is on screen.
 */
package com.jalvora.id_770933262200604040;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvora.id_770933262200604040.application.navigationmodes.supporting.Network;
import com.jalvora.id_770933262200604040.application.util.AppsListSQLiteHelper;
import com.jalvora.id_770933262200604040.application.util.Log;
import com.jalvora.id_770933262200604040.application.util.Response;
import com.jalvora.id_770933262200604040.application.util.WorkerFragmentApplication;
import com.jalvora.id_770933262200604040.networking.Rest;
import com.jalvora.id_770933262200604040.scanner.ActivityZXing;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the worker fragment's results through the TaskCallback methods onPostExecute and
 * onRestRequestCallback.
 */
public class MainActivity extends AppCompatActivity implements WorkerFragmentApplication.TaskCallback {


    /**
     * Created in doInitialSetup over the jalvoRaApps list, so list changes appear only after
     * notifyDataSetChanged or one of the adapter's own update calls.
     */
    private RecyclerAdapterMainView adapter;
    /**
     * Apps shown on screen, loaded from the database and sorted. doInitialSetup sets it, so
     * getDeeplinkInfo and the server callbacks depend on that having run first.
     */
    private ArrayList<JalvoRaApp> jalvoRaApps;
    /**
     * Found by tag or created in onStart and removed in onPause, so it is set again on every start
     * before doInitialSetup uses it.
     */
    WorkerFragmentApplication mWorkerFragment;
    /**
     * True between onStart and onStop. The version reply (998) is acted on only while it is true,
     * so no update dialog is built for a stopped activity.
     */
    boolean active = false;
    /**
     * Kept as fields so each dialog can dismiss or skip the other, and so onPause can dismiss
     * both.
     */
    AlertDialog forceUpdateAlert, ratingAlert;
    /**
     * Deep link still being handled. An empty Uri marks that none is pending; the footer checks
     * and the 999 callback read this.
     */
    private Uri deeplinkApp;

    @BindView(R.id.root_view)
    View rootView;

    private SharedPreferences prefs;
    @BindView(R.id.pre_download)
    CheckBox checkBoxPreDownload;

    @BindView(R.id.settings_viewgroup)
    ViewGroup viewGroup;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout_recyclerview);
        ButterKnife.bind(this);

        // Preferences holding the pre_download, did_rate, delayed_rate and rate_count keys used
        // below.
        prefs = getSharedPreferences("jalvora", MODE_PRIVATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            /**
             Update Tint of statusBar
             */
            final Window window = getWindow();
            // From API 23 the colour is read with the theme-aware two-argument getColor; older
            // levels use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(getResources().getColor(R.color.jalvora_blue_dark_tint, null));
                window.setNavigationBarColor(getResources().getColor(R.color.jalvora_blue_dark_tint, null));
            } else {
                window.setStatusBarColor(getResources().getColor(R.color.jalvora_blue_dark_tint));
                window.setNavigationBarColor(getResources().getColor(R.color.jalvora_blue_dark_tint));
            }
        }

        // Defaults to true, the same default used in onClickCheckBoxPreDownload, so the box and
        // the stored value start in step.
        checkBoxPreDownload.setChecked(prefs.getBoolean("pre_download", true));
        setSettingsAnimation();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Rebuilds the list and adapter on each resume, so the deep link handling below sees the
        // current database content.
        doInitialSetup();

        Intent intent = getIntent();
        String LOG_TAG = "com.jalvora.id_770933262200604040";
        Log.d(LOG_TAG, "onResumeFragments: intent action " + intent.getAction());
        Uri data = intent.getData();
        if (data != null) {
            Log.d(LOG_TAG, "onResumeFragments: data: " + data.toString().trim());
            // The link is taken off the intent, so it is handled once and not again on every resume.
            intent.setData(null);
            // Kept in the field because the 999 reply reads app_id from it again.
            deeplinkApp = data;
            getDeeplinkInfo();
        }

    }

    /**
     * Flips the stored flag rather than reading the box. This stays correct because both start
     * from the same value and each click flips both.
     */
    @OnClick(R.id.pre_download)
    void onClickCheckBoxPreDownload() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pre_download", !prefs.getBoolean("pre_download", true));
        editor.apply();
    }

    /**
     * Gives children that are added to or removed from the settings group a vertical grow or
     * shrink animation of 200 ms with no start delay.
     */
    private void setSettingsAnimation() {
        LayoutTransition transitioner = new LayoutTransition();

        Animator appearingAnimation = ObjectAnimator.ofFloat(null, "scaleY", 0f, 1f);
        appearingAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // LayoutTransition sets each animated child as the target at run time, so the
                // pivot is fixed here. A pivot of 0 makes the child unfold from, and fold toward,
                // its top edge instead of its centre.
                View target = (View) ((ObjectAnimator) animation).getTarget();
                if (target != null)
                    target.setPivotY(0f);
            }
        });
        transitioner.setAnimator(LayoutTransition.APPEARING, appearingAnimation);
        transitioner.setDuration(LayoutTransition.APPEARING, 200);
        transitioner.setStartDelay(LayoutTransition.APPEARING, 0);

        Animator dissapearingAnimation = ObjectAnimator.ofFloat(null, "scaleY", 1f, 0f);
        dissapearingAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                View target = (View) ((ObjectAnimator) animation).getTarget();
                if (target != null)
                    target.setPivotY(0f);
            }
        });
        transitioner.setAnimator(LayoutTransition.DISAPPEARING, dissapearingAnimation);
        transitioner.setDuration(LayoutTransition.DISAPPEARING, 200);
        transitioner.setStartDelay(LayoutTransition.DISAPPEARING, 0);

        viewGroup.setLayoutTransition(transitioner);
    }

    @OnClick(R.id.settings)
    void onClickSettings() {

        // Switches between GONE and VISIBLE. INVISIBLE counts as shown, so the next click hides
        // the view.
        RelativeLayout relativeLayoutMenu = (RelativeLayout) findViewById(R.id.viewerSettingsView);

        if (relativeLayoutMenu.getVisibility() == View.GONE) {
            relativeLayoutMenu.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by both buttons of the forced-update dialog, which are told apart by view id.
     */
    View.OnClickListener onClickListenerForceUpdate = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.force_update_ok:
                    // Opens this package's store page. If no app handles market links, a toast is
                    // shown and the activity finishes, the same result as pressing Exit.
                    String market = "market://details?id=com.jalvora.id_770933262200604040";
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(market));
                    try {
                        startActivity(storeIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, getString(R.string.no_store), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
                case R.id.force_update_exit:
                    finish();
                    break;
            }
        }
    };

    /**
     * The dialog ignores back presses and outside taps, so the user leaves it only through its two
     * buttons.
     */
    private void showForceUpdateModal(String newVersion, String oldVersion) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.force_update_dialog, null);
        alertBuilder.setView(v);
        alertBuilder.setCancelable(false);
        CardView buttonExit = (CardView) v.findViewById(R.id.force_update_exit);
        CardView buttonUpdate = (CardView) v.findViewById(R.id.force_update_ok);
        TextView tvBody = (TextView) v.findViewById(R.id.force_update_body);
        // The body format takes the old version first and the new version second.
        tvBody.setText(String.format(Locale.getDefault(), getString(R.string.force_update_body), oldVersion, newVersion));

        buttonExit.setOnClickListener(onClickListenerForceUpdate);
        buttonUpdate.setOnClickListener(onClickListenerForceUpdate);

        forceUpdateAlert = alertBuilder.create();
        // Any rating dialog is closed first, so the forced update is the only dialog on screen.
        if (ratingAlert != null && ratingAlert.isShowing()) ratingAlert.dismiss();
        forceUpdateAlert.show();
    }

    /**
     * The reply arrives in onRestRequestCallback with code 998 and is passed to compareVersions.
     */
    private void getServerVersion() {
        String url = getString(R.string.api_url) + getString(R.string.api_version_endpoint);
        Rest.Builder restBuilder = new Rest.Builder(this, url, "0");
        mWorkerFragment.restRequest(restBuilder, null, 998);
    }

    /**
     * Needs jalvoRaApps to be loaded, which onResumeFragments ensures by calling doInitialSetup
     * first.
     */
    private void getDeeplinkInfo() {
        Log.d("com.jalvora.id_770933262200604040", "getDeeplinkInfo: ");
        // An empty Uri marks a link that has already been handled.
        if (!deeplinkApp.toString().isEmpty()) {
            String query = deeplinkApp.getQuery();
            String appId = deeplinkApp.getQueryParameter("app_id");
            String appName = deeplinkApp.getQueryParameter("app_name");
            String appIcon = deeplinkApp.getQueryParameter("icon_url");
            Log.d("com.jalvora.id_770933262200604040", "getDeeplinkInfo: deep link " + deeplinkApp.toString() + "\nquery: " + query + "\nappID: " + appId + "\nappName: " + appName + "\niconUrl: " + appIcon);
            // If the linked app is already in the list, there is nothing to do
            if (appId != null) {
                for (JalvoRaApp app : jalvoRaApps) {
                    if (app.getId().equals(appId)) {
                        return;
                    }
                }
            }

            // With full info the app is stored right away, otherwise a placeholder is added
            // and its basic info is requested from the server
            if (appId != null && appName != null && appIcon != null) {
                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                gregorianCalendar.setTime(GregorianCalendar.getInstance().getTime());
                JalvoRaApp jalvoRaApp = new JalvoRaApp(appId, appName, gregorianCalendar, appIcon);
                // replaceJalvoraApp writes the app to the database and reloads the list, which
                // adds the app because it was not yet listed. The link is then marked as handled.
                replaceJalvoraApp(appId, jalvoRaApp);
                deeplinkApp = Uri.parse("");
            } else if (appId != null) {
                // With only an id, the name and logo come from the basicinfo endpoint. For
                // app_id=42 the URL is api_url + /apps/42/basicinfo.
                String url = getString(R.string.api_url) + "/apps/" + appId + "/basicinfo";
                Rest.Builder restBuilder = new Rest.Builder(this, url, "0");
                Log.d("com.jalvora.id_770933262200604040", "getDeeplinkInfo: sending basicinfo request from app id " + appId);

                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                gregorianCalendar.setTime(GregorianCalendar.getInstance().getTime());
                // This placeholder has an empty name and no icon. The 999 response later replaces
                // it through replaceJalvoraApp, or removes it on failure.
                JalvoRaDeeplinkApp deeplinkApp = new JalvoRaDeeplinkApp(appId, "", gregorianCalendar, null);
                // Added to the list only, not the database, so it shows at once while the request
                // runs.
                jalvoRaApps.add(deeplinkApp);
                adapter.notifyDataSetChanged();
                // Code 999 routes the reply to the deep link branch of onRestRequestCallback.
                mWorkerFragment.restRequest(restBuilder, null, 999);
            }
        }
    }

    private void compareVersions(String newVersion) {
        String[] arrNewV = newVersion.split("\\.");
        String[] thisVersion = "3.3.8.62".split("\\.");
        for (int i = 0; i < arrNewV.length; i++) {
            // A lower number in this version means the server requires an update
            if (Integer.valueOf(thisVersion[i]) < Integer.valueOf(arrNewV[i])) {
                showForceUpdateModal(newVersion, "3.3.8.62");
                break;
            } else if (Integer.valueOf(thisVersion[i]) > Integer.valueOf(arrNewV[i])) {
                // this version is newer than the version on the server
                break;
            }
            // if this number is the same we need to check the next one
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set before the version request so its reply is acted on.
        active = true;
        // Checked on every start, so a due prompt reappears each time the activity starts until
        // the user rates or declines.
        ratingDialog();
        FragmentManager fm = getFragmentManager();
        // Reuses a worker fragment still registered under the tag before creating one, so only one
        // is added.
        if (mWorkerFragment == null) {
            mWorkerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        }

        if (mWorkerFragment == null) {
            mWorkerFragment = WorkerFragmentApplication.getInstance();
            fm.beginTransaction().add(mWorkerFragment, "worker_fragment").commit();
        }

        // onAttach is called directly so the fragment is bound to this activity now, not after the
        // asynchronous commit. Below API 23 the Activity overload is used; from 23 on, the Context
        // overload is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mWorkerFragment.onAttach(this);
        } else {
            mWorkerFragment.onAttach((Context) this);
        }


        // Runs after the fragment is attached because the request goes through it.
        getServerVersion();
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Each button writes its choice into one editor, which is saved by the single apply at the
     * end.
     */
    View.OnClickListener onRatingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences prefs = getSharedPreferences("jalvora", MODE_PRIVATE);
            SharedPreferences.Editor prefsEdit = prefs.edit();
            switch (v.getId()) {
                case R.id.rating_button_cancel:
                    prefsEdit.putBoolean("did_rate", true);
                    ratingAlert.dismiss();
                    break;

                case R.id.rating_button_later:
                    // Three days in milliseconds is 1000 × 60 × 60 × 24 × 3 = 259,200,000, which
                    // fits in an int before it is widened to long.
                    long currentPlusThreeDays = System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 3);
                    // Set date to "three days from now"
                    prefsEdit.putLong("delayed_rate", currentPlusThreeDays);
                    ratingAlert.dismiss();
                    break;

                case R.id.rating_button_ok:
                    ratingAlert.dismiss();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, getString(R.string.no_store), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    // Set after the store attempt, including when no store is found and the
                    // activity finishes, so the prompt does not come back.
                    prefsEdit.putBoolean("did_rate", true);
                    break;
            }
            prefsEdit.apply();
        }
    };

    /**
     * Never prompts once did_rate is true. After Later was pressed, it prompts only when that
     * delay has passed. Otherwise it prompts when rate_count is above 2, that is 3 or more.
     */
    private void ratingDialog() {
        SharedPreferences prefs = getSharedPreferences("jalvora", MODE_PRIVATE);

        // Check if the user has disabled the rating
        boolean ratingDisabled = prefs.getBoolean("did_rate", false);
        if (!ratingDisabled) {
            // 0 means Later has never been pressed.
            long dateDelayRating = prefs.getLong("delayed_rate", 0);
            // This is set when the "Later" button is pressed ("3 days from now");
            // once this date has passed, the alert is shown
            if (dateDelayRating != 0 && System.currentTimeMillis() > dateDelayRating) {
                showRatingDialog();
            // Otherwise prompt for a rating once the open count is high enough
            } else if (dateDelayRating == 0) {
                int count = prefs.getInt("rate_count", 0);
                if (count > 2) {
                    showRatingDialog();
                }
            }
        }
    }

    private void showRatingDialog() {
        // Skipped while the forced-update dialog is showing, so the two never overlap.
        if (forceUpdateAlert == null || !forceUpdateAlert.isShowing()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            View v = LayoutInflater.from(this).inflate(R.layout.rating_dialog, null);
            alertBuilder.setView(v);

            CardView buttonCancel = (CardView) v.findViewById(R.id.rating_button_cancel);
            CardView buttonRate = (CardView) v.findViewById(R.id.rating_button_ok);
            CardView buttonLater = (CardView) v.findViewById(R.id.rating_button_later);

            buttonCancel.setOnClickListener(onRatingClickListener);
            buttonRate.setOnClickListener(onRatingClickListener);
            buttonLater.setOnClickListener(onRatingClickListener);

            // Kept in the field because the click listener and onPause dismiss it through this
            // reference.
            ratingAlert = alertBuilder.create();
            ratingAlert.show();
        }
    }

    private void doInitialSetup() {

        // A new layout manager and adapter are built on every call, which happens on each resume.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewMain);
        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager layoutManager;
        // Phones get one column; layouts flagged as tablet get a grid of 2 columns.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            layoutManager = new LinearLayoutManager(this);
        } else {
            layoutManager = new GridLayoutManager(this, 2);
        }

        recyclerView.setLayoutManager(layoutManager);

        // The database is the source of the list, and the order comes from JalvoRaApp's own
        // comparison.
        jalvoRaApps = AppsListSQLiteHelper.getInstance(getApplicationContext()).getAllApps();
        Collections.sort(jalvoRaApps);

        adapter = new RecyclerAdapterMainView(jalvoRaApps, onCardClick);
        recyclerView.setAdapter(adapter);

        // Refresh the info of every stored app from the server
        if (jalvoRaApps.size() > 0) {
            for (JalvoRaApp app : jalvoRaApps) {
                // The connection is checked for each app, so no request is sent while offline.
                // Each request targets api_url + api_app_url + "/" + id with code 555, and replies
                // reach onPostExecute.
                if (Network.isUserConnected(this)) {
                    Log.d("com.jalvora.id_770933262200604040", "doInitialSetup: app: " + app.getAppName());
                    mWorkerFragment.startDownload(new String[]{getString(R.string.api_url) + getString(R.string.api_app_url) + "/" + app.getId()}, null, 555, getResources().getBoolean(R.bool.is_viewer));
                }
            }
        }


    }

    private void addFooterView() {
        View v = getLayoutInflater().inflate(R.layout.jalvora_applist_header, null);
        v.setTag(Integer.valueOf(-1));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shared database helper is closed only when the activity is finishing, not on every
        // pause.
        if (isFinishing()) {
            AppsListSQLiteHelper.getInstance(getApplicationContext()).close();
        }
        // The worker fragment is removed on every pause; onStart finds or creates it again.
        FragmentManager fm = getFragmentManager();
        if (mWorkerFragment == null) {
            mWorkerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        }
        if (mWorkerFragment != null) {
            fm.beginTransaction().remove(mWorkerFragment).commit();
        }
        // Both dialogs are dismissed here; onStart may show the rating dialog again.
        if (forceUpdateAlert != null && forceUpdateAlert.isShowing()) {
            forceUpdateAlert.dismiss();
        }
        if (ratingAlert != null && ratingAlert.isShowing()) {
            ratingAlert.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    /**
     * A tap opens the app; a long tap or the remove button asks whether to delete it.
     */
    RecyclerAdapterMainView.OnCardClick onCardClick = new RecyclerAdapterMainView.OnCardClick() {
        @Override
        public void onItemClick(JalvoRaApp appObject) {
            // Records the open in the database before leaving this screen.
            AppsListSQLiteHelper.getInstance(getApplicationContext()).updateUpdatedAt(appObject.getId());
            Intent i = new Intent(MainActivity.this, ApplicationLoader.class);
            i.putExtra("dl_url", appObject.getId());
            i.putExtra("is_viewer", true);
            i.putExtra("app_id", appObject.getId());
            i.putExtra("from_viewer", true);
            i.putExtra("shared_app", true);
            // NEW_TASK combined with CLEAR_TASK starts ApplicationLoader in a fresh task, which
            // ends this activity's task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Log.d("com.jalvora.id_770933262200604040", "onItemClick: starting app with id " + appObject.getId());
            startActivity(i);
        }

        @Override
        public void onItemLongClick(JalvoRaApp appObject, int pos) {
            showDeleteDialog(appObject);
        }

        @Override
        public void onRemoveClick(JalvoRaApp appObject, int pos) {
            showDeleteDialog(appObject);
        }
    };

    /**
     * The app is removed by its id when the user confirms, since the list may have changed while
     * the dialog was open.
     */
    private void showDeleteDialog(final JalvoRaApp app) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this);
        alertBuilder.setMessage(String.format(getString(R.string.delete_message), app.getAppName()))
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Delete the entry in SQL and its files, then remove it from the RecyclerView
                        AppsListSQLiteHelper.getInstance(getApplicationContext()).deleteWithId((app.getId()));
                        // The files are deleted after the database row, and then the entry is
                        // removed from the list by id.
                        deleteFilesWithID(app.getId());
                        removeAppAndNotifyAdapter(app.getId());
                        if (jalvoRaApps.isEmpty()) {
                            addFooterView();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        alertBuilder.show();
    }

    /**
     * getDir returns this app's private directory for the id and creates it if absent, so the
     * check passes even for an app with no files. Only direct children are deleted and the
     * directory itself stays; a non-empty subdirectory is not deleted and logs false.
     */
    private void deleteFilesWithID(final String id) {
        File dir = getDir(id,
                Context.MODE_PRIVATE);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = new File(dir, children[i]).delete();
                Log.d("DELETED", "deleted file, succeeded: " + String.valueOf(success));
            }
        }
    }

    /**
     * OnClick ListenerMethod for scan button.
     */
    public void onScanButtonClick(View v) {
        Intent captureIntent = new Intent(this, ActivityZXing.class);
        startActivity(captureIntent);
    }

    /**
     * Expects JSON with id, name and design.icon.url. These are read in that order, so a non-empty
     * icon URL means id and name were also read. On any parse error the icon URL stays null and
     * nothing changes.
     */
    private void parseFetchedData(String fetchedData) {
        String appId = null;
        String appName = null;
        String iconurl = null;

        try {

            JSONObject jsonObject = new JSONObject(fetchedData);
            JSONObject designObject = jsonObject.getJSONObject("design");
            appId = jsonObject.getString("id");
            appName = jsonObject.getString("name");
            iconurl = designObject.getJSONObject("icon").getString("url");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(iconurl)) {
            for (JalvoRaApp app : jalvoRaApps) {
                if (app.getId().equals(appId)) {
                    // The list entry, the adapter's icon and the database row are updated only
                    // when the icon or the name differs.
                    if (!app.getImageAppIconURI().equals(iconurl) || !app.getAppName().equals(appName)) {
                        app.setImageAppIconURI(iconurl);
                        app.setAppName(appName);
                        adapter.changeIconImage(app);
                        AppsListSQLiteHelper.getInstance(getApplicationContext()).updateApp(app);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onPostExecute(Response[] response, int kindOfDownload) {
        if (response.length > 0 && response[0].getResponseCode() == 200) {
            parseFetchedData(response[0].getBody());
        } else if (response.length > 0 && response[0].getResponseCode() == 404) {
            // The app id is the last path segment of the request URL. For a path /apps/abc, split
            // gives "", "apps" and "abc", so abc is taken.
            final URL url = response[0].getUrl();
            if (url == null || !url.getPath().contains("/")) {
                return;
            }
            final String[] parts = url.getPath().split("/");
            String appid = parts[parts.length - 1];

            for (int i = 0; i < jalvoRaApps.size(); i++) {
                if (jalvoRaApps.get(i).getId().equals(appid)) {
                    Log.d("DELETED", "Deleting Application " + appid);
                    AppsListSQLiteHelper.getInstance(getApplicationContext()).deleteWithId(appid);
                    deleteFilesWithID(appid);
                    adapter.removeAt(i);
                    // The footer is not added while a deep link is still pending.
                    if (jalvoRaApps.isEmpty() && (deeplinkApp == null || deeplinkApp.toString().isEmpty())) {
                        addFooterView();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, String fragmentTag, int requestCode) {
        Response response = responses.get(0);
        if (requestCode == 999) {
            // The id is read and the link is cleared before parsing, so this reply is handled once
            // even if parsing fails.
            String appId = deeplinkApp.getQueryParameter("app_id");
            Log.d("com.jalvora.id_770933262200604040", "onRestRequestCallback: deep link " + deeplinkApp.toString());
            boolean isDeeplinkEmpty = deeplinkApp.toString().isEmpty();
            deeplinkApp = Uri.parse("");
            // A name and a logo are needed to replace the placeholder. On any failure the
            // placeholder is removed from the list and a toast is shown.
            if (response.getBody() != null && !isDeeplinkEmpty && appId != null) {
                String appName, iconUrl;
                try {
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    appName = jsonObject.getString("name");
                    iconUrl = jsonObject.getString("logo");
                    if (appName == null || iconUrl == null) {
                        displayErrorMessage(getString(R.string.incomplete_response_from_server));
                        removeAppAndNotifyAdapter(appId);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayErrorMessage(getString(R.string.invalid_response_from_server));
                    removeAppAndNotifyAdapter(appId);
                    return;
                }
                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                gregorianCalendar.setTime(new Date());
                JalvoRaApp jalvoRaApp = new JalvoRaApp(appId, appName, gregorianCalendar, iconUrl);
                // Replaces the placeholder, stores the app, and reloads the sorted list from the
                // database.
                replaceJalvoraApp(appId, jalvoRaApp);
            } else {
                displayErrorMessage(getString(R.string.something_went_wrong));
                if (appId != null) { //We can remove the appId
                    removeAppAndNotifyAdapter(appId);
                }
                return;
            }
        }
        // A 999 reply has either returned or cannot match 998, so only a version reply continues
        // here, and only while the activity is started.
        if (active && requestCode == 998) {
            // check if there is a new min version
            JSONObject jsonObject;
            if (response.getBody() != null) {
                try {
                    jsonObject = new JSONObject(response.getBody());
                    // The value field holds the minimum version, for example 3.4.0.
                    String newVersion = jsonObject.getString("value");
                    if (!TextUtils.isEmpty(newVersion)) {
                        compareVersions(newVersion);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRestRequestCallback(File outputFile, String fragmentTag, int requestCode, int responseCode) {
    }

    /**
     * Removes the first entry with the id from the list only and leaves the database unchanged. It
     * is used for placeholders and for apps already deleted from the database.
     */
    private void removeAppAndNotifyAdapter(String appId) {
        for (Iterator<JalvoRaApp> jalvoraIterator = jalvoRaApps.iterator(); jalvoraIterator.hasNext(); ) {
            final JalvoRaApp tempApp = jalvoraIterator.next();
            if (tempApp.getId().equals(appId)) {
                jalvoraIterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Swaps the entry in place if present, stores it, then rebuilds the list from the database so
     * it matches the stored state and order.
     */
    private void replaceJalvoraApp(String appId, JalvoRaApp jalvoRaApp) {
        int position = -1;
        for (JalvoRaApp temp : jalvoRaApps) {
            if (temp.getId().equals(appId)) {
                position = jalvoRaApps.indexOf(temp);
                break;
            }
        }
        if (position != -1) {
            jalvoRaApps.set(position, jalvoRaApp);
        }

        // Adding the currently loaded app to the table
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
        // The app's own scan date is set to the same moment, so the object matches what is stored.
        final GregorianCalendar gregorianCalendar = jalvoRaApp.getScanDate();
        final Date d = new Date();
        gregorianCalendar.setTime(d);
        final String dateString = sdf.format(d);

        AppsListSQLiteHelper.getInstance(getApplicationContext()).createOrUpdateAppEntry(jalvoRaApp.getId(), jalvoRaApp.getAppName(), dateString, jalvoRaApp.getImageAppIconURI());
        // Clearing and refilling keeps the list object that was passed to the adapter instead of
        // creating a new one.
        jalvoRaApps.clear();
        jalvoRaApps.addAll(AppsListSQLiteHelper.getInstance(getApplicationContext()).getAllApps());
        if (jalvoRaApps.isEmpty() && deeplinkApp.toString().isEmpty()) {
            addFooterView();
        }
        Collections.sort(jalvoRaApps);
        adapter.notifyDataSetChanged();

    }

    /**
     * Shows the message as a long toast.
     */
    private void displayErrorMessage(String message) {
        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
    }

}

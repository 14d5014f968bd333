package com.jalvora.id_770933262200604040.modules.mWeb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.application.util.APSModuleClasses;
import com.jalvora.id_770933262200604040.application.util.JsonHelper;
import com.jalvora.id_770933262200604040.application.util.Log;
import com.jalvora.id_770933262200604040.graphics.LoadingView;
import com.jalvora.id_770933262200604040.modules.MainFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines the mWeb Module
 */
public class MWeb extends MainFragment {

    /**
     * Built once and kept across view re-creation; a null value marks the first onCreateView for
     * this fragment instance. Its views share one MutableContextWrapper, which each later
     * onCreateView points at the current activity.
     */
    FrameLayout flContainer;
    Handler handler;
    ProgressWheel progressBarLoader;
    private WebView mWebview;
    private String baseURL = "";
    private boolean firstLoad = true;
    private NavigationMode navigationMode;
    private boolean didAnim = false;
    /**
     * Ends the first-load window. It is posted 300 ms after checkFirstLoad starts a load or
     * onResume reopens the window, and after it runs, URL changes are no longer loaded inside the
     * WebView by checkFirstLoad.
     */
    private Runnable runnableTimeCheck = new Runnable() {
        @Override
        public void run() {
            firstLoad = false;
        }
    };

    /**
     * Inflate the inner view, based on the module class and run the initialization.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        JsonHelper.DesignHelper designHelper = getLayoutHelper();

        // setRetainInstance below keeps this fragment, so later calls reach the else branch and
        // reuse the same container and WebView, moved over to the new activity.
        if (flContainer == null) {
            //Set this when the device orientation changes.
            setRetainInstance(true);
            MutableContextWrapper viewContext = new MutableContextWrapper(getActivity());

            // The container holds the WebView and then the loader, so the loader is drawn on top
            // until onPageFinished hides it.
            flContainer = new FrameLayout(viewContext);
            flContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            flContainer.setForegroundGravity(Gravity.CENTER);

            // Initialize a new WebView
            mWebview = new WebView(viewContext);

            // Calculate width and height of the WebView
            mWebview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            flContainer.addView(mWebview);

            // Handle js and WebViewClient clicks
            WebSettings webSettings = mWebview.getSettings();
            // Scripts, DOM storage, database and app cache are turned on so pages relying on them
            // work inside the module.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
            //Use the default cache behaviour.
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            //Hide the WebView until it is fully loaded.
            mWebview.setVisibility(View.INVISIBLE);
            /* MAKE THE LOADING BAR */
            int progressTint = Color.parseColor(designHelper.getContent().getColors().getTopbarBackground());
            // The loader is tinted with the top bar background colour; parseColor throws if that
            // design value is not a valid colour string.
            progressBarLoader = LoadingView.getLoadingView(viewContext, progressTint);
            flContainer.addView(progressBarLoader);

        } else {
            // A retained view may still belong to the previous container, and a view with a parent
            // cannot be added again, so it is detached before being returned. Its context now
            // follows the current activity, so the destroyed one is not kept.
            ((MutableContextWrapper) flContainer.getContext()).setBaseContext(getActivity());
            ViewGroup parent = (ViewGroup) flContainer.getParent();
            if (parent != null) {
                parent.removeView(flContainer);
            }
        }

        super.onCreateView(inflater, container, savedInstanceState);

        return flContainer;
    }

    /**
     * Handle module class reloads
     */
    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        // With no module data there is nothing to load, so the blank WebView is shown and the
        // loader removed.
        if (moduleData == null) {
            mWebview.setVisibility(View.VISIBLE);
            progressBarLoader.setVisibility(View.GONE);
        } else {
            JSONObject entryClass = null;

            try {
                //Pass the first entry's class.
                entryClass = moduleData.getModuleClasses();
                // Throws JSONException when "web" is missing or empty or its first entry has no
                // "url"; the catch below then shows the no-content layout.
                initializeWebModule(entryClass);
            } catch (JSONException e) {
                e.printStackTrace();
                //Did not get classes for the webmodule.
                showNoContentLayout(flContainer, null, R.string.no_content_available);
                return;
            }
            // Only reached when initialization did not throw.
            hideNoContentLayout(flContainer, null, Gravity.TOP);
        }
    }

    /**
     * Initialize the webView with the proper class
     */
    private void initializeWebModule(JSONObject entryClass) throws JSONException {
        // Handle URLS based on navigation mode
        JSONObject web = entryClass.getJSONArray("web").getJSONObject(0);
        // Only the first element of the "web" array is used.
        baseURL = web.getString("url");
        String navigation;

        // An empty URL loads nothing; the WebView is just revealed.
        if (TextUtils.isEmpty(baseURL)) {
            mWebview.setVisibility(View.VISIBLE);
            progressBarLoader.setVisibility(View.GONE);
        } else {
            //If the user didn't write the URL with a protocol, add one.
            baseURL = baseURL.contains("://") ? baseURL : "http://" + baseURL;
            //Got us a legit baseURL.
            if (web.has("navigation")) {
                navigation = web.getString("navigation");
            } else {
                navigation = "";
            }
            //Pick the navigation mode, SAME by default.
            if (!TextUtils.isEmpty(navigation)) {
                // The value names an enum constant in any letter case, for example "new" gives
                // NEW; any other text makes valueOf throw, and SAME is used.
                try {
                    navigationMode = NavigationMode.valueOf(navigation.toUpperCase(Locale.ENGLISH));
                } catch (IllegalArgumentException e) {
                    navigationMode = NavigationMode.SAME;
                }
            } else {
                navigationMode = NavigationMode.SAME;
            }

            //Set all the WebViewClient privileges.
            mWebview.setWebViewClient(webViewClient);

            // checkUrl returns 0 only for http(s) addresses; every other scheme is handed to
            // interceptEvent.
            if (checkUrl(baseURL) == 0) {
                //Load the baseURL if it's got a legit protocol
                mWebview.loadUrl(baseURL);
                //Make sure we don't hang around in the webview for eternity
                checkFirstLoad(baseURL);
            } else { //Not a web URL, open it as an intent.
                interceptEvent(baseURL);
            }

        }
    }

    /**
     * Parse the SMS intent
     */
    private void intentSMS(String url) {
        // Expects "smsto:<contact>/<body>", for example "smsto:12345/hello" gives contact "12345"
        // and body "hello". Without a slash, as in "smsto:12345", the body stays empty.
        Pattern smsp = Pattern.compile("smsto:([^/]*)/?(.*)");
        Matcher m = smsp.matcher(url);
        String contact = "";
        String sms = "";
        while (m.find()) {
            contact = m.group(1);
            sms = m.group(2);
        }
        Uri uri = Uri.parse("sms:" + contact);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("sms_body", sms);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Parse the Mail intents
     */
    private void intentMail(MailTo mt) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
        i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
        i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
        // The message/rfc822 type limits the chooser to apps that handle email.
        i.setType("message/rfc822");
        startActivity(Intent.createChooser(i, "Choose an Email client :"));
    }

    /**
     * Intercept URL and start their own intents based on their types.
     */
    private boolean interceptEvent(String url) {
        // Returns true for every type except 0, so only plain web URLs fall through to the
        // navigation-mode handling.
        boolean haveIntercepted = true;

        switch (checkUrl(url)) {
            case 787878://Dial
                Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    startActivity(intentDial);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                }
                break;
            case 676767://Mail
                intentMail(MailTo.parse(url));
                break;
            case 898989://Sms
                intentSMS(url);
                break;
            case 191919://Intents
                if (url.startsWith("intent://")) {
                    url = url.replace("intent://", "http://");
                }
                //Let's try to gracefully display this url...
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("WEBMODULE", "Activity Not Found");
                    e.printStackTrace();
                    //Something didn't work... Here's some error handling !
                    Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) { //Should definitely be a URL if we're running this code, but just to make sure.
                    Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
            case 565656://Some other links shouldn't interact with the module
                String fileUrl = url.replaceAll("(?i)external:[/]*", "");
                //Now let's take it for a spin !
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("WEBMODULE", "Activity Not Found");
                    //Something didn't work... Here's some error handling !
                    Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), fileUrl), Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) { //Should definitely be a URL if we're running this code, but just to make sure.
                    Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), fileUrl), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
            default:
                haveIntercepted = false;
        }

        return haveIntercepted;
    }

    /**
     * Returns a type code that is matched in interceptEvent: 0 for web, and 191919 for anything
     * not recognised. Prefixes are tested in this order. mailto, tel and smsto are matched
     * case-sensitively, external and http case-insensitively, and "http" also matches "https".
     */
    private int checkUrl(String url) {
        //default value
        int type = 191919;

        if (url.startsWith("mailto:")) {
            type = 676767;
        } else if (url.startsWith("tel:")) {
            type = 787878;
        } else if (url.startsWith("smsto:")) {
            type = 898989;
        } else if (url.toLowerCase().startsWith("external:")) {
            type = 565656;
        } else if (!url.toLowerCase().startsWith("intent://") && url.toLowerCase().startsWith("http")) {
            //That's the only scenario that doesn't represent an intent.
            type = 0;
        }

        return type;
    }

    /**
     * Make sure we don't hang around in the WebView. If it's not our first load, check if url needs to be intercepted.
     * If it's our first load, we use the webview.
     *
     * @return true if this is not the first load
     */
    private boolean checkFirstLoad(String url) {
        // Returns true only after the first-load window has closed. In that case the pending timer
        // is cancelled and nothing is loaded here.
        boolean mustReturnToBaseUrl = false;

        //Handler is present and it's not the firstload
        if (handler != null && !firstLoad) {
            handler.removeCallbacks(runnableTimeCheck);
            mustReturnToBaseUrl = true;
        } else if (firstLoad) {
            handler = new Handler();
            handler.postDelayed(runnableTimeCheck, 300);
            mWebview.loadUrl(url);
        }

        return mustReturnToBaseUrl;
    }

    /**
     * WebViewClient
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Non-web schemes are always handled by interceptEvent, whatever the navigation mode.
            if (!interceptEvent(url)) {
                switch (navigationMode) {
                    case CONTENT: //Let the WebView handle the URL
                    case SAME:
                        view.loadUrl(url);
                        return false;
                    // After the first-load window nothing is loaded, and returning true below
                    // keeps the current page.
                    case DISABLED: //Regardless of which link clicked, load the baseURL.
                        checkFirstLoad(url);
                        break;
                    // NEW mode: during the first-load window the link still opens in the WebView,
                    // and after it the link goes to another app. getActivity is checked because
                    // the fragment may be detached.
                    default: //Load all links in other apps
                        if (checkFirstLoad(url) && getActivity() != null) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                Log.e("WEBMODULE", "Activity Not Found");
                                anfe.printStackTrace();
                                //Something didn't work... Here's some error handling !
                                Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                            } catch (NullPointerException e) {
                                Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                // Thrown when the target activity refuses this URI.
                                Snackbar.make(flContainer, getString(R.string.not_allowed_uri), Snackbar.LENGTH_LONG).show();
                            }
                        }
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            //Anim progressBar off, after the dummy layout
            if (!didAnim) {
                progressBarLoader.setAlpha(1.0f);
                progressBarLoader.animate()
                        .alpha(0.0f)
                        .setDuration(200)
                        .setListener(null)
                        .start();
                progressBarLoader.setVisibility(View.GONE);
                //Show the URL
                mWebview.setAlpha(1.0f);
                mWebview.setVisibility(View.VISIBLE);
                didAnim = true;
            }

            super.onPageFinished(view, url);
            // Called after every finished page, not only the first.
            setScreenShotReady();
        }
    };

    /**
     * Handle back press by the user
     */
    @Override
    public boolean onBackPressed() {
        boolean hasHandledBackPress;
        // WebView history is used first; only when it is empty does the back press go to the
        // parent handling.
        if (mWebview.canGoBack()) {
            mWebview.goBack();
            hasHandledBackPress = true;
        } else {
            //Webview can't go back. Let's let the MainActivity handle.
            hasHandledBackPress = super.onBackPressed();
        }

        return hasHandledBackPress;
    }

    @Override
    public void onResume() {
        // Reopens the first-load window, which closes 300 ms later as after the first load.
        firstLoad = true;
        handler = new Handler();
        handler.postDelayed(runnableTimeCheck, 300);
        didAnim = false;
        // The WebView only exists after onCreateView, so lifecycle calls can arrive before it is
        // created.
        if (mWebview != null) {
            mWebview.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mWebview != null) {
            mWebview.onPause();
        }
        super.onPause();
    }

    /**
     * Parsed from the "navigation" field in initializeWebModule; SAME is used when that field is
     * absent, empty or names no constant.
     */
    private enum NavigationMode {DISABLED, SAME, NEW, CONTENT}
}

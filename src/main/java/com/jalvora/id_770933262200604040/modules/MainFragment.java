package com.jalvora.id_770933262200604040.modules;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.jalvora.id_770933262200604040.ApplicationSpottr;
import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_770933262200604040.application.navigationmodes.MainViewAppSwipeTabs;
import com.jalvora.id_770933262200604040.application.navigationmodes.supporting.BackPressSwipeTabs;
import com.jalvora.id_770933262200604040.application.navigationmodes.supporting.OnBackPressSwipeTabsListener;
import com.jalvora.id_770933262200604040.application.util.APSModuleClasses;
import com.jalvora.id_770933262200604040.application.util.JsonHelper;
import com.jalvora.id_770933262200604040.application.util.Log;
import com.jalvora.id_770933262200604040.application.util.ModuleHandler;
import com.jalvora.id_770933262200604040.application.util.Response;
import com.jalvora.id_770933262200604040.enduser.SocialActivity;
import com.jalvora.id_770933262200604040.enduser.SocialUser;
import com.jalvora.id_770933262200604040.enduser.SocialUserManager;
import com.jalvora.id_770933262200604040.font.CustomTextView;
import com.jalvora.id_770933262200604040.networking.Rest;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

/**
 *
 * Abstract superclass for all modules
 *
 */
public  abstract class MainFragment extends Fragment implements OnBackPressSwipeTabsListener{
    /**
     * Set in onCreate from the host activity's Application; getLayoutHelper fills it lazily if it
     * is read before that.
     */
    protected ApplicationSpottr applicationContext;
    private String modID;
    /**
     * Only the base onPrepareView sets this, so overrides that skip super leave it false and get
     * prepared again on every redraw.
     */
    private boolean mViewPrepared = false; // prevents multiple preparations of the view
    protected Bundle  mSavedInstanceState = null;

    /**
     * Three states: null means setUserVisibleHint has not run yet. onAttachToContext replays a
     * hint that arrived before attach.
     */
    private Boolean isVisible = null; //setUserVisibleHint can be called before onCreateView, keep a note of it
    /**
     * Stays null until the host casts to both listeners in onAttachToContext. It is never reset to
     * false.
     */
    private Boolean hasContext = null; //set once the fragment has been attached to its context

    public MainFragment() {
    }

    /**
     * Use this to avoid multiple preparations of the view which in turn might lead to unwanted behavior
     * Classes overriding {@link #onPrepareView(APSModuleClasses)} must call through to it so that
     * the view is marked as prepared
     */
    public boolean isViewPrepared(){
        return mViewPrepared;
    }

    protected void onPrepareView(APSModuleClasses moduleClasses) {
        mViewPrepared = true;
    }

    public void onFocusLost() {
    }

    /**
     * Redraws the view with the given module data, preparing it first if that hasn't happened yet
     */
    public void onRedrawView(APSModuleClasses moduleClasses) {
        // Prepares at most once; later redraws go straight to the subclass override.
        if(!mViewPrepared)
            onPrepareView(moduleClasses);
    }

    @Override
    public boolean onBackPressed() {
        // Only a swipe-tabs host delegates back presses. Any other host gets false and handles the
        // press itself.
        if(getActivity() instanceof MainViewAppSwipeTabs){
            BackPressSwipeTabs backPressSwipeTabs = new BackPressSwipeTabs(this);
            return backPressSwipeTabs.onBackPressed();
        }
        return false;
    }

    public interface OnActivityInteractionListener {
        void subscribeToLiveUpdate(String modID);
        void unsubscribeFromLiveUpdate(String modID);
        void startModuleDownload(String[] moduleIDs, String[] entryClass, int dialogType);
        void didOpenModule(String id, String typeID);
        void changeFragmentInModule(String moduleID, String typeID);
        void changeFragmentInModule(Fragment fragment, String moduleID, boolean addToBackstack);
        void restRequest(Rest.Builder restRequestBuilder, String activityHandler, int handlerId);
        void restRequest(Rest.Builder restRequestBuilder, String activityHandler, int handlerId,
                File downloadFile);
        void restRequest(ArrayList<Rest.Builder> restRequests, String activityHandler, int handlerId);
        void openedProductModule();
        void closedProductModule();
        void setScreenShotReady();


    }

    public interface OnTitleChangedListener {
        void onTopBarTitleChanged(String newTitle);
    }

    /**
     * Each fragment keeps its own, and each attach overwrites them with its current host activity.
     */
    private OnActivityInteractionListener mCallbackActivityInteraction;
    private OnTitleChangedListener mCallbackTitleChanged;

    public void setModID(String modID){
        this.modID = modID;
    }

    /**
     * this is the moduleID
     * @return the moduleID of this fragment or the tag if modID is null
     */
    public String getModID() {
        // Falls back to the fragment tag when setModID was never called.
        return modID != null ? modID : getTag();
    }

    /**
     *
     * @return true if the fragment is hosted by an Activity of type MainViewAppSwipeTabs
     */
    protected boolean isSwipeTabs(){
        //noinspection SimplifiableIfStatement
        if (context instanceof MainViewAppSwipeTabs){
            // context is null until attach, so this returns false before onAttachToContext runs.
            return true;
        }
        else return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the host activity's Application to be an ApplicationSpottr; otherwise this cast
        // throws.
        applicationContext = (ApplicationSpottr) getActivity().getApplication();
    }

    /**
     * Remember to call this at the beginning of the onCreateView() of any other fragment extending this class
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        String modID = getModID();
        // In swipe tabs, subscription follows the visibility hint instead. Otherwise it starts
        // here and ends in onPause.
        if(!isSwipeTabs()){
            mCallbackActivityInteraction.subscribeToLiveUpdate(modID);
        }

        // When no module is stored for this ID, initialization, title and open-tracking are all
        // skipped.
        APSModuleClasses mc = ModuleHandler.getModule(getActivity(),modID,
                getAppId());

        if (mc != null) {
            initializeFragment(mc);

            //get data from disk and try to redraw, all modules that need to know when backend changes rely on this
            getModuleDataAndRedraw(modID);

            // Stays empty if the module data has no name or the data itself is null.
            String modTitle = "";
            try {
                modTitle = mc.getModuleData().getString("name");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            mCallbackTitleChanged.onTopBarTitleChanged(modTitle);
            // Reported only on first creation, not when the fragment is recreated from saved
            // state.
            if (savedInstanceState == null) {
                mCallbackActivityInteraction.didOpenModule(mc.getModuleID(), mc.getModuleTypeID());
            }
        }
        // The base creates no view; subclasses build and return their own.
        return null;
    }

    /**
     * Will the fragment be visible in the current pager tab?
     * In swipe tabs mode, live updates are subscribed to while visible and unsubscribed from otherwise.
     * @param isVisibleToUser true if the fragment is visible to the user and false if it is not
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("MAINFRAGMENT", "user visible hint called: "+isVisibleToUser+" \nmodID: "+getModID());
        isVisible = isVisibleToUser;
        // Before attach the hint is only recorded in isVisible; onAttachToContext acts on it
        // later.
        if (hasContext != null && isSwipeTabs() && isVisibleToUser) {
            Log.d("MAINFRAGMENT", "subscribing to: "+getModID());
            mCallbackActivityInteraction.subscribeToLiveUpdate(getModID());

        } else if (hasContext != null && isSwipeTabs() && !isVisibleToUser) {
            Log.d("MAINFRAGMENT", "unsubscribing from: "+getModID());
            mCallbackActivityInteraction.unsubscribeFromLiveUpdate(getModID());
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /**
     * Maps a null ID to "", so module storage and user lookups always receive a non-null key.
     */
    public String getAppId() {
        String id = applicationContext.getHelper().getId();
        if (id==null) {
            id = "";
        }
        return id;
    }

    /**
     * Called from activity when a module has been downloaded
     */
    public void onModuleDownloaded(String modID, String modJSON) {
        // Saves first so that the following getModule reads the JSON just downloaded.
        ModuleHandler.saveModule(getActivity(),getAppId(),modID,modJSON);

        //get module classes data and the overriding fragment
        APSModuleClasses mc = ModuleHandler.getModule(getActivity(),modID,getAppId());
        initializeFragment(mc);
        //get module data and redraw fragment with it
        getModuleDataAndRedraw(modID);
    }

    /*
     *This is where the fragment should be configured. Called from onCreateView and when the module has been downloaded
     */
    protected void initializeFragment(APSModuleClasses mc) {
        try {
            // Only JSONException is caught here. A missing name leaves the top-bar title
            // unchanged.
            String modTitle = mc.getModuleData().getString("name");
            mCallbackTitleChanged.onTopBarTitleChanged(modTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Attaches the app ID to crash reports for this session.
        Crashlytics.log("APP ID: " + getAppId());
    }



    protected void setTitle(String modTitle){
        mCallbackTitleChanged.onTopBarTitleChanged(modTitle);
    }

    /**
     * This method searches for the correct fragment which will be redrawn if it exists
     * (is still in the back stack). It will then send the module data which resides on disk.
     * The redraw method of the actual fragment might not do anything if the view hasn't been prepared
     * before
     */
    protected void getModuleDataAndRedraw(String modID) {
        // Looks up whichever fragment the host currently registers for modID, which need not be
        // this one. The host must be a MainActivityApplication, or the cast throws.
        MainFragment f = (MainFragment) ((MainActivityApplication) getActivity()).getFragmentByModId(modID);
        APSModuleClasses moduleClasses = ModuleHandler.getModule(getActivity(),modID
                ,getAppId());
        // Redraws only a fragment that is still added and only when the module exists on disk.
        if(f!=null && f.isAdded() && moduleClasses != null){
            f.onRedrawView(moduleClasses);
        }

    }

    public void startModuleDownload(String[] moduleIDs, String[] entryClasses) {
        // Default download dialog key, passed through unchanged to the activity.
        startModuleDownload(moduleIDs, entryClasses, 545699);
    }

    protected void startModuleDownload(String moduleIDs[], String[] entryClass, int downloadDialogKey){
        mCallbackActivityInteraction.startModuleDownload(moduleIDs,entryClass,downloadDialogKey);
    }

    /**
     * Used to switch the fragment in the modulecontainer frame layout
     */
    public void switchFragmentInContainer(String moduleID, String typeID) {
        mCallbackActivityInteraction.changeFragmentInModule(moduleID, typeID);
    }

    /**
     * A version of switchFragmentInContainer that will allow the fragment to be added onto the back stack
     */
    protected void switchFragmentInContainer(Fragment fragment, String moduleID,boolean addToBackstack) {
        mCallbackActivityInteraction.changeFragmentInModule(fragment,moduleID,addToBackstack);
    }

    /**
     * Make a rest request.
     * @param restRequest the request
     * @param activityHandler the tag of the fragment that will be notified
     * @param handlerId an id to be able to determine which rest request the fragment has gotten the response for
     */
    protected void restRequest(Rest.Builder restRequest, String activityHandler, int handlerId){
        mCallbackActivityInteraction.restRequest(restRequest, activityHandler, handlerId);
    }

    protected void restRequest(ArrayList<Rest.Builder> restRequests, String activityHandler, int handlerId){
        mCallbackActivityInteraction.restRequest(restRequests, activityHandler, handlerId);
    }

    /**
     * Make a rest request that downloads a file to the downloadDirectory
     */
    protected void restRequest(Rest.Builder restRequest, String activityHandler, int handlerId,
            File downloadDirectory){
        mCallbackActivityInteraction.restRequest(restRequest, activityHandler,handlerId,
                downloadDirectory);
    }

    protected void openLogin(String mode){
        Intent loginActivity = new Intent(getActivity(), SocialActivity.class);
        loginActivity.putExtra("mode",mode);
        // This class only forwards onActivityResult to super, so subclasses must match this
        // request code to handle the login result.
        startActivityForResult(loginActivity,1113322);
    }

    protected SocialUser getSocialUser(){
        SocialUserManager sum = new SocialUserManager(getActivity(),getAppId());
        return sum.getCurrentUser();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Use in case a product module is opened and you need the application's context to behave
     * accordingly
     */
    protected void openedProductModule(){
        mCallbackActivityInteraction.openedProductModule();
    }

    /**
     * Use in case you want to notify the activity that the outer product module of this one was closed
     */
    protected void closedProductModule(){
        mCallbackActivityInteraction.closedProductModule();
    }

    protected void setScreenShotReady(){
        mCallbackActivityInteraction.setScreenShotReady();
    }

    /**
     * Called when the server returns with a response. Override to handle it.
     */
    public void onRestRequestCallback(ArrayList<Response> response, int handlerId){}

    public void onRestRequestCallback(File downloadFile,int handlerId,int statusCode){}


    protected JsonHelper.DesignHelper getLayoutHelper(){
        if(applicationContext == null){
            // Covers calls made before onCreate has assigned the field.
            applicationContext = (ApplicationSpottr) getActivity().getApplicationContext();
        }
        return applicationContext.getDesignHelper();
    }

    protected JsonHelper getHelper(){
        return applicationContext.getHelper();
    }

    @Override
    public void onPause() {
        // Pairs with the subscribe in onCreateView for hosts that are not swipe tabs.
        if(!isSwipeTabs())
            mCallbackActivityInteraction.unsubscribeFromLiveUpdate(getModID());
        // Hides the action bar drop-down and shows the title again, so the next module starts with
        // a plain title.
        AppCompatSpinner dropDown =  (AppCompatSpinner) getActivity().findViewById(R.id.actionbar_spinner);
        if(dropDown != null && dropDown.getVisibility() == View.VISIBLE){
            dropDown.setVisibility(View.GONE);
            CustomTextView title = (CustomTextView) getActivity().findViewById(R.id.actionbar_title);
            if(title != null){
                title.setVisibility(View.VISIBLE);
            }
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Filled on attach; showNoContentLayout derives its image scale from it.
     */
    private DisplayMetrics metrics;
    private Context context;

    /**
     * From M on, the framework calls both onAttach overloads. The Activity overload therefore only
     * forwards on older releases, so onAttachToContext runs once per attach.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * Required for version api < M
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context){
        this.context = context;
        metrics = getResources().getDisplayMetrics();
        // For other contexts the callbacks are left as they were and hasContext stays null.
        if(context instanceof AppCompatActivity){
            try {
                mCallbackActivityInteraction = (OnActivityInteractionListener) context;
                mCallbackTitleChanged = (OnTitleChangedListener)context;
                hasContext = true;
                // Replays a visibility hint received before attach, which setUserVisibleHint could
                // not act on yet.
                if (isVisible != null) {
                    if (hasContext && isSwipeTabs() && isVisible) {
                        Log.d("MAINFRAGMENT", "subscribing to: "+getModID());
                        mCallbackActivityInteraction.subscribeToLiveUpdate(getModID());

                    } else if (hasContext && !isVisible) {
                        Log.d("MAINFRAGMENT", "unsubscribing from: "+getModID());
                        mCallbackActivityInteraction.unsubscribeFromLiveUpdate(getModID());
                    }
                }
            } catch (ClassCastException e) {
                // If a cast fails, hasContext stays null and later visibility hints are only
                // recorded.
                Log.e("MAINFRAGMENT", getActivity().toString()
                        + " Must implement OnActivityInteractionListener");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This calls Fragment.isVisible(), not the isVisible field. It rebinds the
        // callbacks to this host and replays the subscription when the fragment is shown again.
        if(isVisible()){
            onAttachToContext(getActivity());
        }
    }

    /**
     * In case there is no content for this module and your fragment implementation is set up
     * accordingly, we offer you the option to show a simple layout where a relevant image and
     * text message are shown instead.
     * <p>
     * This method takes care of all the selecting and detaching of the existing view.
     *
     * @param moduleContainer is the parent of your module fragment view hierarchy root.
     * @param messageFormat string resource id that should describe that the module has no content
     */
    protected void showNoContentLayout(ViewGroup moduleContainer, ScrollView scrollViewContainer,
                                       int messageFormat) {
        // Remove any previous no content view as delete and create new.
        View v = moduleContainer.findViewWithTag("NO_CONTENT_TAG");
        // Removes an earlier no-content view so repeated calls don't stack them.
        if (v != null) {
            moduleContainer.removeView(v);
        }
        // Existing children are hidden rather than removed; hideNoContentLayout makes them visible
        // again.
        if(scrollViewContainer == null){
            int childrenNr = moduleContainer.getChildCount();
            for(int i = 0; i < childrenNr; i ++){
                moduleContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }
        LinearLayout rootView = new LinearLayout(moduleContainer.getContext());
        rootView.setTag("NO_CONTENT_TAG");
        rootView.setOrientation(LinearLayout.VERTICAL);
        AppCompatImageView imageView = new AppCompatImageView(moduleContainer.getContext());
        imageView.setImageResource(R.drawable.ic_no_content);
        imageView.setAlpha(0.2f);
        // Integer division by 160: 480 dpi gives 3, 240 dpi gives 1 (1.5 truncated), and anything
        // below 160 dpi gives 1 as well.
        int scale = Math.max(1, metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        // At scale 3 the icon is drawn six times its size.
        imageView.setScaleX(2*scale);
        imageView.setScaleY(2*scale);
        imageView.setPadding(10*scale,70*scale,10*scale,70*scale);
        rootView.addView(imageView);
        CustomTextView text = new CustomTextView(moduleContainer.getContext());
        text.setFontProperties(applicationContext.getDesignHelper().getContent().getFonts().getSubtitle());
        text.setColor(applicationContext.getDesignHelper().getContent().getColors().getSubtitle());
        text.setText(messageFormat);
        text.setGravity(Gravity.CENTER);
        text.setAlpha(0.2f);
        rootView.addView(text);
        // Only these four container types receive the view. For any other type without a scroll
        // container, the children are hidden and nothing is added.
        if(moduleContainer instanceof LinearLayout && scrollViewContainer == null){
            ((LinearLayout)moduleContainer).setGravity(Gravity.CENTER);
            moduleContainer.addView(rootView);

        }else if(moduleContainer instanceof RelativeLayout && scrollViewContainer == null){
            ((RelativeLayout)moduleContainer).setGravity(Gravity.CENTER);
            moduleContainer.addView(rootView);

        }else if(moduleContainer instanceof FrameLayout && scrollViewContainer == null){
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            moduleContainer.addView(rootView,params);
        }else if(moduleContainer instanceof CoordinatorLayout && scrollViewContainer == null){
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            moduleContainer.addView(rootView, params);
        }

        // The scroll container's content is replaced entirely and set to fill its viewport, so the
        // message centers on screen.
        if(scrollViewContainer != null){
            Log.d("MAINFRAGMENT","instance of root: "+moduleContainer.getClass().getCanonicalName());
            scrollViewContainer.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            scrollViewContainer.setLayoutParams(params);
            scrollViewContainer.setPadding(0,0,0,0);
            scrollViewContainer.setFillViewport(true);
            rootView.setGravity(Gravity.CENTER);
            scrollViewContainer.addView(rootView);
            // Color.parseColor throws IllegalArgumentException if the design's background string
            // is not a color it recognizes.
            rootView.setBackgroundColor(Color.parseColor(applicationContext.getDesignHelper()
                    .getContent().getColors().getBackground()));
        }
    }

    /**
     * This hides the no content layout and has the effect of redrawing the view if needed but
     * not losing the opportunity to show the no content layout again in case this goes back
     * from a loading state to a no content state.
     *
     * @param moduleContainer that has the no content view fragment layout added as child.
     * @param gravity after redraw to refresh in which position the views should be in
     */
    protected void hideNoContentLayout(ViewGroup moduleContainer, ViewGroup childToAdd, int gravity) {
        Log.d("MAINFRAGMENT","(hide) instance of root: "+moduleContainer.getClass().getCanonicalName());
        ViewGroup v = (ViewGroup) moduleContainer.findViewWithTag("NO_CONTENT_TAG");
        if(v!= null)
            Log.d("MAINFRAGMENT","Found the no content view with visibility "+v.getVisibility());
        // Does nothing unless the no-content view is present and not GONE.
        if (v != null && v.getVisibility() != View.GONE) {
            moduleContainer.removeView(v);
            // Counted after the no-content view is removed and before childToAdd is appended.
            int childrenNr = moduleContainer.getChildCount();
            if(childToAdd != null)
                moduleContainer.addView(childToAdd);
            // With childToAdd, indices 0 to childrenNr are shown, the new one included. For
            // example, with 2 children plus the new one, indices 0, 1 and 2 are shown.
            for(int i = 0; i < (childToAdd!=null ? childrenNr + 1 : childrenNr); i ++){
                Log.d("MAINFRAGMENT","making child "+i+" visible");
                moduleContainer.getChildAt(i).setVisibility(View.VISIBLE);
                if(moduleContainer instanceof LinearLayout){
                    ((LinearLayout)moduleContainer).setGravity(gravity);

                }else if(moduleContainer instanceof RelativeLayout){
                    ((RelativeLayout)moduleContainer).setGravity(gravity);

                }else if(moduleContainer instanceof FrameLayout){
                    // Replaces the container's own layout params, not those of its children.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = gravity;
                    moduleContainer.setLayoutParams(params);

                }
            }

        }
    }

}

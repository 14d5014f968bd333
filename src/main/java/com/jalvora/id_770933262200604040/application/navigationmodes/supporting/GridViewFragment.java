/*
 * Shows the app's modules as a three-column grid menu with an optional logo header and background
 * image, plus a settings popup and, when enabled, a login popup, all styled from the app's design
 * data. The fragment retains its instance and view, so onCreateView inflates only once, and on
 * every call it reruns doInitialSetup, which rebuilds the adapter, the header and the settings
 * menu from the application context. onAttachToContext repoints the retained views at the new
 * activity. Choosing a grid or settings entry resolves the module's fragment class, swaps it into
 * the container and reports the MenuItems to the activity through GridMenuCallBacks.
 */
package com.jalvora.id_770933262200604040.application.navigationmodes.supporting;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvora.id_770933262200604040.ApplicationSpottr;
import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.application.util.APSImageView;
import com.jalvora.id_770933262200604040.application.util.APSModuleClasses;
import com.jalvora.id_770933262200604040.application.util.EcommerceSettings;
import com.jalvora.id_770933262200604040.application.util.JsonHelper;
import com.jalvora.id_770933262200604040.application.util.Log;
import com.jalvora.id_770933262200604040.application.util.ModuleHelper;
import com.jalvora.id_770933262200604040.application.util.ScreenSize;
import com.jalvora.id_770933262200604040.application.util.Units;
import com.jalvora.id_770933262200604040.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_770933262200604040.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_770933262200604040.enduser.SocialLoginFragment;
import com.jalvora.id_770933262200604040.enduser.SocialProfileFragment;
import com.jalvora.id_770933262200604040.enduser.SocialUser;
import com.jalvora.id_770933262200604040.enduser.SocialUserManager;
import com.jalvora.id_770933262200604040.font.IonIconsTextView;
import com.jalvora.id_770933262200604040.modules.GenericContentFragment;
import com.jalvora.id_770933262200604040.modules.MainFragment;
import com.jalvora.id_770933262200604040.modules.ModulesList;
import com.jalvora.id_770933262200604040.translation.CommonLoginTranslation;
import com.jalvora.id_770933262200604040.translation.LoginTranslation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GridViewFragment extends MainFragment {

    private static final String TAG = GridViewFragment.class.getSimpleName();

    /**
     * Registry singleton that onMenuItemClicked uses to map a module type to its fragment class.
     */
    private final ModulesList modulesList = ModulesList.getInstance();
    GridViewNavigationAdapter adapter;
    /**
     * First visible grid position saved by onSaveInstanceState; -1 means nothing was saved yet, so
     * onCreateView skips restoring the scroll.
     */
    int index = -1;
    /**
     * Pixel offset of the first visible child's top, restored together with index on Lollipop and
     * later.
     */
    int topPos;
    View childView;
    APSImageView imageViewLogo;
    IonIconsTextView settingsButton;
    IonIconsTextView ionSocialIcon;
    private HeaderGridView gridView;
    /**
     * Root view, inflated once and kept with the retained instance; it is null until the first
     * onCreateView.
     */
    private View v;
    /**
     * Set in onAttachToContext only when the fragment is attached to an AppCompatActivity;
     * onMenuItemClicked calls it after each navigation.
     */
    private GridMenuCallBacks callBacks;
    private JsonHelper.DesignHelper designHelper;
    private FrameLayout flViewHolder;
    private JsonHelper appInfoHelper;
    private ApplicationSpottr applicationContext;
    /**
     * Settings entries, rebuilt by getMenuItems and extended by updateSettingsMenu; the settings
     * click listener finds the chosen entry here by matching its hashCode to the menu item id.
     */
    private Set<MenuItems> settingsMenuItems;
    /**
     * Replaced by updateSettingsMenu on every doInitialSetup, so the settings button always shows
     * the latest popup.
     */
    private PopupMenu popupMenu;
    /**
     * The fixed privacy entry opens the privacy policy URL from resources with ACTION_VIEW. The
     * ecommerce terms entry, when it has HTML, opens that HTML in a GenericContentFragment. Any
     * other entry navigates the same way as a grid tap.
     */
    PopupMenu.OnMenuItemClickListener onSettingsMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The id was assigned from the hashCode of the same string in updateSettingsMenu, and
            // equal strings give equal hash codes.
            if (item.getItemId() == "PRIVACYNEW".hashCode()) {
                String url = getString(R.string.privacy_policy_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } else {
                for (MenuItems i : settingsMenuItems) {
                    // Menu ids were set from each entry's hashCode. MenuItems does not override
                    // hashCode, so this matches the very instance that was added to the menu.
                    if (i.hashCode() == item.getItemId()) {
                        // An entry counts as the terms page only when ecommerce settings exist,
                        // its name equals the terms label and it carries HTML; otherwise it falls
                        // through to module navigation.
                        if (applicationContext.getEcommerceSettings() != null && (i.getItemName().equals(applicationContext.getEcommerceSettings().getCheckoutFields().getViewTerms())) && !TextUtils.isEmpty(i.getHtmlString())) {

                            GenericContentFragment genericContentFragment = new GenericContentFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("html", i.getHtmlString());
                            bundle.putString("title", i.getItemName());
                            genericContentFragment.setArguments(bundle);
                            FragmentManager frgManager = getFragmentManager();
                            // Replaces whatever sits in this fragment's container and adds a
                            // back-stack entry, so Back returns to the grid.
                            frgManager.beginTransaction()
                                    .replace(getId(), genericContentFragment, i.getItemName())
                                    .addToBackStack(null).commit();
                            break;
                        }
                        onMenuItemClicked(i);
                        break;
                    }
                }
            }
            // Every choice is acted on above, yet false is returned for all of them.
            return false;
        }
    };
    View.OnClickListener onClickListenerSettings = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            popupMenu.show();
        }

    };
    /**
     * A grid tap reads its item through the parent's adapter at the tapped position, and a
     * position that yields null is ignored.
     */
    AdapterView.OnItemClickListener onMenuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MenuItems currentItem = (MenuItems) parent.getAdapter().getItem(position);
            if (currentItem != null) {
                onMenuItemClicked(currentItem);
            }
        }
    };

    /**
     * Caches the design helper and the app's JsonHelper, which onCreateView needs. The application
     * context must be an ApplicationSpottr, or the cast fails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        designHelper = getLayoutHelper();
        applicationContext = (ApplicationSpottr) getActivity()
                .getApplicationContext();
        appInfoHelper = applicationContext.getHelper();

    }

    /**
     * Every call reapplies the padding, layout params, design and adapter, then restores the saved
     * scroll position and sets up the login icon, whether the view is new or retained.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Retain this fragments instance (for orientation changes)
        setRetainInstance(true);
        // The view is inflated and the grid created only once, on a MutableContextWrapper that
        // onAttachToContext points at each new activity. Later calls reuse the retained view and
        // only detach it from its old parent.
        if (v == null) {
            MutableContextWrapper viewContext = new MutableContextWrapper(getActivity());
            v = inflater.cloneInContext(viewContext).inflate(R.layout.application_fragment_main,
                    container, false);

            flViewHolder = (FrameLayout) v.findViewById(R.id.frameLayoutMain);
            flViewHolder.setForegroundGravity(Gravity.CENTER);
            settingsButton = (IonIconsTextView) v
                    .findViewById(R.id.faSettings);
            ionSocialIcon = (IonIconsTextView) v
					.findViewById(R.id.faLogin);
            
            // The grid is built on the same wrapper as the inflated layout, so onAttachToContext
            // can cast its context back to MutableContextWrapper. Three columns match the
            // adapter's cells, each a third of the screen width.
            gridView = new HeaderGridView(viewContext);
            gridView.setFastScrollEnabled(false);
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setNumColumns(3);			
			// Add view to frame before its last child
			flViewHolder.addView(gridView, flViewHolder.getChildCount() - 1);
        } else {
            // Detach the retained view from its previous parent
            ViewGroup parentView = (ViewGroup) v.getParent();
            if (parentView != null) {
                parentView.removeView(v);
            }
        }
		gridView.setPadding(Units.pxToDp(getActivity(), 15), 0,
				Units.pxToDp(getActivity(), 15), 0);
		gridView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

        // This runs on every call, including reuse of the retained view, so the background,
        // adapter, header and settings popup are rebuilt each time.
        doInitialSetup();
        // setSelectionFromTop keeps the saved pixel offset of the first row. Before Lollipop only
        // setSelection is used, which scrolls that item to the top without the offset. The NewApi
        // suppression covers this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (index != -1) {
                gridView.setSelectionFromTop(index, topPos);
            }
        } else {
            if (index != -1) {
                gridView.setSelection(index);
            }
        }

		Log.d(TAG, "setupSocial");
        // Without an "auth" extra feature the login icon stays hidden and no login popup is built.
        if (getHelper().getExtraFeatureByType("auth") == null) {
            ionSocialIcon.setVisibility(View.GONE);
        } else {
            // Color.parseColor throws IllegalArgumentException if the design's text color is not a
            // parseable color string.
            ionSocialIcon.setTextColor(Color.parseColor(designHelper.getMenu().getColors().getText()));
            ionSocialIcon.setVisibility(View.VISIBLE);
			Log.i(TAG, "Building menu");
            // The popup is created once per view setup, but its items are refilled on each tap, so
            // a login or logout between taps is picked up.
            final PopupMenu loginMenu = new PopupMenu(getActivity(), ionSocialIcon);
            ionSocialIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
                    SocialUserManager sm = new SocialUserManager(getActivity(), ((ApplicationSpottr) getActivity().getApplication()).getHelper().getId());
					SocialUser user = sm.getCurrentUser();

					loginMenu.getMenu().clear();
					// If a user is logged in, show profile, otherwise show login
					if (user == null || user.getType().equals("anonymous")
							|| user.isExpired()) {
						// Item ids 0, 1 and 2 stand for login, profile and logout, and the
						// listener below switches on them.
						loginMenu.getMenu().add(0, 0, 0, R.string.login);
					} else {
						loginMenu.getMenu().add(0, 1, 0, R.string.profile);
						// Logout option
						loginMenu.getMenu().add(0, 2, 0, R.string.logout);
					}
					loginMenu.show();
				}
			});

			// set click listener to menu item for profile, logout and login
			loginMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
                    SocialUserManager sm = new SocialUserManager(getActivity(), ((ApplicationSpottr) getActivity().getApplicationContext()).getHelper().getId());
					SocialUser user = sm.getCurrentUser();
					Fragment frg = null;
					FragmentManager frgManager = getFragmentManager();
					if (frgManager == null) {
						frgManager = getFragmentManager();
					}
					FragmentTransaction ft = frgManager.beginTransaction();
					// The user is read again when an item is chosen. The profile screen receives
					// that user as a Parcelable argument under "user", and both the login and
					// profile screens replace this fragment's container with a back-stack entry.
					switch (item.getItemId()) {
						case 0:
                            frg = new SocialLoginFragment();
                            ft.replace(getId(), frg, "social_login").addToBackStack(null).commit();
							return true;
						case 1:
							frg = new SocialProfileFragment();
							Bundle args = new Bundle();
							args.putParcelable("user", user);
							frg.setArguments(args);
							ft.replace(getId(), frg,
									"social_profile")
									.addToBackStack(null).commit();
							return true;
						case 2:
							// Logout stays on the grid and only confirms with a translated
							// Snackbar anchored to the login icon.
							sm.logOut();
                            LoginTranslation translations = CommonLoginTranslation.getInstance(getActivity().getApplicationContext(), applicationContext.getHelper().getId());
                            Snackbar.make(ionSocialIcon, translations.getErrorLogoutSuccessful(), Snackbar.LENGTH_SHORT).show();
							return true;
						default:
							return false;
					}
				}
			});
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onRedrawView(APSModuleClasses refreshedModule) {
    }

    /**
     * This only refreshes the grid's drawable state; the grid's contents are rebuilt in
     * onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (gridView != null) {
            gridView.refreshDrawableState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (gridView != null) {
            // The position and offset are kept in fields, which survive because the instance is
            // retained; with no child on screen the offset falls back to 0.
            index = gridView.getFirstVisiblePosition();
            childView = gridView.getChildAt(0);
			topPos = (childView == null) ? 0 : childView.getTop();
        } else {
            index = 0;
            topPos = 0;
        }
        outState.putInt("index", index);
        outState.putInt("topPos", topPos);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a new logo view on each call and stores it in imageViewLogo so that doInitialSetup
     * can remove it later. Its height is a quarter of the screen size's Y value (1920 gives 480),
     * and the loader is given the same value, filling the view from logoURL with fit-width
     * scaling.
     */
    private View getHeaderView(String logoURL) {
        imageViewLogo = new APSImageView(gridView.getContext());
        imageViewLogo.setClickable(false);
        imageViewLogo.setFocusable(false);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT,
                Units.getScreenSize(getActivity()).getY() / 4);

        imageViewLogo.setPadding(0, Units.pxToDp(getActivity(), 12), 0, 0);
        imageViewLogo.setLayoutParams(params);
        imageViewLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ASBmpHandler.Builder builder = new ASBmpHandler.Builder(getActivity(),
                appInfoHelper.getId());

        builder.intoImageView(imageViewLogo)
                .setImageScaling(ASBMP.FIT_WIDTH)
                .withDimensions(Units.getScreenSize(getActivity()).getY() / 4)
                .withUrl(logoURL).build();

        return imageViewLogo;
    }

    /**
     * Applies the current design in order: the background image by orientation, the background
     * color and the row spacing, then a fresh adapter and logo header. getMenuItems also rebuilds
     * the settings popup, so every call replaces both menus.
     */
    private void doInitialSetup() {
        designHelper = applicationContext.getDesignHelper();
        JsonHelper.MenuBackground bgHelper = designHelper.getMenu().getBackgroundImage();
        // The layout must hold an APSImageView with this id. When neither orientation has a URL
        // its drawable is cleared, so a retained view keeps no stale image.
        APSImageView imageViewBG = (APSImageView) flViewHolder
                .findViewById(R.id.imageview_gridview_background);
        // if no background image url exists, clear the background
        if (bgHelper == null || (TextUtils.isEmpty(bgHelper.getPortrait().getUrl()) && TextUtils.isEmpty(bgHelper.getLandscape().getUrl()))) {
            imageViewBG.setImageDrawable(null);
        } else {
            ScreenSize screenSize = Units.getScreenSize(getActivity());
            // Convert screen size to pixels
            int x = Units.dpToPx(getActivity(), screenSize.getX());
            int y = Units.dpToPx(getActivity(), screenSize.getY());
            // get right background url based on orientation
            String url;
            // Width greater than height selects the landscape image: a 1920 by 1080 screen is
            // landscape, while a square screen takes the portrait one.
            if (x > y) {
                url = bgHelper.getLandscape().getUrl();
            } else {
                url = bgHelper.getPortrait().getUrl();
            }
            // The chosen orientation may lack a URL even when the other has one, and the
            // background is then cleared.
            if (!TextUtils.isEmpty(url)) {
                ASBmpHandler.Builder builderBG = new ASBmpHandler.Builder(getActivity(), appInfoHelper.getId());
                // The image is requested at the full screen's pixel size, scaled to fill both
                // width and height.
                builderBG.intoImageView(imageViewBG).setImageScaling(ASBMP.FILL_WIDTH_HEIGHT).withDimensions(x, y).withUrl(url).build();
            } else {
                imageViewBG.setImageDrawable(null);
            }
        }
        flViewHolder.setBackgroundColor(Color.parseColor(designHelper.getMenu().getColors().getBackground()));
        gridView.setVerticalSpacing(Units.pxToDp(getActivity(), 12));
        String logoURL = designHelper.getMenu().getLogo().getUrl();
        // The old adapter is cleared before it is replaced; ArrayAdapter.clear empties the list it
        // was given, which is the list from the previous getMenuItems call.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        adapter = new GridViewNavigationAdapter(gridView.getContext(), getMenuItems(), appInfoHelper.getId(), designHelper.getMenu());
        // The previous logo header is removed first so that repeated setups never stack headers,
        // and a header is added back only when the design has a logo URL.
        if (gridView.getHeaderViewCount() > 0)
            gridView.removeHeaderView(imageViewLogo);
        if (logoURL != null && !logoURL.isEmpty() && gridView.getHeaderViewCount() < 1)
            gridView.addHeaderView(getHeaderView(logoURL), null, false);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(onMenuItemClickListener);
    }

    /**
     * Takes the set built by getMenuItems as the shared settingsMenuItems and, when ecommerce
     * settings exist, adds a terms entry that carries the terms HTML and no module type. A new
     * PopupMenu anchored to the settings button lists every entry under its hashCode id, in
     * HashSet iteration order rather than insertion order, followed by the fixed privacy policy
     * entry.
     */
    private void updateSettingsMenu(Set<MenuItems> list) {
        settingsMenuItems = list;
        EcommerceSettings ecommerceSettings = applicationContext.getEcommerceSettings();
        if (ecommerceSettings != null) {
            MenuItems menuItemEcommerce = new MenuItems(
                    "",
                    ecommerceSettings.getCheckoutFields().getViewTerms(),
                    ecommerceSettings.getTerms()
            );
            settingsMenuItems.add(menuItemEcommerce);
            Log.d(TAG, "added ecommerce privacy: " + menuItemEcommerce.getItemName());
        }
        popupMenu = new PopupMenu(getActivity(), settingsButton);
        Menu menu = popupMenu.getMenu();
        for (MenuItems i : settingsMenuItems) {
            menu.add(0, i.hashCode(), 0, i.getItemName());
        }
        menu.add(0, "PRIVACYNEW".hashCode(), 0, getString(R.string.privacy_policy));
        popupMenu.setOnMenuItemClickListener(onSettingsMenuItemClickListener);
        settingsButton.setTextColor(Color.parseColor(designHelper.getMenu()
                .getColors().getText()));
        settingsButton.setVisibility(View.VISIBLE);
        settingsButton.setOnClickListener(onClickListenerSettings);
    }

    /**
     * Resolves the entry's module type to a fragment class through ModulesList, creates the
     * fragment with its no-argument constructor, swaps it in under the entry's module id and then
     * notifies the activity.
     */
    private void onMenuItemClicked(MenuItems menuItem) {
        Class<?> currentFrag = null;
        Fragment f;
        // Any NullPointerException during the lookup is logged and leaves currentFrag null, so the
        // click then does nothing.
        try {
            currentFrag = modulesList.getModuleForTypeID(menuItem.getModuleType()).getClazz();
        } catch (NullPointerException e) {
            Log.e(TAG, "Could not find module: '" + menuItem.getModuleType() + "' in <ModulesList>");
            e.printStackTrace();
        }
        if (currentFrag != null) {
            try {
                f = (Fragment) currentFrag.newInstance();
                // If instantiation fails, the exception is printed and both the switch and this
                // callback are skipped.
                switchFragmentInContainer(f, menuItem.getModuleID(), true);
                callBacks.onNavigationHappened(menuItem);
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
        // The retained views, kept while in the back stack too, follow the new activity.
        if (gridView != null) {
            ((MutableContextWrapper) gridView.getContext()).setBaseContext(context);
        }
        // callBacks is assigned only for AppCompatActivity contexts. Such an activity that does
        // not implement GridMenuCallBacks fails at once with a ClassCastException.
        if (context instanceof AppCompatActivity) {
            try {
                callBacks = (GridMenuCallBacks) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(
                        "Acticity must implement GridMenuCallbacks");
            }
        }
    }

    /**
     * Builds the grid entries in module order from a copy of the application's module list. Along
     * the way it rebuilds the settings set and the settings popup from the settings modules.
     */
    private ArrayList<MenuItems> getMenuItems() {
        ArrayList<MenuItems> menuItems = new ArrayList<MenuItems>();
        ArrayList<ModuleHelper.Modules> moduleHelper = new ArrayList<ModuleHelper.Modules>(
                applicationContext.getModuleHelper());
        ArrayList<ModuleHelper.Modules> settingsModules = applicationContext.getSettingsModules();

        settingsMenuItems = new HashSet<MenuItems>();
        for (ModuleHelper.Modules item : settingsModules) {
            // Modules flagged as privacy policy are left out here; updateSettingsMenu adds its own
            // fixed privacy policy entry to the popup.
            if (!item.isFlag_privacy_policy()) {
                settingsMenuItems.add(new MenuItems(item.getIcon().getUrl(),
                        item.getName(), item.getId(), item.getMod_type()));
            }
        }
        // This must run after the set is filled, since updateSettingsMenu builds the popup from it
        // at once.
        updateSettingsMenu(settingsMenuItems);

        for (ModuleHelper.Modules items : moduleHelper) {
            menuItems.add(new MenuItems(items.getIcon().getUrl(), items
                    .getName(), items.getId(), items.getMod_type()));
        }
        return menuItems;
    }

    /**
     * Implemented by the hosting activity to learn which entry was opened.
     */
    public interface GridMenuCallBacks {
        void onNavigationHappened(MenuItems menuItem);
    }
}

/*
 * Registry of the module types the application enables, mapping each type to the fragment class
 * that displays it and the ID used as its entry class. The single instance is built on the first
 * getInstance call, and its constructor fills both lookup tables at that time. getModuleForTypeID
 * looks up a type by its key and returns null for types with no entry, which makes them
 * unavailable. isFragmentProductModule answers from a separate list of fragment classes that are
 * shown as product modules.
 */
package com.jalvora.id_770933262200604040.modules;

import com.jalvora.id_770933262200604040.modules.mBaiduDirecctions.MBaiduDirections;
import com.jalvora.id_770933262200604040.modules.mBaiduLocation.MBaiduLocations;
import com.jalvora.id_770933262200604040.modules.mBoilerPlate.MBoilerPlate;
import com.jalvora.id_770933262200604040.modules.mContent.MContent;
import com.jalvora.id_770933262200604040.modules.mDirections.MDirections;
import com.jalvora.id_770933262200604040.modules.mForms.MForm;
import com.jalvora.id_770933262200604040.modules.mGallery.MGallery;
import com.jalvora.id_770933262200604040.modules.mListview.MListView;
import com.jalvora.id_770933262200604040.modules.mLocation.MLocations;
import com.jalvora.id_770933262200604040.modules.mNews.MNews;
import com.jalvora.id_770933262200604040.modules.mPdfViewer.MPdfViewer;
import com.jalvora.id_770933262200604040.modules.mProductList.MProductList;
import com.jalvora.id_770933262200604040.modules.mQRScanner.MQRScanner;
import com.jalvora.id_770933262200604040.modules.mQuiz.MQuiz;
import com.jalvora.id_770933262200604040.modules.mRSSFeed.MRSSFeed;
import com.jalvora.id_770933262200604040.modules.mReactNative.ReactFragment;
import com.jalvora.id_770933262200604040.modules.mSocial.mSocialFeed.MSocialFeedFragment;
import com.jalvora.id_770933262200604040.modules.mTopics.MTopics;
import com.jalvora.id_770933262200604040.modules.mWeb.MWeb;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/**Singleton class which enables modules for the application. Modules without an entry in this
 * list are not available in the application.
 */
public final class ModulesList {
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static ModulesList instance = null;
    /**
     * An EnumMap iterates in the declaration order of EModules, not in insertion order, so
     * getModuleForTypeID sees the entries in that order. Each enum key appears once, but several
     * keys can share one fragment class.
     */
    private EnumMap<EModules,Module> modules;
    /**
     * Stores classes which will be displayed as a product module.
     */
    private final ArrayList<Class> productModules;

    public static ModulesList getInstance(){
        if (instance == null){
            instance = new ModulesList();
        }
        return instance;
    }

    private ModulesList(){
        modules = new EnumMap<EModules,Module>(EModules.class);

        // The three content types all use MContent, and each gets its own type's ID as entry
        // class, so the resulting Module objects still differ between those types.
        modules.put(EModules.CONTENT_OLD,new Module(MContent.class,EModules.CONTENT_OLD.getID()));
        modules.put(EModules.CONTENT_FREE, new Module(MContent.class, EModules.CONTENT_FREE.getID()));
        modules.put(EModules.CONTENT_PREMIUM, new Module(MContent.class, EModules.CONTENT_PREMIUM.getID()));
        modules.put(EModules.LIST_ITEM,new Module(MListView.class,EModules.LIST_ITEM.getID()));
        modules.put(EModules.WEBPAGE_OLD,new Module(MWeb.class,EModules.WEBPAGE_OLD.getID()));
        modules.put(EModules.WEBPAGE_NEW,new Module(MWeb.class,EModules.WEBPAGE_NEW.getID()));
        modules.put(EModules.GALLERY,new Module(MGallery.class,EModules.GALLERY.getID()));
        modules.put(EModules.DESTINATION,new Module(MDirections.class,EModules.DESTINATION.getID()));
        modules.put(EModules.QR,new Module(MQRScanner.class,EModules.QR.getID()));
        modules.put(EModules.NEWS_ITEM,new Module(MNews.class,EModules.NEWS_ITEM.getID()));
        modules.put(EModules.TOPICS,new Module(MTopics.class,EModules.TOPICS.getID()));
        modules.put(EModules.PDF,new Module(MPdfViewer.class,EModules.PDF.getID()));
        modules.put(EModules.RSS,new Module(MRSSFeed.class,EModules.RSS.getID()));
        modules.put(EModules.SETTINGS,new Module(MQuiz.class,EModules.SETTINGS.getID()));
        modules.put(EModules.FORMS, new Module(MForm.class, EModules.FORMS.getID()));
        modules.put(EModules.MARKER, new Module(MLocations.class, EModules.MARKER.getID()));
        modules.put(EModules.PRODUCT, new Module(MProductList.class, EModules.PRODUCT.getID()));
        modules.put(EModules.SOCIAL_FEED, new Module(MSocialFeedFragment.class, EModules.SOCIAL_FEED.getID()));
        modules.put(EModules.BOILERPLATE, new Module(MBoilerPlate.class, EModules.BOILERPLATE.getID()));
        modules.put(EModules.BAIDU_DIRECTIONS, new Module(MBaiduDirections.class, EModules.BAIDU_DIRECTIONS.getID()));
        modules.put(EModules.BAIDU_LOCATION, new Module(MBaiduLocations.class, EModules.BAIDU_LOCATION.getID()));
        modules.put(EModules.REACT_NATIVE, new Module(ReactFragment.class, EModules.REACT_NATIVE.getID()));


        // product modules
        productModules = new ArrayList<>();
        // Only MProductList is in this list. Any other fragment class must be added here before
        // isFragmentProductModule will report it as a product module.
        productModules.add(MProductList.class);
    }

    /**
     * Walks the entries, compares each enum key's getKey() value with typeID, and stops at the
     * first match. If no key matches, the method returns null, so callers must handle a missing
     * module.
     */
    public Module getModuleForTypeID(String typeID){
        Module module = null;
        for(Map.Entry<EModules,Module> m :modules.entrySet()){
            if(m.getKey().getKey().equals(typeID)){
                module = m.getValue();
                break;
            }
        }
        return module;
    }

    /**
     * Class equality is identity, so only the exact classes in the list match. A subclass of
     * MProductList, for example, is not treated as a product module.
     */
    public boolean isFragmentProductModule(Class fragmentClass) {
        return productModules.contains(fragmentClass);
    }
}

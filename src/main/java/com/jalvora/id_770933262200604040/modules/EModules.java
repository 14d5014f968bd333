package com.jalvora.id_770933262200604040.modules;

/**
 * The module types the app knows. The key is the module's mod_type in the app JSON; the id is its
 * entry class, the name under which the module's data sits.
 */
public enum EModules {
    CONTENT_OLD("content_old", "content"),
    CONTENT_FREE("content_free", "content"),
    CONTENT_PREMIUM("content_premium", "content"),
    LIST_ITEM("list_item", "list"),
    WEBPAGE_OLD("webpage_old", "web"),
    WEBPAGE_NEW("webpage", "web"),
    GALLERY("gallery", "gallery"),
    DESTINATION("destination", "destination"),
    QR("qr", "qr"),
    NEWS_ITEM("news_item", "news"),
    TOPICS("topics", "topics"),
    PDF("pdf", "pdf"),
    RSS("rss", "rss"),
    SETTINGS("settings", "settings"),
    FORMS("forms", "forms"),
    MARKER("marker", "markers"),
    PRODUCT("product", "products"),
    SOCIAL_FEED("social_feed", "feed"),
    BOILERPLATE("boilerplate", "boilerplate"),
    BAIDU_DIRECTIONS("baidu_directions", "directions"),
    BAIDU_LOCATION("baidu_location", "locations"),
    REACT_NATIVE("react_native", "react");

    private final String key;
    private final String id;

    EModules(String key, String id) {
        this.key = key;
        this.id = id;
    }

    /**
     * @return the mod_type string of this module type
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the entry class of this module type
     */
    public String getID() {
        return id;
    }

    /**
     * @return true if some module type has this mod_type as its key
     */
    public static boolean isModuleTypeDefined(String modType) {
        for (EModules module : values()) {
            if (module.key.equals(modType)) {
                return true;
            }
        }
        return false;
    }
}

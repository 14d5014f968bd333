package com.jalvora.id_770933262200604040.application.util;

import java.util.List;

/**
 * Gson target for the "modules" list of the app JSON. Gson fills the list with an ArrayList, so
 * callers may remove entries from it.
 */
public class ModuleHelper {

    private List<Modules> modules;

    public List<Modules> getModules() {
        return modules;
    }

    /**
     * One module entry: {"id", "name", "mod_type", "icon": {"url"}, "flag_settings_item",
     * "flag_privacy_policy"}. Field names are the JSON keys.
     */
    public static class Modules {
        private String id;
        private String name;
        private String mod_type;
        private Icon icon;
        private boolean flag_settings_item;
        private boolean flag_privacy_policy;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMod_type() {
            return mod_type;
        }

        public Icon getIcon() {
            return icon;
        }

        public boolean isFlag_settings_item() {
            return flag_settings_item;
        }

        public boolean isFlag_privacy_policy() {
            return flag_privacy_policy;
        }
    }

    /**
     * A module's icon: {"url"}.
     */
    public static class Icon {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}

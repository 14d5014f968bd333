/*
 * Holds one menu entry. The four-argument constructor makes a module entry with icon URL, name,
 * module id and type. The three-argument one makes a content entry with icon URL, name and HTML,
 * leaving the module id and type null. equals and hashCode are not overridden, so identity hashes
 * serve as popup ids.
 */
package com.jalvora.id_770933262200604040.application.navigationmodes.supporting;

public class MenuItems {

    private String iconURL;
    private String itemName;
    private String moduleID;
    private String moduleType;
    private String htmlString;

    public MenuItems(String iconURL, String itemName, String modID, String moduleType) {
        super();
        this.iconURL = iconURL;
        this.itemName = itemName;
        this.moduleID = modID;
        this.moduleType = moduleType;
    }

    public MenuItems(String iconURL, String itemName, String htmlString) {
        super();
        this.iconURL = iconURL;
        this.itemName = itemName;
        this.htmlString = htmlString;
    }

    public String getHtmlString() {
        return this.htmlString;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getModuleID() {
        return moduleID;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getItemName() {
        return itemName;
    }

}

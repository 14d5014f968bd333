package com.jalvora.id_770933262200604040.modules.mBaiduLocation;

/**
 * The target of a location: its type ("module" when tapping the location opens a module).
 */
public class Target {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

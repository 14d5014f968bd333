/*
 * Holds a module's ID, its type ID and two JSON objects, all fixed at construction with no
 * setters. The getters return the stored JSON objects themselves, so a change made through them is
 * seen by every holder of this object.
 */
package com.jalvora.id_770933262200604040.application.util;

import org.json.JSONObject;

public class APSModuleClasses
{
    private String moduleID;
    private String moduleTypeID;
    private JSONObject moduleData;
    private JSONObject moduleClasses;

    public APSModuleClasses(String moduleID, String moduleTypeID, JSONObject moduleData, JSONObject moduleClasses)
    {
        this.moduleID = moduleID;
        this.moduleTypeID = moduleTypeID;
        this.moduleData = moduleData;
        this.moduleClasses = moduleClasses;
    }


    public String getModuleID()
    {
        return this.moduleID;
    }

    public String getModuleTypeID()
    {
        return this.moduleTypeID;
    }

    public JSONObject getModuleData()
    {
        return this.moduleData;
    }

    public JSONObject getModuleClasses()
    {
        return this.moduleClasses;
    }
}

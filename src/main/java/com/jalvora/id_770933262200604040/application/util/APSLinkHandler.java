/*
 * Handles navigation to a cell: it finds the module for the type ID, starts that cell's download
 * with the module's entry class, and then switches the fragment's container to the cell.
 */
package com.jalvora.id_770933262200604040.application.util;

import com.jalvora.id_770933262200604040.modules.MainFragment;
import com.jalvora.id_770933262200604040.modules.Module;
import com.jalvora.id_770933262200604040.modules.ModulesList;

public class APSLinkHandler
{

    public static void navigationHappened(MainFragment fragment, String cell, String moduleTypeId, String appID)
    {
        // A null or empty cell, or a type ID with no module, leaves the fragment untouched.
        if (cell != null && !cell.isEmpty())
        {
            Module module = ModulesList.getInstance().getModuleForTypeID(moduleTypeId);
            if(module != null)
            {
                String class_name = module.getEntryClass();

                // The single cell and class name are passed to startModuleDownload as one-element
                // arrays.
                String[] cellIDs = new String[]{cell};
                String[] classIDs = new String[]{class_name};


                fragment.startModuleDownload(cellIDs, classIDs);
                fragment.switchFragmentInContainer(cell, moduleTypeId);
            }
        }
    }
}

/*
 * Checks the module registry singleton. Each EModules key must resolve to a module whose entry
 * class equals that type's ID. The webpage and react_native keys map to their fragment classes,
 * and an unknown key or null gives null. Product-list fragments must be told apart from web ones.
 */
package com.jalvora.id_770933262200604040.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvora.id_770933262200604040.modules.mProductList.MProductList;
import com.jalvora.id_770933262200604040.modules.mReactNative.ReactFragment;
import com.jalvora.id_770933262200604040.modules.mWeb.MWeb;

import org.junit.Test;

public class ModulesListTest {

    @Test
    public void everyTypeKeyFindsItsModule() {
        ModulesList list = ModulesList.getInstance();
        for (EModules type : EModules.values()) {
            // The key serves as the assertion message, so a failure names the type whose lookup
            // went wrong.
            assertEquals(type.getKey(), type.getID(), list.getModuleForTypeID(type.getKey()).getEntryClass());
        }
        assertEquals(MWeb.class, list.getModuleForTypeID("webpage").getClazz());
        assertEquals(ReactFragment.class, list.getModuleForTypeID("react_native").getClazz());
        assertNull(list.getModuleForTypeID("locations"));
        assertNull(list.getModuleForTypeID(null));

        assertTrue(list.isFragmentProductModule(MProductList.class));
        assertFalse(list.isFragmentProductModule(MWeb.class));
    }
}

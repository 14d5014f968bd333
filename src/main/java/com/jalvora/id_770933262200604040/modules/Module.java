package com.jalvora.id_770933262200604040.modules;

/**Entity class for <code>EModule's</code>. Contains the corresponding module class and its
 * entry class.
 * {@link ModulesList}
 */
public class Module {
    /**
     * The module's fragment class; ModulesList maps several types to the same class.
     */
    private Class<?> clazz;
    private String entryClass;

    public  Module(Class<?> clazz, String entryClass){
        this.clazz = clazz;
        this.entryClass = entryClass;
    }

    public Class<?> getClazz(){
        return clazz;
    }

    public String getEntryClass() {
        return entryClass;
    }
}

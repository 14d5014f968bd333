/*
 * Builds the e-commerce settings file name by appending the app ID to a fixed prefix.
 */
package com.jalvora.id_770933262200604040.application.util;

public class FileNames
{
    public static String ecommerceFileName(String app_id)
    {
        return "ecommerce_settings_" + app_id;
    }
}

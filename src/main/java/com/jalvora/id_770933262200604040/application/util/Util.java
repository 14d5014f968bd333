package com.jalvora.id_770933262200604040.application.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Static helpers for locations, permissions, design colors and the per-app files.
 */
public class Util {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * True when the GPS or the network location provider is switched on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * True when the app holds the given permission, e.g. Manifest.permission.ACCESS_FINE_LOCATION.
     */
    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The app's dominant (brand) color: the top bar background of the content design.
     */
    public static String findDominantColor(JsonHelper.DesignHelper design) {
        return design.getContent().getColors().getTopbarBackground();
    }

    /**
     * Metres under one kilometre as whole metres ("850 m"), longer distances in kilometres with
     * one decimal ("1.2 km").
     */
    public static String getDistanceFormatted(float metres) {
        if (metres < 1000) {
            return String.format(Locale.getDefault(), "%d m", Math.round(metres));
        }
        return String.format(Locale.getDefault(), "%.1f km", metres / 1000f);
    }

    /**
     * The file with the given name in the app's private folder (Context.getDir(appID)). The
     * folder is created when missing; the file is not.
     */
    public static File getFile(Context context, String appID, String fileName) {
        return new File(context.getDir(appID, Context.MODE_PRIVATE), fileName);
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String getStringFromFile(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF_8));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, count);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the body as UTF-8 to getFile(context, appID, fileName), replacing an older file.
     * Returns false when the file could not be written.
     */
    public static boolean saveJson(Context context, String appID, String fileName, String body) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(getFile(context, appID, fileName));
            out.write(body.getBytes(UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

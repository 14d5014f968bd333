package com.jalvora.id_770933262200604040.application.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Conversions between pixels and density-independent pixels, and screen measures.
 */
public class Units {

    /**
     * Pixels to dp: px divided by the display density, rounded (at density 2, 60 gives 30).
     */
    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Dp to pixels: dp times the display density, rounded (at density 2, 60 gives 120).
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The current display size in pixels; x is the width and y the height in the current
     * orientation.
     */
    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Width in pixels of a side navigation bar: the screen width less 56dp, at most 320dp (the
     * usual navigation drawer size).
     */
    public static int getSideBarWidth(Activity activity) {
        int screenWidth = getScreenSize(activity).getX();
        return Math.min(screenWidth - dpToPx(activity, 56), dpToPx(activity, 320));
    }
}

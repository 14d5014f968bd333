package com.jalvora.id_770933262200604040.graphics;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * The spinner shown while a module loads.
 */
public class LoadingView {

    /**
     * @return a spinning wheel in the given colour, centred when added to a FrameLayout
     */
    public static ProgressWheel getLoadingView(Context context, int color) {
        ProgressWheel wheel = new ProgressWheel(context);
        wheel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        wheel.setBarColor(color);
        wheel.spin();
        return wheel;
    }
}

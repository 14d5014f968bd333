/*
 * Loads the icon font from the assets in its constructor, so every instance, including each one
 * inflated from XML through the only constructor, draws its text with it.
 */
package com.jalvora.id_770933262200604040.font;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView drawn with the icon font in assets/fonts/ionicons.ttf.
 */
public class IonIconsTextView extends AppCompatTextView {

    public IonIconsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ionicons.ttf"));
    }
}

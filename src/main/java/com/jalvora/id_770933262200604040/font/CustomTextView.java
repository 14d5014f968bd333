package com.jalvora.id_770933262200604040.font;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jalvora.id_770933262200604040.application.util.JsonHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * TextView styled by the app's design: font from the assets folder, size and colour.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the asset "fonts/&lt;name&gt;.ttf". Without such an asset the current typeface stays.
     *
     * @param name the font name of the design, e.g. "Roboto"
     */
    public void setFontStyle(String name) {
        if (name == null || name.isEmpty()) {
            return;
        }
        String path = "fonts/" + name + ".ttf";
        try {
            InputStream in = getContext().getAssets().open(path);
            in.close();
        } catch (IOException e) {
            return;
        }
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), path));
    }

    /**
     * Applies the font name and the size (in dip) of a design font.
     */
    public void setFontProperties(JsonHelper.Font font) {
        setFontStyle(font.getName());
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
    }

    /**
     * @param color a colour string as Color.parseColor takes it, e.g. "#333333"
     */
    public void setColor(String color) {
        setTextColor(Color.parseColor(color));
    }
}

/*
 * Spinner adapter that draws the closed selection and each drop-down row through the same method,
 * so both look alike. Each row is a text view styled from the design object's text font name and
 * size and its input-text color.
 */
package com.jalvora.id_770933262200604040.application.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.font.CustomTextView;

import java.util.Arrays;
import java.util.List;

public class APSArrayAdapter<T> extends ArrayAdapter
{

    /**
     * Arrays.asList gives a fixed-size list backed by the constructor's array, so items are looked
     * up by position in that array.
     */
    private List<String> objects;
    private JsonHelper.DesignHelper design;
    private Context context;

    public APSArrayAdapter(Context context, int arrayID, String[] objects, JsonHelper.DesignHelper design)
    {
        super(context, arrayID, objects);

        this.objects = Arrays.asList(objects);
        this.design = design;
        this.context = context;
    }


    @Override
    public View getDropDownView(final int position, final View view, final ViewGroup parent)
    {
        return getCustomView(position, view, parent);
    }

    @Override
    public View getView(final int pos, final View view, final ViewGroup parent)
    {
        return getCustomView(pos, view, parent);
    }


    /**
     * Get a View showing an item from the list at the specified position
     */
    public View getCustomView(final int pos, final View v, final ViewGroup parent)
    {
        // A new row is inflated on every call, and the view passed in for reuse is not used.
        LayoutInflater inflate = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View basicView = inflate.inflate(R.layout.spinner_text_layout, parent, false);

        CustomTextView textView = (CustomTextView) basicView.findViewById(R.id.apsSpinnerTextLayout);
        // pos must be a valid index into the item list, or get throws IndexOutOfBoundsException.
        textView.setText(this.objects.get(pos));

        textView.setFontStyle(this.design.getContent().getFonts().getText().getName());
        // The design's size is read as density-independent pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.design.getContent().getFonts().getText().getSize());
        // Color.parseColor throws IllegalArgumentException unless the design color is a form it
        // accepts, such as "#RRGGBB".
        textView.setTextColor(Color.parseColor(this.design.getContent().getColors().getInputText()));

        return basicView;
    }

}

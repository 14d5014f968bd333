/*
 * ImageView that passes each visibility change it receives to one optional listener, so other code
 * can react when the image is shown or hidden. Each call to the setter replaces the listener, and
 * passing null removes it.
 */
package com.jalvora.id_770933262200604040.application.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class APSImageView extends ImageView
{

    private OnVisibilityChangedListener onVisibilityChangedListener;

    public APSImageView(Context context)
    {
        super(context);
    }

    public APSImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public APSImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This constructor relies on the four-argument ImageView constructor, which exists only from
     * API level 21.
     */
    @TargetApi(21)
    public APSImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener onVisibilityChangedListener)
    {
        this.onVisibilityChangedListener = onVisibilityChangedListener;
    }

    /**
     * Android also calls this when an ancestor's visibility changes, in which case changedView is
     * that ancestor, but only the visibility value is forwarded.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        if (this.onVisibilityChangedListener != null)
        {
            onVisibilityChangedListener.visibilityChanged(visibility);
        }
    }

    public interface OnVisibilityChangedListener
    {
        /**
         * visibility is the View constant passed to onVisibilityChanged, such as VISIBLE,
         * INVISIBLE or GONE.
         */
        void visibilityChanged(int visibility);
    }
}

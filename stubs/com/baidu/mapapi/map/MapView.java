// Stand-in for the Baidu Map SDK, which is not served: the map's view. A plain FrameLayout (it can
// be inflated from XML) that owns one BaiduMap and tells it it has loaded once attached to a window.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                map.load();
            }
        });
    }

    /**
     * The stand-in keeps no camera or tile state across instances, so there is nothing to save.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * No renderer runs, so resume, pause and destroy have nothing to start, stop or free.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}

package com.jalvora.id_770933262200604040.application.util;

/**
 * Width (x) and height (y) of the screen in pixels, as returned by Units.getScreenSize.
 */
public class ScreenSize {

    private final int x;
    private final int y;

    public ScreenSize(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}

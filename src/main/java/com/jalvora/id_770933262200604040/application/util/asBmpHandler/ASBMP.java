package com.jalvora.id_770933262200604040.application.util.asBmpHandler;

/**
 * How ASBmpHandler scales a downloaded image.
 */
public enum ASBMP {
    /**
     * The width becomes the given width; the height follows the image's aspect ratio.
     */
    FIT_WIDTH,
    /**
     * The image is scaled to exactly the given width and height.
     */
    FILL_WIDTH_HEIGHT
}

package com.jalvora.id_770933262200604040.application.navigationmodes.supporting;

/**
 * Gets the back press before the host handles it.
 */
public interface OnBackPressSwipeTabsListener {

    /**
     * @return true when the back press was consumed, false to let the caller handle it
     */
    boolean onBackPressed();
}

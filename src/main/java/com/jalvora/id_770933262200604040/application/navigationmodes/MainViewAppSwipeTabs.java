package com.jalvora.id_770933262200604040.application.navigationmodes;

/**
 * The swipe-tabs navigation mode. Modules check for it to change their live-update and back-press
 * handling; it hosts them as MainActivityApplication does.
 */
public class MainViewAppSwipeTabs extends MainActivityApplication {
}

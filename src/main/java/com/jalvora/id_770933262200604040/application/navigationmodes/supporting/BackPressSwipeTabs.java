/*
 * Offers a back press to the fragment tagged "BASE" in the parent fragment's FragmentManager,
 * popping one back-stack entry when that child declines it. The press counts as handled whenever
 * that back stack is non-empty, and unhandled with no parent or no entry.
 */
package com.jalvora.id_770933262200604040.application.navigationmodes.supporting;

import android.app.Fragment;
import android.app.FragmentManager;

public class BackPressSwipeTabs implements OnBackPressSwipeTabsListener {

    private Fragment parentFragment;

    public BackPressSwipeTabs(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public boolean onBackPressed() {
        if (parentFragment != null) {
            FragmentManager fm = parentFragment.getFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count != 0) {
                OnBackPressSwipeTabsListener child = (OnBackPressSwipeTabsListener) fm.findFragmentByTag("BASE");
                if (!child.onBackPressed()) {
                    fm.popBackStackImmediate();
                }
                return true;
            }
        }
        return false;
    }

}

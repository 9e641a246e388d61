package com.talvetra.gamesdk.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Hands a back press to the shown fragment first (FragmentBackHandler), then to the back stack.
 */
class BackHandlerHelper {

    private BackHandlerHelper() {
    }

    /**
     * @return true when the top shown fragment consumed the press or a back stack entry was popped
     */
    static boolean handleBackPress(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isVisible() && fragment.getUserVisibleHint()) {
                if (fragment instanceof FragmentBackHandler
                        && ((FragmentBackHandler) fragment).onBackPressed()) {
                    return true;
                }
                break;
            }
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    /**
     * Goes back from the given fragment: its own child fragments first, then the back stack
     * entry of the manager that holds it.
     *
     * @return true when something was popped, false when the fragment is not on a back stack
     */
    static boolean handleBackFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }
        if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            fragment.getChildFragmentManager().popBackStack();
            return true;
        }
        FragmentManager manager = fragment.getFragmentManager();
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }
}

package com.renrera.app.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Fragment changes inside one container. The root fragment is added without a back stack entry;
 * every later one hides the visible fragment and goes on the back stack, so Back pops it.
 */
public class FragmentOperation {

    public static void addFragment(Fragment fragment, int containerId, String tag, FragmentActivity activity) {
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commit();
    }

    public static void replaceFragment(Fragment fragment, int containerId, String tag, FragmentActivity activity) {
        Fragment visible = getVisibleFragment(activity);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (visible != null) {
            transaction.hide(visible);
        }
        transaction.add(containerId, fragment, tag).addToBackStack(tag).commit();
    }

    /**
     * Pops the top back stack entry at once, so the previous fragment is visible when this returns.
     */
    public static void removeFragment(FragmentActivity activity, Fragment fragment) {
        if (fragment != null) {
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * The last added fragment that has a view and is not hidden, or null.
     */
    public static Fragment getVisibleFragment(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    public static void showFragment(Fragment fragment, String tag, FragmentActivity activity) {
        activity.getSupportFragmentManager().beginTransaction().show(fragment).commit();
    }
}
